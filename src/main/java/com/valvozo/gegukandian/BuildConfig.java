package com.valvozo.gegukandian;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
