/*
 * Shared base for activities. It records each instance in the application's activity list, tracks
 * whether the app is in the foreground, and offers helpers for the title bar, cached objects,
 * screen metrics and stored preferences. onCreate must run first because it sets app and context,
 * which onDestroy, onResume, onStop and the preference helpers use. The title-bar setters
 * dereference views found by initView, so a subclass calls initView after setting its layout.
 * Login data sits in two preference files: "login_user" holds open_id and token for isOffLine,
 * getOpen_idOrToken and refresh, while "userinfo" holds token, openid, userid and login_state for
 * getBaseMap and isLogined.
 */
package com.belrarel.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.util.FileUtils;
import com.belrarel.util.MD5Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseActivity extends Activity implements IBaseActivity,
		View.OnClickListener {
	public UILApplication app;
	protected Context context;
	public final static int ERROR = 10001;
	public final static int COOKIE_INVALID = 1001;
	/**
	 * Static, so a value set by setscrollsize in one activity is seen by all of them; both stay 0
	 * until it is called.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	private SharedPreferences spf;
	public boolean flag = false;
	public ImageView iv_title_left;
	public ImageView iv_title_right;
	public RelativeLayout top_left_relat;
	public RelativeLayout top_right_relat;
	public TextView tv_title;
	public TextView tv_title_left;
	public TextView tv_title_right;
	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate so the shared list does not keep destroyed
		// activities.
		app.allActivity.remove(this);
		super.onDestroy();
	}
	
	public void save(Object obj, String file) {
		// The cache entry is keyed by the MD5 of the given name, so get must receive the same name
		// to find it.
		FileUtils.write2cache(obj, MD5Util.MD5(file),
				FileUtils.getDataPath());
    }
	
	public Object get(String file) {
		Object obj = null;
		// Any read failure is printed and swallowed, so a caller gets null both for a missing
		// entry and for an error.
		try {
			obj = FileUtils.readFromCache(MD5Util.MD5(file),
					FileUtils.getDataPath());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	
	
	/**
	 * initView 父类初始化视图
	 */
	public void initView(){
		// Each lookup returns null if the current layout lacks that id, and the matching setter
		// below would then throw.
		tv_title = (TextView) findViewById(R.id.tv_title);
		top_left_relat = (RelativeLayout) findViewById(R.id.top_left_relat);
		top_right_relat = (RelativeLayout) findViewById(R.id.top_right_relat);
		iv_title_left = (ImageView) findViewById(R.id.iv_title_left);
		iv_title_right = (ImageView) findViewById(R.id.iv_title_right);
		tv_title_left = (TextView) findViewById(R.id.tv_title_left);
		tv_title_right = (TextView) findViewById(R.id.tv_title_right);
	}
	public void setTitle(String text){
		tv_title.setText(text);
		tv_title.setVisibility(View.VISIBLE);
	}
	
	public void setLeftBg(int resid){
		top_left_relat.setBackgroundResource(resid);
	}
	public void setRightBg(int resid){
		top_right_relat.setBackgroundResource(resid);
	}
	
	public void displayLeftImg(){
		iv_title_left.setVisibility(View.VISIBLE);
	}
	public void setLeftText(String text){
		tv_title_left.setText(text);
	}
	public void displayLeftText(){
		tv_title_left.setVisibility(View.VISIBLE);
	}
	
	public void setRightText(String text){
		tv_title_right.setText(text);
	}
	
	public void displayRightText(){
		tv_title_right.setVisibility(View.VISIBLE);
	}
	
	public void displayRightImg(){
		iv_title_right.setVisibility(View.VISIBLE);
	}
	
	public void setRightImg(int resid){
		iv_title_right.setImageResource(resid);
	}
	
	public void setLeftImg(int resid){
		iv_title_left.setImageResource(resid);
	}
	
	@Override
	public void initListener(){
		
	}
	
	@Override
	public void onClick(View v){
		
		
	}

	/**
	 * 判断是否缺少登录信息（open_id 或 token 为空）
	 * 
	 * @return
	 */
	public boolean isOffLine() {

		spf = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		String open_id = spf.getString("open_id", "");
		String token = spf.getString("token", "");
		// Offline unless both values are non-empty; the result is also left in the public flag
		// field.
		if (!"".equals(open_id) && !"".equals(token)) {
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * getOpen_idOrToken 获取存储的和token和open_id 返回一个String数组
	 * 
	 * @return String[] 分别为open_id 和token
	 */
	public String[] getOpen_idOrToken() {
		spf = getSharedPreferences("login_user", Context.MODE_PRIVATE);
		String open_id = spf.getString("open_id", "");
		String token = spf.getString("token", "");
		String[] str = { open_id, token };
		return str;
	}
	
	public Map<String, String> getBaseMap(){
		 Map<String, String> input = new HashMap<String, String>();
         SharedPreferences spf = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
         input.put("phonetype", "android");
         input.put("token", spf.getString("token", ""));
         input.put("openid", spf.getString("openid", ""));
         input.put("userid", spf.getString("userid", ""));
 		return input;
	}
	

	@Override
	public void refresh(Object... param) {
		// param[0] must be an Integer; only COOKIE_INVALID is handled, and it blanks the stored
		// login so isOffLine then returns true.
		int flag = (Integer) param[0];
		switch (flag) {
		case COOKIE_INVALID:
			spf = getSharedPreferences("login_user", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spf.edit();
			editor.putString("open_id", "");
			editor.putString("token", "");
			editor.commit();
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Paired with onResume: if the app's process is no longer foreground after this activity
		// stops, the application is marked inactive, and the next resumed activity marks it active
		// again.
		if (!isAppOnForeground()) {
			app.setActive(false);
		}

	}

	/**
	 * 监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public void startActivity(Class target) {
		Intent intent = new Intent(this, target);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!app.isActive) {
			// 程序从后台回到了前台
			app.setActive(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (UILApplication) getApplicationContext();
		String classname = this.getClass().getName();
		// The activity is added to the shared list only when the lookup by this class's name
		// returns null.
		Activity act = app.getActivityByName(classname);
		context = getApplicationContext();
		// 记录所有打开的Activity
		if (act == null) {
			app.allActivity.add(this);
		}

	}

	protected void setscrollsize() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}
	
	protected int[] getImageSize(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Two-column cell: on a 1080 px wide screen at density 3, the width is (1080 - 78) / 2 =
		// 501 and the height is 501 * 3 / 4 = 375, with integer division truncating.
		return new int[]{(int) ((dm.widthPixels - (26 * density)) / 2),(int) (((int) ((dm.widthPixels - (26 * density)) / 2))*3/4)};//3/4是高度比
	}
	
	protected int getDisplayWidthPixels(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	protected int getTopImageWidth(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = dm.density;
		// Screen width less 20 dp of margin, for example 1080 - 60 = 1020 px at density 3.
		return (int) (dm.widthPixels - (20 * density));
	}
	
	protected float getDisplayDensity(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}
	
	protected String getDefaultPreference(String key){
		// Missing keys read as "", never null; context is set in onCreate, so this works only
		// after onCreate has run.
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
	}
	
	protected void putDefaultPreference(String key,String value){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public boolean isLogined(){
		// Reads a separate boolean flag and does not consult the open_id and token that isOffLine
		// checks.
		return getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean("login_state", false);
	}
	
	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = UILApplication.activityManager
				.getRunningAppProcesses();
		// A missing process list is treated as not foreground.
		if (appProcesses == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
}
