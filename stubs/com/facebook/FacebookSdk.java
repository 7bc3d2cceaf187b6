// Stand-in for the Facebook SDK: keeps the application context; the client token is the manifest's
// com.facebook.sdk.ClientToken meta-data.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk
{
	static final String CLIENT_TOKEN_PROPERTY = "com.facebook.sdk.ClientToken";

	private static Context applicationContext;

	private FacebookSdk()
	{
	}

	public static synchronized void sdkInitialize(Context context)
	{
		applicationContext = context.getApplicationContext();
	}

	/** The client token from the manifest; null before sdkInitialize or when the manifest has none. */
	public static synchronized String getClientToken()
	{
		// Gives null here; the Facebook SDK throws when it was not initialized.
		if (applicationContext == null)
			return null;
		try
		{
			ApplicationInfo info = applicationContext.getPackageManager().getApplicationInfo(
					applicationContext.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null ? info.metaData.getString(CLIENT_TOKEN_PROPERTY) : null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}
}
