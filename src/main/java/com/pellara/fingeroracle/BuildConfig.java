package com.pellara.fingeroracle;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
