/*
 * Shows the signed-in user's favourite products in a paged grid and lets the user clear the
 * expired ones. The grid widget drives loading through this activity as its listener:
 * doInBackGround fetches a page through getDatas, callBackListData passes that page to the
 * adapter, and onHeadRefresh resets paging. The lastid field carries the paging cursor from one
 * fetch to the next. The click handler reads the same map keys that getDatas writes. Removing
 * expired favourites runs the service call on a new thread, then posts a message so the grid
 * reloads on the main thread.
 */
package com.quatera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Product;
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

public class ProductLikeListActivity extends Activity implements TotiPotentGridView.ICommViewListener {
	GridView gv;
	ProductSimpleAdapter adapter;
	private ImageView iv_left;
	private ImageView iv_right;

	ProductService productService = new ProductService();
	// 查询过滤条件
	private Product queryConditionProduct;
	private Context mContext;
	/**
	 * Paging cursor: the favorId of the last product in the most recent non-empty page, or empty
	 * to ask for the first page; onHeadRefresh sets it back to empty.
	 */
	private String lastid = "";

	TotiPotentGridView _widgetGrid;
	private ImageView iv_empty_bg;
	String id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_like_list);
		mContext = this;
		// The title, back button and remove button are wired only when both the inflated top view
		// and the top_bar container exist.
		View topview = getLayoutInflater().inflate(R.layout.general_top, null);
		if (topview != null) {
			LinearLayout topbar = (LinearLayout) findViewById(R.id.top_bar);
			if (topbar != null) {
				topbar.addView(topview);
				TextView view = (TextView) findViewById(R.id.tv_center);
				view.setText("我的收藏");
				TextPaint tp = view.getPaint();
				tp.setFakeBoldText(true);
				iv_left = (ImageView) findViewById(R.id.iv_left);
				iv_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				iv_right = (ImageView) findViewById(R.id.iv_right);
				// The right-hand icon serves as the "remove all expired favourites" button,
				// guarded by the confirmation dialog below.
				iv_right.setImageResource(R.drawable.remove_like);
				// 设置右边图标点击事件
				iv_right.setOnClickListener(OnRemoveLikeClickLinstener);
			}
		}
		iv_empty_bg = (ImageView) findViewById(R.id.iv_empty_bg);
		// 获取从转递过来的过滤条件
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras the filter stays null.
			this.queryConditionProduct = (Product) extras.getSerializable("queryConditionProduct");
		}
		setViews();
	}

	/**
	 * Message code the removal thread sends once the service call has returned, telling the
	 * handler to reload the grid.
	 */
	private final int REMOVE_PRODUCT_LIKE_EXPIRED = 6;

	/**
	 * Built in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there and may touch the grid widget.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REMOVE_PRODUCT_LIKE_EXPIRED:
				_widgetGrid.initData();
				break;
			default:
				break;
			}

		}
	};

	View.OnClickListener OnRemoveLikeClickLinstener = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				AlertDialog.Builder builer = new AlertDialog.Builder(mContext);
				builer.setTitle("提示");
				builer.setMessage("确定删除所有的过期商品吗？");
				builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						try {
							// The service call runs on a new thread so the dialog callback returns
							// at once; the reload message is sent only after the call has
							// finished.
							new Thread() {
								public void run() {
									// 得到当前登陆用户的uuid
									Declare l_declare = (Declare) getApplicationContext();
									String uuid = l_declare.getuuid();
									// 调用后台方法──删除所有的过期商品
									productService.RemoveProductLikeExpired(uuid);

									Message m = Message.obtain();
									m.what = REMOVE_PRODUCT_LIKE_EXPIRED;
									handler.sendMessage(m);
								}
							}.start();

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}

				});
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
				AlertDialog dialog = builer.create();
				dialog.show();

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private void setViews() {
		_widgetGrid = (TotiPotentGridView) findViewById(R.id.h_list_view);
		_widgetGrid.setCommViewListener(this);
		gv = _widgetGrid.getGridView();
		try {
			// Views are bound by key in matching order: image, name, discountPrice, sourcePrice,
			// discount and size go to the six view ids. The list starts as null and is filled
			// through callBackListData.
			adapter = new ProductSimpleAdapter(this,null, R.layout.activity_grid_item, new String[] { "image", "name",
					"discountPrice", "sourcePrice", "discount", "size" }, new int[] { R.id.product_pic_01,
					R.id.product_title_01, R.id.discountPrice, R.id.countPrice, R.id.iv_discount, R.id.product_size_01 });
			gv.setAdapter(adapter);
			// Asks the widget for its first load only after the adapter is attached to the grid.
			_widgetGrid.initData();
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,// The AdapterView where the click happened
					View arg1,// The view within the AdapterView that was clicked
					int arg2,// The position of the view in the adapter
					long arg3// The row id of the item that was clicked
			) {
				// The click position indexes the adapter's item list, whose maps come from
				// getDatas, so the keys id, from and isExpired must be present. An expired item
				// only shows a toast and opens nothing.
				@SuppressWarnings("unchecked")
				Map<String, Object> item = (Map<String, Object>) adapter.getAlObjects().get(arg2);
				String id = item.get("id").toString();
				String from = item.get("from").toString();
				Boolean isExpired = (Boolean) item.get("isExpired");
				if (isExpired) {
					Toast.makeText(mContext, "此收藏商品已过期", Toast.LENGTH_SHORT).show();
				} else {
					MobclickAgent.onEvent(ProductLikeListActivity.this, "event_My_MyFav_OpenGoods2");

					Intent intent = new Intent();
					// Items whose from value is juhuasuan open ProductMyDetailActivity and all
					// others open ProductActivity; both receive id and from as extras.
					if ("juhuasuan".equals(from)) {
						intent.setClass(ProductLikeListActivity.this, ProductMyDetailActivity.class);

					} else {
						intent.setClass(ProductLikeListActivity.this, ProductActivity.class);

					}
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("from", from);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Fetches one page of favourites after the lastid cursor and turns each Product into a map
	 * keyed for both the adapter and the click handler. On a null or empty page it returns an
	 * empty list and leaves lastid as it was, so the next call asks for the same position. If an
	 * exception occurs, it returns whatever maps were built before it.
	 */
	private List<Map<String, Object>> getDatas() {
		MobclickAgent.onEvent(this, "event_My_MyFav_Browse2");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// 得到当前登陆用户的uuid
			Declare l_declare = (Declare) getApplicationContext();
			String uuid = l_declare.getuuid();
			List<Product> productList = productService.GetProductLikeList(uuid, lastid);
			if (productList != null && productList.size() > 0) {
				for (int i = 0; i < productList.size(); i++) {
					Product item = productList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", item.getId());
					map.put("image", item.getPic());
					map.put("name", item.getTitle());
					map.put("discountPrice", item.getDiscountPrice());
					map.put("sourcePrice", item.getSourcePrice());
					map.put("discount", item.getDiscount());
					map.put("size", item.getSize());
					map.put("isExpired", item.getIsExpired());
					map.put("from", item.getFrom());
					list.add(map);
				}
				// For example, if the last product's favorId is 38, lastid becomes "38" and the
				// next call asks for favourites after it.
				Product lastItem = productList.get(productList
						.size() - 1);
				lastid = String.valueOf(lastItem.getFavorId());
				return list;
			}
		} catch (Exception ex) {
			// This runs on a worker thread, so the Toast is shown from the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG).show();
				}
			});
		}
		return list;
	}

	/**
	 * CurrentPage is ignored, because paging relies on lastid. The maps are copied into an Object
	 * list to match the listener's signature. An interrupt during the short sleep skips the fetch
	 * and returns an empty list.
	 */
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Object> listobj = new ArrayList<Object>();
		try {
			Thread.sleep(5);
			List<Map<String, Object>> list = getDatas();
			for (int i = 0; i < list.size(); i++) {
				Object item = list.get(i);
				listobj.add(item);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return listobj;
	}

	@Override
	public void callBackListData(List<Object> list) {
		// The empty placeholder shows only when nothing at all has loaded.
		adapter.setList(list, true);
		if (adapter.getAlObjects().size() == 0) {
			iv_empty_bg.setVisibility(View.VISIBLE);
		} else {
			iv_empty_bg.setVisibility(View.GONE);
		}
	}

	/**
	 * Clearing both the cursor and the adapter makes the next load start again from the first page
	 * instead of adding to the old items.
	 */
	public void onHeadRefresh() {
		lastid = "";
		adapter.clear();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Umeng is told on every resume. The channel also selects one extra statistics SDK: 91
		// uses DianJin, qq uses Tencent, and any other channel uses none.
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
		MobclickAgent.onPause(this);
		// Mirrors onResume so each statistics SDK sees a matching pause.
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}
}
