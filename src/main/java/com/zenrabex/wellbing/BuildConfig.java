package com.zenrabex.wellbing;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
