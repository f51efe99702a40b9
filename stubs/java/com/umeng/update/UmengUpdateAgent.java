package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent. There is no update service:
 * {@link #update(Context)} answers at once, on the calling thread, that the app is up to date
 * ({@link UpdateStatus#NO}), and no dialog is ever shown.
 */
public final class UmengUpdateAgent {

    private static final String TAG = "UmengUpdateAgent";

    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    /** The listener of the next checks; null for none. */
    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /** Checks for a newer version: there never is one. */
    public static void update(Context context) {
        Log.i(TAG, "update check (onlyWifi=" + updateOnlyWifi + ", autoPopup=" + updateAutoPopup
                + "): no update");
        UmengUpdateListener current = listener;
        if (current != null) {
            current.onUpdateReturned(UpdateStatus.NO, new UpdateResponse(false, null, null));
        }
    }

    /** Would offer the new version; as there is none, it only logs. */
    public static void showUpdateDialog(Context context, UpdateResponse response) {
        Log.i(TAG, "showUpdateDialog " + response + ": nothing to show");
    }
}
