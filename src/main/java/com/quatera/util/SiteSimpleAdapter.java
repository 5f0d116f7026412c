/*
 * Binds grid cells for shopping sites, each showing the item's name and a logo drawable chosen by
 * the item's id. Cells are recycled through a ViewHolder stored in the view's tag; the
 * tmalltemai_offline id is drawn greyed out, and an id with no matching branch shows no logo.
 */
package com.quatera.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.quatera.activity.R;

import java.util.List;
import java.util.Map;

public class SiteSimpleAdapter extends SimpleAdapter {

	Context context = null;

	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private int[] mTo;
	private String[] mFrom;

	/**
	 * getView always inflates site_grid_item, whatever resource is passed here.
	 */
	public SiteSimpleAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {

		super(context, data, resource, from, to);
		mTo = to;
		mFrom = from;
		mData = data;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		this.context = context;		
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.site_grid_item, null);

			holder = new ViewHolder();

			try {
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);	
				holder.ll_site = (LinearLayout) convertView.findViewById(R.id.ll_site);
			} catch (Exception e) {
				
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each item map needs name and id; both go through toString, so a missing key throws
		// NullPointerException.
		holder.tv_name.setText(mData.get(position).get("name").toString());
		String tag = mData.get(position).get("id").toString();

		// Each known id maps to one drawable, so adding a site means adding a branch here. Only the
		// offline site is greyed, so a recycled cell first gets the layout's colours back.
		holder.tv_name.setTextColor(0xFF333333);
		holder.ll_site.setBackgroundColor(Color.TRANSPARENT);
		if ("vipshop".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.weipinhui);
		} else if ("juhuasuan".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.juhuasuan);
		} else if ("dangdang".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.dangdang);
		} else if ("vancl".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.fanke);
		} else if ("tmalltemai".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.tianmao);
		} else if ("jingdong".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.jingdong);
		} else if ("tmalltemai_offline".equals(tag)) {
			holder.iv_logo.setImageResource(R.drawable.tmalltemai_offline);
			holder.tv_name.setTextColor(0xFFA8A7A7);			
			holder.ll_site.setBackgroundColor(0xFFF8F6F6);
		} else {
			// Clearing the drawable stops an unknown id from showing the logo of the site last
			// bound to this recycled cell.
			holder.iv_logo.setImageDrawable(null);
		}
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView tv_name;
		ImageView iv_logo;	
		LinearLayout ll_site;
	}
	
}
