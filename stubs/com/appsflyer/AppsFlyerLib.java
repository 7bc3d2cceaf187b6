// Stand-in for the AppsFlyer SDK: records logged events and sent launches for a run to read, keeps a
// per-install id, answers purchase validation as failed (it cannot validate), and its start runs
// the internal chain ab -> ab$5 -> ab$5$3 that sends a launch when one is due.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import com.appsflyer.internal.ab;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib
{
	public static final String PREFERENCES = "appsflyer-data";
	private static final String UID_KEY = "AF_INSTALLATION";

	public static final class LoggedEvent
	{
		public final String name;
		public final Map<String, Object> values;

		LoggedEvent(String name, Map<String, Object> values)
		{
			this.name = name;
			this.values = values;
		}
	}

	private static AppsFlyerLib instance;

	private final List<LoggedEvent> events = new ArrayList<LoggedEvent>();
	private final List<Map<String, Object>> launches = new ArrayList<Map<String, Object>>();
	private AppsFlyerInAppPurchaseValidatorListener validatorListener;
	private String devKey;

	public static synchronized AppsFlyerLib getInstance()
	{
		if (instance == null)
			instance = new AppsFlyerLib();
		return instance;
	}

	/** Drops the shared instance and what it recorded (for tests). */
	public static synchronized void reset()
	{
		instance = null;
	}

	public void start(Context context, String devKey)
	{
		synchronized (this)
		{
			this.devKey = devKey;
		}
		// Runs on the caller's thread before start returns; the AppsFlyer SDK sends its launch in
		// the background.
		new ab(context).start();
	}

	public synchronized void logEvent(Context context, String eventName, Map<String, Object> eventValues)
	{
		events.add(new LoggedEvent(eventName, eventValues != null ? new HashMap<String, Object>(eventValues) : null));
	}

	public synchronized List<LoggedEvent> getLoggedEvents()
	{
		return new ArrayList<LoggedEvent>(events);
	}

	/** Records a launch sent by the internal chain, with the dev key of the start. */
	public synchronized void recordLaunch(Map<String, Object> launch)
	{
		Map<String, Object> sent = new HashMap<String, Object>(launch);
		sent.put("devKey", devKey);
		launches.add(sent);
	}

	public synchronized List<Map<String, Object>> getLaunches()
	{
		return new ArrayList<Map<String, Object>>(launches);
	}

	/** The id of this install: made at first use and kept in the SDK's preferences. */
	public String getAppsFlyerUID(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		synchronized (AppsFlyerLib.class)
		{
			String uid = prefs.getString(UID_KEY, null);
			if (uid == null)
			{
				uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
				prefs.edit().putString(UID_KEY, uid).commit();
			}
			return uid;
		}
	}

	public synchronized void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener)
	{
		validatorListener = listener;
	}

	public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters)
	{
		AppsFlyerInAppPurchaseValidatorListener listener;
		synchronized (this)
		{
			listener = validatorListener;
		}
		if (listener != null)
			listener.onValidateInAppFailure("no validation service: the purchase cannot be validated");
	}
}
