/*
 * Sets the UMENG_CHANNEL meta-data in the app's package info, then runs SearchClassActivity
 * through setup and pause on that channel. It then checks which statistics tags logged the resume
 * and pause calls. The three channels run one after another in a single test, and the log is
 * cleared before each run, so only the latest run is counted.
 */
package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.quatera.activity.SearchClassActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Every reporting screen tells MobclickAgent; the channel adds DianJin ("91") or StatService ("qq"). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends AppTestSupport {

	/**
	 * Collects the messages logged under one tag in order, dropping those that start with onEvent
	 * so only the lifecycle calls remain.
	 */
	private static List<String> calls(String tag) {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (!item.msg.startsWith("onEvent"))
				calls.add(item.msg);
		return calls;
	}

	private void runScreenOnChannel(String channel) throws Exception {
		// Edits the package info Robolectric keeps for the app, so any code that reads the app's
		// meta-data sees the chosen channel.
		Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
				.applicationInfo.metaData;
		meta.putString("UMENG_CHANNEL", channel);
		ShadowLog.clear();
		// setup drives the activity through create, start and resume, which logs the onResume
		// call; pause then logs onPause.
		Robolectric.buildActivity(SearchClassActivity.class).setup().pause();
	}

	@Test
	public void channelPicksTheExtraStatisticsService() throws Exception {
		List<String> both = List.of("onResume SearchClassActivity", "onPause SearchClassActivity");
		runScreenOnChannel("91");
		assertEquals(both, calls("MobclickAgent"));
		assertEquals(both, calls("DianJinStatisticsPlatform"));
		assertEquals(List.of(), calls("StatService"));

		runScreenOnChannel("qq");
		assertEquals(both, calls("StatService"));
		assertEquals(List.of(), calls("DianJinStatisticsPlatform"));

		// A channel other than 91 or qq should log to MobclickAgent alone.
		runScreenOnChannel("official");
		assertEquals(both, calls("MobclickAgent"));
		assertEquals(List.of(), calls("StatService"));
		assertEquals(List.of(), calls("DianJinStatisticsPlatform"));
	}
}
