package com.PeldaVex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
