/*
 * Walks the app as a person would: launch, then MainActivity, then the activity of its current
 * tab, which is started by hand because the test has to do the tab host's work. After waiting for
 * the home tab's recommendation picture, it prints the lists the home screen shows and saves
 * screenshots. It then opens each other screen from an intent carrying the extras a tap would set,
 * and shoots that screen too. Pictures and lists arrive from background work, so every shot first
 * lets the main looper run what has been posted.
 */
package com.quatera.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;

import com.quatera.AppTestSupport;
import com.quatera.activity.MainActivity;
import com.quatera.activity.MySetupActivity;
import com.quatera.activity.PinpaiProductActivity;
import com.quatera.activity.PinpaiZCActivity;
import com.quatera.activity.ProductActivity;
import com.quatera.activity.ProductLikeListActivity;
import com.quatera.activity.ProductMyDetailActivity;
import com.quatera.activity.ProductRecommendListActivity;
import com.quatera.activity.R;
import com.quatera.activity.SearchActivity;
import com.quatera.activity.ToProductShopActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the replacement server, the launcher, MainActivity and its home tab, as a person would
 * see them. Prints what the home screen shows and saves screenshots under target/screenshots.
 * Run it with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestSupport {

	@Test
	public void start() throws Exception {
		MainActivity main = start(launch());
		putIndicators(main);
		// The host's part: start the current tab's activity.
		TabHost.TabSpec current = tabSpecs(main).get(main.getTabHost().getCurrentTab());
		final Activity home = start(shadowOf(current).getContentAsIntent());
		final ImageView today = (ImageView) home.findViewById(R.id.iv_recommend_today);
		// Waits until the recommendation picture is set, so the home screenshot shows it rather
		// than an empty view.
		waitFor(() -> today.getDrawable());

		System.out.println("== " + home.getString(R.string.app_name) + ": home tab (" + home.getClass().getSimpleName() + ")");
		System.out.println("tags:  " + names(((GridView) home.findViewById(R.id.gv_search)).getAdapter()));
		System.out.println("sites: " + names(((GridView) home.findViewById(R.id.h_list_view)).getAdapter()));
		for (Map<String, Object> item : app().getRecommendList())
			System.out.println("recommendation: " + item.get("name") + " " + item.get("pic"));
		System.out.println("screenshots: " + screenshot(main, "main") + ", " + screenshot(home, "home"));

		// The other screens, each as a tap from the home tab or the me tab opens it.
		shoot("search", intent(SearchActivity.class, "cat", "0"));
		shoot("brands-dangdang", intent(PinpaiProductActivity.class, "opentype", "site", "fromtag", "dangdang"));
		shoot("brands-women", intent(PinpaiProductActivity.class, "opentype", "temai", "cid", "1"));
		shoot("brand-goods", intent(PinpaiZCActivity.class, "id", "11"));
		shoot("recommend", intent(ProductRecommendListActivity.class, "opentype", "recommend", "id", "recommend_cheap"));
		shoot("product", intent(ProductActivity.class, "id", "1001", "from", "vipshop"));
		shoot("detail", intent(ProductMyDetailActivity.class, "id", "1301", "from", "juhuasuan"));
		shoot("favourites", intent(ProductLikeListActivity.class));
		shoot("shop", intent(ToProductShopActivity.class, "url", "http://m.vipshop.com/cart.html", "tag", "vipshop",
				"type", "ShopCart"));
		shoot("settings", intent(MySetupActivity.class));
	}

	private static void shoot(String name, Intent intent) throws Exception {
		Activity activity = start(intent);
		// Fifty rounds of idling the main looper with 20 ms sleeps give background loads about a
		// second to finish and post their results; anything slower is missing from the screenshot.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("screenshot: " + screenshot(activity, name));
	}

	/**
	 * Joins each adapter item's "name" with commas; every item must be a Map, or the cast throws.
	 */
	private static String names(Adapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++)
			sb.append(i == 0 ? "" : ", ").append(((Map<?, ?>) adapter.getItem(i)).get("name"));
		return sb.toString();
	}

	private static String screenshot(Activity activity, String name) throws Exception {
		// Measuring and laying out the decor view at exactly the display's size gives it bounds
		// before it is drawn into the bitmap of the same size.
		View view = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The path is relative, so the file lands under target/screenshots in the working
		// directory; mkdirs creates that folder on first use.
		File file = new File("target/screenshots/" + name + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The quality value of 100 is ignored for PNG, which is lossless.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}
}
