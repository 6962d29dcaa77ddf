/*
 * Sends debug and error messages to the Android log under one shared tag.
 */
package com.brabelor.http.util;

import android.util.Log;

public class RedLog {
	private static final String TAG = "brabelor";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
