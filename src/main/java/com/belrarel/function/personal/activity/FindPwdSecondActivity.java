/*
 * Second step of the password-reset flow. On creation it shows the stored mobile number, requests
 * an SMS verification code, and starts a 60-second countdown. The countdown thread lowers
 * sms_timer once a second and posts each value to timeHandle, which updates the resend label on
 * the main thread and makes it usable again at zero. On completion, the code and a 6–16 character
 * password are sent through modifyPassword. Success sets RESULT_OK and closes the screen, which
 * also closes FindPwdFirstActivity.
 */
package com.belrarel.function.personal.activity;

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

public class FindPwdSecondActivity extends BaseActivity implements View.OnClickListener{

	public final static int  LOGIN_REQUEST_CODE = 1;
	/**
	 * refresh() handles responses for VerifyCode_REQUEST (1) and MODIFY_REQUEST (3).
	 */
	public final static int  VerifyCode_REQUEST = 1;
	public final static int  CheckVerifyCode_REQUEST = 2;
	public final static int  MODIFY_REQUEST = 3;
	
	private TextView tv_mobile_hint;
	private TextView login_tv_get_yzm;
	private EditText login_et_yzm = null;
	private EditText login_et_password = null;
	private TextView tv_complete;
	
	String code = "";
	PersonalAPI api = null;
	
	/**
	 * Set in onCreate so the handler can register this activity as the resend label's click
	 * listener.
	 */
	FindPwdSecondActivity mActivity;
	
	private final static int TIME_LIMIT = 60;// 60秒限制
	private final static int MSG_TIME = 1;
	/**
	 * Written by the countdown thread and read by the handler on the main thread.
	 */
	private int sms_timer = TIME_LIMIT;// 倒数计时
	private Thread timer;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may change views.
	 */
	private Handler timeHandle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TIME: {
				int time = (Integer) msg.obj;
				// The resend label gets its click listener only here, so it cannot be tapped until
				// the first countdown reaches zero.
				if (time <= 0) {
					login_tv_get_yzm.setClickable(true);
					login_tv_get_yzm.setOnClickListener(mActivity);
					login_tv_get_yzm.setText("重发验证码");
				} else if (time < TIME_LIMIT) {
					// The text uses the current sms_timer field, not the value carried in the
					// message.
					login_tv_get_yzm.setText(sms_timer + "秒后");
					login_tv_get_yzm.setClickable(false);
				}
				
			}
				break;
			}
		}
	};

	/**
	 * Used as a Runnable: each start wraps it in a new Thread and resets sms_timer to 60. It posts
	 * 59, 58, down to 0, then stops, about one value per second.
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
					// onDestroy interrupts the sleep, and the catch ends the loop.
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
		setContentView(R.layout.activity_findpwd_second);
		mActivity = this;
		
		initView();
		initData();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the thread most recently stored in timer is interrupted.
		if (timer != null) {
			timer.interrupt();
		}
	}

	@Override
	public void initView() {
		super.initView();
		setTitle("验证手机号码");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		
		setRightText("3/3");
		displayRightText();
		
		
		tv_mobile_hint = (TextView) findViewById(R.id.tv_mobile_hint);
		// The number was stored by FindPwdFirstActivity before this screen was launched.
		tv_mobile_hint.setText(LoginActivity.userInfo.getMobile());
		
		login_tv_get_yzm = (TextView) findViewById(R.id.login_tv_get_yzm);
		
		login_et_yzm = (EditText) findViewById(R.id.login_et_yzm);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		
		tv_complete = (TextView) findViewById(R.id.tv_complete);
		tv_complete.setOnClickListener(this);
		
	}

	void initData() {
		if(api == null)
        {
        	api = new PersonalAPI();
        }
		
		Map<String, String> input = new HashMap<String, String>();
		input.put("mobile", LoginActivity.userInfo.getMobile());
		input.put("type", "1");
		// The first request sends type "1"; the resend in onClick sends only the mobile number.
		// The countdown starts right after this request goes out.
		api.getVerifyCode(input, this, VerifyCode_REQUEST);
		(timer = new Thread(timeThread)).start();
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		int flag = (Integer) param[0];
		switch (flag) {
		
		case VerifyCode_REQUEST:
		{
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						// On success nothing is done here; the code arrives by SMS and the user
						// types it in.
						if (status == 0) {
							// 验证码以短信发到手机，由服务端在修改密码时校验
						}else if (4 == status) {
							
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
							
							// Status 4 closes the screen without RESULT_OK, so the first step
							// stays open.
							finish();
						}
						else if (5 == status) {
							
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
			
		}
		break;
		case MODIFY_REQUEST:
		{
			if (param.length > 0 && param[1] != null && param[1] instanceof String) {
				String jsondata = param[1].toString();
				if (jsondata != null && !jsondata.trim().equals("")) {
					Log.d("kedge", " jsondata = " + jsondata);
					try {
						JSONObject object = new JSONObject(jsondata);
						int status = Integer.parseInt(object.getString("status"));
						if (status == 0) {
							
							Util.toastInfo(this, "修改密码成功！");
							
							// RESULT_OK makes FindPwdFirstActivity's onActivityResult close that
							// step as well.
							this.setResult(RESULT_OK);
							finish();
						}else if (4 == status) {
							
							String errmsg = object.getString("errmsg");
							Util.toastInfo(this, errmsg);
							
							finish();
						}
						else if (5 == status) {
							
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
		}
		break;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_left_relat: {
			this.finish();
		}
		break;
		//点击获取验证码
		case R.id.login_tv_get_yzm:
		{
				Map<String, String> input = new HashMap<String, String>();
				input.put("mobile", LoginActivity.userInfo.getMobile());
				api.getVerifyCode(input, this, VerifyCode_REQUEST);
				(timer = new Thread(timeThread)).start();
		}
		break;
		
		//点击 完成修改密码	
		case R.id.tv_complete:
		{
			code = login_et_yzm.getText().toString().trim();
			if( code.equals(""))
			{
				Util.toastInfo(this, "请输入验证码！");
				break;
			}
			
			String password = login_et_password.getText().toString().trim();
			// Length is counted after trimming: "abc12" (5 characters) is rejected, and anything
			// from 6 to 16 characters is accepted.
			if((password.length()<6) || (password.length()>16))
			{
				Util.toastInfo(this, "密码格式为：6-16位字符！");
				break;
			}
			
			Map<String, String> input = new HashMap<String, String>();
			input.put("mobile", LoginActivity.userInfo.getMobile());
			input.put("password", password);
			input.put("code", code);
			
			// Control then falls into the default case, which only breaks.
			api.modifyPassword(input, this, MODIFY_REQUEST);
			
		}
		default:
			break;
		}
	}
}
