package com.quatera.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The search screen's hot tags. Each row's "name" fills the text view.
 */
public class TagSimpleAdapter extends SimpleAdapter {

	/**
	 * SimpleAdapter binds each from key to the view id at the same index in to.
	 */
	public TagSimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
