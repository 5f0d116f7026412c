/*
 * Hosts the app's four tabs and keeps the "me" tab's background in step with the status flags held
 * by the Declare application object. prepare fills mItems, and the tab-host callbacks
 * (setTabItemTextView, getTabItemId, getTabItemIntent, getTabItemCount) read that list by tab
 * position. onCreate selects the first tab and registers a receiver for the "My_Status_Change"
 * action, and onDestroy unregisters it. Each such broadcast makes setMeTabItemIcon recompute the
 * third tab's background. Back presses are intercepted so that leaving needs two presses within
 * two seconds.
 */
package com.quatera.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatera.app.Declare;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The tab host. It builds four tabs from mItems, and every getTabItem*
 * callback indexes mItems by tab position, so list order is tab order.
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabHostActivity {

	// time of the last back press that showed the exit hint
	private long _ExitTime = 0;
	/**
	 * Order matters beyond display: setMeTabItemIcon reaches the "me" tab as child 2 of the tab
	 * widget, so it must stay at index 2 here.
	 */
	List<TabItem> mItems;
	private LayoutInflater mLayoutInflater;

	@Override
	protected void prepare() {
		// Titles are empty and icon ids are 0, so no text or top drawable is shown and each tab's
		// look comes only from its background drawable; since getTabItemId returns the title, all
		// four ids are the empty string.
		TabItem item0 = new TabItem("", 0, R.drawable.tab_item_home_bg, new Intent(this, MainMenuActivity.class));
		TabItem item1 = new TabItem("", 0, R.drawable.tab_item_search_bg, new Intent(this, SearchClassActivity.class));
		TabItem item3 = new TabItem("", 0, R.drawable.tab_item_me_bg, new Intent(this, MyCollectActivity.class));
		TabItem item4 = new TabItem("", 0, R.drawable.tab_item_more_bg, new Intent(this, MySetupActivity.class));
		mItems = new ArrayList<TabItem>();
		mItems.add(item0);
		mItems.add(item1);
		mItems.add(item3);
		mItems.add(item4);
		mLayoutInflater=getLayoutInflater();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCurrentTab(0);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerBoradcastReceiver();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		boolean flag=true;
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Only the first back press of a pair is consumed; with presses at t and t+1500 ms the
			// second one reaches super, while at t+2500 ms the hint shows again and the timer
			// restarts; since _ExitTime starts at 0, the first press always shows the hint.
			if((System.currentTimeMillis() - _ExitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				_ExitTime = System.currentTimeMillis();
			} else {
				flag = super.dispatchKeyEvent(event);
			}
			
		} else {
			// Other keys, and the back key's ACTION_UP, pass through unchanged.
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}	
		
	@Override
	protected void setTabItemTextView(TextView textView, int position) {
		final TabItem item = mItems.get(position);
		textView.setPadding(3, 3, 3, 3);
		textView.setText(item.getTitle());
		textView.setBackgroundResource(item.getBg());
		textView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
	}

	@Override
	protected String getTabItemId(int position) {
		return mItems.get(position).getTitle();
	}

	@Override
	protected Intent getTabItemIntent(int position) {
		return mItems.get(position).getIntent();
	}

	@Override
	protected int getTabItemCount() {
		return mItems.size();
	}

	@Override
	protected View getTop() {
		return null;
		
	}

	private class TabItem {

		private String title;
		private int icon;
		private int bg;
		private Intent intent;

		public TabItem(String title, int icon, int bg, Intent intent) {
			this.title = title;
			this.icon = icon;
			this.bg = bg;
			this.intent = intent;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getIcon() {
			return icon;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getBg() {
			return bg;
		}

		public void setBg(int bg) {
			this.bg = bg;
		}

		public Intent getIntent() {
			return intent;
		}

		public void setIntent(Intent intent) {
			this.intent = intent;
		}
	}
	
	   public void registerBoradcastReceiver() {
	        IntentFilter myIntentFilter = new IntentFilter();
	        // This action string must match the one MyCollectActivity sends through
	        // Utils.sendBroadcast after it clears a flag.
	        myIntentFilter.addAction("My_Status_Change");

	        registerReceiver(mBroadcastReceiver, myIntentFilter);
	    }

	    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            String action = intent.getAction();
	            if (action.equals("My_Status_Change")) {
	                setMeTabItemIcon();
	            }
	        }
	    };

	    // shows the "new" background on the "me" tab when any status flag is "1"
	    private void setMeTabItemIcon() {

	        // Child 2 is the tab built from item3, the "me" tab; if the layout has no tab_item_tv
	        // view, nothing changes.
	        TextView tvTabItem = (TextView) this.getTabWidget().getChildAt(2).findViewById(R.id.tab_item_tv);
	        if (tvTabItem != null) {
	            Declare mApp = (Declare) getApplicationContext();
	            Map<String, Object> map = mApp.getMyStatus();

	            boolean isNew = false;
	            for (Map.Entry<String, Object> entry : map.entrySet()) {
	                Object obj = entry.getValue();
	                // Only String values equal to "1" count, so {AddProductLike:"0",
	                // AddCart_vipshop:"1"} gives the "new" background, while an empty map or
	                // all-"0" values restore the plain one.
	                if ("1".equals(obj)) {
	                    isNew = true;
	                    break;
	                }
	            }
	            if (isNew) {
	                tvTabItem.setBackgroundResource(R.drawable.tab_item_me_new_bg);
	            } else {
	                tvTabItem.setBackgroundResource(R.drawable.tab_item_me_bg);
	            }
	        }
	    }
}
