/*
 * Shows one category's tags as grid cells and opens a product list when a cell is tapped. getView
 * stores each tag's id on its TextView as the view tag; the shared click listener reads it back
 * with the text and passes both, with the category id given at construction, to
 * PinpaiProductListActivity.
 */
package com.quatera.util;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quatera.activity.PinpaiProductListActivity;
import com.quatera.activity.R;

import java.util.List;
import java.util.Map;

public class CategoryTagSimpleAdapter extends SimpleAdapter {

	Context context = null;
	private String _catId ;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private int[] mTo;
	private String[] mFrom;
	
	public CategoryTagSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to, String catId) {

		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
		_catId = catId;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.category_tag_grid_item, null);

			holder = new ViewHolder();

			try {
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);				
				// Attached only when a cell is inflated; recycled cells keep the same listener,
				// which reads the current tag at click time.
				holder.tv_name.setOnClickListener(OnSearchClickListener);
				
			} catch (Exception e) {
				
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_name.setText(mData.get(position).get("name").toString());
		holder.tv_name.setTag(mData.get(position).get("id").toString());
		return convertView;
	}
	
	static class ViewHolder {
		TextView tv_name;
	}
	
	/**
	 * Initialised before the constructor body runs, but it reads context and _catId only when
	 * clicked, by which time both are set.
	 */
	View.OnClickListener OnSearchClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				String tagId = v.getTag().toString();
				
				// Tags whose id is empty or "-1" are shown but do nothing when tapped.
				if (!"".equals(tagId) && !"-1".equals(tagId)) {			
					TextView textView = (TextView)v;
					String tagName = textView.getText().toString();
					
					Intent intent = new Intent();			
					intent.putExtra("cat", _catId);
					intent.putExtra("tagId", tagId);
					intent.putExtra("textValue", tagName);			
					intent.setClass(context, PinpaiProductListActivity.class);
					
					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Any exception, such as a null view tag, is printed and the tap is ignored.
				e.printStackTrace();
			}			
		}
	};	
}
