package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.ShareContent;
import com.umeng.socialize.sso.UMSsoHandler;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's share and sign-in controller. Nothing leaves the device:
 * <ul>
 * <li>{@link #postShare} records the platform's content (readable with {@link #getShares()} and
 * {@link #getLastShare()}) and logs it;</li>
 * <li>{@link #doOauthVerify} and {@link #getPlatformInfo} answer with the one account this
 * device has on the platform ({@link #accountInfo}). WEIXIN_CIRCLE uses the WEIXIN account,
 * QZONE the QQ one.</li>
 * </ul>
 * Listeners are called at once, on the calling thread.
 */
public class UMSocialService {

    private static final String TAG = "UMSocialService";
    /** Status of a share or a profile that went through. */
    public static final int OK = 200;
    /** Status of a share to a platform with no content set. */
    public static final int NO_CONTENT = 400;
    /** How many shares {@link #getShares()} keeps. */
    public static final int MAX_SHARES = 20;

    private static final List<Share> SHARES = new ArrayList<Share>();

    private final String descriptor;
    private final Map<SHARE_MEDIA, ShareContent> contents =
            new EnumMap<SHARE_MEDIA, ShareContent>(SHARE_MEDIA.class);
    private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

    UMSocialService(String descriptor) {
        this.descriptor = descriptor;
    }

    public String getDescriptor() {
        return descriptor;
    }

    /** Sets what the next share to platform carries; null clears it. */
    public void setShareContent(SHARE_MEDIA platform, ShareContent content) {
        if (content == null) {
            contents.remove(platform);
        } else {
            contents.put(platform, content);
        }
    }

    public ShareContent getShareContent(SHARE_MEDIA platform) {
        return contents.get(platform);
    }

    /** Records and logs a share of the platform's content; listener may be null. */
    public void postShare(Context context, SHARE_MEDIA platform,
            SocializeListeners.SnsPostListener listener) {
        if (listener != null) {
            listener.onStart();
        }
        ShareContent content = contents.get(platform);
        int status;
        if (content == null) {
            Log.w(TAG, "share to " + platform + ": no content set");
            status = NO_CONTENT;
        } else {
            Share share = new Share(descriptor, platform, content.copy(), System.currentTimeMillis());
            synchronized (SHARES) {
                SHARES.add(share);
                if (SHARES.size() > MAX_SHARES) {
                    SHARES.remove(0);
                }
            }
            Log.i(TAG, "share recorded, not sent: " + share);
            status = OK;
        }
        if (listener != null) {
            listener.onComplete(platform, status);
        }
    }

    /** Keeps the handler, found again by its request code. */
    public void addSsoHandler(UMSsoHandler handler) {
        ssoHandlers.put(handler.getRequestCode(), handler);
    }

    /** The handler added for requestCode, or null. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    /** Signs in to the platform: answers with this device's account (openid, access_token). */
    public void doOauthVerify(Context context, SHARE_MEDIA platform,
            SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Map<String, Object> info = accountInfo(context, platform);
        Bundle value = new Bundle();
        value.putString("openid", (String) info.get("openid"));
        value.putString("access_token", (String) info.get("access_token"));
        Log.i(TAG, "sign-in to " + platform + " as " + info.get("openid"));
        listener.onComplete(value, platform);
    }

    /** Answers with the profile of this device's account on the platform. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform,
            SocializeListeners.UMDataListener listener) {
        listener.onStart();
        listener.onComplete(OK, accountInfo(context, platform));
    }

    /**
     * The profile of this device's account on the platform, with the keys the app reads:
     * all: openid, access_token (String); QQ/QZONE: screen_name, profile_image_url,
     * gender ("男"); WEIXIN/WEIXIN_CIRCLE: nickname, headimgurl, sex (Integer 1);
     * SINA: screen_name, profile_image_url, gender (Integer 1). The openid is derived from
     * the platform and the device's ANDROID_ID, so it is the same on every call.
     */
    public static Map<String, Object> accountInfo(Context context, SHARE_MEDIA platform) {
        SHARE_MEDIA account = platform;
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            account = SHARE_MEDIA.WEIXIN;
        } else if (platform == SHARE_MEDIA.QZONE) {
            account = SHARE_MEDIA.QQ;
        }
        String openid = md5(account.name() + ":" + androidId(context));
        String name = account.name().toLowerCase(Locale.ROOT);
        String nickname = name + "_" + openid.substring(0, 6);
        String avatar = "http://avatar.example/" + name + "/" + openid + ".png";

        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("openid", openid);
        info.put("access_token", md5("token:" + openid));
        if (account == SHARE_MEDIA.WEIXIN) {
            info.put("nickname", nickname);
            info.put("headimgurl", avatar);
            info.put("sex", Integer.valueOf(1));
        } else {
            info.put("screen_name", nickname);
            info.put("profile_image_url", avatar);
            if (account == SHARE_MEDIA.QQ) {
                info.put("gender", "男");
            } else {
                info.put("gender", Integer.valueOf(1));
            }
        }
        return info;
    }

    /** The recorded shares, oldest first (at most {@link #MAX_SHARES}). */
    public static List<Share> getShares() {
        synchronized (SHARES) {
            return new ArrayList<Share>(SHARES);
        }
    }

    /** The last recorded share, or null. */
    public static Share getLastShare() {
        synchronized (SHARES) {
            return SHARES.isEmpty() ? null : SHARES.get(SHARES.size() - 1);
        }
    }

    public static void clearShares() {
        synchronized (SHARES) {
            SHARES.clear();
        }
    }

    private static String androidId(Context context) {
        String id = null;
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        return id == null ? "device" : id;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One recorded share. */
    public static final class Share {
        public final String descriptor;
        public final SHARE_MEDIA platform;
        public final ShareContent content;
        public final long time;

        Share(String descriptor, SHARE_MEDIA platform, ShareContent content, long time) {
            this.descriptor = descriptor;
            this.platform = platform;
            this.content = content;
            this.time = time;
        }

        @Override
        public String toString() {
            return platform + " " + content;
        }
    }
}
