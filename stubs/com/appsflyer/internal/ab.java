// Stand-in for the AppsFlyer SDK's internals: holds the context of a start and the launch state kept
// in the SDK's preferences; a launch is due when none was sent for LAUNCH_INTERVAL_MS, and a sent
// launch is recorded by AppsFlyerLib.
package com.appsflyer.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

public class ab
{
	static final long LAUNCH_INTERVAL_MS = 30 * 60 * 1000L;
	private static final String LAST_LAUNCH_KEY = "lastLaunchTime";
	private static final String LAUNCH_COUNT_KEY = "launchCounter";

	private final Context context;

	public ab(Context context)
	{
		this.context = context;
	}

	public void start()
	{
		new ab$5(this).run();
	}

	static Context access$2100(ab self)
	{
		return self.context;
	}

	/** The SDK's stored state for this context. */
	static SharedPreferences values(Context context)
	{
		return context.getSharedPreferences(AppsFlyerLib.PREFERENCES, Context.MODE_PRIVATE);
	}

	/** A launch is due for a known application when none was sent within LAUNCH_INTERVAL_MS. */
	static boolean access$1700(ab self, h holder, SharedPreferences state)
	{
		if (holder.values == null)
			return false;
		long last = state.getLong(LAST_LAUNCH_KEY, 0);
		return System.currentTimeMillis() - last >= LAUNCH_INTERVAL_MS;
	}

	/** Sends the launch: stores its time and number, and records it. */
	static void access$2200(ab self, h holder)
	{
		SharedPreferences state = values(self.context);
		int counter = state.getInt(LAUNCH_COUNT_KEY, 0) + 1;
		state.edit().putLong(LAST_LAUNCH_KEY, System.currentTimeMillis()).putInt(LAUNCH_COUNT_KEY, counter).commit();

		Map<String, Object> launch = new HashMap<String, Object>();
		launch.put("app_id", holder.values.getPackageName());
		launch.put("uid", AppsFlyerLib.getInstance().getAppsFlyerUID(holder.values));
		launch.put("counter", counter);
		AppsFlyerLib.getInstance().recordLaunch(launch);
	}
}
