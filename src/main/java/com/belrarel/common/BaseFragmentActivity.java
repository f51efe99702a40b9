/*
 * Base for activities that host fragments. onCreate stores the application reference and registers
 * the activity in the application's shared list. The other methods supply request parameters,
 * login state and access to the default preferences. The FragmentCallback methods are empty hooks,
 * and getContext returns null here.
 */
package com.belrarel.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belrarel.UILApplication;

import java.util.HashMap;
import java.util.Map;

public class BaseFragmentActivity extends FragmentActivity implements FragmentCallback {

	public UILApplication app;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		app = (UILApplication) getApplicationContext();
		String classname = this.getClass().getName();
		// Registration happens only when the lookup by this class's name returns null.
		Activity act = app.getActivityByName(classname);
		// 记录所有打开的Activity
		if (act == null) {
			app.allActivity.add(this);
		}
	}

	@Override
	public void initView(View view) {
		
	}

	@Override
	public void initListener() {
		
	}

	@Override
	public void refresh(Object... param) {
		
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public void dialogControySure(Object... param) {
		
	}

	@Override
	public void dialogControyCancel() {
		
	}

	public Map<String, String> getBaseMap() {
		Map<String, String> input = new HashMap<String, String>();
		SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		input.put("phonetype", "android");
		input.put("token", spf.getString("token", ""));
		input.put("openid", spf.getString("openid", ""));
		input.put("userid", spf.getString("userid", ""));
		return input;
	}

	public boolean isLogined() {
		return getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("login_state",
				false);
	}

	protected String getDefaultPreference(String key) {
		// Uses app, so this works only after onCreate has run; a missing key reads as "".
		return PreferenceManager.getDefaultSharedPreferences(app).getString(
				key, "");
	}

	protected void putDefaultPreference(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
