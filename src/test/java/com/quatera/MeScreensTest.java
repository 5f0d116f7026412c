/*
 * Checks the "me" screen, the favourites grid, the shop web page and the settings screen. Status
 * flags are set and read through app(). The "me" screen shows a marker for each flag that is "1",
 * and entering an entry resets its flag to "0". The shop page's JavaScript bridge sets the cart
 * and order flags. The settings screen posts feedback and checks for a newer version.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.quatera.activity.MyCollectActivity;
import com.quatera.activity.MySetupActivity;
import com.quatera.activity.ProductActivity;
import com.quatera.activity.ProductLikeListActivity;
import com.quatera.activity.R;
import com.quatera.activity.ToProductShopActivity;
import com.quatera.service.ProductService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The "me" tab, favourites, the shop page and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class MeScreensTest extends AppTestSupport {

	@Test
	public void markersFollowTheFlagsAndEachEntryClearsItsFlag() throws Exception {
		launch();
		// The flags are set before the activity is built, so the markers are drawn from them when
		// the screen first appears.
		app().setMyStatus("AddProductLike", "1");
		app().setMyStatus("AddOrder_vancl", "1");
		// The activity is kept through its controller so that pause and resume can be driven
		// later.
		ActivityController<MyCollectActivity> controller = Robolectric.buildActivity(MyCollectActivity.class).setup();
		MyCollectActivity me = controller.get();
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_like_new).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.iv_order_vancl_new).getVisibility());
		// No cart flag was set for this site, so its marker stays hidden.
		assertEquals(View.GONE, me.findViewById(R.id.iv_cart_vancl_new).getVisibility());

		me.findViewById(R.id.ll_collect_like).performClick();
		next(me, ProductLikeListActivity.class);
		assertEquals("0", app().getMyStatus("AddProductLike"));

		// The site's cart entry is found by its view tag; the parent's child 2 is that site's
		// order entry.
		View cart = me.findViewById(android.R.id.content).findViewWithTag("vancl");
		cart.performClick();
		Intent intent = next(me, ToProductShopActivity.class);
		assertEquals("ShopCart", intent.getStringExtra("type"));
		assertEquals("http://m.vjia.com/shopping/cart/", intent.getStringExtra("url"));
		((ViewGroup) cart.getParent()).getChildAt(2).performClick();
		intent = next(me, ToProductShopActivity.class);
		assertEquals("ShopOrder", intent.getStringExtra("type"));
		assertEquals("v", intent.getStringExtra("vancl"));
		// Opening the order entry resets the order flag to "0".
		assertEquals("0", app().getMyStatus("AddOrder_vancl"));

		// A pause and resume redraws the markers from the flags, which have both been reset by
		// now.
		controller.pause().resume();
		assertEquals(View.GONE, me.findViewById(R.id.iv_like_new).getVisibility());
		assertEquals(View.GONE, me.findViewById(R.id.iv_order_vancl_new).getVisibility());
	}

	@Test
	public void favouritesMarkExpiredRemoveThemAndShowTheEmptyPicture() throws Exception {
		launch();
		ProductLikeListActivity likes = start(intent(ProductLikeListActivity.class));
		final GridView grid = grid(likes, R.id.h_list_view);
		// Two favourites come back, and the first is already expired.
		waitFor(() -> grid.getAdapter().getCount() == 2);
		View expired = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, expired.findViewById(R.id.iv_product_expired).getVisibility());
		assertEquals(View.GONE, likes.findViewById(R.id.iv_empty_bg).getVisibility());
		// Clicking an expired favourite only shows a toast and starts no activity.
		grid.performItemClick(null, 0, 0);
		assertEquals("此收藏商品已过期", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(null, 1, 1);
		assertEquals("1001", next(likes, ProductActivity.class).getStringExtra("id"));

		// The right-hand button asks for confirmation; confirming removes the expired favourite,
		// so the grid drops from 2 to 1.
		likes.findViewById(R.id.iv_right).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> grid.getAdapter().getCount() == 1);

		// The remaining favourite is removed through the service directly, so the next clean-up
		// leaves the grid empty and brings up the empty picture.
		new ProductService().RemoveProductLike(app().getuuid(), "1001");
		likes.findViewById(R.id.iv_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final View empty = likes.findViewById(R.id.iv_empty_bg);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, grid.getAdapter().getCount());

		// A failed fetch is told with a toast from the main thread.
		server.stop();
		start(intent(ProductLikeListActivity.class));
		waitFor(() -> "".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void shopPageTitlesAndLoadsTheAddressAndBridgesMarks() throws Exception {
		launch();
		// The title is built from the tag and the type: for an order page it shows the site's name
		// followed by the order label.
		ToProductShopActivity shop = start(intent(ToProductShopActivity.class, "url", "http://m.vjia.com/user/OrderListH5/",
				"tag", "vancl", "type", "ShopOrder", "vancl", "v"));
		assertEquals("凡客特卖 订单", ((TextView) shop.findViewById(R.id.tv_center)).getText().toString());
		WebView web = (WebView) shop.findViewById(R.id.shop_html_webview);
		assertEquals("http://m.vjia.com/user/OrderListH5/", shadowOf(web).getLastLoadedUrl());
		// For this tag the page is loaded with a Referer header; the cart page of the other site
		// below gets no extra headers at all.
		assertEquals("http://m.vjia.com", shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
		// The bridge object's methods are called by reflection, as page script would call them.
		Object bridge = shadowOf(web).getJavascriptInterface("jsbridge");
		ReflectionHelpers.callInstanceMethod(bridge, "addCart");
		waitFor(() -> "1".equals(app().getMyStatus("AddCart_vancl")));
		// addOrder sets the order flag and also resets the cart flag to "0".
		ReflectionHelpers.callInstanceMethod(bridge, "addOrder");
		waitFor(() -> "1".equals(app().getMyStatus("AddOrder_vancl")));
		assertEquals("0", app().getMyStatus("AddCart_vancl"));
		// Once a page of another host has started, bridge calls change nothing; the main looper is
		// run so that any posted work would already have happened.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://ads.example/win.html", null);
		ReflectionHelpers.callInstanceMethod(bridge, "addCart");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", app().getMyStatus("AddCart_vancl"));

		ToProductShopActivity cart = start(intent(ToProductShopActivity.class, "url", "http://m.vipshop.com/cart.html",
				"tag", "vipshop", "type", "ShopCart"));
		assertEquals("唯品会 购物车", ((TextView) cart.findViewById(R.id.tv_center)).getText().toString());
		assertEquals(null, shadowOf((WebView) cart.findViewById(R.id.shop_html_webview)).getLastAdditionalHttpHeaders());
	}

	@Test
	public void settingsSendFeedbackAndCheckTheVersion() throws Exception {
		launch();
		MySetupActivity setup = start(intent(MySetupActivity.class));
		((EditText) setup.findViewById(R.id.et_feedback)).setText("很好用");
		// A successful post carries the typed text as the "cont" parameter.
		setup.findViewById(R.id.iv_submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(server.requests.toString().contains("cont=很好用"));

		// A second submit sends a request with no "cont" parameter, and the screen reports
		// failure.
		setup.findViewById(R.id.iv_submit).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		String last = server.requests.get(server.requests.size() - 1);
		assertTrue(last, last.startsWith("POST /m/iphone/v2.2/feedback") && !last.contains("cont="));

		// The version check shows the newer version number that the server returns.
		setup.findViewById(R.id.iv_check_version).performClick();
		waitFor(() -> "发现新版本 1.1".equals(ShadowToast.getTextOfLatestToast()));
	}
}
