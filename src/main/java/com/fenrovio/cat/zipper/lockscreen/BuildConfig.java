package com.fenrovio.cat.zipper.lockscreen;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
