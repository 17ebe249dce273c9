package com.zennobex.android.platform.vnsoha;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
