/*
 * Shows a paged grid of one brand's products, opened with a brand id in the "id" extra, and opens
 * a product screen when a cell is tapped. setViews registers this activity as the grid widget's
 * listener. Through those callbacks, doInBackGround asks getDatas for the next page using the
 * shared cursor lastid, and callBackListData puts the rows in the adapter and shows the brand
 * title and remaining time. onHeadRefresh clears the cursor and the adapter so the next load
 * starts again from the first page. The resume and pause hooks report page views to analytics
 * services chosen by distribution channel.
 */
package com.quatera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bodong.dianjinstatistics.DianJinStatisticsPlatform;
import com.quatera.app.Declare;
import com.quatera.domain.Pinpai;
import com.quatera.service.PinpaiService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.ProductSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xinhuamm.widget.TotiPotentGridView;

public class PinpaiZCActivity   extends Activity implements TotiPotentGridView.ICommViewListener{
	TotiPotentGridView _widgetGrid;
	ProductSimpleAdapter adapter;
	GridView gv;

	private ImageView iv_left;

	private ImageView iv_search;

	private Context mContext;
	
	/**
	 * Brand id taken from the intent's "id" extra. It is sent with every product query and is the
	 * payload of the analytics events.
	 */
	private String ppid="";
	private String cid="";
	private String par="";
	/*定义一个品牌详细信息管理业务对象*/
	PinpaiService pinpaiService = new PinpaiService();
	/**
	 * Paging cursor sent to the service. Empty asks for the first page. getDatas advances it after
	 * each load, and onHeadRefresh clears it.
	 */
	private String lastid="";
	private TextView sear_index_seartextView;
	private TextView vText;

	private TextView tv_time;

	private String date="";

	private String title="";

	/**
	 * Brand end time as a string of epoch seconds, because callBackListData subtracts the current
	 * milliseconds divided by 1000 from it.
	 */
	private String endTime="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinpai_product_list);
		Intent intent = getIntent();
		
		LayoutInflater inflater=LayoutInflater.from(this);
		RelativeLayout time_layout=(RelativeLayout) findViewById(R.id.time_layout);
		tv_time = (TextView) findViewById(R.id.tv_time);
		ppid=intent.getStringExtra("id");
		View cont=inflater.inflate(R.layout.activity_title_top, null);

		LinearLayout layoutSearch=(LinearLayout) findViewById(R.id.sear_layout);
		layoutSearch.addView(cont);
		mContext=this;
		
		vText=(TextView) findViewById(R.id.title);

		time_layout.setVisibility(View.VISIBLE);
		layoutSearch.setBackgroundColor(Color.parseColor("#343434"));
		
		iv_left=(ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setViews();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Reloads only when a non-null id differs from the current one, so launching the same
		// brand again keeps the loaded grid.
		if(intent.getStringExtra("id")!=null) {
			if (!ppid.equals(intent.getStringExtra("id"))) {
				ppid=intent.getStringExtra("id");
				setViews();
			}
		}
	}
/**	
 * 初始化商品列表的组件和内容
 */
	public void setViews(){			
			_widgetGrid = (TotiPotentGridView)findViewById(R.id.gridView1);
			_widgetGrid.setCommViewListener(this);	    
			gv = _widgetGrid.getGridView();	
		try {
			// The adapter starts with no data. Each key is read from a row map and bound to the
			// view id at the same position, e.g. "discountPrice" to R.id.discountPrice.
			adapter = new ProductSimpleAdapter
					(this,null,
							R.layout.activity_grid_item,
							new String[]{"image","name","discountPrice","sourcePrice","discount","size"}, 
					new int[]{R.id.product_pic_01,R.id.product_title_01,R.id.discountPrice,R.id.countPrice,R.id.iv_discount,R.id.product_size_01});
			gv.setAdapter(adapter);
			_widgetGrid.initData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				if(!"".equals(ppid)){
					MobclickAgent.onEvent(PinpaiZCActivity.this, "event_brand_goods_enter2", ppid);
				}
				// The tapped position indexes the adapter's list, whose items are the maps built
				// in getDatas.
				Map<String, Object> info=(Map<String, Object>) adapter.getAlObjects().get(arg2);
				String id = info.get("id").toString();
				String from = info.get("brand").toString();
				
				Intent intent = new Intent();
				// Items whose "brand" value is "juhuasuan" open ProductMyDetailActivity and all
				// others open ProductActivity. Both get the item id and that brand value as
				// extras.
				if ("juhuasuan".equals(from)) {
					intent.setClass(PinpaiZCActivity.this, ProductMyDetailActivity.class);
				}else{
					intent.setClass(PinpaiZCActivity.this, ProductActivity.class);
				}
				intent.putExtra("id", id);
				intent.putExtra("from", from);
				startActivity(intent);
			}
		});
	}
	/* 加载品牌商品列表数据，并记录下一页的位置 */
	private List<Map<String, Object>> getDatas(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<Pinpai> pinpaiList= new ArrayList<Pinpai>();//品牌详细信息数据
		try {
			String uuid=((Declare)this.getApplicationContext()).getuuid();
			Pinpai brand = new Pinpai();
			// The empty brand object goes into the query and is read back afterwards for the page
			// title and the end time.
			pinpaiList=pinpaiService.QueryProductListItem(uuid,ppid,cid, lastid,brand);
			title=brand.getName();
			endTime=brand.getEnd();
			if(!"".equals(ppid)){
				MobclickAgent.onEvent(PinpaiZCActivity.this, "event_brand_browse2", ppid);
			}
			if(pinpaiList!=null&&pinpaiList.size()>0){
				for (int i = 0; i < pinpaiList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", pinpaiList.get(i).getId());
					map.put("name", pinpaiList.get(i).getName());
					map.put("width", pinpaiList.get(i).getWidth());
					map.put("height", pinpaiList.get(i).getHeight());
					map.put("sourcePrice", pinpaiList.get(i).getSourcePrice());
					map.put("discountPrice", pinpaiList.get(i).getDiscountPrice());
					map.put("bid", pinpaiList.get(i).getBid());
					map.put("url", pinpaiList.get(i).getProUrl());
					map.put("size", pinpaiList.get(i).getSize());
					map.put("discount", pinpaiList.get(i).getDiscount());
					map.put("brand", pinpaiList.get(i).getBrand());
					map.put("image", pinpaiList.get(i).getImage());
					
					list.add(map);
				}
				// The next cursor comes from the last item. While par is empty, a lastId of "120"
				// becomes the cursor unchanged, and a null lastId falls back to the item's id. In
				// the par branch, "120" would become "121".
				Pinpai m = pinpaiList.get(pinpaiList.size() - 1);
				if(!"".equals(par)){
					if(m.getLastId()!=null){
						int maxvalue = Integer.valueOf(m.getLastId());
						lastid = String.valueOf(maxvalue+1);
					}
					if(m.getDate()!=null){
						date = m.getDate();
					}
				}else{
					if(m.getLastId()!=null){
						lastid=m.getLastId();
					}else{
						lastid = String.valueOf(m.getId());
					}
				}
			}
			// If the query throws, the list is returned empty and lastid is left as it was, so the
			// next load asks for the same page.
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return list;
		}
	}
	
	public void excuteBack(View v) {
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Object> listobj=new ArrayList<Object>();
		try{
			Thread.sleep(5);
			List<Map<String, Object>> list = getDatas();
			for(int i=0 ; i<list.size(); i++){ 
				Object item=list.get(i);
				listobj.add(item); 
			} 
			return listobj;
		} catch (InterruptedException e) {
		e.printStackTrace();
		}
		return listobj;
	}
	@Override
	public void callBackListData(List<Object> result) {
		adapter.setList(result,true);
		
		if(ppid!=""){
		vText.setText(title);
		}
		
		if(endTime!="") {
			try {
				Long sys=System.currentTimeMillis()/1000;
				// Seconds left are split into days, hours and minutes. For example, 90061 seconds
				// gives 1 day, 1 hour and 1 minute. A parse failure is swallowed and the previous
				// text stays.
				Long ss = Long.parseLong(endTime) - sys;
				long day = ss / (24 * 60 * 60);
				long hour = (ss % (24 * 60 * 60)) / 3600;
				long minute = (ss% 3600) / 60;
				tv_time.setText("剩余"+day + "天" + hour + "小时" + minute + "分");
			} catch (Exception e) {}
			
		}
		
		// When the adapter holds no items after this load, a no-result prompt is shown.
		if(adapter.getAlObjects().size()==0){
			new AlertDialog.Builder(this).setTitle(getString(R.string.prompt)).setMessage(getString(R.string.search_no_result)).setPositiveButton(getString(R.string.confirm), null).show();
		}
	}
	@Override
	public void onHeadRefresh() {
		// Clearing the cursor makes the next getDatas call query the first page again.
		lastid="";
		adapter.clear();
	}

	/**
	 * 页面显示时
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// 友盟-页面开始统计
		MobclickAgent.onResume(this);
		
		// Fires on every resume, including on return from a product screen.
		MobclickAgent.onEvent(PinpaiZCActivity.this, "event_branddetail_open2", ppid);
		
		// Channel "91" also reports to DianJinStatisticsPlatform and "qq" to StatService. Other
		// channels report only through MobclickAgent.
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onResume(this);
		}else if ("qq".equals(channel)){
			StatService.onResume(this);
		}
	}

	/**
	 * 页面不显示时
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// 友盟-页面结束统计
		MobclickAgent.onPause(this);
		
		// Mirrors onResume so that each service which received a resume call also gets the
		// matching pause call.
		String channel = UpdateVersionService.getChannel(mContext);
		if ("91".equals(channel)) {
			DianJinStatisticsPlatform.onPause(this);
		}else if ("qq".equals(channel)){
			StatService.onPause(this);
		}
	}

}
