/*
 * Shows the user's coupons in a list and opens a coupon's detail page when a row is tapped.
 * onCreate reads an optional "coupon_id" extra, builds the views, then sends up to two requests:
 * one for that single coupon, and one for the first page of the list. PersonalAPI reports each
 * response back through refresh(), with the request code as param[0] and the JSON text as
 * param[1]. When the single-coupon request succeeds, the list is fetched again. A list response
 * rebuilds couponsList, the same list the adapter and the row-click handler read.
 */
package com.belrarel.function.personal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalvanix.aralbum.R;
import com.belrarel.api.BaseAPI;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.CouponVO;
import com.belrarel.function.personal.adapter.CouponsAdapter;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.ui.drug.DrugknowledgeActivity;
import com.belrarel.util.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponsActivity  extends BaseActivity implements View.OnClickListener{

    
    /**
     * Request codes handed to PersonalAPI; each comes back as param[0] in refresh() so the switch
     * there can tell the responses apart.
     */
    public final static int  COUPONS_REQUEST = 1;
    public final static int  COUPONS_LIST_REQUEST = 2;
    
    
    private ListView xListView;
    CouponsAdapter couponsAdapter;

    public BaseActivity activity = null;
    PersonalAPI api = null;
    
    /**
     * The adapter holds this exact list instance, so updates must change it in place with clear
     * and add; assigning a new list would leave the adapter showing the old one.
     */
    ArrayList<CouponVO> couponsList = new ArrayList<CouponVO>();
    /**
     * Stays null unless the launching intent carried "coupon_id"; getCoupons() then sends nothing.
     */
    String couponsId = null;
    
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_coupons);
	    
	    Intent intent = getIntent();
		if (intent.hasExtra("coupon_id")) {
			
			couponsId = intent.getStringExtra("coupon_id");
			
		}
		
	    
	    activity = CouponsActivity.this;
	    
	    // initView must run before initData, because refresh() calls
	    // couponsAdapter.notifyDataSetChanged() and the adapter is created in initView.
	    initView();
	    initData();
	}
    
    @Override
    public void initView() {
		super.initView();
		
		initTitleBar();
		initListView();
		initCouponsList();
		
    }

    public void initData() {
	    getCoupons();
	    getCouponsList();
    }
    
    void getCoupons()
    {
    	// The API object is created lazily and shared by both request methods, whichever runs
    	// first.
    	if (api == null) {
    		api = new PersonalAPI();
    	}
    	
    	Map<String, String> input = getBaseMap();
    	// A null or empty id skips the single-coupon request, so only the list request goes out.
    	if(couponsId!=null&&!couponsId.equals(""))
    	{
    		input.put("id", couponsId);
    		api.getCoupon(input, this, COUPONS_REQUEST);
    	}
    	
    }
    
    void getCouponsList()
    {
    	if (api == null) {
    		api = new PersonalAPI();
    	}
    	
    	Map<String, String> input = getBaseMap();
    	// Asks for the first page only, starting at 0 with 10 items; nothing in this class asks
    	// for more pages.
    	input.put("sinceid", "0");
    	input.put("pagesize", "10");
    	api.getCouponList(input, this, COUPONS_LIST_REQUEST);
    	
    }
    
    
    void initTitleBar() {
    	setTitle("优惠券");
    	setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
    }

    void initCouponsList() {
    	couponsAdapter = new CouponsAdapter(this, couponsList);
		xListView.setAdapter(couponsAdapter);
    }

    void initListView() {

		xListView = (ListView) findViewById(R.id.xListView);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row id from the adapter is used directly as an index into couponsList, and
				// -1 is treated as no item.
				int index = (int)id;
				if(index != -1)
				{
					Intent intent = new Intent(activity, DrugknowledgeActivity.class);
					intent.putExtra("title", "优惠券");
					// For example, a detail_id of "42" gives the server base followed by
					// "/sd/coupons/detail?id=42", which is opened under the coupons title.
					intent.putExtra("url", BaseAPI.getServer() + "/sd/coupons/detail?id="+couponsList.get(index).getDetail_id());
					startActivity(intent);
				}
				

			}
		});
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... param) {
	    super.refresh(param);
	    // param[0] is always the request code that was passed to the API call.
	    int flag = (Integer) param[0];
	    switch (flag) {
    	    case COUPONS_REQUEST:{
    	    	if (param.length > 0 && param[1] != null && param[1] instanceof String) {
    				String jsondata = param[1].toString();
    				if (jsondata != null && !jsondata.trim().equals("")) {
    					Log.d("kedge", " jsondata = " + jsondata);
    					try {
    						JSONObject object = new JSONObject(jsondata);
    						int status = Integer.parseInt(object.getString("status"));
    						if (status == 0) {
    							// A successful single-coupon response only triggers a fresh list
    							// fetch, so the list shows the server's current state.
    							getCouponsList();

    						} else {
    							String errmsg = object.getString("errmsg");
    							Util.toastInfo(this, errmsg);
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	    	break;
	    	case COUPONS_LIST_REQUEST:{
	    		
	    		if (param.length > 0 && param[1] != null && param[1] instanceof String) {
    				String jsondata = param[1].toString();
    				if (jsondata != null && !jsondata.trim().equals("")) {
    					Log.d("kedge", " jsondata = " + jsondata);
    					try {
    						JSONObject object = new JSONObject(jsondata);
    						int status = Integer.parseInt(object.getString("status"));
    						if (status == 0) {
    							// Clearing first means each response replaces the list instead of
    							// adding to it; a success without "data" leaves the list empty.
    							couponsList.clear();
    							if(object.has("data"))
        						{
    								JSONArray data = object.getJSONArray("data");
            						
    								for(int i = 0;i < data.length();i++)
            						{
    									CouponVO vo = new CouponVO();
    									JSONObject obj = data.getJSONObject(i);
    									// Each field is copied only when its key is present;
    									// missing keys leave that CouponVO field at its default.
    									if(obj.has("id"))
    									{
    										vo.setId(obj.getString("id"));
    									}
    									if(obj.has("start_time"))
    									{
    										vo.setStart_time(obj.getString("start_time"));
    									}
    									if(obj.has("end_time"))
    									{
    										vo.setEnd_time(obj.getString("end_time"));
    									}
    									if(obj.has("title"))
    									{
    										vo.setTitle(obj.getString("title"));
    									}
    									if(obj.has("desc"))
    									{
    										vo.setDesc(obj.getString("desc"));
    									}
    									if(obj.has("pictureurl"))
    									{
    										vo.setPictureurl(obj.getString("pictureurl"));
    									}
    									if(obj.has("created"))
    									{
    										vo.setCreated(obj.getString("created"));
    									}
    									if(obj.has("detail_id"))
    									{
    										vo.setDetail_id(obj.getString("detail_id"));
    									}
    									couponsList.add(vo);
            						}
        						}
    							
    							couponsAdapter.notifyDataSetChanged();

    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    						// If parsing fails partway, the list keeps the items added before the
    						// failure (it was already cleared), and the view is refreshed to match
    						// them.
    						couponsAdapter.notifyDataSetChanged();
    					}
    				}
    			}
	    		
	    	}
	    	break;
	    }
	    
    }
    
    @Override
    public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.top_left_relat: {
		    finish();
		    // Plays the slide-right animation as this screen closes.
		    this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
	    }
		    break;
	   
	    default:
		    break;
	    }
    }
}
