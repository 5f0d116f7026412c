package com.quatera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.quatera.activity.MainActivity;
import com.quatera.activity.SplashActivity;
import com.quatera.app.Declare;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import net.xinhuamm.widget.TotiPotentGridView;
import stubserver.StubServer;

/** Starts the replacement server for each test and helps wait for the app's threads. */
public abstract class AppTestSupport {
	/**
	 * A fresh StubServer for each test, stopped after it, so no replies carry over between tests.
	 */
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	protected static Declare app() {
		return (Declare) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the call answers non-null and not false, for at most 15 s. */
	protected static <T> T waitFor(Callable<T> check) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Running the main looper lets the runOnUiThread posts from the app's threads take
			// effect before the check.
			shadowOf(Looper.getMainLooper()).idle();
			T value = check.call();
			// null and Boolean.FALSE both mean "not yet". Any other value, Boolean.TRUE included,
			// ends the wait and is returned.
			if (value != null && !Boolean.FALSE.equals(value))
				return value;
			// fail throws an AssertionError, which ends the loop after 15 s.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting");
			// Waits 20 ms between polls so the app's threads get time to run.
			Thread.sleep(20);
		}
	}

	/** Runs the launcher until it opens MainActivity; returns that intent. */
	protected static Intent launch() throws Exception {
		final Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Stays null until the splash worker posts startActivity. Each read consumes the intent,
		// so a second call sees only a later start.
		return waitFor(() -> shadowOf(splash).getNextStartedActivity());
	}

	protected static Intent intent(Class<?> type, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// extras are key/value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	protected static GridView grid(Activity activity, int id) {
		return ((TotiPotentGridView) activity.findViewById(id)).getGridView();
	}

	protected static Intent next(Activity activity, Class<?> expected) {
		// Consumes the intent, so the next call sees the following start.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <A extends Activity> A start(Intent intent) throws Exception {
		// The component's class name must load as an Activity subclass.
		Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The tab specs that MainActivity added to its TabHost. */
	protected static List<TabHost.TabSpec> tabSpecs(MainActivity main) {
		// Reads the shadow's private field "tabSpecs" by name, so renaming it in Robolectric
		// breaks this helper.
		return ReflectionHelpers.getField(shadowOf(main.getTabHost()), "tabSpecs");
	}

	/** The host's part that Robolectric's TabHost leaves out: the indicators go into the widget. */
	protected static void putIndicators(MainActivity main) {
		TabWidget widget = main.getTabWidget();
		for (TabHost.TabSpec spec : tabSpecs(main)) {
			// The indicator leaves its current parent first, because a View may have only one
			// parent and addView would throw IllegalStateException otherwise.
			View indicator = shadowOf(spec).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			// Width 0 with weight 1 shares the widget's width equally among the tabs.
			widget.addView(indicator, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		// Matches the widget's selection to the host's current tab.
		widget.setCurrentTab(main.getTabHost().getCurrentTab());
	}
}
