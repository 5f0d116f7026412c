package com.quatera.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

	public static void sendBroadcast(Context context, String action) {
		context.sendBroadcast(new Intent(action));
	}

	/** The app's versionName, or "" when the package cannot be read. */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Returns "" rather than null, so callers can concatenate the result directly.
			e.printStackTrace();
			return "";
		}
	}

	/** Whether url's host lies on the site (the last two labels of the host) of siteUrl. */
	public static boolean isSameSite(String url, String siteUrl) {
		String host = url == null ? null : Uri.parse(url).getHost();
		String site = siteUrl == null ? null : Uri.parse(siteUrl).getHost();
		if (host == null || site == null)
			return false;
		// "m.shop.example.com" gives "example.com". A host with no dot, such as "localhost", is
		// kept whole.
		site = site.substring(site.lastIndexOf('.', site.lastIndexOf('.') - 1) + 1);
		return host.equals(site) || host.endsWith("." + site);
	}
}
