/*
 * Subclasses describe the tabs through the abstract callbacks, and onCreate calls them in a fixed
 * order: prepare, then getTop, then the text, id and intent for each position from 0 up to
 * getTabItemCount. Because prepare runs first, it can set up whatever the other callbacks read.
 * getTabItemCount is called again on every loop pass.
 */
package com.quatera.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Builds one tab per item from the subclass's callbacks: each indicator is api_tab_item, filled by
 * setTabItemTextView, and each tab's content is the item's intent.
 */
@SuppressWarnings("deprecation")
public abstract class TabHostActivity extends TabActivity {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.api_tab_host);
		mTabHost = getTabHost();
		prepare();
		View top = getTop();
		// When getTop returns null, the tab_top area stays empty.
		if (top != null) {
			((LinearLayout) findViewById(R.id.tab_top)).addView(top);
		}
		for (int i = 0; i < getTabItemCount(); i++) {
			// The indicator is inflated without a parent, so it gets no layout params until the
			// TabHost adds it.
			View indicator = getLayoutInflater().inflate(R.layout.api_tab_item, null);
			setTabItemTextView((TextView) indicator.findViewById(R.id.tab_item_tv), i);
			// The returned id becomes the tab's tag in the TabHost.
			TabHost.TabSpec spec = mTabHost.newTabSpec(getTabItemId(i));
			spec.setIndicator(indicator);
			spec.setContent(getTabItemIntent(i));
			mTabHost.addTab(spec);
		}
	}

	/**
	 * Only valid after onCreate has assigned mTabHost; before that the field is null.
	 */
	protected void setCurrentTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	protected abstract void prepare();

	protected abstract void setTabItemTextView(TextView textView, int position);

	protected abstract String getTabItemId(int position);

	protected abstract Intent getTabItemIntent(int position);

	protected abstract int getTabItemCount();

	protected abstract View getTop();
}
