/*
 * Shows product search results in a paged grid and opens a product's detail screen on tap.
 * onCreate adds the search header and reads the tagId, textValue and cat extras into tagId, par
 * and cid, then setViews makes this activity the TotiPotentGridView's listener. doInBackGround
 * fetches a page through getDatas, which calls SearchProductList with cid, par, date, tagId and
 * the lastid cursor and maps each result to a row. callBackListData hands rows to the adapter and
 * shows a dialog when it holds none. onHeadRefresh clears lastid, date and the rows; onNewIntent
 * reloads the extras and rebuilds the views for a new search.
 */
package com.quatera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Pinpai;
import com.quatera.service.PinpaiService;
import com.quatera.service.ProductService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.ProductSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xinhuamm.widget.TotiPotentGridView;

public class PinpaiProductListActivity extends Activity implements
		TotiPotentGridView.ICommViewListener {
	TotiPotentGridView _widgetGrid;
	GridView gv;
	ProductSimpleAdapter adapter;
	private ImageView iv_left;
	private ImageView iv_search;
	/**
	 * Only ever "" in this class, so the header branch in onCreate always runs.
	 */
	private String ppid = "";
	private String cid = "";
	/**
	 * Free-text query, filled only when no tagId is given.
	 */
	private String par = "";
	private String tagId = "";
	private TextView sear_index_seartextView;
	PinpaiService pinpaiService = new PinpaiService();
	ProductService _productService = new ProductService();
	private String lastid = "";
	private TextView vText;
	/**
	 * Date from the last result, sent back with the next search as part of the paging state.
	 */
	private String date = "";
	private String title = "";
	private String endTime = "";
	private TextView tv_time;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinpai_product_list);
		Intent intent = this.getIntent();
		LayoutInflater inflater = LayoutInflater.from(this);
		RelativeLayout time_layout = (RelativeLayout) this
				.findViewById(R.id.time_layout);
		tv_time = (TextView) this.findViewById(R.id.tv_time);

		View topview = inflater.inflate(R.layout.activity_search, null);
		LinearLayout homehead = (LinearLayout) this
				.findViewById(R.id.sear_layout);
		homehead.addView(topview);
		mContext = this;
		// Hides the time bar, clears the header color, shows the search text (a tap opens search
		// scoped to cid) and takes the back button from the search header.
		if (ppid == "") {
			time_layout.setVisibility(View.GONE);
			homehead.setBackgroundColor(Color.TRANSPARENT);
			sear_index_seartextView = (TextView) this
					.findViewById(R.id.sear_index_seartextView);
			sear_index_seartextView.setVisibility(View.VISIBLE);
			sear_index_seartextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.putExtra("cat", cid);
					intent.setClass(PinpaiProductListActivity.this,
							SearchActivity.class);
					startActivity(intent);
				}
			});
			iv_left = (ImageView) this.findViewById(R.id.sear_index_back);
		}
		iv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PinpaiProductListActivity.this.finish();
			}
		});

		tagId = intent.getStringExtra("tagId");
		if (tagId == null)
			tagId = "";
		// textValue is always shown in the search box, but it becomes the query only without a
		// tagId, so a tag search sends the tag with an empty par.
		if (intent.getStringExtra("textValue") != null) {
			String textValue = intent.getStringExtra("textValue");
			if (textValue != null) {
				sear_index_seartextView.setText(textValue);
				if ("".equals(tagId)) {
					par = textValue;
				}
			}

		}
		// cid is replaced only when the extra is present.
		if (intent.getStringExtra("cat") != null)
			cid = intent.getStringExtra("cat");

		setViews();
	}

	// 初始化视图
	public void setViews() {
		// 获取网格列表
		_widgetGrid = (TotiPotentGridView) this.findViewById(R.id.gridView1);
		_widgetGrid.setCommViewListener(this);
		gv = _widgetGrid.getGridView();

		try {
			// The keys bind in order to the image, title, discount price, source price, discount
			// mark and size views.
			adapter = new ProductSimpleAdapter(this, null,
					R.layout.activity_grid_item, new String[] { "image", "name",
							"discountPrice", "sourcePrice", "discount", "size" },
					new int[] { R.id.product_pic_01, R.id.product_title_01,
							R.id.discountPrice, R.id.countPrice, R.id.iv_discount,
							R.id.product_size_01 });
			gv.setAdapter(adapter);
			_widgetGrid.initData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Logs the query on every tap. Brand "juhuasuan" opens ProductMyDetailActivity and
				// any other brand opens ProductActivity; the brand also goes out as "from".
				MobclickAgent.onEvent(PinpaiProductListActivity.this,
						"event_SearchResult_opengoods2", par);
				Map<String, Object> map = (Map<String, Object>) adapter.getAlObjects().get(position);
				String con_id = map.get("id").toString();
				String brand = map.get("brand").toString();
				Intent intent = new Intent();
				if ("juhuasuan".equals(brand))
					intent.setClass(PinpaiProductListActivity.this,
							ProductMyDetailActivity.class);
				else
					intent.setClass(PinpaiProductListActivity.this,
							ProductActivity.class);
				intent.putExtra("id", con_id);
				intent.putExtra("from", brand);
				startActivity(intent);
			}
		});
	}

	private List<Map<String, Object>> getDatas() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Pinpai> _productList = new ArrayList<Pinpai>();
		try {
			Declare declare = (Declare) getApplicationContext();
			String _Uuid = declare.getuuid();

			Pinpai oPinpai;
			_productList = _productService.SearchProductList(_Uuid, cid, par,
					date, tagId, lastid);
			
			// 友盟事件统计
			if (!"".equals(tagId)) {
				String values = sear_index_seartextView.getText().toString();
				MobclickAgent.onEvent(PinpaiProductListActivity.this,
						"event_search_browse2", values);// 控件值
			} else {
				MobclickAgent.onEvent(PinpaiProductListActivity.this,
						"event_search_input_browse2");
			}
			if (_productList != null && _productList.size() > 0) {
				for (int i = 0; i < _productList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", _productList.get(i).getId());
					map.put("name", _productList.get(i).getName());
					map.put("width", _productList.get(i).getWidth());
					map.put("height", _productList.get(i).getHeight());
					map.put("sourcePrice", _productList.get(i).getSourcePrice());// 原价
					map.put("discountPrice",
							_productList.get(i).getDiscountPrice());// 折扣价格
					map.put("bid", _productList.get(i).getBid());
					map.put("url", _productList.get(i).getProUrl());// 网址
					map.put("size", _productList.get(i).getSize());// 尺码
					map.put("discount", _productList.get(i).getDiscount());// 是否打折
					map.put("brand", _productList.get(i).getBrand());
					map.put("image", _productList.get(i).getImage());

					list.add(map);
				}
				// The next cursor is the last item's lastId plus one: "40" gives "41". A null
				// lastId leaves lastid unchanged, and a non-numeric one throws; the catch below
				// then returns the rows already built. date changes only when the item carries
				// one.
				oPinpai = _productList.get(_productList.size() - 1);
				if (oPinpai.getLastId() != null)
					lastid = String.valueOf(Integer.valueOf(oPinpai
							.getLastId()) + 1);
				if (oPinpai.getDate() != null)
					date = oPinpai.getDate();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	// 后退
	public void excuteBack(View v) {
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Map<String, Object>> temp = null;
		List<Object> listobj = new ArrayList<Object>();
		try {
			// An interrupt during this sleep skips the fetch and returns an empty list.
			Thread.sleep(5);
			temp = getDatas();

			for (int i = 0; i < temp.size(); i++) {
				Object item = temp.get(i);
				listobj.add(item);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return listobj;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	@Override
	public void callBackListData(List<Object> list) {
		adapter.setList(list, true);

		Long ss = 0L;
		if (ppid != "") {
			vText.setText(title);
		}
		if (endTime != "")
			try {
				// Seconds left are split into days, hours and minutes: 90061 gives 1 day, 1 hour
				// and 1 minute. Parse failures are ignored.
				ss = Long.parseLong(endTime) - (System.currentTimeMillis()) / 1000;
				long d = ss / 86400;
				long h = (ss % 86400) / 3600;
				long m = (ss % 3600) / 60;
				tv_time.setText("剩余" + d + "天" + h + "小时" + m + "分");
			} catch (Exception e) {
			}
		// The check runs on the adapter, not the page, so the no-result dialog shows only when
		// nothing has loaded at all.
		if (adapter.getAlObjects().size() == 0) {
			new AlertDialog.Builder(PinpaiProductListActivity.this)
					.setTitle(getString(R.string.prompt))
					.setMessage(getString(R.string.search_no_result))
					.setPositiveButton(getString(R.string.confirm), null)
					.show();
		}
	}

	@Override
	public void onHeadRefresh() {
		// Clearing both cursor values makes the next search start at the first page.
		lastid = "";
		date = "";
		adapter.clear();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		tagId = intent.getStringExtra("tagId");
		if (tagId == null)
			tagId = "";
		// par is reset so a tag-only intent does not reuse the previous text.
		par = "";
		if (intent.getStringExtra("textValue") != null) {
			String textValue = intent.getStringExtra("textValue");
			if (textValue != null) {
				sear_index_seartextView.setText(textValue);
				if ("".equals(tagId)) {
					par = textValue;
				}
			}

		}
		if (intent.getStringExtra("cat") != null)
			cid = intent.getStringExtra("cat");

		// Rebuilds the adapter and click listener and calls initData for the new search.
		setViews();
	}

	// -----------------------------友盟统计----------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Besides MobclickAgent, the "91" and "qq" channels also report to their own statistics
		// SDK.
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onResume(this);
		} else if ("qq".equals(channel)) {
			StatService.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume for each statistics service.
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}
}
