package com.telbelor;

import android.provider.Settings;

import com.android.billingclient.api.BillingStore;
import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.OAuthProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Clears the singletons that outlive a Robolectric test, then starts the game as its user does. */
public final class Stands
{
	private Stands()
	{
	}

	public static NeActivity start() throws Exception
	{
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
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "android-id-1");
		return Robolectric.buildActivity(NeActivity.class).setup().get();
	}
}
