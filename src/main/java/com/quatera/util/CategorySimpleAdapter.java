/*
 * Builds each row of a category list: the category name on a strip coloured by its id, a picture
 * loaded through FinalBitmap, and a nested GridView of that category's tags. Rows are recycled
 * through a ViewHolder kept in the view's tag, and each call rebinds all three parts, building a
 * fresh CategoryTagSimpleAdapter from the item's tagList together with the category id.
 */
package com.quatera.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quatera.activity.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class CategorySimpleAdapter extends SimpleAdapter {

	Context context = null;

	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private int[] mTo;
	private String[] mFrom;

	private FinalBitmap fb;

	/**
	 * getView always inflates activity_search_category_item, whatever resource is passed here.
	 */
	public CategorySimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {

		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;	
		// One FinalBitmap instance serves the image loads of every row.
		fb = FinalBitmap.create(this.context);  
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		final Map<String, Object> item = (Map<String, Object>) mData.get(position);

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_search_category_item, null);

			holder = new ViewHolder();

			try {
				holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
				holder.iv_class_pic = (ImageView) convertView.findViewById(R.id.iv_class_pic);
				holder.gv_list = (GridView) convertView.findViewById(R.id.gv_list);
			} catch (Exception e) {
				
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item map needs name, id, pic and tagList; name and id go through toString, so an
		// absent key throws NullPointerException.
		holder.tv_class_name.setText(item.get("name").toString());
		setBackgroundColor(holder.tv_class_name, item.get("id").toString());
		
		fb.display(holder.iv_class_pic, (String) item.get("pic"));
		
		List<Map< String, Object>> tag_list = (List<Map< String, Object>>) item.get("tagList");
		
		try {
			// The category id passed last becomes the cat extra when a tag is tapped. If building
			// the adapter throws, the error is printed and the grid keeps any adapter from an
			// earlier binding of this recycled row.
			SimpleAdapter _adapterSearch = new CategoryTagSimpleAdapter(context,
					tag_list,						
					R.layout.category_tag_grid_item,
					new String[] { "name" },
					new int[] { R.id.tv_name },
					item.get("id").toString());
			
			holder.gv_list.setAdapter(_adapterSearch);
			
		} catch (Exception ex) {
			System.out.println(ex.toString());			
		} 
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tv_class_name;
		ImageView iv_class_pic;
		GridView gv_list;
	}
	
	/**
	 * Ids "1" to "6" map to fixed opaque colours. Any other id clears the background, as in a newly
	 * inflated row.
	 */
	private void setBackgroundColor(TextView tv, String tag) {
		if ("1".equals(tag)) {
			tv.setBackgroundColor(0xFFFF73A2);
		} else if ("2".equals(tag)) {
			tv.setBackgroundColor(0xFF94A6BD);
		} else if ("3".equals(tag)) {
			tv.setBackgroundColor(0xFFE4959E);
		} else if ("4".equals(tag)) {
			tv.setBackgroundColor(0xFFF393B8);
		} else if ("5".equals(tag)) {
			tv.setBackgroundColor(0xFFEC53A3);
		} else if ("6".equals(tag)) {
			tv.setBackgroundColor(0xFFF0B37D);
		} else {
			tv.setBackgroundColor(Color.TRANSPARENT);
		}
	}
}
