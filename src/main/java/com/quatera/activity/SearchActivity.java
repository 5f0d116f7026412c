/*
 * Shows a search screen with a free-text box and two grids, one of hot tags and one of the user's
 * search history, and every search opens PinpaiProductListActivity. Each onResume starts a worker
 * thread that runs getDatas to fill _list and _listHistory from PinpaiService, then posts
 * GET_INFO_SUCCESS to handler, which builds both grid adapters on the main thread. setHotView and
 * setHistoryView must therefore run only after getDatas has assigned the lists. The "cat" extra
 * read in onCreate goes into the service query and is forwarded on hot-tag clicks, and the
 * lifecycle methods report to analytics libraries chosen by channel.
 */
package com.quatera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Tag;
import com.quatera.service.PinpaiService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.TagHistorySimpleAdapter;
import com.quatera.util.TagSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends Activity {
	PinpaiService pinpaiService = new PinpaiService();
	GridView gv;
	GridView gv_history;
	List<Map<String, Object>> _list;
	List<Map<String, Object>> _listHistory;
	private String cat;
	TagSimpleAdapter adapter;
	TagHistorySimpleAdapter adapter_history;
	/**
	 * Sent by the worker thread in setViews once getDatas has returned. It is the only code
	 * handleMessage acts on.
	 */
	private static final int GET_INFO_SUCCESS = 10;
	// handler
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main looper that created the handler, so views are built here rather than on
		// the worker thread. Any other message code is ignored.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case GET_INFO_SUCCESS:
				setHotView();
				setHistoryView();
				break;
			}

		}
	};
	private ImageView iv_left;
	private ImageView iv_searchClear;
	private EditText etext;
	// the search
	AdapterView.OnItemClickListener OnSearchItemClickListener = new AdapterView.OnItemClickListener() {
		// Reads "id" and "name" from the clicked row map. Padding rows from getDatas hold empty
		// strings, so clicking one still starts the list screen, with an empty tagId and
		// textValue.
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Map<?, ?> item = (Map<?, ?>) arg0.getItemAtPosition(arg2);
			String tagId = item.get("id").toString();
			String tagName = item.get("name").toString();
			Intent intent = new Intent();
			intent.putExtra("cat", cat);
			intent.putExtra("tagId", tagId);
			intent.putExtra("textValue", tagName);
			intent.setClass(SearchActivity.this, PinpaiProductListActivity.class);
			SearchActivity.this.startActivity(intent);
		}
	};
	// history search
	AdapterView.OnItemClickListener OnSearchHistoryItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// History rows search by name only. cat and tagId are sent empty, which gives the same
			// extras as a typed search in OnSearchClickListener.
			String tagName = ((Map<?, ?>) arg0.getItemAtPosition(arg2)).get("name").toString();
			Intent intent = new Intent();
			intent.putExtra("cat", "");
			intent.putExtra("tagId", "");
			intent.putExtra("textValue", tagName);
			intent.setClass(SearchActivity.this, PinpaiProductListActivity.class);
			SearchActivity.this.startActivity(intent);
		}
	};

	View.OnClickListener OnSearchClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The box text is passed as it is, so an empty box still starts a search with an empty
			// textValue.
			String tag = etext.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("cat", "");
			intent.putExtra("tagId", "");
			intent.putExtra("textValue", tag);
			intent.setClass(SearchActivity.this, PinpaiProductListActivity.class);
			SearchActivity.this.startActivity(intent);
		}
	};

	View.OnClickListener OnSearchClearClickListner = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				etext.setText("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private ImageView iv_search;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_search);

		// top,left
		View topview = this.getLayoutInflater().inflate(
				R.layout.activity_search_top, null);
		// The top-bar listeners are attached only when both the inflated layout and R.id.top_bar
		// exist. Otherwise iv_left and iv_searchClear stay null.
		if (topview != null) {
			LinearLayout topbar = (LinearLayout) findViewById(R.id.top_bar);
			if (topbar != null) {
				topbar.addView(topview);
				iv_left = (ImageView) findViewById(R.id.iv_left);
				iv_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						// toggleSoftInput flips the keyboard's current visibility. It is called
						// only when the input method reports that it is active, and the activity
						// finishes after it.
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
						}
						SearchActivity.this.finish();
					}
				});
				// searchClear for top
				iv_searchClear = (ImageView) findViewById(R.id.iv_searchClear);
				iv_searchClear.setOnClickListener(OnSearchClearClickListner);
			}
		}
		this.mContext = this;
		// for search
		etext = (EditText) this.findViewById(R.id.sear_index_seartext);
		iv_search = (ImageView) findViewById(R.id.iv_right);
		iv_search.setOnClickListener(OnSearchClickListener);
		// cat is null when the extra is absent. It is read here and used later by getDatas on the
		// worker thread and by hot-tag clicks.
		this.cat = this.getIntent().getStringExtra("cat");
	}

	private void setViews() {
		// A new thread starts on every call. onResume calls this method, so returning to the
		// screen reloads both grids from the service.
		new Thread() {
			@Override
			public void run() {
				// 获取数据
				getDatas();
				Message m = Message.obtain();
				m.what = GET_INFO_SUCCESS;
				handler.sendMessage(m);
			}
		}.start();

	}

	/**
	 * The grid is looked up and a new adapter is built on every load. An exception from the
	 * adapter is only printed, and the click listener is attached either way.
	 */
	private void setHotView() {
		gv = (GridView) this.findViewById(R.id.h_list_view);
		try {
			adapter = new TagSimpleAdapter(this, _list,
					R.layout.category_grid_item, new String[] { "name" },
					new int[] { R.id.tv_name });
			gv.setAdapter(adapter);
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		gv.setOnItemClickListener(OnSearchItemClickListener);
	}

	/**
	 * Mirrors setHotView for the history grid, using _listHistory and the history click listener.
	 */
	private void setHistoryView() {
		gv_history = (GridView) this.findViewById(R.id.gv_history);
		try {
			adapter_history = new TagHistorySimpleAdapter(this, _listHistory,
					R.layout.category_grid_item, new String[] { "name" },
					new int[] { R.id.tv_name });
			gv_history.setAdapter(adapter_history);
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
		gv_history.setOnItemClickListener(OnSearchHistoryItemClickListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Runs on the worker thread. QuerySearchList returns the hot tags and also fills
	 * tagHistoryList, which is passed in empty as an output argument. Each tag becomes a map with
	 * "id" and "name", the keys the adapters and click listeners read. If an exception occurs, the
	 * rows added before it are kept and still published.
	 */
	private void getDatas() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> listHistory = new ArrayList<Map<String, Object>>();
		try {
			String uuid = ((Declare) getApplicationContext()).getuuid();
			List<Tag> tagHistoryList = new ArrayList<Tag>();
			List<Tag> tagList = pinpaiService.QuerySearchList(uuid, cat,
					tagHistoryList);
			if (tagList != null && tagList.size() > 0) {
				for (int i = 0; i < tagList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", tagList.get(i).getId());
					map.put("name", tagList.get(i).getName());
					list.add(map);
				}
				// Pads the grid to a full multiple of four cells with empty rows. For example, 6
				// tags give 6 % 4 = 2, so 4 - 2 = 2 fillers make 8. With 8 tags mod4 is 0 and
				// nothing is added, and an empty or null result adds no padding.
				int mod4 = list.size() % 4;
				if (mod4 != 0) {
					for (int i = 0; i < (4 - mod4); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "");
						map.put("name", "");
						list.add(map);
					}
				}
			}
			if (tagHistoryList != null && tagHistoryList.size() > 0) {
				for (int i = 0; i < tagHistoryList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", tagHistoryList.get(i).getId());
					map.put("name", tagHistoryList.get(i).getName());
					listHistory.add(map);
				}

				int mod4 = listHistory.size() % 4;
				if (mod4 != 0) {
					for (int i = 0; i < (4 - mod4); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", "");
						map.put("name", "");
						listHistory.add(map);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// The fields are replaced only after both lists are complete. The handler message is sent
		// after this method returns, so the views never read a half-filled list.
		this._list = list;
		this._listHistory = listHistory;
	}

	/** resume ***/
	@Override
	public void onResume() {
		super.onResume();
		// Starts the reload on every resume, including the first one right after onCreate.
		this.setViews();
		MobclickAgent.onResume(this);
		// Only the exact channel strings "91" and "qq" enable their extra tracker, and
		// MobclickAgent is always called.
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
		// Same channel check as onResume, so each tracker gets a pause for every resume it
		// received.
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}

}
