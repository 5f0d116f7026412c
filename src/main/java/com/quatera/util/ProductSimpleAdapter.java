/*
 * Binds product grid cells from items in the inherited alObjects list: name, discounted and
 * original price, discount text, size, an expired marker and a picture loaded through FinalBitmap.
 * Cells are recycled through a ViewHolder stored in the view's tag, so every text and visibility
 * is rewritten on each bind.
 */
package com.quatera.util;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatera.activity.R;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.xinhuamm.adapter.MyBaseAdapter;

public class ProductSimpleAdapter  extends MyBaseAdapter {
	
	Context context = null;

	private LayoutInflater mInflater;	
	
	private int[] mTo;
	private String[] mFrom;
	
	private FinalBitmap fb;
	
	public ProductSimpleAdapter(Context context, 
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {		
		
		mTo = to;
		mFrom = from;		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.context = context;
		
		fb = FinalBitmap.create(this.context); 
	}
	
	@Override
    public void setAbsListView(AbsListView absListView) {    	
        this.absListView = absListView;  
    }
	
	/**
	 * Empties the shared item list and tells the attached view to redraw with no cells.
	 */
	public void clear()  {
		alObjects.clear();
		notifyDataSetChanged();
    }
	
	
	@Override		
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		
		final Map<String, Object> item = (Map<String, Object>) alObjects.get(position);	

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_grid_item, null);
			holder = new ViewHolder();
			try {
				holder.iv_image = (ImageView) convertView.findViewById(R.id.product_pic_01);
				holder.tv_name = (TextView) convertView.findViewById(R.id.product_title_01);
				holder.tv_discountPrice = (TextView) convertView.findViewById(R.id.discountPrice);
				holder.tv_sourcePrice = (TextView) convertView.findViewById(R.id.countPrice);
				// The strike-through flag lives on the TextView's Paint, so setting it once at
				// inflation lasts through every later bind of the recycled cell.
				holder.tv_sourcePrice.getPaint().setFlags(holder.tv_sourcePrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				holder.tv_discount = (TextView) convertView.findViewById(R.id.iv_discount);
				holder.tv_size = (TextView) convertView.findViewById(R.id.product_size_01);	
				holder.iv_product_expired = (ImageView) convertView.findViewById(R.id.iv_product_expired);
			} catch (Exception e) {
				
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}		

		holder.tv_name.setText((String) item.get("name"));
		// String.valueOf accepts numbers or strings alike; a missing key shows as the text null.
		holder.tv_discountPrice.setText(String.valueOf(item.get("discountPrice")));
		holder.tv_sourcePrice.setText(String.valueOf(item.get("sourcePrice")));
	    holder.tv_discount.setText(String.valueOf(item.get("discount")));
	    String size = (String) item.get("size");
	    // A missing size shows as an empty label instead of keeping the previous item's size.
	    if (size == null) {
	    	size = "";
	    }
	    holder.tv_size.setText(size);
	    
	    Boolean isExpired = (Boolean) item.get("isExpired");
	    // The marker shows only for Boolean true; a missing or false flag hides it, which also
	    // resets a recycled cell.
	    if (isExpired != null && isExpired) {
	    	holder.iv_product_expired.setVisibility(View.VISIBLE);
	    } else {
	    	holder.iv_product_expired.setVisibility(View.GONE);
	    }
	    
	    fb.display(holder.iv_image, (String) item.get("image"));
		
		return convertView;
	}

	@Override
	public int getCount() {
		return alObjects.size();		
	}

	@Override
	public Object getItem(int arg0) {
		return alObjects.get(arg0);		
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;		
	}
	
	static class ViewHolder {		
		ImageView iv_image;
		TextView  tv_name;
		TextView  tv_discountPrice;
		TextView  tv_sourcePrice;
		TextView  tv_discount;
		TextView  tv_size;
		ImageView iv_product_expired;		
	}
}
