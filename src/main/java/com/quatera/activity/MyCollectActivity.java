/*
 * "Me" tab screen that links to the liked-products list and to shop cart and order pages, each
 * with a "new" badge driven by status flags in the Declare application object. setView reads the
 * flags on every onResume and shows a badge only when its flag is "1". Opening an entry sets its
 * flag to "0" and sends the "My_Status_Change" broadcast, which MainActivity handles by
 * recomputing the "me" tab background. toPinpaiShopCart and toPinpaiShopOrder map the tapped
 * view's tag to a URL and an analytics event, then start ToProductShopActivity.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.Utils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

/**
 * The "me" tab. It shows "new" markers from the Declare status flags and
 * clears a flag when its entry is opened.
 */
public class MyCollectActivity extends Activity {
	private Context mContext;
	private RelativeLayout ll_collect_like;
	/**
	 * Badge views, each tied in setView to one status key such as "AddCart_vipshop" or
	 * "AddOrder_vancl".
	 */
	private ImageView iv_like_new, iv_cart_vipshop_new, iv_cart_juhuasuan_new, iv_cart_jingdong_new, iv_cart_vancl_new, iv_left,
			iv_right, iv_order_vipshop_new, iv_order_juhuasuan_new, iv_order_jingdong_new, iv_order_vancl_new;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collect);
		mContext = MyCollectActivity.this;
		ll_collect_like = (RelativeLayout) findViewById(R.id.ll_collect_like);
		ll_collect_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(MyCollectActivity.this, "event_My_MyFav_Open2");
				Intent intent = new Intent();
				intent.setClass(MyCollectActivity.this, ProductLikeListActivity.class);
				startActivity(intent);
				Declare _app = (Declare) getApplicationContext();
				// The flag is cleared before the broadcast so the receiver in MainActivity already
				// reads "0" when it scans the map.
				_app.setMyStatus("AddProductLike", "0");
				Utils.sendBroadcast(mContext, "My_Status_Change");
			}
		});
		iv_like_new = (ImageView) findViewById(R.id.iv_like_new);
		iv_cart_vipshop_new = (ImageView) findViewById(R.id.iv_cart_vipshop_new);
		iv_cart_juhuasuan_new = (ImageView) findViewById(R.id.iv_cart_juhuasuan_new);
		iv_cart_jingdong_new = (ImageView) findViewById(R.id.iv_cart_jingdong_new);
		iv_cart_vancl_new = (ImageView) findViewById(R.id.iv_cart_vancl_new);
		iv_order_vipshop_new = (ImageView) findViewById(R.id.iv_order_vipshop_new);
		iv_order_juhuasuan_new = (ImageView) findViewById(R.id.iv_order_juhuasuan_new);
		iv_order_jingdong_new = (ImageView) findViewById(R.id.iv_order_jingdong_new);
		iv_order_vancl_new = (ImageView) findViewById(R.id.iv_order_vancl_new);

	}

	private void setView() {
		Declare _app = (Declare) getApplicationContext();
		// A flag that is missing, non-String or anything but "1" hides the badge with GONE, so it
		// takes no space.
		iv_like_new.setVisibility(("1".equals(_app.getMyStatus("AddProductLike"))) ? View.VISIBLE : View.GONE);

		iv_cart_vipshop_new.setVisibility(("1".equals(_app.getMyStatus("AddCart_vipshop"))) ? View.VISIBLE : View.GONE);

		iv_cart_juhuasuan_new.setVisibility(("1".equals(_app.getMyStatus("AddCart_juhuasuan"))) ? View.VISIBLE : View.GONE);

		iv_cart_jingdong_new.setVisibility(("1".equals(_app.getMyStatus("AddCart_jingdong"))) ? View.VISIBLE : View.GONE);

		iv_cart_vancl_new.setVisibility(("1".equals(_app.getMyStatus("AddCart_vancl"))) ? View.VISIBLE : View.GONE);

		iv_order_vipshop_new.setVisibility(("1".equals(_app.getMyStatus("AddOrder_vipshop"))) ? View.VISIBLE : View.GONE);

		iv_order_juhuasuan_new.setVisibility(("1".equals(_app.getMyStatus("AddOrder_juhuasuan"))) ? View.VISIBLE : View.GONE);

		iv_order_jingdong_new.setVisibility(("1".equals(_app.getMyStatus("AddOrder_jingdong"))) ? View.VISIBLE : View.GONE);

		iv_order_vancl_new.setVisibility(("1".equals(_app.getMyStatus("AddOrder_vancl"))) ? View.VISIBLE : View.GONE);

	}

	public void toPinpaiShopCart(View v) {
		String tag = "";
		if (v.getTag() != null) {
			tag = v.getTag().toString();
		}
		String url = "";
		String event = "";
		if (!"".equals(tag)) {
			// Tags map to a fixed cart URL and event name; e.g. tag "jingdong" gives its cart URL
			// and event "event_My_Cart_JD", and later the status key "AddCart_jingdong".
			if ("vipshop".equals(tag)) {
				url = "http://m.vipshop.com/cart.html";
				event = "event_My_Cart_VipShop2";
			} else if ("juhuasuan".equals(tag)) {
				url = "http://h5.m.taobao.com/awp/base/cart.htm";
				event = "event_My_Cart_JHS2";
			} else if ("jingdong".equals(tag)) {
				url = "http://m.jd.com/cart/cart.action";
				event = "event_My_Cart_JD";
			} else if ("vancl".equals(tag)) {
				url = "http://m.vjia.com/shopping/cart/";
				event = "event_My_Cart_Vancl2";
			}
		}
		MobclickAgent.onEvent(MyCollectActivity.this, event);
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("tag", tag);
		// "ShopCart" here and "ShopOrder" in toPinpaiShopOrder tell ToProductShopActivity which
		// page kind it was given, alongside the raw tag.
		intent.putExtra("type", "ShopCart");
		intent.setClass(MyCollectActivity.this, ToProductShopActivity.class);
		startActivity(intent);

		Declare mApp = (Declare) getApplicationContext();
		// The key is built as "AddCart_" plus the tag, so it matches a key read in setView only
		// for the four known tags.
		mApp.setMyStatus("AddCart_" + tag, "0");
		Utils.sendBroadcast(mContext, "My_Status_Change");
	}

	public void toPinpaiShopOrder(View v) {
		String tag = "";
		if (v.getTag() != null) {
			tag = v.getTag().toString();
		}
		String url = "";
		String event = "";
		if (!"".equals(tag)) {
			if ("vipshop".equals(tag)) {
				url = "http://m.vipshop.com/user.html";
				event = "event_My_Order_VipShop2";
			} else if ("juhuasuan".equals(tag)) {
				url = "http://h5.m.taobao.com/awp/mtb/mtb.htm";
				event = "event_My_Order_JHS2";
			} else if ("jingdong".equals(tag)) {
				url = "http://m.jd.com/user/allOrders.action";
				event = "event_My_Order_JD";
			} else if ("vancl".equals(tag)) {
				url = "http://m.vjia.com/user/OrderListH5/";
				event = "event_My_Order_Vancl2";
			}
		}
		MobclickAgent.onEvent(MyCollectActivity.this, event);
		Intent intent = new Intent();
		intent.putExtra("url", url);
		intent.putExtra("tag", tag);
		intent.putExtra("type", "ShopOrder");
		// Only the order page for tag "vancl" gets the extra "vancl" set to "v".
		if ("vancl".equals(tag)) {
			intent.putExtra("vancl", "v");
		}
		intent.setClass(MyCollectActivity.this, ToProductShopActivity.class);
		startActivity(intent);

		Declare mApp = (Declare) getApplicationContext();
		// Same rule as in toPinpaiShopCart, with the "AddOrder_" prefix; e.g. tag "vipshop" clears
		// "AddOrder_vipshop".
		mApp.setMyStatus("AddOrder_" + tag, "0");
		Utils.sendBroadcast(mContext, "My_Status_Change");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing here, not in onCreate, means badges cleared while a launched page was open
		// are already hidden on return.
		setView();
		MobclickAgent.onResume(this);
		String channel = UpdateVersionService.getChannel(mContext);
		// The Umeng agent is always told; channel "91" or "qq" also reports to its own statistics
		// library, and onPause mirrors this.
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

}
