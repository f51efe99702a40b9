package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent. Nothing is collected or sent:
 * every call does nothing.
 */
public final class MobclickAgent {

    private MobclickAgent() {
    }

    /** Would report uncaught errors of the app. */
    public static void onError(Context context) {
    }

    /** Would start timing the screen. */
    public static void onResume(Context context) {
    }

    /** Would stop timing the screen. */
    public static void onPause(Context context) {
    }
}
