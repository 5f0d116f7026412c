/*
 * Shows one product's detail: its discount price, a list of its pictures and a like toggle, with a
 * buy button that forwards to ProductActivity. Network work runs on new threads, which store their
 * results in fields and then post a message to the handler; the handler runs on the main thread
 * and updates the views. The product field is shared by these threads: the loader replaces it, the
 * like toggle flips its flag, and the buy and brand actions read it. Callers must supply the id
 * and from extras, as ProductLikeListActivity does.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Product;
import com.quatera.service.ProductService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.ProductMyDetailSimpleAdapter;
import com.quatera.util.Utils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xinhuamm.widget.Tip;

public class ProductMyDetailActivity extends Activity {
	/**
	 * Holds an empty Product until getDatas replaces it with the fetched detail.
	 */
	Product product = new Product();
	private String productId;
	private TextView tv_price;
	private List<Map<String, Object>> _list;
	private ProductMyDetailSimpleAdapter adapter;
	private ListView _lv;
	/**
	 * Brand id taken from the loaded product; stays 0 until loading finishes.
	 */
	private int bid;

	private ProductService productService = new ProductService();
	private ImageView iv_buy;
	private String _from;
	private Tip newTip;
	private ImageView iv_right;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_product_my_detail);
			mContext = this;
			_lv = (ListView) findViewById(R.id.lv_view);
			tv_price = (TextView) findViewById(R.id.tv_price);
			iv_buy = (ImageView) findViewById(R.id.iv_buy);
			iv_buy.setOnClickListener(OnBuyClickListener);
			iv_right = (ImageView) findViewById(R.id.iv_right);
			iv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dealProductLike();
				}

			});

			// id selects the product to load, and from is passed on to ProductActivity when
			// buying.
			Intent intent = getIntent();
			productId = intent.getStringExtra("id");
			_from = intent.getStringExtra("from");

			getDatas();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Called only from the handler after GET_DATA_OVER, so product and _list already hold the
	 * fetched data. A discount price of 59.9, for example, shows as ￥59.9.
	 */
	public void initViewData() {
		tv_price.setText("￥" + String.valueOf(product.getDiscountPrice()));
		setCollectButtonImage();
		try {
			adapter = new ProductMyDetailSimpleAdapter(this, _list, R.layout.activity_product_my_detail_list_item,
					new String[] { "pic" }, new int[] { R.id.iv_pic });
			_lv.setAdapter(adapter);
		} catch (Exception ex) {
			System.out.println(ex.toString());
		}
	}

	private final int GET_DATA_OVER = 20;

	/**
	 * Created on the main thread during construction, so every case below runs there and may
	 * update views.
	 */
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA_OVER:
				initViewData();
				break;

			// obj carries the Tip to close, set by showNewTip.
			case TIP_CLOSE:
				if (msg.obj != null) {
					((Tip) msg.obj).dismiss();
				}
				break;
			case ADD_PRODUCT_LIKE_SUCCESS:
				setCollectButtonImage();
				showNewTip("收藏成功", true);

				break;
			case ADD_PRODUCT_LIKE_FAIL:
				showNewTip("收藏失败", false);
				break;
			case REMOVE_PRODUCT_LIKE_SUCCESS:
				setCollectButtonImage();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The fields are set before the message is sent, so initViewData sees the new product and
	 * picture list. Each picture URL becomes a map under the key pic, the single key the adapter
	 * binds. A product with no pictures gives an empty list.
	 */
	private void getDatas() {

		new Thread() {
			public void run() {
				// 得到当前登陆用户的uuid
				Declare l_declare = (Declare) getApplicationContext();
				String uuid = l_declare.getuuid();
				product = productService.GetProductDetailBuy(uuid, productId);
				bid = product.getBid();
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				// 没有数据不用做任何动作
				List<String> itemList = product.getAllPicList();
				if (itemList != null && itemList.size() > 0) {
					for (int i = 0; i < itemList.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						String item = itemList.get(i);
						map.put("pic", item);
						list.add(map);
					}
				}
				_list = list;
				Message m = Message.obtain();
				m.what = GET_DATA_OVER;
				handler.sendMessage(m);
			}
		}.start();

	}

	public void excuteBack(View v) {
		this.finish();
	}

	public void excuteBackBrand(View v) {
		MobclickAgent.onEvent(this, "event_Goods_OpenBrand2",productId);
		Intent intent = new Intent();
		intent.setClass(this, PinpaiZCActivity.class);
		// The brand screen receives bid as a string, so 1234 becomes "1234".
		intent.putExtra("id", String.valueOf(bid));
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Forwards the product's tbk page URL, together with id and from, to ProductActivity.
	 */
	View.OnClickListener OnBuyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String buyUrl = product.getTbkPageUrl();
			Intent intent = new Intent();
			intent.setClass(mContext, ProductActivity.class);
			intent.putExtra("id", productId);
			intent.putExtra("from", _from);
			intent.putExtra("url", buyUrl);
			startActivity(intent);
		}
	};
	/**
	 * These must stay compile-time constants, because the handler uses them as case labels.
	 */
	private final int TIP_CLOSE = 1;
	private final int ADD_PRODUCT_LIKE_SUCCESS = 2;
	private final int ADD_PRODUCT_LIKE_FAIL = 3;
	private final int REMOVE_PRODUCT_LIKE_SUCCESS = 4;
	private final int REMOVE_PRODUCT_LIKE_FAIL = 5;

	private void setCollectButtonImage() {
		// 1.得到图标,根据表示判断
		if (product.getIsLike()) {
			iv_right.setImageResource(R.drawable.liked);
		} else {
			iv_right.setImageResource(R.drawable.unlike);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "event_Goods_Open2",productId);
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
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}
	}

	/**
	 * Each call makes a new Tip and keeps it in a final local, so each delayed close dismisses its
	 * own tip even if newTip has since been replaced.
	 */
	private void showNewTip(String text, final boolean success) {
		newTip = new Tip(mContext, success);
		newTip.show(text);
		final Tip tip = newTip;
		// Closes this tip after about one second. The close message is posted to the main thread
		// because the tip is a UI element.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message m = Message.obtain();
				m.what = TIP_CLOSE;
				m.obj = tip;
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Toggles the like state on a new thread: a liked product is removed, and any other product is
	 * added. The flag is flipped only on success and before the message is sent, so
	 * setCollectButtonImage on the main thread shows the new state.
	 */
	private void dealProductLike() {
		new Thread() {
			public void run() {
				try {
					// 得到当前登陆用户的uuid
					Declare l_declare = (Declare) getApplicationContext();
					String uuid = l_declare.getuuid();
					// 调用后台方法

					Message m = Message.obtain();
					// Reading and flipping the flag through one captured reference keeps both on
					// the same Product, even if getDatas replaces the field meanwhile.
					Product shown = product;
					boolean isLike = shown.getIsLike();
					boolean success;
					if (isLike) {
						success = productService.RemoveProductLike(uuid, productId);
						if (success) {
							m.what = REMOVE_PRODUCT_LIKE_SUCCESS;
						} else {
							m.what = REMOVE_PRODUCT_LIKE_FAIL;
						}
					} else {
						MobclickAgent.onEvent(mContext, "event_Goods_favourite2",productId);
						success = productService.AddProductLike(uuid, productId);
						if (success) {
							// A successful add also records AddProductLike as 1 and broadcasts
							// My_Status_Change.
							l_declare.setMyStatus("AddProductLike", "1");
							Utils.sendBroadcast(mContext, "My_Status_Change");
							m.what = ADD_PRODUCT_LIKE_SUCCESS;
						} else {
							m.what = ADD_PRODUCT_LIKE_FAIL;
						}
					}
					if (success) {
						shown.setIsLike(!isLike);
					}
					handler.sendMessage(m);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();

	}

}
