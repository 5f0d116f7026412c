/*
 * Binds rows of a brand or sale list from the inherited alObjects list. The item's type decides
 * the layout: type 1 hides the logo area, other types show a logo picture or the brand name, types
 * 1 and 2 show one picture from the item's own image, width and height, and type 3 shows the first
 * one or two products from goodsList. adjustImageViewWidth then sets each picture's height from
 * its aspect ratio and the screen width, and the temai and recommend open types add a site label
 * from PinpaiService.
 */
package com.quatera.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatera.activity.R;
import com.quatera.domain.Product;
import com.quatera.service.PinpaiService;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.xinhuamm.adapter.MyBaseAdapter;

public class PinpaiSimpleAdapter  extends MyBaseAdapter {
	
	Context context = null;

	private LayoutInflater mInflater;
	
	private int[] mTo;
	private String[] mFrom;
	private String _opentype ;
	
	private FinalBitmap fb;
	
	public PinpaiSimpleAdapter(String opentype, Context context, 
			List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {		
		
		mTo = to;
		mFrom = from;		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		this.context = context;
		_opentype = opentype;
		
		fb = FinalBitmap.create(this.context);
	}
	
	@Override
    public void setAbsListView(AbsListView absListView) {    	
        this.absListView = absListView;  
    }
	
	/**
	 * Empties the inherited item list and tells the attached view to redraw with no rows.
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
			convertView = mInflater.inflate(R.layout.activity_list_item, null);
			holder = new ViewHolder();
			try {
				holder.iv_pic_01 = (ImageView) convertView.findViewById(R.id.iv_pic_01);
				holder.tv_discount = (TextView) convertView.findViewById(R.id.pinpai_result_zhekou_01);
				holder.tv_name = (TextView) convertView.findViewById(R.id.pinpai_result_title_01);
				holder.tv_time = (TextView) convertView.findViewById(R.id.pinpai_result_time_01);
				holder.iv_logoPic = (ImageView) convertView.findViewById(R.id.iv_logoPic);			
				holder.tv_logoName = (TextView) convertView.findViewById(R.id.tv_logoName);
				holder.iv_pic_02 = (ImageView) convertView.findViewById(R.id.iv_pic_02);
				holder.tv_site = (TextView) convertView.findViewById(R.id.tv_site);
				holder.ll_logo = (LinearLayout) convertView.findViewById(R.id.ll_logo);
			} catch (Exception e) {
				
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String type = (String) item.get("type");		
		
		boolean showiv_pic_01 = true;
		boolean showiv_pic_02 = false;
		boolean showlogoPic = true;
		
		if ("1".equals(type)) {
			showlogoPic = false;
			holder.ll_logo.setVisibility(View.GONE);
			holder.iv_logoPic.setVisibility(View.GONE);	
			holder.tv_logoName.setVisibility(View.GONE);	
						
		} else {
			showlogoPic = true;
			holder.ll_logo.setVisibility(View.VISIBLE);
			// Any type other than "1" needs a Boolean hasLogoPic; a missing one fails the unboxing
			// with NullPointerException.
			if ((Boolean)item.get("hasLogoPic")) {
				holder.tv_logoName.setVisibility(View.GONE);	
				holder.iv_logoPic.setVisibility(View.VISIBLE);	
				fb.display(holder.iv_logoPic, (String) item.get("logoPic"));
			} else {
				holder.tv_logoName.setVisibility(View.VISIBLE);	
				holder.iv_logoPic.setVisibility(View.GONE);	
				// Without a logo picture the brand's "name" stands in its place.
				holder.tv_logoName.setText((String) item.get("name"));
			}
		}
				
		int width1 = 0;
		int height1 = 0;
		int width2 = 0;
		int height2 = 0;
		String pic1 = "";
		String pic2 = "";
		
		if ("1".equals(type) || "2".equals(type)) {
			showiv_pic_02 = false;
			holder.iv_pic_02.setVisibility(View.GONE);			
			
			pic1 = (String) item.get("image");
			// width and height may be any value whose toString is a decimal integer; together they
			// give the picture's aspect ratio.
			width1 = Integer.parseInt(item.get("width").toString());
			height1 = Integer.parseInt(item.get("height").toString());			
		} else if ("3".equals(type)) {			
			// Only the first two products are used; with an empty list the first picture is
			// cleared and no image is loaded.
			List<Product> goodsList = (List<Product>) item.get("goodsList");
			int length = goodsList.size();
			if (length == 0) {
				showiv_pic_02 = false;
				holder.iv_pic_02.setVisibility(View.GONE);
				holder.iv_pic_01.setImageDrawable(null);
			} else if (length == 1) {
				showiv_pic_02 = false;
				holder.iv_pic_02.setVisibility(View.GONE);
				
				Product product1 = goodsList.get(0);				
				pic1 = product1.getPic();
				width1 = product1.getWidth();
				height1 = product1.getHeight();
			} else {
				showiv_pic_02 = true;
				holder.iv_pic_02.setVisibility(View.VISIBLE);
				Product product1 = goodsList.get(0);
				Product product2 = goodsList.get(1);
				pic1 = product1.getPic();
				pic2 = product2.getPic();
				width1 = product1.getWidth();
				height1 = product1.getHeight();
				width2 = product2.getWidth();
				height2 = product2.getHeight();
			}	
		}
		
		// 调整图片宽度		
		adjustImageViewWidth(holder, showlogoPic, showiv_pic_01, showiv_pic_02, width1, height1, width2, height2);	
		
		holder.tv_discount.setText((CharSequence) item.get("discount"));
		holder.tv_name.setText((CharSequence) item.get("name"));
		holder.tv_time.setText((CharSequence) item.get("time"));
		
		// The site label is shown for the temai and recommend open types and hidden otherwise, so
		// a recycled row never keeps a label from another open type.
		if ("temai".equals(_opentype) || "recommend".equals(_opentype)) {
			String brand = (String) item.get("brand");
			String site = PinpaiService.getTemaiName(brand);
			holder.tv_site.setVisibility(View.VISIBLE);
			holder.tv_site.setText(site);
		} else {
			holder.tv_site.setVisibility(View.GONE);
		}
		
		// Pictures load only for non-empty URLs; types other than "1", "2" and "3" leave both URLs
		// empty.
		if (!"".equals(pic1)) {
			fb.display(holder.iv_pic_01, pic1);
		}
		
		if (!"".equals(pic2)) {
			fb.display(holder.iv_pic_02, pic2);
		}
		
		return convertView;
	}
	
	/**
	 * Sizes pictures on a 640-unit design width: the logo takes 200 units when shown, and the rest
	 * goes to one picture or is split evenly between two. That share is scaled by rate, which is
	 * the screen width in dp minus 10, divided by 640, then multiplied by height over width.
	 * Example: a 1080 px screen at density 3 is 360 dp, so rate is 350/640 = 0.546875; with a logo
	 * and one 400 by 600 picture the slot is 440 units, which is 240.625 dp wide and 360.9375 dp
	 * high before dip2px turns it into pixels.
	 */
	private void adjustImageViewWidth(ViewHolder holder,
			boolean showlogoPic,
			boolean showiv_pic_01,
			boolean showiv_pic_02,
			int width1,
			int height1, 
			int width2, 
			int height2) {
		
		float pxTotalWidth = DensityUtil.getWidthPixels(context);
		float dpTotalWidth = pxTotalWidth / DensityUtil.getDensity(context);		
		
		float pxWidth_logo = 0;
		float pxWidth_02 = 0;
		float pxDesignWidth = 640;
		if (showlogoPic) {
			pxWidth_logo = 200;
		}
		
		float dpWidth = pxDesignWidth - pxWidth_logo;		
		
		float pxWidth_01;
		if (showiv_pic_01 && showiv_pic_02) {
			pxWidth_01 = dpWidth / 2;
			pxWidth_02 = dpWidth / 2;
		} else {
			pxWidth_01 = dpWidth;
		}		
		
		float dpImageWidth = dpTotalWidth - 10;
		float rate = dpImageWidth / pxDesignWidth;		
		
		if (showiv_pic_01 && pxWidth_01 > 0) {
			int newHeight = DensityUtil.dip2px(context, pxWidth_01 * rate * height1 / width1);
			ViewGroup.LayoutParams params = holder.iv_pic_01.getLayoutParams();
			// Only the height is written, into the existing LayoutParams object; the width is left
			// to the layout.
			params.height = newHeight;
		}
		
		if (showiv_pic_02 && pxWidth_02 > 0) {
			int newHeight = DensityUtil.dip2px(context, pxWidth_02 * rate * height2 / width2);
			ViewGroup.LayoutParams params = holder.iv_pic_02.getLayoutParams();
			params.height = newHeight;
		}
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
		ImageView iv_pic_01;
		TextView  tv_discount;		
		TextView  tv_name;		
		TextView  tv_time;		
		ImageView iv_logoPic;		
		TextView  tv_logoName;		
		ImageView iv_pic_02;		
		TextView  tv_site;	
		LinearLayout ll_logo;
		
		TextView  tv_size;	
		TextView  tv_discountPrice;	
		TextView  tv_sourcePrice;	
	}
}
