/*
 * Opens a shop page in a WebView from the "url" extra and watches it for cart and order actions.
 * After each page finishes, addCartClickListner injects a script that attaches onclick handlers
 * calling the "jsbridge" interface. The bridge and certain URL patterns post ADD_CART or ADD_ORDER
 * to handler, which records flags on the application object and broadcasts "My_Status_Change".
 * pageUrl is updated in onPageStarted and compared with shopUrl, so the bridge acts only while the
 * page is on the shop's site. A timer hides the progress bar and the overlay 1.5 s after each page
 * finishes.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quatera.app.Declare;
import com.quatera.service.PinpaiService;
import com.quatera.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ToProductShopActivity extends Activity {
	private ProgressBar progressBar;
	private ImageView blackView;// 深色遮罩view

	/**
	 * Message codes for handler. PAGE_FINISH comes from the timer, and the other two come from the
	 * bridge or from URL checks.
	 */
	private final int PAGE_FINISH = 0;
	private final int ADD_ORDER = 10;// 下单
	private final int ADD_CART = 11;// 加入购物车

	/**
	 * Milliseconds between a page finishing and the overlay being hidden.
	 */
	private final int DELAY_TIME = 1500;
	/**
	 * One Timer is shared by every page load. It is cancelled in onDestroy, which drops any
	 * PAGE_FINISH still scheduled.
	 */
	private Timer timer = new Timer();
	private Context mContext;
	private String vancl;

	// 店铺地址
	private String shopUrl;
	// 当前页面地址; the bridge answers only while it lies on the shop's site
	private volatile String pageUrl;
	// 产品标记
	private String _from;
	// page type
	private String type;
	private WebView mWebView;
	private ImageView iv_left;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_shop);
		this.mContext = this;
		Intent intent = this.getIntent();
		this.shopUrl = intent.getStringExtra("url");
		this._from = intent.getStringExtra("tag");
		this.type = intent.getStringExtra("type");
		this.vancl = intent.getStringExtra("vancl");

		// top
		View topview = this.getLayoutInflater().inflate(
				R.layout.general_top, null);
		if (topview != null) {
			LinearLayout topbar = (LinearLayout) this
					.findViewById(R.id.top_bar);
			if (topbar != null) {
				topbar.addView(topview);
				// title
				TextView v = (TextView) this.findViewById(R.id.tv_center);
				// The base title comes from getTemaiName for the "tag" extra. Only the types
				// "ShopOrder" and "ShopCart" add a suffix, and any other type keeps the bare name.
				String title = PinpaiService.getTemaiName(this._from);
				if ("ShopOrder".equals(this.type)) {
					title += " 订单";
				} else if ("ShopCart".equals(this.type)) {
					title += " 购物车";
				}
				v.setText(title);
				v.getPaint().setFakeBoldText(true);
				// left
				iv_left = (ImageView) this.findViewById(R.id.iv_left);
				iv_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToProductShopActivity.this.finish();
					}
				});
			}
		}

		// 加载界面
		initViewData();
	}

	public void initViewData() {
		mWebView = (WebView) findViewById(R.id.shop_html_webview);
		progressBar = (ProgressBar) findViewById(R.id.shop_html_progressBar);
		blackView = (ImageView) findViewById(R.id.shop_blackView);
		// 设置loading图片
		int resId = PinpaiService.getSiteLoadingImageResource(this._from);
		blackView.setImageResource(resId);
		// 执行网页前操作
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		webSettings.setDomStorageEnabled(true);
		mWebView.requestFocus();// 触摸焦点起作用
		mWebView.setWebChromeClient(new WebChromeClient());

		// pageUrl is set before the first load so the bridge's site check has a value even before
		// onPageStarted runs.
		pageUrl = this.shopUrl;
		// vancl 加载时带上 Referer
		if (this.vancl != null && this.vancl.equals("v")) {
			Map<String, String> extraHeaders = new HashMap<String, String>();
			extraHeaders.put("Referer", "http://m.vjia.com");
			mWebView.loadUrl(this.shopUrl, extraHeaders);
		} else {
			mWebView.loadUrl(this.shopUrl);
		}

		// 添加js接口
		mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"jsbridge");
		// 设置代理 实现功能
		mWebView.setWebViewClient(new MyWebViewClient());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled before the WebView is destroyed, so no queued task can post
		// PAGE_FINISH afterwards.
		timer.cancel();
		mWebView.destroy();
		super.onDestroy();
	}

	public class JavascriptInterface {
		@SuppressWarnings("unused")
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void addCart() {
			// Bridge methods are called on a WebView background thread, which is why pageUrl is
			// volatile. The call is dropped silently when the current page is not on the shop's
			// site. Otherwise it only posts a message, so the status change happens on the main
			// thread.
			if (!Utils.isSameSite(pageUrl, shopUrl))
				return;
			Message m = Message.obtain();
			m.what = ADD_CART;
			handler.sendMessage(m);
		}

		@android.webkit.JavascriptInterface
		public void addOrder() {
			if (!Utils.isSameSite(pageUrl, shopUrl))
				return;
			Message m = Message.obtain();
			m.what = ADD_ORDER;
			handler.sendMessage(m);
		}

		@android.webkit.JavascriptInterface
		public void showTag(String text) {
			// Shows the text in a toast. Unlike the other bridge methods, it has no site check.
			Toast.makeText(mContext, "Show Tag:" + text, Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * The template has four placeholders: the element tag, the attribute expression, the value
	 * that means "add to cart" and the value that means "submit order". Matching elements get an
	 * onclick that calls addCart or addOrder on the bridge. Each recognised _from fills all four
	 * slots, and where one action is not needed its slot gets the text "null".
	 */
	private void addCartClickListner() {
		String script = "javascript:"
				+ "(function(){"
				+ "var objs = document.getElementsByTagName(\"%1s\"); "
				+ "for(var i=0;i<objs.length;i++) { "
				+ "   var attrvalue = objs[i].%2s; "
				+ "    if (attrvalue == \"%3s\") "
				+ "    {"
				+ "        objs[i].onclick=function() "
				+ "         {" + "             window.jsbridge.addCart();" +
						"         }   " + "   }" + "   else if (attrvalue == \"%4s\") " + "    {"
				+ "        objs[i].onclick=function() " + "         {"
				+ "              window.jsbridge.addOrder();" +
						"         }   " + "   }" + "}" + "})()";

		// Here div elements are matched on their mars_sead attribute, so both cart and order
		// buttons get handlers.
		if ("vipshop".equals(this._from)) {
			String tag = "div";
			String tagAttr = "getAttribute('mars_sead')";
			String tagAttrValue_Cart = "product_add_cart_btn";
			String tagAttrValue_Order = "checkout_submit_btn";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("juhuasuan".equals(this._from)) {
			String tag = "input";
			String tagAttr = "value";
			String tagAttrValue_Cart = "null";// 不需要添加
			String tagAttrValue_Order = "提交订单";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("dangdang".equals(this._from)) {
			String tag = "input";
			String tagAttr = "id";
			String tagAttrValue_Cart = "Button2";
			String tagAttrValue_Order = "null";// 不需要添加
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("vancl".equals(this._from) || "vjia".equals(this._from)) {
			String tag = "a";
			String tagAttr = "className";
			String tagAttrValue_Cart = "orderBut_Crimson addCart";
			String tagAttrValue_Order = "null";// 不需要添加
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		}
		// Loading a javascript: URL runs the script in the current page. Assigning onclick
		// replaces any handler already set on those elements.
		mWebView.loadUrl(script);

	}

	// Handler
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Hides both the progress bar and the dark loading overlay at once.
			case PAGE_FINISH:
				progressBar.setVisibility(View.GONE);
				blackView.setVisibility(View.GONE);
				break;
			// Marks the cart flag for this shop as "1" under the key "AddCart_" plus _from.
			case ADD_CART:
				Declare declare_cart = (Declare) getApplicationContext();
				declare_cart.setMyStatus("AddCart_" + _from, "1");
				Utils.sendBroadcast(mContext, "My_Status_Change");
				break;
			// An order sets "AddOrder_<from>" to "1" and resets the cart flag to "0" before the
			// broadcast.
			case ADD_ORDER:
				Declare declare = (Declare) getApplicationContext();
				declare.setMyStatus("AddOrder_" + _from, "1");
				declare.setMyStatus("AddCart_" + _from, "0");
				Utils.sendBroadcast(mContext, "My_Status_Change");
				break;
			}
		}
	};

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A checkout.php URL counts as an order. The super call is still returned, so the
			// WebView handles the navigation normally.
			if (url.contains("checkout.php")) {
				Message m = Message.obtain();
				m.what = ADD_ORDER;
				handler.sendMessage(m);
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// 页面加载完成执行
			view.getSettings().setJavaScriptEnabled(true);

			super.onPageFinished(view, url);
			// The script is injected again after every finished page, because each new page starts
			// without the handlers.
			addCartClickListner();
			// Reaching an order_result.htm page also counts as an order, in addition to the bridge
			// call.
			if (url.contains("order_result.htm")) {
				Message m = Message.obtain();
				m.what = ADD_ORDER;
				handler.sendMessage(m);
			}

			TimerTask timerTask = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(PAGE_FINISH);
				}
			};
			// Every finished page schedules its own task, so several finishes post several
			// PAGE_FINISH messages, each of which only hides the views again.
			timer.schedule(timerTask, DELAY_TIME);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Records the address now loading, and the bridge's site check reads it from another
			// thread.
			pageUrl = url;
			view.getSettings().setJavaScriptEnabled(true);
			// 页面开始加载时调用
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// 加载错误的时候会回调
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

}
