/*
 * Fragment counterpart of the activity base. It keeps a reference to the application, finds
 * title-bar views inside a fragment's root view, and supplies helpers for metrics, request
 * parameters and login state. initView must be given the inflated root before any title setter is
 * used, since the setters dereference its fields. Most helpers go through getActivity, so they
 * need the fragment to be attached. onResume and onStop mark the application active or inactive
 * with the same foreground test as the activity base, and the callback and login-listener methods
 * are empty hooks for subclasses.
 */
package com.belrarel.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvanix.aralbum.R;
import com.belrarel.UILApplication;
import com.belrarel.util.ThirdPartUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment implements FragmentCallback,ThirdPartUtil.LoginListener {

	public UILApplication app;
	public ImageView iv_title_left;
	public ImageView iv_title_right;
	public RelativeLayout top_left_relat;
	public RelativeLayout top_right_relat;
	public TextView tv_title;
	public TextView tv_title_left;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Taken from the application singleton rather than the host activity, so it is set before
		// the fragment has a view.
		app = (UILApplication) UILApplication.getInstance().getApplicationContext();
	}

	@Override
	public void initView(View view) {
		// Searches only under the given view; unlike the activity base, it looks up no right-hand
		// text view.
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		top_left_relat = (RelativeLayout) view
				.findViewById(R.id.top_left_relat);
		top_right_relat = (RelativeLayout) view
				.findViewById(R.id.top_right_relat);
		iv_title_left = (ImageView) view.findViewById(R.id.iv_title_left);
		iv_title_right = (ImageView) view.findViewById(R.id.iv_title_right);
		tv_title_left = (TextView) view.findViewById(R.id.tv_title_left);
	}

	@Override
	public void initListener() {

	}
	
	@Override
	public void onLoginListenerComplete(SHARE_MEDIA platform, Map<String, Object> info){
		
	}
	
	@Override
	public void refresh(Object... param) {

	}

	@Override
	public Context getContext() {
		// Returns the host activity, which is null while the fragment is detached.
		return getActivity();
	}

	@Override
	public void dialogControySure(Object... param) {

	}

	@Override
	public void dialogControyCancel() {

	}

	public void setTitle(String text) {
		tv_title.setText(text);
		tv_title.setVisibility(View.VISIBLE);
	}

	public void setLeftBg(int resid) {
		top_left_relat.setBackgroundResource(resid);
	}

	public void setRightBg(int resid) {
		top_right_relat.setBackgroundResource(resid);
	}

	public void displayLeftImg() {
		iv_title_left.setVisibility(View.VISIBLE);
	}

	public void displayLeftText() {
		tv_title_left.setVisibility(View.VISIBLE);
	}

	public void displayRightImg() {
		iv_title_right.setVisibility(View.VISIBLE);
	}

	public void setRightImg(int resid) {
		iv_title_right.setImageResource(resid);
	}

	public void setLeftImg(int resid) {
		iv_title_left.setImageResource(resid);
	}

	public float getDisplayDensity() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.density;
	}

	protected int getDisplayWidthPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	public void startActivity(Class target) {
		Intent intent = new Intent(getActivity(), target);
		startActivity(intent);
	}
	
	public Map<String, String> getBaseMap() {
		Map<String, String> input = new HashMap<String, String>();
		// Reads the "userinfo" file; a missing token, openid or userid comes back as "", so the
		// map always holds all four keys.
		SharedPreferences spf = getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		input.put("phonetype", "android");
		input.put("token", spf.getString("token", ""));
		input.put("openid", spf.getString("openid", ""));
		input.put("userid", spf.getString("userid", ""));
		return input;
	}

	
	public boolean isLogined() {
		return getActivity().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getBoolean(
				"login_state", false);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!app.isActive) {
			// 程序从后台回到了前台
			app.setActive(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Runs after the fragment stops; if the app's process no longer has foreground importance,
		// the application stays marked inactive until the next onResume.
		if (!isAppOnForeground()) {
			app.setActive(false);
		}

	}

	public boolean isAppOnForeground() {
		// Returns a list of application processes that are running on the
		// device

		String packageName = app.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = UILApplication.activityManager.getRunningAppProcesses();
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
