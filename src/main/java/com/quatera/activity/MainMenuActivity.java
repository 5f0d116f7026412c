/*
 * Home tab screen that fills a search-tag grid, a site grid and recommendation images from lists
 * held by the Declare application object, and routes taps to product screens. onCreate finds the
 * views first, then setViewSearch, setViewSite and setViewRecommend bind the data. The grid
 * listeners look up the tapped row in the same lists by position. onTemaiClick and
 * onRecommendClick take their choice from the tapped view's tag. onResume and onPause report to
 * the Umeng agent and, depending on the install channel, to one more statistics library.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.service.PinpaiService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.IndexSearchTagSimpleAdapter;
import com.quatera.util.SiteSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

/**
 * The home tab. It shows search tags, sites and recommendation images, all
 * read from the Declare application object when the activity is created.
 */
public class MainMenuActivity extends Activity {

	GridView gv,_gvSearch;
	List<Map<String,Object>> site_list;
	List<Map<String,Object>> tag_list;
	SiteSimpleAdapter adapter;
	IndexSearchTagSimpleAdapter _adapterSearch;
	PinpaiService pinpaiService = new PinpaiService();
	ImageView iv_recommend_temai,iv_recommend_cheap,iv_recommend_discount,iv_recommend_today;
	private Context mContext;
	List<Map<String,Object>> _RecommendList;
	private FinalBitmap fb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		mContext = MainMenuActivity.this;
		// FinalBitmap instance used by setViewRecommend to load each "pic" value into its
		// ImageView.
		fb = FinalBitmap.create(this);
		
		gv = (GridView)findViewById(R.id.h_list_view);
		_gvSearch = (GridView)findViewById(R.id.gv_search);
		iv_recommend_temai= (ImageView)findViewById(R.id.iv_recommend_temai);
		iv_recommend_cheap= (ImageView)findViewById(R.id.iv_recommend_cheap);
		iv_recommend_discount= (ImageView)findViewById(R.id.iv_recommend_discount);
		iv_recommend_today= (ImageView)findViewById(R.id.iv_recommend_today);
		// These run after all findViewById calls because they write into gv, _gvSearch and the
		// image views.
		setViewSearch();
		setViewSite();
		setViewRecommend();
		setActivity();
		
	
	}

	private void setActivity() {

	}

	private void setViewSearch()
	{
		Declare mApp=(Declare) getApplicationContext();
		// Kept in a field because SearchItemClickLinstener reads tag_list.get(position), so grid
		// position must equal list index.
		tag_list=mApp.getTagList();
		// If the adapter cannot be built the error is printed and the grid has no adapter, yet the
		// click listener below is still attached.
		try{
			_adapterSearch=new IndexSearchTagSimpleAdapter(this, 
					tag_list, 
					R.layout.category_tag_grid_item,
					new String[]{"name"},
					new int[]{R.id.tv_name});		
			_gvSearch.setAdapter(_adapterSearch);
		}catch(Exception ex)
		{
			System.out.println(ex.toString());
		}		
		 _gvSearch.setOnItemClickListener(SearchItemClickLinstener);
	}
	private void setViewSite()
	{
		Declare mApp=(Declare) getApplicationContext();
		site_list=mApp.getSiteList();
		try{
			adapter=new SiteSimpleAdapter(this, 
					site_list, 
					R.layout.site_grid_item,
					new String[]{"name"},
					new int[]{R.id.tv_name});		
			gv.setAdapter(adapter);
		}catch(Exception ex)
		{
			System.out.println(ex.toString());
		}		
		 gv.setOnItemClickListener(SiteItemClickLinstener);
	}
	private void setViewRecommend()
	{
		Declare mApp=(Declare) getApplicationContext();
		_RecommendList=mApp.getRecommendList();
		// A null list leaves the images as the layout defined them; every item needs non-null
		// "name" and "pic" values, since toString is called on both.
		if(_RecommendList!=null){
			for(int i=0;i<_RecommendList.size();i++){
				Map<String,Object> item=_RecommendList.get(i);
				String name=item.get("name").toString();
				String pic=item.get("pic").toString();
				// The name is matched against three fixed names, each tied to one ImageView; names
				// matching none are skipped, and if a name repeats, the later item's picture is
				// the one shown.
				if("全网白菜".equals(name)){
					fb.display(iv_recommend_cheap, pic);
				}else if("一折封顶".equals(name)){
					fb.display(iv_recommend_discount, pic);
				}else if("今日推荐".equals(name)){
					fb.display(iv_recommend_today, pic);
				}
				
			}
		}
	}
	
	AdapterView.OnItemClickListener SiteItemClickLinstener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String tag=site_list.get(position).get("id").toString();
			
			// A site id of "tmalltemai_offline" or an empty id makes the tap do nothing.
			if ("tmalltemai_offline".equals(tag)||"".equals(tag)) {
				
			} else {
				MobclickAgent.onEvent(mContext, "event_home_website_browsebrand2", tag);
				Intent intent = new Intent();
				// PinpaiProductActivity gets the site id in "fromtag" and opentype "site", which
				// tells it how to read that extra.
				intent.putExtra("fromtag", tag);
				intent.putExtra("opentype", "site");
				intent.setClass(MainMenuActivity.this, PinpaiProductActivity.class);
				startActivity(intent);
				
			}
		}
	};
	
	AdapterView.OnItemClickListener SearchItemClickLinstener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				try{
					String tagId=tag_list.get(position).get("id").toString();
					if(!"".equals(tagId)){
						// The id "-1" marks a tag that opens search instead of a list; getParent
						// is the tab host when this activity runs inside MainActivity, and tab 1
						// is the search tab.
						if("-1".equals(tagId)){
							// switch to the search tab
							MainActivity parentTabActivity = (MainActivity)MainMenuActivity.this.getParent();
							if (parentTabActivity != null) {
								parentTabActivity.setCurrentTab(1);
							}
							
						}else{
							// Any other non-empty id opens the product list with both the id
							// ("tagId") and the visible name ("textValue").
							String tagName=tag_list.get(position).get("name").toString();
							Intent intent = new Intent();
							intent.putExtra("tagId", tagId);
							intent.putExtra("textValue", tagName);
							MobclickAgent.onEvent(mContext, "event_home_keyword_browsegoods2", tagName);
							intent.setClass(MainMenuActivity.this, PinpaiProductListActivity.class);
							startActivity(intent);
						}
					}
					
				}catch(Exception ex){
					// A missing "id" or "name" value, or a parent of another type, ends up here
					// and the tap is ignored.
					ex.printStackTrace();
				}
			
			
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items yields an empty options menu.
		return true;
	}
	
	public void onTemaiClick(View v){
		Log.i("click", "点击首页的特卖大会分类");
		String tag="";
		// A view without a tag yields "", and then nothing is launched.
		if(v.getTag()!=null){
			tag=v.getTag().toString();
		}
		if(!"".equals(tag)){
			MobclickAgent.onEvent(mContext, "event_home_category_browsebrand2",tag);
			Intent intent = new Intent();
			intent.putExtra("cid", tag);
			intent.putExtra("opentype", "temai");
			intent.setClass(MainMenuActivity.this, PinpaiProductActivity.class);
			startActivity(intent);
		}
	}
	public void onRecommendClick(View v){
		String tag="";
		if(v.getTag()!=null){
			tag=v.getTag().toString();
		}
		// The cheap and discount tags open ProductRecommendListActivity with the tag in "id";
		// "recommend_today" opens PinpaiProductActivity with the tag in "cid"; any other tag does
		// nothing.
		if("recommend_cheap".equals(tag)||"recommend_discount".equals(tag)){
			Intent intent = new Intent();
			intent.putExtra("id", tag);
			intent.putExtra("opentype", "recommend");
			if("recommend_cheap".equals(tag)){
				MobclickAgent.onEvent(mContext, "event_home_lowprice_browsegoods2");
			}else if("recommend_discount".equals(tag)){
				MobclickAgent.onEvent(mContext, "event_home_lowdiscount_browsegoods2");
			}
			intent.setClass(MainMenuActivity.this, ProductRecommendListActivity.class);
			startActivity(intent);
		}else if("recommend_today".equals(tag)){
			Intent intent = new Intent();
			intent.putExtra("cid", tag);
			intent.putExtra("opentype", "recommend");
			MobclickAgent.onEvent(mContext, "event_home_recommond_browsebrand2");
			intent.setClass(MainMenuActivity.this, PinpaiProductActivity.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * 更新统计
	 */
	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "event_app_activate2");
		String channel = UpdateVersionService.getChannel(mContext);
		// The Umeng agent is always told; a second library is told only for channel "91" or "qq".
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onResume(this);
		} else if ("qq".equals(channel)) {
			StatService.onResume(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Mirrors onResume so each library sees a matching resume and pause.
		MobclickAgent.onPause(this);
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		} else if ("qq".equals(channel)) {
			StatService.onPause(this);
		}

	}
}
