// Stand-in for Firebase Analytics: records every logged event (name and parameters) for a run to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics
{
	public static final class LoggedEvent
	{
		public final String name;
		public final Bundle params;

		LoggedEvent(String name, Bundle params)
		{
			this.name = name;
			this.params = params;
		}
	}

	private static FirebaseAnalytics instance;

	private final List<LoggedEvent> events = new ArrayList<LoggedEvent>();

	public static synchronized FirebaseAnalytics getInstance(Context context)
	{
		if (instance == null)
			instance = new FirebaseAnalytics();
		return instance;
	}

	public static synchronized void reset()
	{
		instance = null;
	}

	public synchronized void logEvent(String name, Bundle params)
	{
		// Records any event name, unlike Firebase, which drops events whose names are invalid or
		// reserved.
		events.add(new LoggedEvent(name, params != null ? new Bundle(params) : null));
	}

	public synchronized List<LoggedEvent> getLoggedEvents()
	{
		return new ArrayList<LoggedEvent>(events);
	}
}
