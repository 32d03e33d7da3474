package com.evvovik;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
