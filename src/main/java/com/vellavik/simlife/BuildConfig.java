package com.vellavik.simlife;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
