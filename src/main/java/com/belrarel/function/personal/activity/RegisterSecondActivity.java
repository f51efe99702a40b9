/*
 * Second registration step: validates a mobile number and password, stores them in the shared
 * LoginActivity.userInfo and opens RegisterThirdActivity. A RESULT_OK from there is passed back so
 * the whole registration chain closes. refresh handles a login-style JSON reply by copying user
 * fields into userInfo, saving the userid, token and openid to the "userinfo" preferences, and
 * finishing.
 */
package com.belrarel.function.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步：输入手机号,密码
 */
public class RegisterSecondActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * All three constants equal 1: LOGIN_REQUEST is the refresh flag in param[0], and
	 * LOGIN_REQUEST_CODE is the activity request code for step three.
	 */
	public static final int LOGIN_REQUEST = 1;
	private EditText login_et_account;
	private EditText login_et_password;
	private TextView tv_next;
	public static final int REGISTER_SECOND_REQUEST_CODE = 1;
	public static final int LOGIN_REQUEST_CODE = 1;
	PersonalAPI api = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_second);
		
		initView();
		initData();
	}
	
	public void initView() {
		super.initView();
		
		setTitle("设置账号和密码");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(this);
		
		setRightText("2/3");
		displayRightText();
		
		login_et_account = (EditText) findViewById(R.id.login_et_account);
		login_et_password = (EditText) findViewById(R.id.login_et_password);
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(this);
		
		
	}
	
	void initData() {
		if(api == null) {
			api = new PersonalAPI();
		}
		
	}
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
	
		int flag = (Integer) param[0];
		switch (flag) {
		case LOGIN_REQUEST:
			
			if(param.length > 1 && param[1] != null && param[1] instanceof String) {
				
				String jsondata = param[1].toString();
				if(jsondata == null || jsondata.trim().equals("")) {
					return ;
				}
				Log.d("kedge", " jsondata received");
				try {
					JSONObject object = new JSONObject(jsondata);
					// A missing status or errmsg throws JSONException, which is caught, so the
					// screen stays open with no message.
					int status = Integer.parseInt(object.getString("status"));
					if(status == 0) {
						String token = "";
						String openid = "";
						if(object.has("token")) {
							token = object.getString("token");
						}
						if(object.has("openid")) {
							openid = object.getString("openid");
						}
						// Each user field overwrites userInfo only when present; an absent field
						// keeps the value set in earlier steps.
						if(object.has("user")) {
							JSONObject user = object.getJSONObject("user");
							if(user.has("id")) {
								LoginActivity.userInfo.setUserid(user.getString("id"));
							}
							if(user.has("headimgurl")) {
								LoginActivity.userInfo.setHeadimgurl(user.getString("headimgurl"));
							}
							if(user.has("nickname")) {
								LoginActivity.userInfo.setNickname(user.getString("nickname"));
							}
							if(user.has("gender")) {
								LoginActivity.userInfo.setGender(user.getInt("gender"));
							}
						}
						
						// Token and openid default to "" when absent, and openid is also saved
						// under "isLogin"; commit writes synchronously before finish.
						SharedPreferences spf = getSharedPreferences("userinfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spf.edit();
						editor.putString("userid", LoginActivity.userInfo.getUserid());
						editor.putString("token", token);
						editor.putString("openid", openid);
						editor.putString("isLogin", openid);
						editor.putBoolean("login_state", true);
						editor.commit();
						
						finish();
					}else {
						String errmsg = object.getString("errmsg");
						Util.toastInfo(this, errmsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.top_left_relat:
			finish();
			break;
		case R.id.top_right_relat:
			
			Log.d("kedge","top_right_relat");
			break;
		case R.id.tv_next:
			String strAccount = login_et_account.getText().toString().trim();
			String strPassword =login_et_password.getText().toString().trim();
			Toast toast = null;
			
			// Only the first character and the length are checked; for example "13800000000"
			// passes, while a 10-character number shows the toast and stops.
			if(strAccount.trim().startsWith("1") && strAccount.trim().length() ==11) {
				//可以登录
			}else {
				toast =  Toast.makeText(this, "用户名必须为手机号码，请输入正确的格式！", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return ;
			}
			if ("".equals(strPassword.trim())) {
				toast = Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				return;
			}
			// Credentials are kept in the shared userInfo for step three to use; nothing is sent
			// from this screen.
			LoginActivity.userInfo.setMobile(strAccount);
			LoginActivity.userInfo.setPassword(strPassword);
			
			Intent intentLogin = new Intent(this, RegisterThirdActivity.class);
			startActivityForResult(intentLogin, LOGIN_REQUEST_CODE);
			break;
			
		}
		
		
	}




}
