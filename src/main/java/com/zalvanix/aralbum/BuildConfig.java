package com.zalvanix.aralbum;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
