package com.soltaVia.cebActivity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
