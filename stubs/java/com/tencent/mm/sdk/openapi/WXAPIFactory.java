package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WeChat SDK's factory of {@link IWXAPI}. There is no WeChat app: a sent
 * request is recorded (readable with {@link #getSentRequests()} and {@link #getLastRequest()})
 * and logged, and nothing answers.
 */
public final class WXAPIFactory {

    private static final String TAG = "WXAPI";
    /** How many requests {@link #getSentRequests()} keeps. */
    public static final int MAX_REQUESTS = 20;

    private static final List<BaseReq> SENT = new ArrayList<BaseReq>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(appId);
    }

    /** The sent requests, oldest first (at most {@link #MAX_REQUESTS}). */
    public static List<BaseReq> getSentRequests() {
        synchronized (SENT) {
            return new ArrayList<BaseReq>(SENT);
        }
    }

    /** The last sent request, or null. */
    public static BaseReq getLastRequest() {
        synchronized (SENT) {
            return SENT.isEmpty() ? null : SENT.get(SENT.size() - 1);
        }
    }

    public static void clearSentRequests() {
        synchronized (SENT) {
            SENT.clear();
        }
    }

    private static final class Api implements IWXAPI {

        private String appId;

        Api(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            appId = id;
            Log.i(TAG, "registered app " + id);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            synchronized (SENT) {
                SENT.add(req);
                if (SENT.size() > MAX_REQUESTS) {
                    SENT.remove(0);
                }
            }
            Log.i(TAG, "request of app " + appId + " recorded, not sent: " + req);
            return true;
        }
    }
}
