/*
 * Runs the personal page, which switches between a logged-in and a logged-out panel, fills in the
 * name and avatar, and routes row taps to other screens. onCreate makes the PersonalAPI and
 * onCreateView inflates index_personal and wires the clicks through initView. onResume then calls
 * changeUI, so the view fields exist before changeUI reads them. changeUI takes nickname and
 * headimgurl from the userinfo SharedPreferences. refresh fills the same views from a
 * GET_USERINFO_REQUEST JSON response, and a HANDLER_UPDATE_UI message on handler reruns changeUI.
 */
package com.belrarel.function.personal;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.common.BaseFragment;
import com.belrarel.entity.UserInfo;
import com.belrarel.function.MainActivity;
import com.belrarel.function.personal.activity.CollectionActivity;
import com.belrarel.function.personal.activity.CommonShareActivity;
import com.belrarel.function.personal.activity.CouponsActivity;
import com.belrarel.function.personal.activity.LoginActivity;
import com.belrarel.function.personal.activity.ModifyInfoActivity;
import com.belrarel.function.personal.activity.SettingsActivity;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.ui.GuideWebViewActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalIndex extends BaseFragment implements View.OnClickListener{
	
	PersonalAPI api = null;
	public final static int HANDLER_UPDATE_UI = 1;
	public final static int WEIXIN_LOGIN_REQUEST = 2;
	public final static int GET_USERINFO_REQUEST = 3;
	
	private ImageView iv_user_icon; //用户头像
	private TextView tv_name;//用户名
	private TextView tv_login;//登录
	
	private RelativeLayout rl_unlogin; //未登录
	private RelativeLayout rl_logined; //已登录
	
	private RelativeLayout rl_login;
	
	private RelativeLayout rl_coupons;
	private RelativeLayout rl_favorite;
	
	private RelativeLayout rl_recommend;
	private RelativeLayout rl_function;
	private RelativeLayout rl_settings;
	
	private Context context;
	/**
	 * Other message codes are ignored; handleMessage runs on the looper of the thread that
	 * constructed the fragment.
	 */
	public Handler handler = new Handler() {
		
		
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
		 
			case HANDLER_UPDATE_UI:
				changeUI();
				break;
			}
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the application, not the activity; preferences and navigation below go through
		// getActivity instead.
		context = UILApplication.getInstance();
		initData();
	  
		 
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,	Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.index_personal, container, false);
		initView(v);
		return v;
	}
	
	public void initView(View v) {
		super.initView(v);
		setTitle("我的");  
		setLeftImg(R.drawable.img_app_name);
		displayLeftImg();
		setRightImg(R.drawable.img_qrcode);
		displayRightImg();
		top_right_relat.setOnClickListener(this);
		iv_user_icon = (ImageView) v.findViewById(R.id.iv_user_icon);
		tv_name  = (TextView) v.findViewById(R.id.tv_name);
		tv_login  = (TextView) v.findViewById(R.id.tv_login);
		tv_login .setOnClickListener(this);
		
		rl_unlogin = (RelativeLayout) v.findViewById(R.id.rl_unlogin);
		rl_logined  = (RelativeLayout) v.findViewById(R.id.rl_logined);
		
		
		rl_login = (RelativeLayout) v.findViewById(R.id.rl_login);
		rl_login.setOnClickListener(this);
		
		rl_coupons = (RelativeLayout) v.findViewById(R.id.rl_coupons);
		rl_favorite = (RelativeLayout) v.findViewById(R.id.rl_favorite);
		rl_recommend = (RelativeLayout) v.findViewById(R.id.rl_recommend);
		rl_function = (RelativeLayout) v.findViewById(R.id.rl_function);
		rl_settings = (RelativeLayout) v.findViewById(R.id.rl_settings);
		
		rl_coupons.setOnClickListener(this);
		rl_favorite.setOnClickListener(this);
		rl_recommend.setOnClickListener(this);
		rl_function.setOnClickListener(this);
		rl_settings.setOnClickListener(this);
	}
	
	void initData(){
		
		// Guarded so a repeated call keeps the existing PersonalAPI.
		if (api == null) {
			api = new PersonalAPI();
		}
	}
	
	public void onResume() {
		super.onResume();
		changeUI();
	}
	
	// 更新UI
	void changeUI() {
		
		if (isLogined()) {
			// Each visibility is set only when it differs, so a repeated call changes nothing
			// already in place.
			if(rl_logined.getVisibility()!=View.VISIBLE){
				rl_logined.setVisibility(View.VISIBLE);
			}
			if(rl_unlogin.getVisibility()!=View.GONE){
				rl_unlogin.setVisibility(View.GONE);
			}
		 
			SharedPreferences spf =getActivity().getSharedPreferences("userinfo",Context.MODE_PRIVATE);
		
			// A missing key yields null and leaves the current name or avatar as it is.
			String headimgurl = spf.getString("headimgurl", null);
			String nickname = spf.getString("nickname",	null);
			if(nickname != null){
				tv_name.setText(nickname);
			}
			
			if(headimgurl != null){
				ImageLoader.getInstance().displayImage(headimgurl, iv_user_icon, MainActivity.optionsRound);
			}
			
		} else {
			if(rl_logined.getVisibility()!=View.GONE){
				rl_logined.setVisibility(View.GONE);
			}
			if(rl_unlogin.getVisibility()!=View.VISIBLE){
				rl_unlogin.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage("drawable://"+R.drawable.img_default_user, iv_user_icon, MainActivity.optionsRound);
		}
	}
	
	
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] must be an Integer request code, since any other type throws ClassCastException
		// here; only GET_USERINFO_REQUEST is handled.
		int flag = (Integer) param[0];
		switch (flag) {
		case GET_USERINFO_REQUEST:
			// response
			if (param.length > 1 && param[1] != null
					&& param[1] instanceof String) {
				String jsondata = param[1].toString();
				// A blank or whitespace-only body is skipped.
				if (jsondata != null && !jsondata.trim().equals("")) {
					
			
					
					Log.d("kedge", " jsondata = " + jsondata);
			        
					try {
						
						// A JSONException from a malformed body or a missing status key is
						// swallowed below, leaving the views unchanged.
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object
								.getString("status"));
						// status arrives as a string and is parsed; only 0 updates the views, and
						// a body without a user object changes nothing.
						if (status == 0) {

						 	if (object.has("user")) {
						 		
						 		JSONObject userObj = object.getJSONObject("user");
						 		String id=null;
						 		if (userObj.has("id")) {
						 			 id = userObj.getString("id");
								}
								if (userObj.has("nickname")) {
									tv_name.setText(  userObj.getString("nickname")  );
								}
							    if (userObj.has("headimgurl")) {
								String headimgurl = userObj.getString("headimgurl");

							    	if(headimgurl.trim().startsWith("http://"))   {
							    		ImageLoader.getInstance().displayImage(headimgurl, iv_user_icon, MainActivity.optionsRound);
							    	}
								}
							    
							}
						}

					} catch (JSONException e) {

					}
				}
			}
			break;
		}
	}
	
	@Override
	public Context getContext() {
		// Returns the hosting activity, which is null while the fragment is detached.
		return getActivity();
	}
	
	/**
	 * 如果已登录，则显示用户信息。
	 */
	void displayUserInfo(UserInfo info) {

		// When logged out nothing changes; when logged in it shows info's avatar and nickname and
		// switches panels without the checks changeUI makes.
		if (isLogined()) {

		 
			
			ImageLoader.getInstance().displayImage(info.getHeadimgurl(), iv_user_icon, MainActivity.optionsRound);
				 
			tv_name.setText(info.getNickname());
			rl_logined.setVisibility(View.VISIBLE);
			rl_unlogin.setVisibility(View.GONE);
	 
		
		}
	}
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.top_right_relat:
				// Relies on the static MainActivity.guideActivity being set; its mHandler handles
				// the QR code message.
				MainActivity.guideActivity.mHandler.sendEmptyMessage(MainActivity.QRCODE_MSG);
				break;
				case R.id.tv_login:
					// 登录
					startActivity(LoginActivity.class);
				break; 
				case R.id.rl_coupons:
					//优惠券
					if(!isLogined()){
						
						// A logged-out tap on coupons opens LoginActivity and returns before the
						// coupons screen.
						startActivity(LoginActivity.class);
						return;
					}
					
					Intent intent = new Intent(getActivity(), CouponsActivity.class);
					startActivity(intent);
				 
				break; 
				
				case R.id.rl_function:
					 
					//功能说明
					startActivity(GuideWebViewActivity.class);
				 
				break; 
				case R.id.rl_login:
					
					//修改个人资料
					if(isLogined()){
						
						// A logged-out tap on rl_login does nothing.
						startActivity(ModifyInfoActivity.class);
						
					}
					break; 
				
				case R.id.rl_favorite:
					//我的收藏
					startActivity(CollectionActivity.class);
				break;
				
				case R.id.rl_recommend:
					//推荐
					startActivity(CommonShareActivity.class);
				break;
				case R.id.rl_settings:
					//设置
					startActivity(SettingsActivity.class);
				break; 
	 
			}
		 
	}
 
	
}
