// Stand-in for the AppsFlyer SDK's logger: writes to the Android log.
package com.appsflyer;

import android.util.Log;

public class AFLogger
{
	private static final String TAG = "AppsFlyer";

	public static void afErrorLog(String message, Throwable throwable)
	{
		Log.e(TAG, message, throwable);
	}
}
