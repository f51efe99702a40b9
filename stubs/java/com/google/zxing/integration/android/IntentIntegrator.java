package com.google.zxing.integration.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the ZXing integration client (its static form): asks a barcode scanner app for
 * a scan through the intent {@link #ACTION_SCAN} and reads the answer. The scanner answers
 * RESULT_OK with the extras {@link #EXTRA_RESULT} and {@link #EXTRA_RESULT_FORMAT}.
 */
public final class IntentIntegrator {

    private static final String TAG = "IntentIntegrator";
    /** The request code of the scan, 49374. */
    public static final int REQUEST_CODE = 0x0000c0de;
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /** The formats to look for, comma separated, e.g. "QR_CODE". */
    public static final String EXTRA_FORMATS = "SCAN_FORMATS";
    public static final String EXTRA_RESULT = "SCAN_RESULT";
    public static final String EXTRA_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private IntentIntegrator() {
    }

    /**
     * Starts the scanner for result with {@link #REQUEST_CODE}. Returns false when no app
     * answers the intent.
     */
    public static boolean initiateScan(Activity activity, String formats) {
        Intent intent = new Intent(ACTION_SCAN);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (formats != null) {
            intent.putExtra(EXTRA_FORMATS, formats);
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no barcode scanner to answer " + ACTION_SCAN);
            return false;
        }
    }

    /**
     * The scan's answer for {@link #REQUEST_CODE}, with null contents when it was cancelled;
     * null for any other request code.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != REQUEST_CODE) {
            return null;
        }
        if (resultCode == Activity.RESULT_OK && intent != null) {
            return new IntentResult(intent.getStringExtra(EXTRA_RESULT),
                    intent.getStringExtra(EXTRA_RESULT_FORMAT));
        }
        return new IntentResult(null, null);
    }
}
