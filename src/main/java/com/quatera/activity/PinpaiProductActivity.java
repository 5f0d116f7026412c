/*
 * Shows a paged list of brand sales, chosen by the opentype, fromtag and cid extras, and opens a
 * brand's detail screen when a row is tapped. onCreate reads the extras, builds the header and
 * picks a category label, then setViews makes this activity the TotiPotentListView's listener.
 * doInBackGround fetches a page through getDatas, which asks PinpaiService and turns each Pinpai
 * into a row map. callBackListData hands each page to the adapter, then updates the count bar and
 * the new-brand tip. lastid carries the paging cursor between fetches; onHeadRefresh clears it,
 * the rows and the tip flag so loading starts again from the first page.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Pinpai;
import com.quatera.service.PinpaiService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.PinpaiSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xinhuamm.widget.LoadMoreListView;
import net.xinhuamm.widget.TotiPotentListView;

public class PinpaiProductActivity extends Activity implements TotiPotentListView.ICommViewListener {
	TotiPotentListView _widgetListView;
	PinpaiSimpleAdapter adapter;
	LoadMoreListView _lv = null;
	/**
	 * Values "temai", "recommend" and "site" steer the category label; only "recommend" changes
	 * the data source in getDatas.
	 */
	private String _opentype = "";
	private String fromtag = "";// 来源商城
	private String cid = "";// 类别ID
	private String category = "";// 类别名称，用于友盟事件统计
	Resources resources;
	private ImageView iv_left;
	PinpaiService pinpaiService = new PinpaiService();
	/**
	 * Paging cursor sent to QueryProductList; "" means the first page, and each non-empty page
	 * replaces it from its last item.
	 */
	private String lastid = "";
	LinearLayout layoutSum;// 查询结果条
	private TextView sumv;// 显示查询结果个数
	private TextView tv_new;// 显示新品牌个数
	/**
	 * Kept for the channel lookup in onResume and onPause.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinpai_list);
		mContext = this;// 初始化上下文
		resources = this.getBaseContext().getResources();
		Intent intent = this.getIntent();
		// Each missing extra becomes "" so the later equals checks and the empty-string tests
		// never meet null.
		_opentype = intent.getStringExtra("opentype");
		if (_opentype == null)
			_opentype = "";
		fromtag = intent.getStringExtra("fromtag");
		if (fromtag == null)
			fromtag = "";
		cid = intent.getStringExtra("cid");
		if (cid == null)
			cid = "";

		// These views must be found before setViews and callBackListData touch them.
		layoutSum = (LinearLayout) findViewById(R.id.search_result_page);
		sumv = (TextView) findViewById(R.id.t_num);
		tv_new = (TextView) findViewById(R.id.tv_new);

		// The "recommend_today" cid gets a plain title bar with a back button and hides the count
		// bar; any other cid gets the search header at index 0 of sear_layout.
		if ("recommend_today".equals(cid)) {
			// --------------------今日推荐------------------
			LayoutInflater inflater = this.getLayoutInflater();
			View topview = inflater.inflate(R.layout.general_top, null);
			LinearLayout search_layout = (LinearLayout) findViewById(R.id.sear_layout);
			search_layout.addView(topview, 0);
			// 后退
			iv_left = (ImageView) this.findViewById(R.id.iv_left);
			iv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PinpaiProductActivity.this.finish();
				}
			});
			// 标题
			TextView mTextTitle = (TextView) this.findViewById(R.id.tv_center);
			mTextTitle.setText("今日推荐");
			mTextTitle.getPaint().setFakeBoldText(true);
			layoutSum.setVisibility(View.GONE);
		} else {
			LayoutInflater inflater = this.getLayoutInflater();
			View topview = inflater.inflate(R.layout.activity_search, null);
			LinearLayout visp_head = (LinearLayout) this
					.findViewById(R.id.sear_layout);
			visp_head.addView(topview, 0);
		}
		// category is set only for known cid values under "temai" or "recommend" and stays ""
		// otherwise. getDatas and callBackListData both test it for "": for example, opentype
		// "temai" with cid "2" gives the men's label, while "site" gives none.
		if ("temai".equals(_opentype)) {
			if ("1".equals(cid)) {
				category = "女士";
			} else if ("2".equals(cid)) {
				category = "男士";
			} else if ("3".equals(cid)) {
				category = "儿童";
			} else if ("4".equals(cid)) {
				category = "居家百货";
			} else if ("5".equals(cid)) {
				category = "美妆";
			} else if ("6".equals(cid)) {
				category = "配饰";
			} else if ("0".equals(cid)) {
				category = "全部特卖";
			} else if ("temai_today".equals(cid)) {
				category = "今日特卖";
			} else if ("temai_yesterday".equals(cid)) {
				category = "昨日特卖";
			}
		} else if ("recommend".equals(_opentype)) {
			if ("recommend_today".equals(cid)) {
				category = "今日推荐";
			}
		} else if ("site".equals(_opentype)) {

		}
		// Runs last because it reads cid, fromtag and resources set above.
		setViews();
	}

	// 初始化视图
	public void setViews() {
		// 获取列表
		_widgetListView = (TotiPotentListView) this
				.findViewById(R.id.pinpai_list_view);
		_widgetListView.setCommViewListener(this);
		_lv = _widgetListView.getLoadMoreListView();
		_widgetListView.setListViewDriver(0);
		// Today's recommendations are fetched without a cursor, so load-more is off for that cid.
		if ("recommend_today".equals(cid)) {
			_widgetListView.setIsLoadMoreData(false);
		} else {
			_widgetListView.setIsLoadMoreData(true);
		}
		// A non-empty cid wins over fromtag. With an empty cid each known store tag gets its own
		// label and header color. An unmatched tag leaves drawable null, so layoutSum is given no
		// background.
		Drawable drawable = null;
		LinearLayout sear_layout = (LinearLayout) this
				.findViewById(R.id.sear_layout);
		if ("recommend_today".equals(cid)) {
			drawable = resources.getDrawable(R.drawable.category_label);
			sear_layout.setBackgroundColor(Color.TRANSPARENT);
		} else if (!"".equals(cid)) {
			drawable = resources.getDrawable(R.drawable.category_label);
			sear_layout.setBackgroundColor(Color.parseColor("#ff6498"));
		} else if ("vipshop".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.vipshop_label);
			sear_layout.setBackgroundColor(Color.parseColor("#d90c8d"));
		} else if ("juhuasuan".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.juhuasuan_label);
			sear_layout.setBackgroundColor(Color.parseColor("#e62048"));
		} else if ("dangdang".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.dangdang_label);
			sear_layout.setBackgroundColor(Color.parseColor("#009d74"));
		} else if ("vancl".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.vancl_label);
			sear_layout.setBackgroundColor(Color.parseColor("#f82f78"));
		} else if ("tmalltemai".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.tmall_label);
			sear_layout.setBackgroundColor(Color.parseColor("#b10000"));
		} else if ("jingdong".equals(fromtag)) {
			drawable = resources.getDrawable(R.drawable.jingdong_label);
			sear_layout.setBackgroundColor(Color.parseColor("#cd2026"));
		}
		layoutSum.setBackgroundDrawable(drawable);
		try {
			// The adapter starts with no data. The keys image, name, time and discount bind to the
			// four views in that order, and initData starts the first load. A failure here is only
			// printed.
			adapter = new PinpaiSimpleAdapter(_opentype, this, null,
					R.layout.activity_list_item, new String[] { "image", "name",
							"time", "discount" }, new int[] {
							R.id.iv_pic_01,
							R.id.pinpai_result_title_01,
							R.id.pinpai_result_time_01,
							R.id.pinpai_result_zhekou_01 });
			_lv.setAdapter(adapter);
			_widgetListView.initData();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				try {
					// The tapped index picks the row map; the id goes through int and back to a
					// string. A non-numeric id throws NumberFormatException, which is caught, so
					// the tap does nothing.
					Map<String, Object> map = (Map<String, Object>) adapter.getAlObjects()
							.get(index);
					int id = Integer.parseInt(map.get("id").toString());
					String title = map.get("name").toString();
					Intent intent = new Intent();
					intent.setClass(PinpaiProductActivity.this,
							PinpaiZCActivity.class);
					intent.putExtra("id", String.valueOf(id));
					intent.putExtra("title", title);
					startActivity(intent);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private List<Map<String, Object>> getDatas() {
		// The category event wins over the store event, and neither fires when both are empty.
		// Each fetch sends one event.
		if (!"".equals(category)) {
			// ------------------统计按类别浏览------------------
			MobclickAgent.onEvent(this, "event_home_category_browsebrand2",
					category);
		} else if (!"".equals(fromtag)) {
			// ------------------统计按网站浏览------------------
			MobclickAgent.onEvent(this, "event_home_website_browsebrand2",
					fromtag);

		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			Declare declare = (Declare) getApplicationContext();
			String _Uuid = declare.getuuid();

			List<Pinpai> _productList;
			// The "recommend" opentype ignores lastid; all others pass fromtag, cid and the
			// cursor.
			if ("recommend".equals(_opentype)) {
				_productList = pinpaiService.QueryRecommendTodayList(_Uuid);// 今日推荐
			} else {
				_productList = pinpaiService.QueryProductList(_Uuid, fromtag, cid,
						lastid);
			}
			if (_productList != null && _productList.size() > 0) {
				for (int i = 0; i < _productList.size(); i++) {
					Pinpai oPinpai = _productList.get(i);

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", oPinpai.getId());
					map.put("name", oPinpai.getName());
					map.put("width", oPinpai.getWidth());
					map.put("height", oPinpai.getHeight());
					map.put("start", oPinpai.getStart());
					map.put("end", oPinpai.getEnd());
					// Start and end are joined with a hyphen: "A" and "B" give "A-B".
					map.put("time", oPinpai.getStart() + "-" + oPinpai.getEnd());
					map.put("total", oPinpai.getTotal());
					map.put("brand", oPinpai.getBrand());
					map.put("discount", oPinpai.getDiscount());
					map.put("type", oPinpai.getType());
					map.put("hasLogoPic", oPinpai.getHasLogoPic());
					map.put("logoPic", oPinpai.getLogoPic());
					map.put("goodsList", oPinpai.getGoodsList());
					map.put("image", oPinpai.getImage());
					map.put("newBrandCount", oPinpai.getNewBrandCount());// 新品牌个数

					list.add(map);
				}
				// The cursor comes from the page's last item: its lastId if set, else its id. For
				// example, a last item with id 57 and no lastId gives "57". An empty or null page
				// leaves lastid unchanged.
				Pinpai oPinpai = _productList.get(_productList.size() - 1);
				if (oPinpai.getLastId() != null)
					lastid = oPinpai.getLastId();
				else {
					lastid = String.valueOf(oPinpai.getId());
				}
			}
		} catch (Exception e) {
			// On a failure the rows built so far are still returned.
			e.printStackTrace();
		}

		return list;
	}

	// 后退
	public void excuteBack(View v) {
		finish();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu items are added.
		return true;
	}

	// 执行搜索
	public void toSearchPro(View view) {
		// Opens search scoped to the current cid, passed as "cat".
		Intent intent = new Intent();
		intent.putExtra("cat", cid);
		intent.setClass(this, SearchActivity.class);
		startActivity(intent);
	}

	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Map<String, Object>> temp = null;
		List<Object> listobj = new ArrayList<Object>();
		try {
			// An interrupt during this short sleep skips getDatas and returns an empty list.
			Thread.sleep(5);
			temp = getDatas();

			// Rows are copied into a List<Object> because the listener interface returns that
			// type.
			for (int i = 0; i < temp.size(); i++) {
				Object item = temp.get(i);
				listobj.add(item);
			}

		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return listobj;
	}

	@Override
	public void callBackListData(List<Object> list) {
		// The page goes to the adapter first, so adapter.getCount below already counts it.
		adapter.setList(list, true);
		Integer total = 0;
		String newCount = "";
		if (list == null || list.size() == 0) {
			// An empty page after rows ends the list: the count bar keeps its count.
			if (adapter.getCount() > 0)
				return;
		} else {
			// The total and the new-brand count come from the page's last row. For example, total
			// "120" with a category shows the label, a space, then 120. An empty page with no rows
			// at all leaves total 0 and newCount "", so the bar reads 0 and no tip shows.
			Map<String, Object> temp = (Map<String, Object>) list
					.get(list.size() - 1);
			total = Integer.valueOf(temp.get("total").toString());
			newCount = temp.get("newBrandCount").toString();// 新品牌个数
		}
		// For "recommend_today" the count bar stays hidden and untouched.
		if (!"recommend_today".equals(cid)) {
			if (!"".equals(cid))
				sumv.setText(category + " " + total.toString() + "个品牌最新特卖");
			else
				sumv.setText(total.toString() + "个品牌最新特卖");
		}
		// 显示新品牌提示框
		if (isFirstShowNewTip && !"".equals(newCount)) {
			String tip = "";
			if ("temai_today".equals(cid)) {
				tip = "今日上新";
			} else if ("temai_yesterday".equals(cid)) {
				tip = "昨日上新";
			} else if ("recommend_today".equals(cid)) {
				tip = "今日上新";
			} else {
				tip = "今日上新" + category;
			}
			tip += "品牌  " + newCount + "个";
			if (!"recommend_today".equals(cid))
				showNewTip(tip);
		}
	}

	@Override
	public void onHeadRefresh() {
		// Clearing the cursor, rows and flag makes the next fetch start at the first page and lets
		// the tip show again.
		lastid = "";
		adapter.clear();
		isFirstShowNewTip = true;
	}

	// -----------------------------友盟统计----------------------------------------
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The channel is read on each resume. "91" and "qq" also report to their own statistics
		// SDK, and every channel reports to MobclickAgent.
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
		// Mirrors onResume so each resume report has a matching pause.
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}

	/**
	 * Message code posted by the tip timer thread and matched in handler.
	 */
	private final int TIP_CLOSE = 0;
	private boolean isFirstShowNewTip = true;// 是否第一次显示新品牌提示框，默认显示
	private void showNewTip(final String tip) {
		// Shows the tip, then a background thread sleeps 3000 ms and posts TIP_CLOSE. handler was
		// built with the activity, so it hides the view on the main thread, where views may be
		// changed.
		if (isFirstShowNewTip) {
			tv_new.setText(tip);
			tv_new.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// close tip
					Message m = Message.obtain();
					m.what = TIP_CLOSE;
					handler.sendMessage(m);
				};
			}.start();
			// Cleared right after the timer starts; only onHeadRefresh sets it back, so the tip
			// shows once per load session.
			isFirstShowNewTip = false;
		}
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIP_CLOSE:
				// Checks for null before hiding the view.
				if (tv_new != null)
					tv_new.setVisibility(View.GONE);
				break;
			}
		}
	};

}
