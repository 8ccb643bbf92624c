package com.bratero.shop.utils;

import android.util.Log;

/**
 * The plug-in's log. Debug and info lines are written only while FZConstants.VERBOSE_DEBUG is set;
 * warnings and errors always are.
 */
public class FZLogger {

	public static void d(String tag, String message) {
		if (FZConstants.VERBOSE_DEBUG) {
			Log.d(tag, String.valueOf(message));
		}
	}

	public static void i(String tag, String message) {
		if (FZConstants.VERBOSE_DEBUG) {
			Log.i(tag, String.valueOf(message));
		}
	}

	public static void w(String tag, String message) {
		Log.w(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}
}
