/*
 * Launches the app's start screen twice and checks two things: the first launch fills the app-wide
 * tag, site, recommendation and search-class lists from the server and hands on an intent to
 * MainActivity, and the second launch leaves those list sizes unchanged. It then builds
 * MainActivity from that intent and checks its four tabs and their order.
 */
package com.quatera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.quatera.activity.MainActivity;
import com.quatera.activity.MainMenuActivity;
import com.quatera.activity.MyCollectActivity;
import com.quatera.activity.MySetupActivity;
import com.quatera.activity.SearchClassActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestSupport {

	@Test
	public void launcherFillsDeclareThenOpensTheFourTabs() throws Exception {
		Intent next = launch();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(app().getuuid().isEmpty());
		assertEquals("连衣裙", app().getTagList().get(0).get("name"));
		// The last tag carries id "-1", the extra entry that the index answer appends after the
		// hot tags.
		assertEquals("-1", app().getTagList().get(app().getTagList().size() - 1).get("id"));
		assertEquals("vipshop", app().getSiteList().get(0).get("id"));
		assertEquals("全网白菜", app().getRecommendList().get(0).get("name"));
		assertEquals("女士", app().getSearchClassList().get(0).get("name"));
		assertEquals(3, ((List<?>) app().getSearchClassList().get(0).get("tagList")).size());
		int[] sizes = { app().getTagList().size(), app().getSiteList().size(), app().getRecommendList().size(),
				app().getSearchClassList().size() };
		// A second launch must not append to the lists again, so their sizes are compared with
		// those from the first run.
		launch();
		assertArrayEquals(sizes, new int[] { app().getTagList().size(), app().getSiteList().size(),
				app().getRecommendList().size(), app().getSearchClassList().size() });

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		Class<?>[] tabs = { MainMenuActivity.class, SearchClassActivity.class, MyCollectActivity.class,
				MySetupActivity.class };
		assertEquals(4, tabSpecs(main).size());
		for (int i = 0; i < 4; i++)
			assertEquals(tabs[i].getName(),
					Shadows.shadowOf(tabSpecs(main).get(i)).getContentAsIntent().getComponent().getClassName());
		// The first tab is the one showing after setup.
		assertEquals(0, main.getTabHost().getCurrentTab());
	}
}
