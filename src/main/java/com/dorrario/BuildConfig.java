package com.dorrario;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
