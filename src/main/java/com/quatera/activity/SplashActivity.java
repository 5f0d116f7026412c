/*
 * All start-up loading runs on one worker thread. When load returns, the main thread opens
 * MainActivity and the splash finishes, so Back does not return to it. load makes sure a uuid
 * exists, then rebuilds Declare's shared lists as string-keyed maps. Each list is cleared before
 * it is refilled, so a repeated load does not duplicate entries.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.quatera.app.Declare;
import com.quatera.domain.Category;
import com.quatera.domain.Pinpai;
import com.quatera.domain.Recommend;
import com.quatera.domain.Tag;
import com.quatera.service.CategoryService;
import com.quatera.service.PinpaiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The launcher: loads the uuid, the home page's data and the categories into Declare off the main
 * thread, then opens MainActivity.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		new Thread() {
			public void run() {
				// The cast only succeeds when the manifest names Declare as the application class;
				// otherwise it throws ClassCastException on this thread.
				load((Declare) getApplicationContext());
				runOnUiThread(new Runnable() {
					public void run() {
						// MainActivity starts only after load has returned, so it finds Declare
						// already filled.
						startActivity(new Intent(SplashActivity.this, MainActivity.class));
						finish();
					}
				});
			}
		}.start();
	}

	private void load(Declare declare) {
		// The uuid is kept in the private "declare" preferences, so it stays the same across
		// launches. An empty string means that none has been stored yet.
		SharedPreferences prefs = getSharedPreferences("declare", MODE_PRIVATE);
		String uuid = prefs.getString("uuid", "");
		if ("".equals(uuid)) {
			uuid = UUID.randomUUID().toString();
			// commit writes synchronously, which is acceptable here because this runs off the main
			// thread.
			prefs.edit().putString("uuid", uuid).commit();
		}
		declare.setuuid(uuid);

		List<Pinpai> tags = new ArrayList<Pinpai>();
		List<Pinpai> sites = new ArrayList<Pinpai>();
		List<Recommend> recommends = new ArrayList<Recommend>();
		// QueryIndexData fills the three lists passed to it rather than returning new ones.
		new PinpaiService().QueryIndexData(uuid, tags, sites, recommends);
		// The lists are cleared only after the query returns, so the earlier entries remain until
		// the new data is ready.
		declare.getTagList().clear();
		declare.getSiteList().clear();
		declare.getRecommendList().clear();
		declare.getSearchClassList().clear();
		for (Pinpai tag : tags)
			declare.getTagList().add(map("id", tag.getId(), "name", tag.getName()));
		for (Pinpai site : sites)
			declare.getSiteList().add(map("id", site.getId(), "name", site.getName()));
		for (Recommend recommend : recommends)
			declare.getRecommendList().add(map("name", recommend.getName(), "pic", recommend.getPic()));

		// Each category becomes a map with id, name, pic and tagList, where tagList holds one
		// id/name map per Tag.
		for (Category category : new CategoryService().QueryCategoryList(uuid)) {
			List<Map<String, Object>> tagList = new ArrayList<Map<String, Object>>();
			for (Tag tag : category.getTagList())
				tagList.add(map("id", tag.getId(), "name", tag.getName()));
			Map<String, Object> item = map("id", category.getId(), "name", category.getName());
			item.put("pic", category.getPic());
			item.put("tagList", tagList);
			declare.getSearchClassList().add(item);
		}
	}

	/**
	 * Builds a two-entry HashMap. If key1 equals key2, the second value replaces the first.
	 */
	private static Map<String, Object> map(String key1, Object value1, String key2, Object value2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key1, value1);
		map.put(key2, value2);
		return map;
	}
}
