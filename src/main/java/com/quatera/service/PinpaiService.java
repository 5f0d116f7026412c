/*
 * Wraps a shop server's brand endpoints for the app. Add, update and delete send GET parameters to
 * one servlet and return its reply text, or a fixed failure message. Lookups decode JSON replies
 * into Pinpai, Tag, Recommend and Product objects, and one query parses XML through
 * PinpaiListHandler. Paged list methods put the next-page cursor and some totals on the last list
 * item only. Most lookups catch every exception, print it and return what was read so far, so
 * callers get a short or empty result, not an error.
 */
package com.quatera.service;

import com.quatera.activity.R;
import com.quatera.domain.Pinpai;
import com.quatera.domain.Product;
import com.quatera.domain.Recommend;
import com.quatera.domain.Tag;
import com.quatera.handler.PinpaiListHandler;
import com.quatera.util.HttpUtil;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/*
 * 品牌管理业务逻辑层
 */
public class PinpaiService {
	/*  添加品牌 */
	public String AddPinpai(Pinpai pinpai) {
		// 服务器端URL
		String urlString = "http://shop.example/PinpaiServlet";
		// Add, update, delete and single lookup all call the same servlet URL and differ only by
		// the action parameter; the id goes in as a string through concatenation.
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("name", pinpai.getName());
		params.put("logo", pinpai.getLogo());
		params.put("image", pinpai.getImage());
		params.put("id", pinpai.getId() + "");
		params.put("action", "add");
		byte[] returnValue = null;  
		String result  = "";
		try {
			// The reply bytes are decoded as UTF-8 and returned unchanged. On any exception the
			// caller gets the fixed failure message instead, so success and failure both come back
			// as a plain string.
			returnValue = HttpUtil.sendGetRequest(urlString, params, "UTF-8");
			result = new String(returnValue,"UTF-8"); 
		} catch (Exception e) {  
			e.printStackTrace();
			result = "品牌信息添加失败!";
		}
		return result;
	}

	/* 查询品牌 */
	public List<Pinpai> QueryPinpai(Pinpai queryConditionPinpai) throws Exception { 
		String urlString = "http://shop.example/m/iphone/v1.1/index?";
		// With no condition or a null name, the URL ends in a bare "?" and sends no parameters.
		// The name is URL-encoded, so "a b" becomes "name=a+b".
		if (queryConditionPinpai != null && queryConditionPinpai.getName() != null)
			urlString += "name=" + URLEncoder.encode(queryConditionPinpai.getName(), "UTF-8");
		URL url = new URL(urlString);
		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();
		XMLReader xr = sp.getXMLReader();
		// 禁止解析外部实体
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		PinpaiListHandler pinpaiListHandler = new PinpaiListHandler();
		xr.setContentHandler(pinpaiListHandler);
		// The stream is opened before the try, so if opening fails there is nothing to close. The
		// finally closes the reader whether parsing succeeds or throws, and exceptions go to the
		// caller.
		InputStreamReader isr = new InputStreamReader(url.openStream(),"UTF-8"); 
		try {
			InputSource is = new InputSource(isr);  
			xr.parse(is);  
		} finally {
			isr.close();
		}
		// The handler builds its list from SAX callbacks during parse, so it is read only after
		// parse returns.
		List<Pinpai> pinpaiList = pinpaiListHandler.getPinpaiList(); 
		return pinpaiList;
	}
	
	/* 更新品牌 */
	public String UpdatePinpai(Pinpai pinpai) {
		// 服务器端URL
		String urlString = "http://shop.example/PinpaiServlet";
		// Same parameters as AddPinpai with action "update"; the id picks the record, so it must
		// be set on the passed object.
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("name", pinpai.getName());
		params.put("logo", pinpai.getLogo());
		params.put("image", pinpai.getImage());
		params.put("id", pinpai.getId() + "");
		params.put("action", "update");
		byte[] returnValue = null;  
		String result  = "";
		try {
			returnValue = HttpUtil.sendGetRequest(urlString, params, "UTF-8");
			result = new String(returnValue,"UTF-8"); 
		} catch (Exception e) {  
			e.printStackTrace();
			result = "品牌信息更新失败!";
		}
		return result;
	}
	/* 删除品牌 */
	public String DeletePinpai(int id) {
		// 服务器端URL
		String urlString = "http://shop.example/PinpaiServlet";
		Map<String, String> params= new HashMap<String, String>(); 
		// Only the id and action are sent; the reply text is returned, or the fixed failure
		// message on any exception.
		params.put("id", id + "");
		params.put("action", "delete");
		byte[] returnValue = null;  
		String result  = "";
		try {
			returnValue = HttpUtil.sendGetRequest(urlString, params, "UTF-8");
			result = new String(returnValue,"UTF-8"); 
		} catch (Exception e) {  
			e.printStackTrace();
			result = "品牌信息删除失败!";
		}
		return result;
	}

	/*  根据品牌id获取某个品牌 */
	public Pinpai GetPinpai(int id) {  
		// The reply must be a JSON array whose elements each have name, logo, image and id.
		// getString throws on a missing key, and that ends the loop in the catch. The method
		// returns the first parsed element or null, so "[]", a network error and a bad first
		// element all give null.
		List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
		// 服务器端URL
		String urlString = "http://shop.example/PinpaiServlet";
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("id", id + "");
		params.put("action", "updateQuery");
		byte[] returnValue = null;  
		String result  = "";
		try {
			returnValue = HttpUtil.sendGetRequest(urlString, params, "UTF-8");
			result = new String(returnValue, "UTF-8"); 
			JSONArray array = new JSONArray(result);
			int length= array.length();
			for(int i=0;i<length;i++) {
				JSONObject object = array.getJSONObject(i);
				Pinpai pinpai = new Pinpai();
				pinpai.setName(object.getString("name")); 
				pinpai.setLogo(object.getString("logo")); 
				pinpai.setImage(object.getString("image")); 
				pinpai.setId(object.getString("id"));  
				pinpaiList.add(pinpai);
			} 
		} catch (Exception e) {  
			e.printStackTrace();
		}
		int size = pinpaiList.size();
		return size > 0 ? pinpaiList.get(0) : null;
	}

	/* 获取首页数据 */
	public boolean QueryIndexData(String uuid, List<Pinpai> tagList, List<Pinpai> siteList, List<Recommend> recommendList)
	{
		Map<String, String> params = new HashMap<String, String>();
		params.put("device", "ZTC");
		// Only the exact empty string leaves out the uuid parameter.
		if (!"".equals(uuid))
			params.put("uuid", uuid);
		byte[] returnValue = null; 
		try {
			String result  = ""; 
			returnValue = HttpUtil.sendGetRequest("http://shop.example/m/iphone/v2.0/index", params, "UTF-8");
			result = new String(returnValue, "UTF-8"); 
			JSONObject jsonObject = new JSONObject(result);
			// Tag entries reuse Pinpai, with tagId stored as id and tagName as name; a missing key
			// just leaves that field unset.
			JSONArray array = jsonObject.getJSONArray("tagList");
			if (array != null) {
				int length= array.length();
				for(int i=0;i<length;i++) {
					JSONObject object = array.getJSONObject(i); 
					Pinpai product = new Pinpai();
					if (object.has("tagId"))
						product.setId(object.getString("tagId"));
					if (object.has("tagName"))
						product.setName(object.getString("tagName"));

					tagList.add(product);
				}
			}
			// Site entries read plain id and name keys, unlike the tag entries.
			array = jsonObject.getJSONArray("siteList");
			if ( array != null) {
				int length= array.length();
				for(int i=0;i<length;i++) {
					JSONObject object = array.getJSONObject(i); 
					Pinpai product = new Pinpai();
					if (object.has("id"))
						product.setId(object.getString("id"));
					if (object.has("name"))
						product.setName(object.getString("name"));
					siteList.add(product);
				}
			}
			// Activity entries become Recommend items, and width and height are read as ints.
			array = jsonObject.getJSONArray("activityList");
			if ( array != null) {
				int length= array.length();
				for(int i=0;i<length;i++) {
					JSONObject object = array.getJSONObject(i); 
					Recommend item = new Recommend();
					if (object.has("name"))
						item.setName(object.getString("name"));
					if (object.has("width"))
						item.setWidth(object.getInt("width"));
					if (object.has("height"))
						item.setHeight(object.getInt("height"));
					if (object.has("pic"))
						item.setPic(object.getString("pic"));
					recommendList.add(item);
				}
				// True comes only after all three arrays were read. The output lists are appended
				// to, not cleared, so callers should pass empty lists or expect earlier entries to
				// stay.
				return true;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		// A network or parse failure ends here; the lists keep what was read before it.
		return false;
	}
	
	/* 获取搜索列表 */
	public List<Tag> QuerySearchList(String uuid, String cat, List<Tag> tagHistoryList)
			throws Exception {

		// The tag list is returned, while history entries go into the caller's tagHistoryList.
		// After a failure both hold whatever was parsed before it.
		List<Tag> tagList = new ArrayList<Tag>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("device", "ZTC");
		if (!"".equals(uuid))
			params.put("uuid", uuid);
		// The category is sent as catid, and only when it is not the empty string.
		if (!"".equals(cat))
			params.put("catid", cat);
		byte[] returnValue = null;
		try {
			String result = "";
			returnValue = HttpUtil.sendGetRequest("http://shop.example/m/iphone/v2.2/search/tags", params, "UTF-8");
			result = new String(returnValue, "UTF-8");
			JSONObject jsonObject = new JSONObject(result);

			JSONArray array = jsonObject.getJSONArray("tagList");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = array.getJSONObject(i);
				Tag item = new Tag();
				if (object.has("tagId"))
					item.setId(object.getString("tagId"));
				if (object.has("tagName"))
					item.setName(object.getString("tagName"));

				tagList.add(item);
			}

			// History entries use different keys, cat and tag, which are stored as id and name.
			JSONArray arrayHistory = jsonObject.getJSONArray("tagHistoryList");
			length = arrayHistory.length();
			for (int i = 0; i < length; i++) {
				JSONObject object = arrayHistory.getJSONObject(i);
				Tag item = new Tag(); 
				if (object.has("cat"))
					item.setId(object.getString("cat"));
				if (object.has("tag"))
					item.setName(object.getString("tag"));

				tagHistoryList.add(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagList;
	}

	/**
	 * Fetches the day's recommended brands with their sample goods. Errors are caught, so a
	 * failure returns a partial or empty list.
	 */
	public List<Pinpai> QueryRecommendTodayList(String uuid) {
		List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("device", "ZTC"); 
		if (!"".equals(uuid))
			params.put("uuid", uuid);
		byte[] returnValue = null; 
		String result  = ""; 
		try {
			returnValue = HttpUtil.sendGetRequest("http://shop.example/m/iphone/v2.0/brandjrtj", params, "UTF-8");
			result = new String(returnValue, "UTF-8"); 
			JSONObject jsonObject = new JSONObject(result); 
			JSONArray array = jsonObject.getJSONArray("brandList");
			int length= array.length();
			// The total is the count of brands in this reply, set on every item; twelve brands
			// give each item total "12".
			String brandCount = String.valueOf(length);
			for(int i=0;i<length;i++) {
			  JSONObject object = array.getJSONObject(i); 
			  Pinpai pinpai = new Pinpai();
			  if (object.has("id"))
				  pinpai.setId(object.getString("id"));
			  if (object.has("height"))
				  pinpai.setHeight(object.getString("height"));
			  if (object.has("start"))
				  pinpai.setStart(object.getString("start"));
			  if (object.has("width"))
				  pinpai.setWidth(object.getString("width"));
			  if (object.has("name"))
				  pinpai.setName(object.getString("name"));
			  // The JSON key pic is stored as the image and from is stored as the brand.
			  if (object.has("pic"))
				  pinpai.setImage(object.getString("pic"));
			  if (object.has("from"))
				  pinpai.setBrand(object.getString("from"));			  
			  if (object.has("end"))
				  pinpai.setEnd(object.getString("end"));
			  if (object.has("discount"))
				  pinpai.setDiscount(object.getString("discount"));
			  if (object.has("type"))
				  pinpai.setType(object.getString("type"));
			  if (object.has("hasLogoPic"))
				  pinpai.setHasLogoPic(object.getBoolean("hasLogoPic"));
			  if (object.has("logoPic"))
				  pinpai.setLogoPic(object.getString("logoPic"));
			  
			  // Goods are appended to the list returned by getGoodsList, so Pinpai must supply a
			  // modifiable list there.
			  if (object.has("goodsList"))
			  {
				  //如果有数据
				  List<Product> goodsList = pinpai.getGoodsList();
				  //遍历
				  JSONArray arrayGoodsList = object.getJSONArray("goodsList");
				  for ( int j = 0; j < arrayGoodsList.length(); j++ )
				  {
					  //设置品牌下的商品
					  Product good = new Product();
					  JSONObject jsonGood = arrayGoodsList.getJSONObject(j);
					  if (jsonGood.has("pic"))
						  good.setPic(jsonGood.getString("pic"));
					  if (jsonGood.has("picWidth"))
						  good.setWidth(jsonGood.getInt("picWidth"));
					  if (jsonGood.has("picHeight"))
						  good.setHeight(jsonGood.getInt("picHeight"));
					  goodsList.add(good);
				  }
			  }
	
			  pinpai.setTotal(brandCount);				 
			  pinpaiList.add(pinpai);
			}
			// 下一页接口
			if (jsonObject.has("lastid"))
			{
				// The next-page cursor is attached to the last brand only; if no brand was parsed
				// the cursor is dropped.
				String newLastid = jsonObject.getString("lastid");
				if (pinpaiList != null && pinpaiList.size() != 0) {
					pinpaiList.get(pinpaiList.size() - 1).setLastId(newLastid);
				}
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return pinpaiList;
	}

	/* 查询品牌 */
	public List<Pinpai> QueryProductList(String uuid, String from, String cid, String lastid) throws Exception { 
		// Fetches one page of brands; lastid is the cursor taken from the last item of the
		// previous page, and an empty string asks for the first page.
		List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("device", "ZTC"); 
		if (!"".equals(uuid))
			params.put("uuid", uuid);
		if (!"".equals(from))
			params.put("from", from);
		if (!"".equals(cid))
		{
			// Two cid values become a today flag and are not sent as cid. "temai_today" sends
			// today=y, "temai_yesterday" sends today=n, and any other non-empty value is sent as
			// cid.
			if ("temai_today".equals(cid)) {
				params.put("today", "y");
			} else if ("temai_yesterday".equals(cid)) {
				params.put("today", "n");
			} else {
				params.put("cid", cid);
			}
		}
		if (!"".equals(lastid))
			params.put("lastid", lastid);
		byte[] returnValue = null; 
		String result  = ""; 
		try {
			returnValue = HttpUtil.sendGetRequest("http://shop.example/m/iphone/v2.2/brand/list", params, "UTF-8");
			result = new String(returnValue, "UTF-8"); 
			JSONObject jsonObject = new JSONObject(result);
			// Page totals default to "0" and 0 when the reply leaves them out.
			String brandCount = "0";
			if (jsonObject.has("brandCount"))
				brandCount = jsonObject.getString("brandCount");
			int newbrandcount = 0;
			if (jsonObject.has("newbrandcount"))
				newbrandcount = jsonObject.getInt("newbrandcount");
			int newgoodscount = 0;
			if (jsonObject.has("newgoodscount"))
				newgoodscount = jsonObject.getInt("newgoodscount");
			
			// Brand entries use the same key mapping as QueryRecommendTodayList.
			JSONArray array = jsonObject.getJSONArray("brandList");
			int length= array.length();
			for(int i=0;i<length;i++) {
			  JSONObject object = array.getJSONObject(i); 
			  Pinpai pinpai = new Pinpai();
			  if (object.has("id"))
				  pinpai.setId(object.getString("id"));
			  if (object.has("height"))
				  pinpai.setHeight(object.getString("height"));
			  if (object.has("start"))
				  pinpai.setStart(object.getString("start"));
			  if (object.has("width"))
				  pinpai.setWidth(object.getString("width"));
			  if (object.has("name"))
				  pinpai.setName(object.getString("name"));
			  if (object.has("pic"))
				  pinpai.setImage(object.getString("pic"));
			  if (object.has("from"))
				  pinpai.setBrand(object.getString("from"));			  
			  if (object.has("end"))
				  pinpai.setEnd(object.getString("end"));
			  if (object.has("discount"))
				  pinpai.setDiscount(object.getString("discount"));
			  if (object.has("type"))
				  pinpai.setType(object.getString("type"));
			  if (object.has("hasLogoPic"))
				  pinpai.setHasLogoPic(object.getBoolean("hasLogoPic"));
			  if (object.has("logoPic"))
				  pinpai.setLogoPic(object.getString("logoPic"));
			  
			  if (object.has("goodsList"))
			  {
				  //如果有数据
				  List<Product> goodsList = pinpai.getGoodsList();
				  //遍历
				  JSONArray arrayGoodsList = object.getJSONArray("goodsList");
				  for ( int j = 0; j < arrayGoodsList.length(); j++ )
				  {
					  //设置品牌下的商品
					  Product good = new Product();
					  JSONObject jsonGood = arrayGoodsList.getJSONObject(j);
					  if (jsonGood.has("pic"))
						  good.setPic(jsonGood.getString("pic"));
					  if (jsonGood.has("picWidth"))
						  good.setWidth(jsonGood.getInt("picWidth"));
					  if (jsonGood.has("picHeight"))
						  good.setHeight(jsonGood.getInt("picHeight"));
					  goodsList.add(good);
				  }
			  }
			  pinpaiList.add(pinpai);
			}

			// Page metadata goes only on the last item, unlike QueryRecommendTodayList, which sets
			// total on every item. A page of five brands carries cursor, total and new counts on
			// the fifth alone.
			if (pinpaiList != null && pinpaiList.size() != 0) {
				Pinpai lastItem = pinpaiList.get(pinpaiList.size() - 1);
				// 下一页接口
				if (jsonObject.has("lastid")) {
					String newLastid = jsonObject.getString("lastid");
					lastItem.setLastId(newLastid);
				}
				lastItem.setTotal(brandCount);
				lastItem.setNewBrandCount(newbrandcount);
				lastItem.setNewGoodsCount(newgoodscount);
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return pinpaiList;
	}

	/* 获取商品列表中的品牌的商品 */
	public List<Pinpai> QueryProductListItem(String uuid, String ppid, String cid, String lastid, Pinpai brand) { 
		// Fetches one page of goods for a brand; ppid is sent as id, and lastid pages the same way
		// as in QueryProductList.
		List<Pinpai> pinpaiList = new ArrayList<Pinpai>();
		Map<String, String> params= new HashMap<String, String>(); 
		params.put("device", "ZTC"); 
		if (!"".equals(uuid))
			params.put("uuid", uuid);
		if (!"".equals(ppid))
			params.put("id", ppid);
		if (!"".equals(cid))
			params.put("cid", cid);
		if (!"".equals(lastid))
			params.put("lastid", lastid);
		byte[] returnValue = null; 
		String result  = ""; 
		try {
			returnValue = HttpUtil.sendGetRequest("http://shop.example/m/iphone/brand/detail", params, "UTF-8");
			result = new String(returnValue, "UTF-8"); 
			JSONObject jsonObject = new JSONObject(result);
			// Brand header fields are written into the caller's brand object, so brand is an output
			// parameter and is partly filled if parsing fails midway.
			JSONObject jsonBrand = jsonObject.getJSONObject("brand");
			if (jsonBrand.has("id"))
				brand.setId(jsonBrand.getString("id"));
			if (jsonBrand.has("name"))
				brand.setName(jsonBrand.getString("name"));
			if (jsonBrand.has("endTimeStamp"))
				brand.setEnd(jsonBrand.getString("endTimeStamp"));
			
			// Each good is returned as a Pinpai, with title stored as name, url as proUrl and pic
			// as image.
			JSONArray array = jsonObject.getJSONArray("goodsList");
			int length= array.length();
			for(int i=0;i<length;i++) {
			  JSONObject object = array.getJSONObject(i); 
			  Pinpai pinpai = new Pinpai();
			  if (object.has("id"))
				  pinpai.setId(object.getString("id"));
			  if (object.has("title"))
				  pinpai.setName(object.getString("title"));
			  if (object.has("height"))
				  pinpai.setHeight(object.getString("height"));
			  if (object.has("width"))
				  pinpai.setWidth(object.getString("width"));
			  if (object.has("sourcePrice"))
				  pinpai.setSourcePrice(object.getString("sourcePrice"));
			  if (object.has("discountPrice"))
				  pinpai.setDiscountPrice(object.getString("discountPrice"));
			  if (object.has("pic"))
				  pinpai.setImage(object.getString("pic"));
			  if (object.has("bid"))
				  pinpai.setBid(object.getString("bid"));
			  if (object.has("url"))
				  pinpai.setProUrl(object.getString("url"));
			  if (object.has("size"))
				  pinpai.setSize(object.getString("size"));
			  if (object.has("discount"))
				  pinpai.setDiscount(object.getString("discount"));
			  if (object.has("from"))
				  pinpai.setBrand(object.getString("from"));		  
			  
			  pinpaiList.add(pinpai);
			}	
			// 下一页接口
			if (jsonObject.has("lastid"))
			{
				// As in the other paged lists, the cursor goes only on the last good and is
				// dropped when the page is empty.
				String newLastid = jsonObject.getString("lastid");
				if (pinpaiList != null && pinpaiList.size() != 0) {
					pinpaiList.get(pinpaiList.size() - 1).setLastId(newLastid);
				}
			}
		} catch (Exception e) {  
			e.printStackTrace();
		}
		return pinpaiList;
	}
	
	/* 根据类型获取特卖网站名称 */
	public static String getTemaiName(String tag) {
		// Returns the display name for one of four known tags; any other tag, including null,
		// gives the empty string.
		String name = "";
		if ("vipshop".equals(tag))
			name = "唯品会";
		else if ("juhuasuan".equals(tag))
			name = "聚划算";
		else if ("dangdang".equals(tag))
			name = "当当尾品会";
		else if ("vancl".equals(tag))
			name = "凡客特卖";
		return name;
	}

	/* 根据类型获取加载图片资源 */
	public static int getSiteLoadingImageResource(String tag) {
		// Returns a drawable id for the loading image. Two tag values share one drawable, and an
		// unknown or null tag gives 0, which callers must treat as no image.
		int value = 0;
		if ("vipshop".equals(tag))
			value = R.drawable.vipshop_loading;
		else if ("juhuasuan".equals(tag))
			value = R.drawable.juhuasuan_loading;
		else if ("dangdang".equals(tag))
			value = R.drawable.dangdang_loading;
		else if ("vancl".equals(tag) || "vjia".equals(tag))
			value = R.drawable.vancl_loading;
		return value;
	}
}
