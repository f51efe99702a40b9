package com.belrarel;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.googlecode.tortazo.DownloadScene;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open activities and whether the app is in the foreground, and sets up
 * the image loader and the scene store once per process.
 */
public class UILApplication extends Application {
	private static UILApplication instance;
	public static Context context;
	public static ActivityManager activityManager;
	public List<Activity> allActivity = new ArrayList<Activity>();
	public boolean isActive = true;

	public static UILApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DownloadScene.getInstance().init(this);
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public Activity getActivityByName(String name) {
		for (Activity activity : allActivity) {
			if (activity.getClass().getName().equals(name)) {
				return activity;
			}
		}
		return null;
	}
}
