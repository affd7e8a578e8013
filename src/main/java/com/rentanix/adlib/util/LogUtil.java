package com.rentanix.adlib.util;

import android.util.Log;

import com.rentanix.adlib.platform.SdkConstants;

/**
 * Writes the SDK's log lines under SdkConstants.TAG_NAME, each led by the calling class's name.
 */
public final class LogUtil {

	private static final LogUtil instance = new LogUtil();

	public static LogUtil getInstance() {
		return instance;
	}

	public void log(Class<?> cls, String msg) {
		// Each line reads "<class name>: <message>".
		Log.d(SdkConstants.TAG_NAME, cls.getName() + ": " + msg);
	}

	public void logInfo(Class<?> cls, String msg) {
		Log.i(SdkConstants.TAG_NAME, cls.getName() + ": " + msg);
	}

	public void logException(Class<?> cls, Exception e) {
		// Passing e as well logs its stack trace, not only its message.
		Log.e(SdkConstants.TAG_NAME, cls.getName() + ": " + e, e);
	}
}
