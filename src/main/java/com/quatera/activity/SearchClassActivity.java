/*
 * Shows a list of search categories taken from the application object's getSearchClassList, with a
 * header row whose center text opens SearchActivity. The list is loaded once, synchronously, in
 * onCreate and is not refreshed on resume. onResume and onPause forward lifecycle events to the
 * same channel-dependent analytics calls as SearchActivity.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.service.CategoryService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.CategorySimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

public class SearchClassActivity extends Activity {
	CategoryService categoryService = new CategoryService();
	ListView _lv;
	List<Map<String, Object>> list;
	CategorySimpleAdapter adapter;
	private TextView tv_center;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_category);
		this.mContext = this;
		_lv = (ListView) this.findViewById(R.id.lv_view);
		// 组装top
		View topview = getLayoutInflater().inflate(
				R.layout.activity_search_category_top, null);
		if (topview != null) {
			// The top layout is added as a ListView header, so it scrolls with the rows. It is
			// added before setViews calls setAdapter, the order that older Android versions
			// require for headers.
			_lv.addHeaderView(topview);
			// tv_center is found through the activity because the header now belongs to _lv inside
			// the content view.
			tv_center = (TextView) findViewById(R.id.tv_center);
			tv_center.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// cat is sent as an empty string, which SearchActivity passes to
					// QuerySearchList and on to hot-tag clicks.
					intent.putExtra("cat", "");
					intent.setClass(SearchClassActivity.this, SearchActivity.class);
					SearchClassActivity.this.startActivity(intent);
				}
			});
		}
		this.setViews();
	}

	private void setViews() {
		// Reads the category maps on the main thread. An exception while building the adapter is
		// only printed, which leaves the list empty.
		list = getDatas();
		try {
			adapter = new CategorySimpleAdapter(this, list,
					R.layout.activity_search_category_item,
					new String[] { "name" }, new int[] { R.id.tv_name });
			_lv.setAdapter(adapter);
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The rows come straight from the Application subclass Declare, so they must already hold a
	 * "name" key for the adapter mapping.
	 */
	private List<Map<String, Object>> getDatas() {
		return ((Declare) this.getApplicationContext()).getSearchClassList();
	}

	/** resume ***/
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onResume(this);
		} else if ("qq".equals(channel)) {
			StatService.onResume(this);
		}
	}

	/** pause ***/
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}

}
