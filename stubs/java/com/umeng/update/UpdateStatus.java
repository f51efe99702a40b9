package com.umeng.update;

/**
 * Stand-in for the Umeng update SDK's status codes, as given to
 * {@link UmengUpdateListener#onUpdateReturned}. The callers test for {@link #YES}.
 */
public final class UpdateStatus {

    /** A newer version exists. */
    public static final int YES = 0;
    /** The app is up to date: the only answer this stand-in gives. */
    public static final int NO = 1;

    private UpdateStatus() {
    }
}
