/*
 * Checks the home tab as MainActivity hosts it. home() builds the home activity from the first
 * tab's content intent and attaches it to MainActivity as its parent. The tests then read the tag
 * and site grids and the recommend pictures. They also check which activity each click starts, or,
 * for the last tag, which tab the host switches to.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatera.activity.MainActivity;
import com.quatera.activity.MainMenuActivity;
import com.quatera.activity.PinpaiProductActivity;
import com.quatera.activity.PinpaiProductListActivity;
import com.quatera.activity.ProductRecommendListActivity;
import com.quatera.activity.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest extends AppTestSupport {

	/**
	 * Set by home(), so that a test can check the host's current tab after a click.
	 */
	private MainActivity main;

	/** The home tab as MainActivity hosts it. */
	private MainMenuActivity home() throws Exception {
		// The parent is set before setup(), so it is already in place while the home activity is
		// being created.
		main = start(launch());
		ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class,
				shadowOf(tabSpecs(main).get(0)).getContentAsIntent());
		shadowOf(controller.get()).setParent(main);
		return controller.setup().get();
	}

	/**
	 * Grid items are maps, so a field is read by its key.
	 */
	private static Object item(GridView grid, int position, String key) {
		return ((Map<?, ?>) grid.getAdapter().getItem(position)).get(key);
	}

	/**
	 * Robolectric hands each started intent out once and returns null when none is waiting, so
	 * every click needs its own call.
	 */
	private static Intent next(MainMenuActivity home) {
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void showsTheServersTagsSitesAndRecommendations() throws Exception {
		final MainMenuActivity home = home();
		GridView tags = (GridView) home.findViewById(R.id.gv_search);
		GridView sites = (GridView) home.findViewById(R.id.h_list_view);
		// Six tags are shown, with the "更多" entry at the end, position 5.
		assertEquals(6, tags.getAdapter().getCount());
		assertEquals("连衣裙", item(tags, 0, "name"));
		assertEquals("更多", item(tags, 5, "name"));
		assertEquals(6, sites.getAdapter().getCount());
		assertEquals("当当尾品会", item(sites, 2, "name"));
		// Row 5 is the offline site; it is passed back as the convertView for row 0 to check that
		// a reused row gets an ordinary site's text colour back.
		View offline = sites.getAdapter().getView(5, null, sites);
		TextView recycled = (TextView) sites.getAdapter().getView(0, offline, sites).findViewById(R.id.tv_name);
		assertEquals(0xFF333333, recycled.getCurrentTextColor());
		// The three recommend pictures load in the background; waitFor keeps polling until each
		// drawable is no longer null.
		for (int id : new int[] { R.id.iv_recommend_cheap, R.id.iv_recommend_discount, R.id.iv_recommend_today }) {
			final ImageView picture = (ImageView) home.findViewById(id);
			assertNotNull(waitFor(() -> picture.getDrawable()));
		}
	}

	@Test
	public void sitesAndTagsOpenTheirLists() throws Exception {
		MainMenuActivity home = home();
		GridView sites = (GridView) home.findViewById(R.id.h_list_view);
		// Site 1 opens the site list, with the site's tag as "fromtag" and "site" as the open
		// type.
		sites.performItemClick(null, 1, 1);
		Intent intent = next(home);
		assertEquals(PinpaiProductActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("juhuasuan", intent.getStringExtra("fromtag"));
		assertEquals("site", intent.getStringExtra("opentype"));
		// The offline site at position 5 starts no activity.
		sites.performItemClick(null, 5, 5);
		assertNull("the offline site opens nothing", next(home));

		GridView tags = (GridView) home.findViewById(R.id.gv_search);
		// Tag 1 opens the results grid by tag id and carries the tag's name as the search text.
		tags.performItemClick(null, 1, 1);
		intent = next(home);
		assertEquals(PinpaiProductListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("201", intent.getStringExtra("tagId"));
		assertEquals("衬衫", intent.getStringExtra("textValue"));

		// The last tag starts no activity; instead it switches the host to tab 1.
		tags.performItemClick(null, 5, 5);
		assertNull(next(home));
		assertEquals(1, main.getTabHost().getCurrentTab());
	}

	@Test
	public void temaiAndRecommendButtonsOpenTheirScreens() throws Exception {
		MainMenuActivity home = home();
		// The sale buttons are found by view tag, and the tag itself is passed on as the cid.
		home.findViewById(android.R.id.content).findViewWithTag("temai_yesterday").performClick();
		Intent intent = next(home);
		assertEquals(PinpaiProductActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("temai_yesterday", intent.getStringExtra("cid"));
		assertEquals("temai", intent.getStringExtra("opentype"));

		// The discount picture opens the recommend grid, while the today picture opens the brand
		// list with open type "recommend".
		home.findViewById(R.id.iv_recommend_discount).performClick();
		intent = next(home);
		assertEquals(ProductRecommendListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("recommend_discount", intent.getStringExtra("id"));

		home.findViewById(R.id.iv_recommend_today).performClick();
		intent = next(home);
		assertEquals(PinpaiProductActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("recommend_today", intent.getStringExtra("cid"));
		assertEquals("recommend", intent.getStringExtra("opentype"));
	}
}
