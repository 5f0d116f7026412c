/*
 * Wraps remote category operations as HTTP GET requests. Add, update and delete send the category
 * fields plus an "action" value to one servlet URL and return the reply decoded as UTF-8, or a
 * fixed failure message when any exception is thrown. GetCategory asks the same servlet with
 * action "updateQuery" and returns the first category in its JSON array reply. QueryCategoryList
 * calls a separate tag search endpoint and builds categories with nested tags from its "tagInfo"
 * array. Each method builds its own parameter map and shares no state.
 */
package com.quatera.service;

import com.quatera.domain.Category;
import com.quatera.domain.Tag;
import com.quatera.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryService {
	/**
	 * Returns the raw server reply, or a failure message if the request or decoding throws.
	 */
	public String AddCategory(Category category)  {
		HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("id", category.getId());
		params.put("name", category.getName());
		params.put("pic", category.getPic());
		params.put("action", "add");
		String response = ""; 
		try {
			byte[] result = HttpUtil.sendGetRequest("http://temai.example/CategoryServlet", params,"UTF-8");
			// A decoding failure lands in the same catch as a request failure.
			response = new String(result, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace(); 
			// Callers get a String either way, so they can tell failure only by comparing its
			// text.
			response = "分类信息添加失败!"; 
		} 
		return response; 
	}
	public List<Category> QueryCategory(Category queryConditionCategory) throws Exception {
		return null;
	}
	public String UpdateCategory(Category category) {
		HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("id", category.getId());
		params.put("name", category.getName());
		params.put("pic", category.getPic());
		// Only this action value differs from AddCategory, so it alone tells the servlet to update
		// rather than insert.
		params.put("action", "update");
		String response = "";  
		try {
			byte[] result = HttpUtil.sendGetRequest("http://temai.example/CategoryServlet", params,"UTF-8");
			response = new String(result, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace(); 
			response = "分类信息更新失败!"; 
		} 
		return response; 
	} 
	public String DeleteCategory(String id) {
		HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("id", id);
		// Delete sends only the id and the action.
		params.put("action", "delete");
		String response = "";  
		try {
			byte[] result = HttpUtil.sendGetRequest("http://temai.example/CategoryServlet", params,"UTF-8");
			response = new String(result, "UTF-8"); 
		} catch (Exception e) {
			e.printStackTrace();
			response = "分类信息删除失败!"; 
		} 
		return response; 
	}
	/* Returns the first category the server reports for the given id, or null */
	public Category GetCategory(String id)  {
		List<Category> categoryList = new ArrayList<Category>();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", id);
		params.put("action", "updateQuery");
		try {
			byte[] result = HttpUtil.sendGetRequest("http://temai.example/CategoryServlet", params,"UTF-8");
			String response = new String(result, "UTF-8"); 
			// The reply must be a top-level JSON array whose elements each hold id, name and pic.
			// getString throws on a missing key, which ends the loop but keeps the categories
			// already added.
			JSONArray array = new JSONArray(response);
			int length = array.length();
			for(int i=0;i<length;i++) {
				JSONObject object = array.getJSONObject(i);
				Category category = new Category();
				category.setId(object.getString("id"));
				category.setName(object.getString("name"));
				category.setPic(object.getString("pic"));
				categoryList.add(category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		int size = categoryList.size();
		// A reply of two objects yields the first. An empty array, or a failure before the first
		// element, yields null.
		if(size>0) return categoryList.get(0);
		else return null;
	}
	public List<Category> QueryCategoryList(String uuid) {
		List<Category> list = new ArrayList<Category>();
		HashMap<String, String> params = new HashMap<String, String>(); 
		params.put("device", "ZTC");
		// An empty uuid leaves the parameter out, while a null uuid is not equal to "" and is put
		// as a null value.
		if(!"".equals(uuid))
			params.put("uuid", uuid);
		try {
			byte[] result = HttpUtil.sendGetRequest("http://temai.example/m/iphone/v2.0/search/tag/all", params,"UTF-8");
			String response = new String(result, "UTF-8");
			JSONObject object = new JSONObject(response);
			JSONArray array = object.getJSONArray("tagInfo");
			int length = array.length();
			for(int i=0;i<length;i++) {
				JSONObject item_obj = array.getJSONObject(i);
				Category item = new Category();
				if(item_obj.has("catId"))
					item.setId(item_obj.getString("catId"));
				if(item_obj.has("catName"))
					item.setName(item_obj.getString("catName"));
				if(item_obj.has("pic"))
					item.setPic(item_obj.getString("pic"));
				if(item_obj.has("tagList")){
					// Tags are appended to the list getTagList returns, so that list must be
					// mutable.
					List<Tag> tagList = item.getTagList();
					JSONArray tagArray = item_obj.getJSONArray("tagList");
					for(int j=0;j<tagArray.length();j++){
						Tag tag = new Tag();
						JSONObject tag_obj = tagArray.getJSONObject(j);
						if(tag_obj.has("tagId"))
							tag.setId(tag_obj.getString("tagId"));
						if(tag_obj.has("showName"))
							tag.setName(tag_obj.getString("showName"));
						tagList.add(tag);
					}
				}
				// An item is added only after all its tags parse, so a failure inside the tag loop
				// drops that item but keeps earlier ones.
				list.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Never null: an error returns whatever was collected before it, possibly an empty list.
		return list;
	}
}
