/*
 * Shows one product's store page in a WebView and ties page events back to the app. On create it
 * reads the product id, source key and optional link from the intent, fetches the product on a
 * worker thread, and then, on the main thread through the handler, configures the WebView, loads
 * the page and registers a JavaScript bridge named jsbridge. After each page finishes, injected
 * scripts hook cart and order buttons or poll an iframe for a link. Bridge callbacks and URL
 * checks post messages to the handler, which records cart or order status, broadcasts a change and
 * calls the service on a new thread. Bridge methods act only while the page in view is on the same
 * site as the last address the app itself loaded.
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
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Product;
import com.quatera.service.PinpaiService;
import com.quatera.service.ProductService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.Utils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import net.xinhuamm.widget.Tip;

public class ProductActivity extends Activity {
	/**
	 * Replaced wholesale by the worker in getDatas; until then the favourite button reads this
	 * empty instance.
	 */
	Product product = new Product();

	private WebView mWebView;
	private ProgressBar progressBar;
	private ImageView blackView, iv_center, iv_pinpai_collect;
	private Context mContext;
	private ProductService productService = new ProductService();
	private Tip newTip;
	/**
	 * Milliseconds between a page finishing and the WebView being revealed.
	 */
	private final int DELAY_TIME = 1500;
	/**
	 * One timer carries every page-finish reveal task; onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private String _ssid = "";
	/**
	 * Link from the intent, or "" when absent, which means the product's own URL is loaded; a
	 * finished page whose URL equals it is polled instead of hooked.
	 */
	private String _tbkUrl;
	// The page in view, and an address on the site that the app opened; the bridge answers only
	// while the first lies on the second's site.
	private volatile String _pageUrl;
	private volatile String _siteUrl;
	private String productId;
	private String _from;
	/**
	 * Copied from the product in initViewData and passed as the id to the brand page.
	 */
	private int bid;

	/**
	 * Message codes for the handler; no case handles REMOVE_PRODUCT_LIKE_FAIL, so that message
	 * falls to default and changes nothing.
	 */
	private final int PAGE_FINISH = 0;
	private final int TIP_CLOSE = 1;
	private final int ADD_PRODUCT_LIKE_SUCCESS = 2;
	private final int ADD_PRODUCT_LIKE_FAIL = 3;
	private final int REMOVE_PRODUCT_LIKE_SUCCESS = 4;
	private final int REMOVE_PRODUCT_LIKE_FAIL = 5;
	private final int ADD_ORDER = 10;
	private final int ADD_CART = 11;
	private final int GET_DATA_OVER = 20;

	/**
	 * Poll attempts since the last openTbkUrl; once it passes 10 the product URL is opened
	 * instead.
	 */
	private int reCheckTbkUrlTime = 0;

	/**
	 * Created during construction on the main thread, so every case here runs on the UI thread;
	 * worker threads and bridge calls reach the views only through it.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PAGE_FINISH:
				mWebView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				blackView.setVisibility(View.GONE);
				break;
			case TIP_CLOSE:
				// showNewTip puts the tip to dismiss in obj.
				if (msg.obj != null)
					((Tip) msg.obj).dismiss();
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
			// The status keys carry the source, so with _from "x" this sets "AddOrder_x" to "1"
			// and resets "AddCart_x" to "0" before the broadcast.
			case ADD_ORDER: {
				Declare declare = (Declare) getApplicationContext();
				final String uuid = declare.getuuid();
				new Thread() {
					public void run() {
						productService.AddProductToCartOrder(uuid, productId, "buy");
					}
				}.start();
				declare.setMyStatus("AddOrder_" + _from, "1");
				declare.setMyStatus("AddCart_" + _from, "0");
				Utils.sendBroadcast(mContext, "My_Status_Change");
			}
				break;
			// A cart add sets only its own flag and leaves the order flag as it was.
			case ADD_CART: {
				Declare declare = (Declare) getApplicationContext();
				final String uuid = declare.getuuid();
				new Thread() {
					public void run() {
						productService.AddProductToCartOrder(uuid, productId, "cart");
					}
				}.start();
				declare.setMyStatus("AddCart_" + _from, "1");
				Utils.sendBroadcast(mContext, "My_Status_Change");
			}
				break;
			case GET_DATA_OVER:
				initViewData();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Exposed to page scripts as jsbridge; its annotated methods are called off the main thread,
	 * which is why they post to the handler rather than touch views.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		@android.webkit.JavascriptInterface
		public void setSid(String sid) {
			// Null or empty ids and calls from another site are ignored; the stored id is what
			// initViewData and addGetSidListner read.
			if (sid == null || "".equals(sid) || !fromSite())
				return;

			Declare declare = (Declare) context.getApplicationContext();
			declare.setSid(sid);
		}

		@android.webkit.JavascriptInterface
		public void addCart() {
			if (!fromSite())
				return;
			Message m = Message.obtain();
			m.what = ADD_CART;
			handler.sendMessage(m);
		}

		@android.webkit.JavascriptInterface
		public void addOrder() {
			if (!fromSite())
				return;
			Message m = Message.obtain();
			m.what = ADD_ORDER;
			handler.sendMessage(m);
		}

		@android.webkit.JavascriptInterface
		public void openTbkUrl(final String url) {
			if (!fromSite())
				return;
			// The counter restarts for the new link, and both URL fields move to it so the bridge
			// keeps answering on that site; the load is posted because the WebView must be driven
			// from the UI thread.
			reCheckTbkUrlTime = 0;
			handler.post(new Runnable() {
				public void run() {
					_pageUrl = _siteUrl = url;
					mWebView.loadUrl(url);
				}
			});
		}

		@android.webkit.JavascriptInterface
		public void reCheckTbkUrl() {
			if (!fromSite())
				return;
			// Example: the 11th failed poll gives 11 > 10 and opens the product URL; calls 1 to 10
			// each schedule another check 2 seconds later.
			reCheckTbkUrlTime++;
			if (reCheckTbkUrlTime > 10) {
				openTbkUrl(product.getUrl());
			}
			else{
				handler.postDelayed(tbkUrlCheck, 2000);
			}
		}
		
		@android.webkit.JavascriptInterface
		public void showTag(String text){
			Toast.makeText(mContext, "Show Tag:" + text, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Any exception in setup is only printed, leaving the activity with whatever views were
		// set up before it.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_pinpai_product);
			mContext = this;

			mWebView = (WebView) findViewById(R.id.html_webview);
			progressBar = (ProgressBar) findViewById(R.id.html_progressBar);
			blackView = (ImageView) findViewById(R.id.blackView);
			iv_center = (ImageView) findViewById(R.id.iv_center);
			iv_pinpai_collect = (ImageView) findViewById(R.id.pinpai_collect);

			iv_pinpai_collect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dealProductLike();
				}
			});

			Intent intent = this.getIntent();
			productId = intent.getStringExtra("id");
			_from = intent.getStringExtra("from");
			// An empty source is filled from the product in initViewData.
			if (_from == null)
				_from = "";
			_tbkUrl = intent.getStringExtra("url");
			if (_tbkUrl == null)
				_tbkUrl = "";
			getDatas();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getDatas() {
		new Thread() {
			public void run() {
				Declare declare = (Declare) getApplicationContext();
				String uuid = declare.getuuid();
				// A null product stops here, so no page loads and the loading views stay shown.
				product = productService.GetProduct(uuid, productId);
				if (product == null)
					return;
				Message m = Message.obtain();
				m.what = GET_DATA_OVER;
				handler.sendMessage(m);
			}
		}.start();
	}

	/**
	 * Runs on the main thread on GET_DATA_OVER, after the product field holds the fetched product.
	 */
	public void initViewData() {
		bid = product.getBid();
		// A source key from the intent wins; the product's key is used only when the intent had
		// none.
		if ("".equals(_from))
			_from = product.getFrom();

		setCollectButtonImage();
		int resId = PinpaiService.getSiteLoadingImageResource(_from);
		blackView.setImageResource(resId);
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		this.mWebView.requestFocus();
		this.mWebView.setWebChromeClient(new WebChromeClient());
		String url;
		if ("".equals(_tbkUrl))
			url = product.getUrl();
		else {
			url = _tbkUrl;
		}

		// For this source a stored id is appended. On the plain mobile host it joins the query as
		// is; otherwise it is treated as part of an encoded nested address. Example: url "p" and
		// sid "k=v" give "p%3Fk%3Dv", and "p%3Fa" gives "p%3Fa%26k%3Dv".
		if ("dangdang".equals(_from)) {
			Declare declare = (Declare) getApplicationContext();
			String sid = declare.getSid();
			if (sid != null && !"".equals(sid)) {
				if (url.contains("http://m.dangdang.com")) {
					if (url.contains("?"))
						url += "&" + sid;
					else {
						url += "?" + sid;
					}
				} else {
					sid = sid.replace("=", "%3D");
					if (url.contains("%3F"))
						url += "%26" + sid;
					else {
						url += "%3F" + sid;
					}
				}
			}
		}

		// Both fields are set before loading, so fromSite holds for the first page.
		_pageUrl = _siteUrl = url;
		this.mWebView.loadUrl(url);
		this.mWebView.addJavascriptInterface(new JavascriptInterface(this),
				"jsbridge");
		this.mWebView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void excuteBack(View v) {
		finish();
	}

	/**
	 * 打开品牌页
	 * 
	 * @param v
	 */
	public void excuteBackBrand(View v) {
		// Records the event with the product id, then opens the brand page for bid.
		MobclickAgent.onEvent(this, "event_Goods_OpenBrand2", productId);
		Intent detailIntent = new Intent();
		detailIntent.setClass(ProductActivity.this, PinpaiZCActivity.class);
		detailIntent.putExtra("id", String.valueOf(bid));
		startActivity(detailIntent);
	}

	/**
	 * Returns true without adding any items.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Mirrors the product's like flag; called after loading and after each successful toggle.
	 */
	private void setCollectButtonImage() {
		if (product.getIsLike())
			iv_pinpai_collect.setImageResource(R.drawable.liked);
		else
			iv_pinpai_collect.setImageResource(R.drawable.unlike);
	}

	private class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// Any navigation to a URL containing checkout.php counts as an order; the super result
			// is still returned, so the load itself goes ahead.
			if(url.contains("checkout.php")){
				Message m = Message.obtain();
				m.what = ADD_ORDER;
				handler.sendMessage(m);				
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);

			// The intent's link is an intermediate page: it is polled after 2 seconds, the buttons
			// are not hooked and the loading views are not hidden here.
			if (url.equals(_tbkUrl)) {
				handler.postDelayed(tbkUrlCheck, 2000);
			} else {
				addGetSidListner();
				addCartClickListner();

				if (url.contains("order_result.htm")) {
					Message m = Message.obtain();
					m.what = ADD_ORDER;
					handler.sendMessage(m);
				}

				// The reveal fires on the timer thread after DELAY_TIME and reaches the views
				// through the handler.
				TimerTask timerTask = new TimerTask() {
					public void run() {
						handler.sendEmptyMessage(PAGE_FINISH);
					}
				};
				timer.schedule(timerTask, DELAY_TIME);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Updated before each load, including redirects, while _siteUrl stays put, so fromSite
			// judges the page now in view.
			_pageUrl = url;
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	private boolean fromSite() {
		return Utils.isSameSite(_pageUrl, _siteUrl);
	}

	/**
	 * Kept as a field so onDestroy can remove a pending poll.
	 */
	private Runnable tbkUrlCheck = new Runnable() {
		public void run() {
			getTbkUrl();
		}
	};

	private void getTbkUrl(){
		// Passes the first link in the first iframe to openTbkUrl; with no iframe or no link it
		// calls reCheckTbkUrl so polling continues.
		String script = "javascript: function buyclick(){var objs = document.getElementsByTagName(\"iframe\");if(objs.length > 0) {    var doc = objs[0].contentDocument;     var links = doc.getElementsByTagName(\"a\");    if (links.length > 0)    {        window.jsbridge.openTbkUrl(links[0].href);        return;    }}window.jsbridge.reCheckTbkUrl();} buyclick();";

		mWebView.loadUrl(script);
	}

	private void addGetSidListner() {
		// Runs only for this source and only while no id is stored; the product's script must
		// define the function whose result is passed to setSid.
		if ("dangdang".equals(_from)) {
			Declare declare = (Declare) getApplicationContext();
			String sid = declare.getSid();
			if (sid == null || "".equals(sid)) {
				String script = product.getScript();
				if (!"".equals(script)) {
					String newscript = "javascript:" + script;
					newscript += " window.jsbridge.setSid(xzzgetSid());";
					mWebView.loadUrl(newscript);
				}
			}
		}
	}

	private void addCartClickListner() {
		// String.format fills the tag name, the attribute expression and the cart and order
		// values; every matching element gets an onclick that calls the bridge. A value of "null"
		// is compared as text, so a missing attribute never matches it.
		String script = "javascript:(function(){var objs = document.getElementsByTagName(\"%1s\"); for(var i=0;i<objs.length;i++) {    var attrvalue = objs[i].%2s;     if (attrvalue == \"%3s\")     {        objs[i].onclick=function()          {              window.jsbridge.addCart();          }      }    else if (attrvalue == \"%4s\")     {        objs[i].onclick=function()          {              window.jsbridge.addOrder();          }      }}})()";

		// For a source with no branch the template is loaded unformatted, and no handler gets
		// attached.
		if ("vipshop".equals(_from)) {
			String tag = "div";
			String tagAttr = "getAttribute('mars_sead')";
			String tagAttrValue_Cart = "product_add_cart_btn";
			String tagAttrValue_Order = "checkout_submit_btn";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("juhuasuan".equals(_from)) {
			String tag = "input";
			String tagAttr = "getAttribute('data-evt')";
			String tagAttrValue_Cart = "null";
			String tagAttrValue_Order = "buy-order-m/biz/go:submit";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("dangdang".equals(_from)) {
			String tag = "input";
			String tagAttr = "id";
			String tagAttrValue_Cart = "Button2";
			String tagAttrValue_Order = "null";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		} else if ("vancl".equals(_from) || "vjia".equals(_from)) {
			String tag = "a";
			String tagAttr = "className";
			String tagAttrValue_Cart = "orderBut_Crimson addCart";
			String tagAttrValue_Order = "null";
			script = String.format(script, tag, tagAttr, tagAttrValue_Cart,
					tagAttrValue_Order);
		}

		mWebView.loadUrl(script);
	}

	private void showNewTip(String text, boolean success) {

		newTip = new Tip(mContext, success);
		newTip.show(text);
		// The worker holds this local tip, so it dismisses the tip it made even if newTip is
		// replaced within the second.
		final Tip tip = newTip;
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
	 * Toggles the like on a worker thread. The product is read once into shown, the flag flips
	 * only after the service reports success, and the handler then updates the image; the add
	 * event is recorded only when adding.
	 */
	private void dealProductLike(){
		new Thread() {
			public void run() {
				try {
					Declare declare = (Declare) getApplicationContext();
					String uuid = declare.getuuid();
					Message m = Message.obtain();
					Product shown = product;
					boolean isLike=shown.getIsLike();
					boolean success;
					if(isLike){
						success=productService.RemoveProductLike(uuid,productId);
						if(success)
							m.what = REMOVE_PRODUCT_LIKE_SUCCESS;
						else
							m.what = REMOVE_PRODUCT_LIKE_FAIL;
					}
					else{
						MobclickAgent.onEvent(mContext,"event_Goods_favourite2", productId);
						success=productService.AddProductLike(uuid,productId);
						if(success){
							declare.setMyStatus("AddProductLike", "1");
							Utils.sendBroadcast(mContext,"My_Status_Change");
							m.what = ADD_PRODUCT_LIKE_SUCCESS;
						}
						else{
							m.what = ADD_PRODUCT_LIKE_FAIL;
						}
					}
					if(success)
						shown.setIsLike(!isLike);
					handler.sendMessage(m);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/*
	 * statistics
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "event_Goods_Open2", productId);

		// Channel "91" or "qq" adds a second statistics platform; other channels use only the
		// first.
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel))
			DianJinStatisticsPlatform.onResume(this);
		else if ("qq".equals(channel))
			StatService.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel))
			DianJinStatisticsPlatform.onPause(this);
		else if ("qq".equals(channel))
			StatService.onPause(this);
	}

	protected void onDestroy() {
		// Cancelling the timer drops pending reveals, and removing the poll callback stops further
		// scripts being loaded into the WebView, which is destroyed next.
		timer.cancel();
		handler.removeCallbacks(tbkUrlCheck);
		mWebView.destroy();
		super.onDestroy();
	}
}
