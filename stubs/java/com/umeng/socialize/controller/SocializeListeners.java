package com.umeng.socialize.controller;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK's listeners of {@link UMSocialService}.
 */
public final class SocializeListeners {

    private SocializeListeners() {
    }

    /** Told how a share went; status is {@link UMSocialService#OK} or another code. */
    public interface SnsPostListener {
        void onStart();

        void onComplete(SHARE_MEDIA platform, int status);
    }

    /** Told the sign-in result: value holds "openid" and "access_token". */
    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);
    }

    /** Told the account's profile; status is {@link UMSocialService#OK}. */
    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }
}
