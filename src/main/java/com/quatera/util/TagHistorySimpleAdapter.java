package com.quatera.util;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * This uuid's search history. Each row's "name" fills the text view.
 */
public class TagHistorySimpleAdapter extends SimpleAdapter {

	/**
	 * SimpleAdapter binds each key in from to the view id at the same index in to.
	 */
	public TagHistorySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
