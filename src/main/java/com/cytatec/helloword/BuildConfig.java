package com.cytatec.helloword;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
