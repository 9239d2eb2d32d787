package com.brilalia.cuotibang;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
