package com.quatera.util;

import android.content.Context;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * The product's pictures, one row each: the "pic" address is loaded into the row's ImageView.
 */
public class ProductMyDetailSimpleAdapter extends SimpleAdapter {

	private FinalBitmap fb;

	public ProductMyDetailSimpleAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		// One FinalBitmap per adapter, made from the context passed in.
		fb = FinalBitmap.create(context);
	}

	/**
	 * String values go to FinalBitmap instead of SimpleAdapter's default, which treats them as a
	 * resource id or a URI.
	 */
	@Override
	public void setViewImage(ImageView v, String value) {
		fb.display(v, value);
	}
}
