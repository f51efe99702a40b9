/*
 * Toggles the visibility of a single view, mLoadingDialogContainer, according to each message's
 * what code. The activity is held only weakly, and messages do nothing once it is gone or before
 * the view is assigned.
 */
package com.belrarel.cloudreg.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/** Shows (message 1) or hides (message 0) the loading indicator view of an activity. */
public final class LoadingDialogHandler extends Handler {
	public static final int HIDE_LOADING_DIALOG = 0;
	public static final int SHOW_LOADING_DIALOG = 1;
	/**
	 * Weak, so a queued message does not keep a finished activity reachable; once it is cleared,
	 * every message is ignored.
	 */
	private final WeakReference<Activity> mActivity;
	/**
	 * The caller must assign this after construction; until then every message is dropped.
	 */
	public View mLoadingDialogContainer;

	public LoadingDialogHandler(Activity activity) {
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (mActivity.get() == null || mLoadingDialogContainer == null) {
			return;
		}
		if (msg.what == SHOW_LOADING_DIALOG) {
			mLoadingDialogContainer.setVisibility(View.VISIBLE);
		} else if (msg.what == HIDE_LOADING_DIALOG) {
			mLoadingDialogContainer.setVisibility(View.GONE);
		}
	}
}
