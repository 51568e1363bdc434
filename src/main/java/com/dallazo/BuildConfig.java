package com.dallazo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
