package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social SDK's single-sign-on handler of one platform. The real one
 * receives the platform app's answer through the activity result of its request code. Here
 * sign-in answers at once (see UMSocialService.doOauthVerify), so the activity result that
 * {@link #authorizeCallBack} is handed is only logged.
 */
public class UMSsoHandler {

    private static final String TAG = "UMSsoHandler";
    /** Request codes are REQUEST_CODE_BASE + the platform's ordinal. */
    public static final int REQUEST_CODE_BASE = 0x5500;

    private final SHARE_MEDIA platform;

    public UMSsoHandler(SHARE_MEDIA platform) {
        this.platform = platform;
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public int getRequestCode() {
        return REQUEST_CODE_BASE + platform.ordinal();
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, platform + " activity result " + requestCode + "/" + resultCode
                + ": nothing pending");
    }
}
