/*
 * Test helpers shared by the tests. start runs reset and then builds NeActivity through
 * Robolectric's setup, so each test begins with empty test doubles and the device id fixed.
 * analyticsEvents waits for the analytics SDK's queue and then reads the events it stored in its
 * SQLite file.
 */
package com.telbelor;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;

import com.android.billingclient.api.BillingStore;
import com.devtodev.analytics.internal.queue.QueueManager;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import org.json.JSONObject;

/** Clears the singletons that outlive a Robolectric test, then starts the game as its user does. */
public final class Stands
{
	/**
	 * Private: the class only holds static helpers.
	 */
	private Stands()
	{
	}

	public static NeActivity start() throws Exception
	{
		reset();
		return Robolectric.buildActivity(NeActivity.class).setup().get();
	}

	public static void reset() throws Exception
	{
		// PurchaseController keeps its singleton in a private static field, which lives on between
		// tests in the same JVM; reflection sets it to null.
		Field instance = PurchaseController.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Callback.reset();
		DebugPurchase.reset();
		NotificationCenter.reset();
		BillingStore.reset();
		AppsFlyerLib.reset();
		FirebaseAuth.reset();
		FirebaseAnalytics.reset();
		GoogleSignIn.reset();
		OAuthProvider.reset();
		LoginManager.reset();
		// Fixes ANDROID_ID to "android-id-1", which the attribution tests expect as device_id and
		// firebase_id.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "android-id-1");
	}

	/** The events the analytics SDK stored with the given code, once its queue ran what it was given. */
	public static List<JSONObject> analyticsEvents(Context context, String code) throws Exception
	{
		CountDownLatch done = new CountDownLatch(1);
		// This task is queued behind the events already handed to the SDK, so by the time it
		// counts down they have been processed.
		QueueManager.INSTANCE.runIncoming(() -> { done.countDown(); return Unit.INSTANCE; });
		// Fails after 10 seconds instead of reading a database the queue has not written yet.
		if (!done.await(10, TimeUnit.SECONDS))
			throw new AssertionError("the analytics queue did not run");
		List<JSONObject> events = new ArrayList<JSONObject>();
		// Opens the SDK's database read-only; try-with-resources closes the cursor and then the
		// database.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("devtodev.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
			Cursor cursor = db.rawQuery("SELECT eventJson FROM events WHERE code = ? ORDER BY _id", new String[] {code}))
		{
			while (cursor.moveToNext())
				events.add(new JSONObject(cursor.getString(0)));
		}
		return events;
	}
}
