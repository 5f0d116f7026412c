/*
 * Shows a paged grid of recommended products, either the cheap list or the discount list depending
 * on the "id" extra. TotiPotentGridView drives loading: its doInBackGround callback calls
 * getDatas, which queries ProductService with the stored date and lastid cursors and turns each
 * Pinpai into a map keyed for ProductSimpleAdapter. callBackListData then hands the rows to the
 * adapter and shows a new-goods count tip once per refresh, and onHeadRefresh resets lastid and
 * re-arms that tip. Tapping an item opens a detail screen chosen by the item's "brand", and the
 * lifecycle methods forward analytics calls depending on the channel.
 */
package com.quatera.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.quatera.service.ProductService;
import com.quatera.service.UpdateVersionService;
import com.quatera.util.ProductSimpleAdapter;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.xinhuamm.widget.TotiPotentGridView;

public class ProductRecommendListActivity extends Activity implements TotiPotentGridView.ICommViewListener{
	TotiPotentGridView _widgetGrid;
	GridView gv;
	ProductSimpleAdapter adapter; 

	/**
	 * Filled from the "opentype" and "id" extras in onCreate, where a missing extra becomes "".
	 */
	private String _opentype = "";
	private String ppid = "";

	PinpaiService pinpaiService =  new PinpaiService();
	ProductService _productService = new ProductService();
	
	/**
	 * Paging cursor sent with each query: lastid is one more than the last row's lastId from the
	 * previous page, and date is that row's date.
	 */
	private String lastid = "";
	private String  date = "";
	private ImageView iv_left;
	private String title = "";
	private TextView vText;
	private TextView tv_new;
	private Context mContext;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pinpai_product_list);

		Intent intent = this.getIntent();
		 
		LayoutInflater inflater = LayoutInflater.from(this); 
		
		RelativeLayout time_layout = (RelativeLayout) findViewById(R.id.time_layout);
		
		View view = inflater.inflate(R.layout.activity_title_top, null);
			
		LinearLayout layout = (LinearLayout) findViewById(R.id.sear_layout);
		layout.addView(view);
		
		mContext = this;
		
		vText = (TextView)findViewById(R.id.title);  
		tv_new = (TextView)findViewById(R.id.tv_new);
		_opentype = intent.getStringExtra("opentype"); 
		if(_opentype==null)_opentype="";
		
		ppid = intent.getStringExtra("id"); 
		if(ppid==null)ppid = "";
		
		// In "recommend" mode the time bar is hidden, the header background is cleared and the
		// back arrow is looked up.
		if("recommend".equals(_opentype)){
			time_layout.setVisibility(View.GONE);
			layout.setBackgroundColor(Color.TRANSPARENT);
			
			iv_left = (ImageView) findViewById(R.id.iv_left);
		}

		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProductRecommendListActivity.this.finish(); 
			}
		});

		setViews(); 
	}

	/**
	 * Picks the title from ppid, and any value other than the two recommend ids leaves it "". It
	 * then attaches an adapter that starts with a null list before calling initData on the grid.
	 */
	public void setViews(){

		if("recommend_cheap".equals(ppid)){
			title = "全网白菜";
		}else if("recommend_discount".equals(ppid)){
			title = "一折封顶";
		}
		vText.setText(title);
		vText.getPaint().setFakeBoldText(true);// 加粗

		_widgetGrid = (TotiPotentGridView)findViewById(R.id.gridView1);
		_widgetGrid.setCommViewListener(ProductRecommendListActivity.this);					
		gv = _widgetGrid.getGridView();
	
	    try{ 

			// The key and view-id arrays pair by position, so "image" goes to product_pic_01 and
			// so on, down to "size" going to product_size_01.
			adapter = new ProductSimpleAdapter(this, null,
					R.layout.activity_grid_item,
					new String[] { "image", "name","discountPrice","sourcePrice","discount","size" },
					new int[] { R.id.product_pic_01, R.id.product_title_01, R.id.discountPrice,R.id.countPrice,R.id.iv_discount,  R.id.product_size_01});
			
			gv.setAdapter(adapter);
			_widgetGrid.initData();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		
		// The clicked position indexes the adapter's objects, which are the maps built in
		// getDatas. A "brand" of "juhuasuan" opens ProductMyDetailActivity and any other brand
		// opens ProductActivity, and both receive the "id" and the brand as "from".
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) { 
				@SuppressWarnings("unchecked")
				Map<String,Object> item = (Map<String,Object>)adapter.getAlObjects().get(arg2);
				String id = item.get("id").toString();
				String from = item.get("brand").toString();
				Intent intent = new Intent();
				if("juhuasuan".equals(from)){
					intent.setClass(mContext, ProductMyDetailActivity.class); 
				}else {
					intent.setClass(mContext, ProductActivity.class); 
				}
				intent.putExtra("id", id);
				intent.putExtra("from", from);
				startActivity(intent);  
			}
		});
		
	}


 	/**
 	 * Fetches one page for the current ppid, and an unrecognised ppid gives an empty list. Any
 	 * exception is printed and the rows built so far are returned, so the result may be partial or
 	 * empty.
 	 */
 	private List<Map<String,Object>> getDatas(){
		List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();	

		List<Pinpai> pinpaiList = new ArrayList<Pinpai>() ; 
		try {
			String uuid = ((Declare)getApplicationContext()).getuuid();
			
			Pinpai pinpai = new Pinpai();
			
			if("recommend_cheap".equals(ppid)){
				 pinpaiList = _productService.QueryCheapProductList(uuid,date,lastid);
				 MobclickAgent.onEvent(mContext, "event_home_lowprice_browsegoods2");
			}else if("recommend_discount".equals(ppid)){
				 pinpaiList = _productService.QueryDiscountProductList(uuid,date,lastid);
				 MobclickAgent.onEvent(mContext, "event_home_lowdiscount_browsegoods2");
			}
			
			int resultCounter = 0;
			// A null or empty result leaves lastid and date unchanged.
			if(null!= pinpaiList && pinpaiList.size()>0){
				resultCounter = pinpaiList.size();
				for (int i = 0; i < resultCounter; i++) { 
					Pinpai u = pinpaiList.get(i);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("id", u.getId());
					map.put("name", u.getName());
					map.put("width", u.getWidth());
					map.put("height",u.getHeight());
					map.put("sourcePrice", u.getSourcePrice());
					map.put("discountPrice", u.getDiscountPrice());
					map.put("bid",u.getBid());
					map.put("url", u.getProUrl());
					map.put("size", u.getSize());
					map.put("discount", u.getDiscount());
					map.put("image",u.getImage());
					map.put("brand", u.getBrand());
					map.put("newGoodsCount", u.getNewGoodsCount());
					list.add(map);
				}
				
				// Only the last row advances the cursor. For example, a lastId of "3" sets lastid
				// to "4". A non-numeric lastId throws here, but the rows are already in the list
				// and are still returned.
				Pinpai u = pinpaiList.get(resultCounter-1);
				if(null != u.getLastId()){
					int page = Integer.valueOf(u.getLastId());
					lastid = String.valueOf(page + 1);
				}
				if(null != u.getDate()){
					date = u.getDate();
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
 
		return list;
	}
 	
 	public void excuteBack(View v) {
		this.finish();
	}
 	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Copies getDatas' rows into the List<Object> shape the grid callback expects. If the short
	 * sleep is interrupted, getDatas is skipped and an empty list is returned.
	 */
	@Override
	public List<Object> doInBackGround(int CurrentPage) {
		List<Object> listobj = new ArrayList<Object>() ;  
		try {
			Thread.sleep(5);

			List<Map<String,Object>> list = getDatas();
			for (int i = 0; i < list.size(); i++) {
				Object item = list.get(i);

				listobj.add(item);

			} 
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return listobj;
	}

	@Override
	public void callBackListData(List<Object> list) {
		adapter.setList(list, true);
        // The tip count comes from the last row's "newGoodsCount", and an empty or null list gives
        // "0".
        String countStr="0";
        if(list==null || list.size()==0) {
            
        }else{
            @SuppressWarnings("unchecked")
            Map<String,Object> item = (Map<String, Object>) list.get(list.size()-1);
            countStr = item.get("newGoodsCount").toString();
        }
        
        // 显示今日有多少新的白菜或一折封顶
        if(isFirstShowNewTip) {
        	String msgTip = "";
        	// For the cheap list with a count of 12, the text becomes "今日有白菜价商品 12件". An
        	// unrecognised ppid yields just the count and "件".
        	if ("recommend_cheap".equals(ppid)) {
        		msgTip = "今日有白菜价商品 ";
        	} else if ("recommend_discount".equals(ppid)) {
        		msgTip = "今日有一折封顶商品 ";
        	}
        	msgTip = msgTip + countStr + "件";
        	showNewTip(msgTip); 
        }
        
	}
	
	@Override
	public void onHeadRefresh() {
		// Clearing lastid makes the next query start from the first page, while date is kept.
		// Setting isFirstShowNewTip lets the count tip appear again after the reload.
		lastid = "";
		adapter.clear();  
		isFirstShowNewTip = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		// Umeng is notified on every resume, and the channel adds DianJin for "91" or Tencent
		// stats for "qq".
		String channel = UpdateVersionService.getChannel(mContext);
		if("91".equals(channel)){
			 DianJinStatisticsPlatform.onResume(this); 
       }else if ("qq".equals(channel)){
       	StatService.onResume(this);
       }
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Mirrors onResume so that each analytics session opened there is paused.
		String channel = UpdateVersionService.getChannel(mContext);
		if("91".equals(channel)){
			 DianJinStatisticsPlatform.onPause(this); 
       }else if ("qq".equals(channel)){
       	StatService.onPause(this);
       }
	}

	//Handler
    public Handler handler = new Handler(){
        // Runs on the thread that created the activity's fields, so hiding tv_new here stays on
        // the UI thread even though the timer thread sent the message.
        public void handleMessage(Message msg) {
        	if (msg.what == TIP_CLOSE) {
        		if(tv_new!=null){
        			tv_new.setVisibility(View.GONE);
        		}
        	}
        };
    };
    
    /**
     * The only message code the handler acts on.
     */
    private final int TIP_CLOSE = 0;
	// 是否第一次显示新增商品数量
    private boolean isFirstShowNewTip = true;
    
    /**
     * Shows the tip and clears the flag, so later pages don't show it again until onHeadRefresh
     * re-arms it.
     */
    private void showNewTip(String msgTip) {
    	if(isFirstShowNewTip) {
    		tv_new.setText(msgTip);
    		tv_new.setVisibility(View.VISIBLE);
    		// The three-second wait runs on its own thread so the UI isn't blocked. It then posts
    		// TIP_CLOSE instead of touching the view directly, because views must be changed on
    		// the UI thread.
    		new Thread() {
    			@Override
    			public void run() {
    				try {
    					Thread.sleep(3000) ;
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				Message m = Message.obtain() ;
    				m.what = TIP_CLOSE ;
    				handler.sendMessage(m);
    			}
    		}.start();
    		isFirstShowNewTip = false;
    	}
    }
}
