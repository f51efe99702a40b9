/*
 * Shares a text, title, link and image to WEIXIN, WEIXIN_CIRCLE, QQ or QZONE through one shared
 * controller. A screen fills the static fields, calls a setXxxContent method, then calls
 * performShare with the same platform. setContent copies the fields into a ShareContent that is
 * stored per platform, so changing a field afterwards does not change content already stored.
 * addPlatform registers the sign-on handlers for the four platforms, and reset clears every field
 * except activity between shares.
 */
package com.belrarel.util;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.controller.SocializeListeners;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 分享: the screen sets the static fields, calls the setXxxContent of a platform, then performShare.
 */
public class ShareUtil {

	/**
	 * Serves as the context for postShare and for the result toast; reset leaves it unchanged.
	 */
	public static Activity activity;
	public static String content;
	public static String title;
	public static String imgUrl;
	public static String targetUrl;
	public static int drawableIcon;

	/**
	 * Uses the "com.umeng.share" descriptor, which differs from the one the login helper uses.
	 */
	static final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/** 添加微信、朋友圈、QQ、QQ空间平台 */
	public static void addPlatform() {
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.WEIXIN));
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.WEIXIN_CIRCLE));
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.QQ));
		mController.addSsoHandler(new UMSsoHandler(SHARE_MEDIA.QZONE));
	}

	public static void reset() {
		content = null;
		title = null;
		imgUrl = null;
		targetUrl = null;
		drawableIcon = 0;
	}

	public static void setWeixinContent(boolean isImage) {
		setContent(SHARE_MEDIA.WEIXIN, isImage);
	}

	public static void setPengyouContent(boolean isImage) {
		setContent(SHARE_MEDIA.WEIXIN_CIRCLE, isImage);
	}

	public static void setQQContent(boolean isImage) {
		setContent(SHARE_MEDIA.QQ, isImage);
	}

	public static void setQQZoneContent(boolean isImage) {
		setContent(SHARE_MEDIA.QZONE, isImage);
	}

	/** isImage: an image share (imgUrl, or drawableIcon when there is no imgUrl); else a web page share. */
	static void setContent(SHARE_MEDIA platform, boolean isImage) {
		ShareContent share = new ShareContent();
		share.setImageOnly(isImage);
		// A non-null imgUrl takes precedence over drawableIcon; when neither is set, the resource
		// id 0 is passed.
		if (imgUrl != null) {
			share.setImageUrl(imgUrl);
		} else {
			share.setImageRes(drawableIcon);
		}
		share.setText(content);
		share.setTitle(title);
		share.setTargetUrl(targetUrl);
		mController.setShareContent(platform, share);
	}

	public static void performShare(SHARE_MEDIA platform) {
		// Posts the content that was last stored for this platform; the listener only reports the
		// outcome.
		mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int status) {
				// The result toast needs a context, so no feedback is shown when activity is null.
				if (activity != null) {
					Toast.makeText(activity,
							status == UMSocialService.OK ? "分享成功" : "分享失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
