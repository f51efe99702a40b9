/*
 * Signs a user in through a platform in two asynchronous steps. login runs the authorisation, and
 * its callback passes openid and access_token on to getPlatformInfo. When the profile arrives, the
 * profile map is copied, the two values are added, and the result goes to the listener. Activity
 * and listener live in the one shared instance, so the values given to setParams are the ones that
 * login and the callbacks use. getSsoHandler returns the registered handler for a request code.
 */
package com.belrarel.util;

import android.app.Activity;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SocializeListeners;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in with WeChat, QQ and Weibo through the Umeng social service: authorises, fetches the
 * platform profile and hands it, with openid and access_token, to the LoginListener.
 */
public class ThirdPartUtil {
	/**
	 * getInstance is synchronized, so concurrent first calls still create only one instance.
	 */
	private static ThirdPartUtil instance;
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	private Activity activity;
	/**
	 * A later setParams replaces this listener, and only the latest one hears results.
	 */
	private LoginListener listener;

	public interface LoginListener {
		void onLoginListenerComplete(SHARE_MEDIA platform, Map<String, Object> info);
	}

	public static synchronized ThirdPartUtil getInstance() {
		if (instance == null) {
			instance = new ThirdPartUtil();
		}
		return instance;
	}

	public void setParams(Activity activity, LoginListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public void addQZoneQQPlatform() {
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ));
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.QZONE));
	}

	public void addWeixinPlatform() {
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.WEIXIN));
	}

	public void addWeiBoPlatform() {
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.SINA));
	}

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mController.getSsoHandler(requestCode);
	}

	public void login(SHARE_MEDIA platform) {
		mController.doOauthVerify(activity, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				// Keys that are missing from the authorisation bundle become null values in the
				// map the listener receives.
				getPlatformInfo(platform, value.getString("openid"), value.getString("access_token"));
			}
		});
	}

	private void getPlatformInfo(final SHARE_MEDIA platform, final String openid, final String token) {
		mController.getPlatformInfo(activity, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// When the status is not OK or there is no profile, the flow stops silently, and
				// the listener hears nothing.
				if (status != UMSocialService.OK || info == null) {
					return;
				}
				// The copy keeps the two added keys out of the map that the service passed in.
				Map<String, Object> user = new HashMap<String, Object>(info);
				user.put("openid", openid);
				user.put("access_token", token);
				if (listener != null) {
					listener.onLoginListenerComplete(platform, user);
				}
			}
		});
	}
}
