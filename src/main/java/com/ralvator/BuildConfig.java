package com.ralvator;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
