package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Umeng social SDK's WeChat callback screen, which the app's
 * wxapi.WXEntryActivity extends. WeChat would start it with the result of a share or
 * sign-in; no WeChat answers here, so it logs what started it and closes.
 */
public class WXCallbackActivity extends Activity {

    private static final String TAG = "WXCallbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "WeChat callback: " + getIntent());
        finish();
    }
}
