/*
 * Checks the tab host activity: after a "My_Status_Change" broadcast, the third tab's label uses
 * the marked background while any status flag is "1". A first back press only shows a hint; a
 * second press finishes the activity.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import com.quatera.activity.MainActivity;
import com.quatera.activity.R;
import com.quatera.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestSupport {

	/**
	 * Child 2 is the third tab; the resource id its background was created from lets the tests
	 * compare against R.drawable ids.
	 */
	private static int meTabBackground(MainActivity main) {
		View tab = main.getTabWidget().getChildAt(2).findViewById(R.id.tab_item_tv);
		return shadowOf(tab.getBackground()).getCreatedFromResId();
	}

	@Test
	public void statusBroadcastMarksTheMeTabWhileAnyFlagIsOne() throws Exception {
		MainActivity main = start(launch());
		putIndicators(main);
		assertEquals(R.drawable.tab_item_me_bg, meTabBackground(main));

		// One flag at "1" is enough to mark the tab, even while another flag is "0".
		app().setMyStatus("AddCart_vipshop", "1");
		app().setMyStatus("AddOrder_vancl", "0");
		Utils.sendBroadcast(main, "My_Status_Change");
		// Running the main looper delivers the broadcast to its receiver before the tab is
		// checked.
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.tab_item_me_new_bg, meTabBackground(main));

		// With the last "1" flag reset to "0", the plain background returns.
		app().setMyStatus("AddCart_vipshop", "0");
		Utils.sendBroadcast(main, "My_Status_Change");
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.tab_item_me_bg, meTabBackground(main));
	}

	@Test
	public void firstBackOnlyShowsTheHintAndASecondWithinTwoSecondsLeaves() throws Exception {
		MainActivity main = start(launch());
		// A full press is sent, down then up, as the hardware would send it.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// The second press follows at once, well within two seconds, so the activity finishes.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}
}
