package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's listener: told the result of an update check.
 */
public interface UmengUpdateListener {

    /** @param updateStatus one of {@link UpdateStatus} */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
