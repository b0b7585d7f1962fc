package com.valtetro.goodstudent.primary;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
