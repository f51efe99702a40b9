/*
 * Third registration step: it confirms the phone number with an SMS code and then submits the
 * whole registration. On creation it asks PersonalAPI to send a code to the mobile held in the
 * static LoginActivity.userInfo and starts a 60-second countdown. The countdown thread posts
 * seconds to timeHandle, which updates the resend label on the main thread. Pressing tv_complete
 * sends every userInfo field plus the typed code. refresh() receives each response keyed by
 * request code, and on success writes the returned user back into userInfo and SharedPreferences
 * before finishing.
 */
package com.belrarel.function.personal.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterThirdActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * These request codes go out with each PersonalAPI call and come back as param[0] in refresh
	 * to pick a branch; refresh has no branch for CheckVerifyCode_REQUEST, so that code would
	 * reach default.
	 */
	public static final int VerifyCode_REQUEST = 1;//获取验证码请求
	public static final int CheckVerifyCode_REQUEST = 2;//校验验证码
	public static final int REGISTER_REQUEST = 3; //注册
	public static final int LOGIN_REQUEST_CODE=1;
	private final static int MSG_TIME = 1;
    private final static int TIME_LIMIT = 60;
    /**
     * Written by the countdown thread and read by timeHandle when it builds the label, so the
     * label shows the latest counter rather than the value carried in the message.
     */
    private int sms_timer =TIME_LIMIT;
	private TextView tv_mobile_hint,login_tv_get_yzm;
	private EditText login_et_yzm = null;
	private TextView tv_complete;
	RegisterThirdActivity mActivity;
	
	String code = "";
	
	PersonalAPI api = null;
	private Thread timer;

	
	/**
	 * A no-argument Handler binds to the looper of the thread that creates it, here the main
	 * thread, so view updates from the countdown thread are safe to run here.
	 */
	private Handler timeHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_TIME:
			    // The thread decrements before sending, so the first message carries 59 and the
			    // last carries 0; the guard below makes a value of 60 do nothing.
			    int seconds=(Integer) msg.obj;
				if (seconds <= 0) {
				    login_tv_get_yzm.setClickable(true);
                    // initView never sets a listener on this label, so the resend action only
                    // becomes clickable after the first countdown reaches 0.
                    login_tv_get_yzm.setOnClickListener(mActivity);
                    login_tv_get_yzm.setText("重发验证码");
				} else {
					// 还在计时
					if (seconds < TIME_LIMIT) {
					    login_tv_get_yzm.setText(sms_timer + "秒后");
                        login_tv_get_yzm.setClickable(false);
					}
				}
				break;
			default:
				break;
			}
		};
		};

    /**
     * Each run resets sms_timer to 60 and then posts 59, 58, … 0, one per second. It stops after
     * posting 0, or earlier if interrupted. It is used as the Runnable of a fresh Thread each
     * time.
     */
    private Thread timeThread = new Thread() {
		public void run() {
			try {
				sms_timer = TIME_LIMIT;
				do {
					sms_timer--;
					Message msg = new Message();
					msg.what = MSG_TIME;
					msg.obj = sms_timer;
					timeHandle.sendMessage(msg);
					Thread.sleep(1000);
				} while (sms_timer > 0);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_third);
		mActivity = this;
		
		initView();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// timer holds only the most recently started countdown thread.
		if (timer != null) {
			timer.interrupt();
		}
	}

	@Override
	public void initView() {
		super.initView();
		setTitle("验证手机号码");
		
		// 标题栏左侧图标
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);

		setRightText("3/3");
		displayRightText();

		tv_mobile_hint = (TextView) findViewById(R.id.tv_mobile_hint);
		// The number shown comes from the shared static userInfo, not from an intent extra.
		tv_mobile_hint.setText(LoginActivity.userInfo.getMobile());
		
		login_tv_get_yzm = (TextView) findViewById(R.id.login_tv_get_yzm);

		login_et_yzm = (EditText) findViewById(R.id.login_et_yzm);
		

		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(this);
		
		
		
	}
	
	void initData(){
		
		if (api == null) {
			api = new PersonalAPI();
		}
		Map<String,String> input=new HashMap<String,String>();
		input.put("mobile", LoginActivity.userInfo.getMobile());
		input.put("type", "0");// 0 注册
		api.getVerifyCode(input, this, VerifyCode_REQUEST);
		
		(timer = new Thread(timeThread)).start();
		
	}

	/**
	 * param[0] is the request code and param[1] the response body as a JSON string. status is read
	 * as a string and parsed to int. 0 is success, 4 shows errmsg and closes the screen, and any
	 * other value only shows errmsg so the user can retry.
	 */
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];
		switch (flag) {
		case VerifyCode_REQUEST:// 获取验证码
			if ((param.length > 0) && (param[1] != null)
					&& (param[1] instanceof String)) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("kedge", " jsondata length = " + jsondata.length());
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object
								.getString("status"));
						if (status == 0) {
							// 验证码以短信发到手机，由服务端在注册时校验
						} else if(4==status){
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
							finish();
						}else if(5==status){
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}else {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			break;
		case REGISTER_REQUEST:// 注册
			if ((param.length > 0) && (param[1] != null)
					&& (param[1] instanceof String)) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("kedge", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object
								.getString("status"));
						if (status == 0) {
							// Only keys present in "user" overwrite userInfo; absent keys keep the
							// values entered in earlier steps.
							if (object.has("user")) {

								JSONObject user = object.getJSONObject("user");
								if(user.has("id") && user.getString("id") != null){
									LoginActivity.userInfo.setUserid(user.getString("id"));
								}
								if(user.has("nickname") && user.getString("nickname") != null){
									LoginActivity.userInfo.setNickname(user.getString("nickname"));
								}
								if(user.has("mobile") && user.getString("mobile") != null){
									LoginActivity.userInfo.setMobile(user.getString("mobile"));
								}
								if(user.has("gender") && user.getString("gender") != null){
									LoginActivity.userInfo.setGender(Integer.valueOf(user.getString("gender")));
								}
								if(user.has("openid") && user.getString("openid") != null){
									LoginActivity.userInfo.setOpenid(user.getString("openid"));
								}
								if(user.has("headimgurl") && user.getString("headimgurl") != null){
									LoginActivity.userInfo.setHeadimgurl(user.getString("headimgurl"));
								}
								if(user.has("type") && user.getString("type") != null){
									LoginActivity.userInfo.setType(user.getString("type"));
								}
							}
							// Mobile and type are not persisted here, only the fields below plus
							// login_state; commit writes synchronously before the screen closes.
							SharedPreferences spf = getSharedPreferences("userinfo", MODE_PRIVATE);
							SharedPreferences.Editor editor = spf.edit();
							editor.putString("userid", LoginActivity.userInfo.getUserid());
							editor.putString("openid", LoginActivity.userInfo.getOpenid());
							editor.putString("headimgurl", LoginActivity.userInfo.getHeadimgurl());
							editor.putString("nickname", LoginActivity.userInfo.getNickname());
							editor.putString("gender", LoginActivity.userInfo.getGender()+"");
							editor.putBoolean("login_state", true);
							editor.commit();
							
							Util.toastInfo(this, "注册成功！");
							// Lets the activity that started this one for a result know
							// registration succeeded.
							setResult(RESULT_OK);
							finish();
						} else if (4 == status) {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
							finish();
						} else if (5 == status) {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						} else {
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.login_tv_get_yzm:
			Map<String,String> getInput=new HashMap<String,String>();
			getInput.put("mobile", LoginActivity.userInfo.getMobile());
			api.getVerifyCode(getInput, this, VerifyCode_REQUEST);
			
			(timer = new Thread(timeThread)).start();
			break;
		case R.id.tv_complete:
			
			// The code is trimmed, so input of only spaces counts as empty and triggers the toast
			// with no request.
			code = login_et_yzm.getText().toString().trim();
			if(!code.equals("")){
				Map<String,String> registerInput=new HashMap<String,String>();
				registerInput.put("mobile", LoginActivity.userInfo.getMobile());
				// The server checks the code together with the profile gathered earlier, so this
				// request both verifies and registers.
				registerInput.put("password", LoginActivity.userInfo.getPassword());
				registerInput.put("nickname", LoginActivity.userInfo.getNickname());
				registerInput.put("gender", LoginActivity.userInfo.getGender()+"");
				registerInput.put("type", LoginActivity.userInfo.getType());
				registerInput.put("openid", LoginActivity.userInfo.getOpenid());
				registerInput.put("headimgurl", LoginActivity.userInfo.getHeadimgurl());
				registerInput.put("code", code);
				api.register(registerInput, this, REGISTER_REQUEST);
			}else{
				Util.toastInfo(this, "请输入验证码！");
			}
			
			
			
			
						
			break;
		default:
			break;
		}
	}

}
