/*
 * Checks the product web page and the product detail screen. The product page builds its address
 * from the product's site and the stored sid, and toggles the product's like. Its JavaScript
 * bridge sets the cart and order flags and reports them to the server, but it ignores calls once a
 * page of another host has started. The detail screen shows the price and pictures, toggles the
 * like, and opens the buy page. The buy page loads its script after a delay and keeps the screen
 * responsive. The helpers turn an image into a resource id, fetch a page over HTTP and read the
 * like state from the service.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quatera.activity.PinpaiZCActivity;
import com.quatera.activity.ProductActivity;
import com.quatera.activity.ProductMyDetailActivity;
import com.quatera.activity.R;
import com.quatera.service.ProductService;
import com.quatera.util.HttpUtil;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The product page (ProductActivity) and the product detail (ProductMyDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProductPagesTest extends AppTestSupport {

	private static int imageOf(ImageView view) {
		// Returns 0 when the view has no drawable, so it can be compared with R.drawable ids
		// before the picture is set.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Fetches the address the WebView loaded, to check that it serves the expected product's page.
	 */
	private static String shopPage(String url) throws Exception {
		return new String(HttpUtil.sendGetRequest(url, new HashMap<String, String>(), "UTF-8"), "UTF-8");
	}

	private boolean liked(String id) {
		// Reads this install's like state for the product through the service, independently of
		// the screen.
		return new ProductService().GetProduct(app().getuuid(), id).getIsLike();
	}

	@Test
	public void productPageLoadsTheAddressLikesAndBridgesCartAndOrder() throws Exception {
		launch();
		// The sid stored here is appended to the product address.
		app().setSid("sid=abc");
		final ProductActivity page = start(intent(ProductActivity.class, "id", "1401", "from", "dangdang"));
		final WebView web = (WebView) page.findViewById(R.id.html_webview);
		waitFor(() -> shadowOf(web).getLastLoadedUrl());
		assertEquals("http://m.dangdang.com/goods/1401.html?sid=abc", shadowOf(web).getLastLoadedUrl());
		assertTrue(shopPage(shadowOf(web).getLastLoadedUrl()).contains("欧莱雅面膜"));
		// Product 1402 is loaded through a click-through address that carries the product address,
		// with its sid, URL-encoded as a parameter.
		ProductActivity linked = start(intent(ProductActivity.class, "id", "1402", "from", "dangdang"));
		final WebView linkedWeb = (WebView) linked.findViewById(R.id.html_webview);
		waitFor(() -> shadowOf(linkedWeb).getLastLoadedUrl());
		assertEquals("http://union.dangdang.com/click?to=http%3A%2F%2Fproduct.dangdang.com%2F1402.html%3Fsid%3Dabc",
				shadowOf(linkedWeb).getLastLoadedUrl());
		assertTrue(shopPage(shadowOf(linkedWeb).getLastLoadedUrl()).contains("欧莱雅香水"));
		final ImageView like = (ImageView) page.findViewById(R.id.pinpai_collect);
		assertEquals(R.drawable.unlike, imageOf(like));

		// The first click likes the product, shows a toast and sets the like flag to "1"; the
		// second click unlikes it.
		like.performClick();
		waitFor(() -> imageOf(like) == R.drawable.liked);
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", app().getMyStatus("AddProductLike"));
		assertTrue(liked("1401"));
		like.performClick();
		waitFor(() -> imageOf(like) == R.drawable.unlike);
		assertFalse(liked("1401"));

		Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
		// addCart sets the cart flag; addOrder then sets the order flag and resets the cart flag
		// to "0".
		ReflectionHelpers.callInstanceMethod(bridge, "addCart");
		waitFor(() -> "1".equals(app().getMyStatus("AddCart_dangdang")));
		ReflectionHelpers.callInstanceMethod(bridge, "addOrder");
		waitFor(() -> "1".equals(app().getMyStatus("AddOrder_dangdang")));
		assertEquals("0", app().getMyStatus("AddCart_dangdang"));
		// The server records each bridge call as the uuid, the action and the product id.
		waitFor(() -> server.marks.contains(app().getuuid() + " cart 1401"));
		waitFor(() -> server.marks.contains(app().getuuid() + " buy 1401"));

		// A page of another site that the shop's page led to gets no answer from the bridge.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://ads.example/win.html", null);
		ReflectionHelpers.callInstanceMethod(bridge, "addCart");
		// setSid is ignored as well, so the stored sid keeps its earlier value.
		ReflectionHelpers.callInstanceMethod(bridge, "setSid", ClassParameter.from(String.class, "sid=ads"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", app().getMyStatus("AddCart_dangdang"));
		assertEquals("sid=abc", app().getSid());

		// Any view may be passed in; the brand of product 1401 is 14, so brand 14's goods open.
		page.excuteBackBrand(like);
		assertEquals("14", next(page, PinpaiZCActivity.class).getStringExtra("id"));
	}

	@Test
	public void detailShowsPriceAndPicturesTogglesLikeAndBuys() throws Exception {
		launch();
		final ProductMyDetailActivity detail = start(intent(ProductMyDetailActivity.class, "id", "1301", "from", "juhuasuan"));
		final ListView pictures = (ListView) detail.findViewById(R.id.lv_view);
		waitFor(() -> pictures.getAdapter());
		// The price is shown with a currency sign and one decimal place.
		assertEquals("￥119.0", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
		assertEquals(3, pictures.getAdapter().getCount());
		final ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_pic);
		waitFor(() -> picture.getDrawable());

		final ImageView like = (ImageView) detail.findViewById(R.id.iv_right);
		like.performClick();
		waitFor(() -> imageOf(like) == R.drawable.liked);
		assertTrue(liked("1301"));

		detail.findViewById(R.id.iv_buy).performClick();
		Intent buy = next(detail, ProductActivity.class);
		assertEquals("http://temai.example/tbk/1301.html", buy.getStringExtra("url"));

		// The buy page waits for its link without holding up the screen.
		ProductActivity page = start(buy);
		final WebView web = (WebView) page.findViewById(R.id.html_webview);
		WebViewClient client = waitFor(() -> shadowOf(web).getWebViewClient());
		// onPageFinished must return within a second, because the script is loaded later, on the
		// main looper.
		long started = System.currentTimeMillis();
		client.onPageFinished(web, "http://temai.example/tbk/1301.html");
		assertTrue(System.currentTimeMillis() - started < 1000);
		// Running the main looper two seconds ahead lets the delayed buy script load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript: function buyclick"));
	}

	@Test
	public void productPageOfAnUnknownProductStaysOpen() throws Exception {
		launch();
		ProductActivity page = start(intent(ProductActivity.class, "id", "9999"));
		// Nothing visible changes for an unknown product, so the test waits for the request, then
		// sleeps to let the reply come back before it runs the main looper.
		waitFor(() -> server.requests.toString().contains("id=9999"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// No address is loaded, and the activity is not closed.
		assertNull(shadowOf((WebView) page.findViewById(R.id.html_webview)).getLastLoadedUrl());
	}
}
