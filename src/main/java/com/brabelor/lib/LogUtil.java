/*
 * Writes debug or error log lines tagged with the caller's class name, followed by the caller's
 * method name and line number. Nothing is written unless DEBUG is true.
 */
package com.brabelor.lib;

import android.util.Log;

public class LogUtil {
	/**
	 * Public and mutable, so any code can switch logging on or off at run time.
	 */
	public static boolean DEBUG = false;

	public static void d() {
		// Index 1 of a new stack trace is the method that called this one, so the tag and location
		// refer to the caller. Each of the three Throwables is built only when DEBUG is true.
		if ( DEBUG ) Log.d(
				new Throwable().getStackTrace()[1].getClassName(),
				"\ufffd\ufffd Method : [" + new Throwable().getStackTrace()[1].getMethodName() + "]" + " line : ["
						+ new Throwable().getStackTrace()[1].getLineNumber() + "]");
	}

	public static void d(String msg) {
		if ( DEBUG ) Log.d(
				new Throwable().getStackTrace()[1].getClassName(),
				msg + "\ufffd\ufffd Method : [" + new Throwable().getStackTrace()[1].getMethodName() + "]" + " line : ["
						+ new Throwable().getStackTrace()[1].getLineNumber() + "]");
	}

	public static void e(String msg) {
		if ( DEBUG ) Log.e(
				new Throwable().getStackTrace()[1].getClassName(),
				msg + "\ufffd\ufffd Method : [" + new Throwable().getStackTrace()[1].getMethodName() + "]" + " line : ["
						+ new Throwable().getStackTrace()[1].getLineNumber() + "]");
	}
}
