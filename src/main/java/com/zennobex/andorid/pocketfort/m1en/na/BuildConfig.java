package com.zennobex.andorid.pocketfort.m1en.na;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
