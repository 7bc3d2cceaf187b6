/*
 * Runs the game's single activity. onCreate sets up the bridge object, the store controller and
 * the analytics, sign-in and Facebook SDKs in turn, then marks the SDKs ready, while each
 * lifecycle callback is forwarded to PurchaseController. The created instance is kept in a static
 * field so static helpers such as getBuildVersion can reach the package manager. Sign-in and
 * Facebook results come back through onActivityResult, which routes them by request code, and the
 * getters hand the objects made in onCreate to the bridge code.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.elephantgames.parfalenjtshop.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * The game's activity and start: sets up the bridge (ExternalTools), the store (PurchaseController)
 * and the SDKs, and hands lifecycle calls and activity results on.
 */
public class NeActivity extends Activity
{
	private static final String TAG = "NeActivity";

	private static final String APPSFLYER_DEV_KEY = "appsflyer-dev-key";
	private static final String DEVTODEV_APP_KEY = "devtodev-app-key";
	/**
	 * The sign-in flow has to be started with this request code for onActivityResult to pass its
	 * result to Firebase; any other code goes to Facebook.
	 */
	private static final int RC_SIGN_IN = 7;

	/**
	 * Set in onCreate and not cleared in onDestroy, so it holds the last activity created.
	 */
	private static NeActivity sInstance = null;

	private Date startTime;
	private ExternalTools externalTools;
	private boolean sdkInit = false;

	private FirebaseAuth mAuth;
	private FirebaseAnalytics mFirebaseAnalytics;
	private GoogleSignInClient mGoogleSignInClient;
	private CallbackManager mCallbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set first, so the static helpers can reach this activity for the rest of onCreate and
		// after it.
		sInstance = this;
		startTime = Calendar.getInstance().getTime();

		setContentView(R.layout.main_layout);

		externalTools = new ExternalTools(this);

		PurchaseController.getInstance().setupService(this);

		// SDKs
		AppsFlyerLib.getInstance().start(this, APPSFLYER_DEV_KEY);

		DTDAnalytics.INSTANCE.initialize(DEVTODEV_APP_KEY, this);

		mAuth = FirebaseAuth.getInstance();
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.default_web_client_id))
				.requestEmail()
				.build();
		mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

		FacebookSdk.sdkInitialize(getApplicationContext());
		mCallbackManager = CallbackManager.Factory.create();

		// Set only after every SDK above was created; an exception in any of them leaves
		// getSDKInit answering false.
		sdkInit = true;
		Log.d(TAG, "onCreate SDK init:" + sdkInit);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		PurchaseController.getInstance().pauseUsingService();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		PurchaseController.getInstance().resumeUsingService();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		PurchaseController.getInstance().startUsingService();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		PurchaseController.getInstance().stopUsingService();
	}

	@Override
	protected void onDestroy()
	{
		// The store is told to stop using its service and is then cleaned up, both before the
		// superclass finishes the destroy.
		PurchaseController.getInstance().destroyUsingService();
		PurchaseController.getInstance().cleanupService();
		super.onDestroy();
	}

	/**
	 * Google's sign-in result (RC_SIGN_IN) goes to Firebase through ExternalTools; other results
	 * belong to the Facebook callback manager.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN)
		{
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			try
			{
				// getResult throws ApiException when the sign-in did not succeed; that path
				// reports the error to ExternalTools instead of signing in to Firebase.
				GoogleSignInAccount account = task.getResult(ApiException.class);
				externalTools.firebaseAuthWithGoogle(account.getIdToken());
			}
			catch (ApiException e)
			{
				Log.w(TAG, "Google sign in failed code:" + e.getStatusCode());
				externalTools.firebaseAuthWithGoogleError();
			}
		}
		else
		{
			// Every result other than RC_SIGN_IN is handed to the Facebook callback manager.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static NeActivity getInstance()
	{
		return sInstance;
	}

	public static String GetStore()
	{
		return PurchaseController.getStoreName();
	}

	/** The app's version code; 0 before the start or when the package cannot be read. */
	public static int getBuildVersion()
	{
		// Before onCreate has run there is no context to ask, so 0 stands for unknown.
		if (sInstance == null)
			return 0;
		try
		{
			// versionCode is the integer build number, not the version name string.
			return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Log.e(TAG, "getBuildVersion:" + e.getMessage());
			return 0;
		}
	}

	public static void hideLoading()
	{
		Log.d(TAG, "hideLoading");
	}

	/** An id made once per install and kept in the preferences. */
	public String getUDID()
	{
		// Generated on the first call and committed synchronously, so every later call, across
		// restarts too, reads the same value until the app data is cleared.
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("MyPreferences", MODE_PRIVATE);
		String udid = prefs.getString("UDID", null);
		if (udid == null)
		{
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("UDID", udid).commit();
		}
		return udid;
	}

	public String getAndroidID()
	{
		// Read from the system settings on each call; unlike getUDID, nothing is stored.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public Date getStartTime()
	{
		return startTime;
	}

	/**
	 * Tells callers whether onCreate reached its end.
	 */
	public boolean getSDKInit()
	{
		return sdkInit;
	}

	public ExternalTools getExternalTools()
	{
		return externalTools;
	}

	public FirebaseAnalytics getAnalytics()
	{
		return mFirebaseAnalytics;
	}

	public FirebaseAuth getAuth()
	{
		return mAuth;
	}

	public FirebaseUser getFirebaseCurrentUser()
	{
		// Null when no Firebase user is signed in.
		return mAuth.getCurrentUser();
	}

	public GoogleSignInClient getSingInClient()
	{
		return mGoogleSignInClient;
	}

	public CallbackManager getCallbackManager()
	{
		return mCallbackManager;
	}
}
