package com.yf.tvclient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
