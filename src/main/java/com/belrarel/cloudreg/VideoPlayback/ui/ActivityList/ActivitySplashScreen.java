/*
 * Picks the first screen after launch and then finishes itself. onCreate makes the window
 * full-screen, inflates the splash layout, starts the analytics and update agents, and branches on
 * a "first_start" marker in the default preferences. On the first run it schedules a start of
 * SaoDong and writes the marker, so later runs take the other branch. There the stored
 * "first_startup_activity" value chooses between SaoDong and MainActivity. Both branches start the
 * next activity through a Handler after SPLASH_MILLIS, 10 ms, and onResume and onPause report the
 * lifecycle to the analytics agent.
 */
package com.belrarel.cloudreg.VideoPlayback.ui.ActivityList;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalvanix.aralbum.R;
import com.belrarel.cloudreg.VideoPlayback.app.SaoDong;
import com.belrarel.common.BaseActivity;
import com.belrarel.function.MainActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * Splash screen that shows up when the application is loaded. First activity to
 * be loaded. After a short delay it starts {@link SaoDong} or
 * {@link MainActivity}.
 * 
 */
public class ActivitySplashScreen extends BaseActivity {

	private static long SPLASH_MILLIS = 10;
	Activity mActivity;
	DisplayImageOptions options;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		
		// Window features must be requested before any content is added, so this call stays ahead
		// of addContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		options = new DisplayImageOptions.Builder()  
		.cacheInMemory(true)		//设置下载的图片是否缓存在内存中  
		.cacheOnDisc(true)			//设置下载的图片是否缓存在SD卡中 
		.considerExifParams(true)	//是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片以如何的编码方式显示  
		.build();		
		
		RelativeLayout mRelativeLayout = (RelativeLayout)LayoutInflater.from(this).inflate(
				R.layout.splash_screen, null, false);
		addContentView(mRelativeLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		/* Handler to start the next activity after a short delay. */
		final Handler handler = new Handler();
		MobclickAgent.onError(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		Log.d("splash", "onCreate");
		// getDefaultPreference yields "" for a missing key, so a fresh install fails this equality
		// and takes the first-run branch.
		if (!( getDefaultPreference("first_start").equals("first_start")))
			{
			// doInBackground does nothing, so this only defers the work in onPostExecute to a
			// later pass on the UI thread.
			new AsyncTask<Void, Void, Void>() {
				/*
				 * doInBackground(Params...) Override this method to perform a
				 * computation on a background thread.
				 */
				protected Void doInBackground(Void... params) {

					return null;
				}
		
				/*
				 * onPostExecute(Result) Runs on the UI thread after
				 * doInBackground(Params...).
				 */
					@Override
					protected void onPostExecute(Void result) {
						handler.postDelayed(new Runnable() {
							public void run() {
								/* Create an Intent that will start SaoDong. */
								 Intent intent = new Intent(
												ActivitySplashScreen.this,
												SaoDong.class);
										ActivitySplashScreen.this
												.startActivity(intent);
							}
						}, SPLASH_MILLIS);
		
						// Writing the marker here means the first-run branch is taken once; finish
						// is called right away, before the 10 ms delay posted above has elapsed.
						putDefaultPreference("first_start", "first_start");
						ActivitySplashScreen.this.finish();
					}
				}.execute();
			
		}else{
			Log.d("splash", " first_start false");
			
			 handler.postDelayed(new Runnable() {
					public void run() {
						// Only an exact match with SaoDong's simple name opens SaoDong; an empty
						// or any other stored value opens MainActivity.
						if(!getDefaultPreference("first_startup_activity").equals(SaoDong.class.getSimpleName())){
	 						Intent intent = new Intent(
	 								ActivitySplashScreen.this,
	 								MainActivity.class);
	 						ActivitySplashScreen.this
	 								.startActivity(intent);
						}else{
							Intent intent = new Intent(
	 								ActivitySplashScreen.this,
	 								SaoDong.class);
	 						ActivitySplashScreen.this
	 								.startActivity(intent);
						}
						ActivitySplashScreen.this.finish();
					}
	
				}, SPLASH_MILLIS);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	

	
}
