/*
 * Runs the login screen, which takes a mobile number and password or a QQ, WeChat or Weibo login
 * through ThirdPartUtil. Both paths end in api.login tagged with LOGIN_REQUEST, and the server
 * reply comes back through refresh. On status 0 the reply's user fields go into the static
 * userInfo and, with token and openid, into the "userinfo" SharedPreferences, and then the screen
 * closes. On status 5 the login type set before the call picks between a "user missing" toast and
 * RegisterInfoActivity. The static userInfo carries that type from onClick or
 * onLoginListenerComplete to refresh, and ModifyInfoActivity also reads and writes it.
 */
package com.belrarel.function.personal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvanix.aralbum.R;
import com.belrarel.common.BaseActivity;
import com.belrarel.entity.UserInfo;
import com.belrarel.function.personal.api.PersonalAPI;
import com.belrarel.util.ThirdPartUtil;
import com.belrarel.util.Util;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, ThirdPartUtil.LoginListener{
	/**
	 * LOGIN_REQUEST tags each api.login call so refresh can route the reply. The other two codes
	 * are startActivityForResult codes checked in onActivityResult.
	 */
	public static final int LOGIN_REQUEST = 1;
	public static final int REGISTER_INFO_REQUEST = 2;
	public static final int MODIFY_INFO_REQUEST = 3;
	private TextView tv_forget_password, tv_login;
	private RelativeLayout rl_weixin_login, rl_qq_login, rl_weibo_login;
	private TextView login_et_account, login_et_password;
	private ImageView iv_exit ;
	/**
	 * Static and shared across screens. Third-party callbacks and login replies fill it, refresh
	 * reads its type, and ModifyInfoActivity edits it.
	 */
	public static UserInfo userInfo = new UserInfo();
	
	PersonalAPI api = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// This activity is registered as both context and LoginListener before the platforms are
		// added, so each platform login reports back to onLoginListenerComplete here.
		ThirdPartUtil.getInstance().setParams(this, this);
		ThirdPartUtil.getInstance().addQZoneQQPlatform();
		ThirdPartUtil.getInstance().addWeixinPlatform();
		ThirdPartUtil.getInstance().addWeiBoPlatform();
		initView();
		initData();
		// Replaced after setup so each opening of the screen starts with an empty profile and no
		// login type.
		userInfo = new UserInfo();
	}
	
	
	@Override
	public void initView() {
		super.initView();
		setTitle("登录");
		setLeftBg(R.drawable.top_left_relat_back);
		setLeftText("返回");
		displayLeftText();
		top_left_relat.setOnClickListener(LoginActivity.this);
		
		setRightText("注册");
		displayRightText();
		top_right_relat.setOnClickListener(LoginActivity.this);
		
		login_et_account = (TextView) findViewById(R.id.login_et_account);
		login_et_password = (TextView) findViewById(R.id.login_et_password);

		tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
		tv_forget_password.setOnClickListener(this);

		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);

		rl_weixin_login = (RelativeLayout) findViewById(R.id.rl_weixin_login);
		rl_weixin_login.setOnClickListener(this);

		rl_qq_login = (RelativeLayout) findViewById(R.id.rl_qq_login);
		rl_qq_login.setOnClickListener(this);
		
		rl_weibo_login = (RelativeLayout) findViewById(R.id.rl_weibo_login);
		rl_weibo_login.setOnClickListener(this);
	}
	
	/**
	 * Created once. onClick and onLoginListenerComplete call api without a null check, so this has
	 * to run in onCreate.
	 */
	void initData(){
		if(api == null){
			api = new PersonalAPI();
		}
	}
	
	
	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the code given to api.login and param[1] should be the raw JSON reply. A
		// missing, null, non-String or blank reply is ignored without any message.
		int flag = (Integer)param[0];
		switch (flag) {
		case LOGIN_REQUEST:
			if(param.length > 1){
				if(param[1]!= null){
					if(param[1] instanceof String){
						String jsondata = param[1].toString();
						if(jsondata!= null && !jsondata.trim().equals("")){
							Log.d("kedge", " jsondata length = " + jsondata.length());
							try {
								JSONObject object  = new JSONObject(jsondata);
								// getString turns a numeric status into text, so both 0 and "0" in
								// the JSON parse to 0.
								int status = Integer.parseInt(object.getString("status"));
								if(status == 0){
									
									String token = "";
									String openid = "";
									// A field is taken only when present and not the text "null",
									// which is what getString gives for JSON null. Skipped fields
									// leave token and openid empty and keep earlier userInfo
									// values.
									if(object.has("token") && !object.getString("token").equals("null")){
										token = object.getString("token");
									}
									
									if(object.has("openid") && !object.getString("openid").equals("null")){
										openid = object.getString("openid");
									}
									
									if(object.has("user") && !object.getString("user").equals("null")){
										JSONObject user = object.getJSONObject("user");
										if(user.has("id") && !user.getString("id").equals("null")){
											userInfo.setUserid(user.getString("id"));
										}
										
										if(user.has("headimgurl") && !user.getString("headimgurl").equals("null")){
											userInfo.setHeadimgurl(user.getString("headimgurl"));
										}
										
										if(user.has("nickname") && !user.getString("nickname").equals("null")){
											userInfo.setNickname(user.getString("nickname"));
										}
										
										if(user.has("gender") && !user.getString("gender").equals("null")){
											userInfo.setGender(user.getInt("gender"));
										}
										
										if(user.has("register") && !user.getString("register").equals("null")){
											userInfo.setRegister(user.getInt("register"));
										}
									}
									// ModifyInfoActivity later reads this prefs file. Gender is
									// stored as text, e.g. 1 becomes "1", which that screen
									// compares with "1". commit writes synchronously before finish
									// closes the screen.
									SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = spf.edit();
									editor.putString("userid", userInfo.getUserid());
									editor.putString("token", token);
									editor.putString("openid", openid);
									editor.putString("isLogin", openid);
									editor.putBoolean("login_state", true);
									editor.putString("headimgurl", userInfo.getHeadimgurl());
									editor.putString("nickname", userInfo.getNickname());
									editor.putString("gender", userInfo.getGender()+"");
									editor.commit();
									finish();
								}else if(5 == status){
									//用户不存在
									if(userInfo.getType()!= null&&userInfo.getType().trim().equals("mobile")){
										Util.toastInfo(LoginActivity.this, "用户不存在！");
									}
									else{
										Intent intent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
										startActivityForResult(intent, LoginActivity.REGISTER_INFO_REQUEST);
									}
								}else {
									// Any other status shows the server's errmsg. If errmsg is
									// missing, a JSONException is thrown and only printed.
									String errmsg = object.getString("errmsg");
									Util.toastInfo(LoginActivity.this, errmsg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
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
		case R.id.top_right_relat://注册
			// Sets the shared userInfo type to mobile before opening registration from the title
			// bar.
			userInfo.setType("mobile");
			Intent intent = new Intent(LoginActivity.this, RegisterInfoActivity.class);
			startActivityForResult(intent, LoginActivity.REGISTER_INFO_REQUEST);
			break;
		case R.id.tv_forget_password:
			intent = new Intent(LoginActivity.this, FindPwdFirstActivity.class);
			startActivityForResult(intent, LoginActivity.MODIFY_INFO_REQUEST);
			break;
		case R.id.tv_login:
			String strAccount = login_et_account.getText().toString().trim();
			String strPassword = login_et_password.getText().toString().trim();
			//判断是否为电话号码
			if (strAccount.trim().startsWith("1") && strAccount.trim().length() == 11) {
				if("".equals(strPassword.trim())){
					Toast toast=Toast.makeText(LoginActivity.this, "密码不能为空，请重新输入", Toast.LENGTH_SHORT);                
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();
					// Leaves the switch without calling the API when the password is blank.
					break;
				}
				userInfo.setType("mobile");
				Map<String, String> input = new HashMap<String, String>();
				input.put("type", userInfo.getType());
				input.put("mobile", strAccount);
				input.put("password", strPassword);
				api.login(input, this, LOGIN_REQUEST);
			}
			else{
				Toast toast=Toast.makeText(LoginActivity.this, "用户名必须为手机号码，请输入正确的格式！", Toast.LENGTH_SHORT);                
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
			}
			break;
		case R.id.rl_weixin_login:
			// The login finishes asynchronously; its profile arrives in onLoginListenerComplete.
			ThirdPartUtil.getInstance().login(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.rl_qq_login:
			ThirdPartUtil.getInstance().login(SHARE_MEDIA.QQ);
			break;
		case R.id.rl_weibo_login:
			ThirdPartUtil.getInstance().login(SHARE_MEDIA.SINA);
			break;
		default:
			break;
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // A successful registration or password recovery closes login as well. The request code
	    // still goes on to the SSO lookup below.
	    if((REGISTER_INFO_REQUEST == requestCode || MODIFY_INFO_REQUEST == requestCode)&& resultCode == RESULT_OK){
	    	finish();	
	    }
	    
      //根据requestCode获取对应的SsoHandler
      UMSsoHandler ssoHandler = ThirdPartUtil.getInstance().getSsoHandler(requestCode) ;
      if(ssoHandler != null){
      	ssoHandler.authorizeCallBack(requestCode, resultCode, data);
      }
	}


	@Override
	public void onLoginListenerComplete(SHARE_MEDIA platform,
			Map<String, Object> info) {
		// A fresh object per third-party login, so fields from an earlier attempt don't carry
		// over. The token and openid are set before the platform branch.
		userInfo = new UserInfo();
		if(info.containsKey("access_token")){
			userInfo.setAccess_token((String)info.get("access_token"));
		}
		if(info.containsKey("openid")){
			userInfo.setOpenid((String)info.get("openid"));
		}
		
		// Platforms name fields differently: QQ and Weibo use screen_name, profile_image_url and
		// gender, while WeChat uses nickname, headimgurl and sex. QQ gender is text: "男" maps to 1
		// and anything else to 0.
		if(platform == SHARE_MEDIA.QQ){
			userInfo.setType("qq");
			if(info.containsKey("screen_name")){
				String nickname  = (String)info.get("screen_name");
				userInfo.setNickname(nickname.trim());
			}
			if(info.containsKey("profile_image_url")){
				String headimgurl  = (String)info.get("profile_image_url");
				userInfo.setHeadimgurl(headimgurl.trim());
			}
			if(info.containsKey("gender")){
				String genderStr  = (String)info.get("gender");
				if(genderStr.trim().equals("男")){
					userInfo.setGender(1);
				}else{
					userInfo.setGender(0);
				}
			}
			
			// Only type and openid are sent. The profile stays in userInfo for the registration
			// screen in case the reply is status 5.
			Map<String, String> input = new HashMap<String, String>();
			input.put("type", "qq");
			input.put("openid", (String)info.get("openid"));
			api.login(input, this, LOGIN_REQUEST);
		}
		else if(platform == SHARE_MEDIA.WEIXIN){
			userInfo.setType("wx");
			if(info.containsKey("nickname")){
				String nickname  = (String)info.get("nickname");
				userInfo.setNickname(nickname.trim());
			}
			if(info.containsKey("headimgurl")){
				String headimgurl  = (String)info.get("headimgurl");
				userInfo.setHeadimgurl(headimgurl.trim());
			}
			if(info.containsKey("sex")){
				// WeChat and Weibo give gender as an Integer, which is stored unchanged.
				int  gender  = (Integer)info.get("sex");
				userInfo.setGender(gender);
			}
			Map<String, String> input = new HashMap<String, String>();
			input.put("type", "wx");
			input.put("openid", (String)info.get("openid"));
			api.login(input, this, LOGIN_REQUEST);
		}
		else if(platform == SHARE_MEDIA.SINA){
			userInfo.setType("wb");
			if(info.containsKey("screen_name")){
				String nickname  = (String)info.get("screen_name");
				userInfo.setNickname(nickname.trim());
			}
			if(info.containsKey("profile_image_url")){
				String headimgurl  = (String)info.get("profile_image_url");
				userInfo.setHeadimgurl(headimgurl.trim());
			}
			if(info.containsKey("gender")){
				int  gender  = (Integer)info.get("gender");
				userInfo.setGender(gender);
			}
			Map<String, String> input = new HashMap<String, String>();
			input.put("type", "wb");
			input.put("openid", (String)info.get("openid"));
			api.login(input, this, LOGIN_REQUEST);
		}
	}
	
}
