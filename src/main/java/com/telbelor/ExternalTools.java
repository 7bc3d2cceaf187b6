/*
 * Connects engine-side requests to Android and to the analytics, sign-in and billing libraries,
 * all through the single activity passed to the constructor. Browser and mail intents, purchase
 * and restore flows, analytics events, Facebook/Firebase/Google sign-in, media file saving and
 * window-flag toggles each start from a public method here. Analytics calls do nothing until the
 * activity reports its SDKs initialised, and each event starts from a fresh map of common fields
 * built by getEventParam. Sign-in outcomes arrive later on library callbacks and are passed back
 * as JSON strings through Callback.sendSignCallBackInfo. The only mutable state of its own is
 * flagNoSleepAndroid, which lets AndroidNoSleep skip repeated requests.
 */
package com.telbelor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.devtodev.analytics.external.analytics.DTDFinishProgressionEventParameters;
import com.elephantgames.parfalenjtshop.R;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExternalTools
{
	public static String       EXTRA_MESSAGE = "rating";

	private static final int   MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 198;

	private final String       TAG = "ExternalTools";

	/**
	 * Activity supplied at construction and never reassigned; every method uses it for intents,
	 * resources, system services, auth objects and posting work to the UI thread.
	 */
	private NeActivity         sNeActivity;
	/**
	 * Request code handed to startActivityForResult for the Google sign-in intent, so the
	 * activity's result handling can recognise that reply.
	 */
	private static final int   RC_SIGN_IN = 7;

	/**
	 * Last keep-screen-on value applied by AndroidNoSleep; starts at 0, so a first call with 0
	 * changes nothing.
	 */
	public int                 flagNoSleepAndroid = 0;

	public ExternalTools(NeActivity ctx)
	{
		sNeActivity = ctx;
	}

	/**
	 * Hands the parsed URI to whatever app handles ACTION_VIEW for its scheme; nothing is returned
	 * to the caller.
	 */
	public void openURL(String sURL)
	{
		Log.d( TAG, "sURL = "+sURL );

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sURL));
		sNeActivity.startActivity(browserIntent);	
	}

	public void showPrivacy()
	{
		Log.d( TAG, "showPrivacy" );

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/#/privacy"));
		sNeActivity.startActivity(browserIntent);	
	}

	public void showTerms()
	{
		Log.d( TAG, "showTerms" );

		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://publisher.example/#/terms"));
		sNeActivity.startActivity(browserIntent);
	}
	
	/**
	 * Builds a plain-text send intent addressed to the configured support address, with a subject
	 * that carries device and build details for the support team.
	 */
	public void showSupport()
	{
		Log.d( TAG, "showSupport" );

		String strTemp = "";
		
		// The config value becomes the only entry of the EXTRA_EMAIL recipient array.
		final String supporturl = Callback.getConfigInfo("support.url");
		String[] TO = {supporturl};
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setData(Uri.parse("mailto:"));
		emailIntent.setType("text/plain");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		
		strTemp = "";
		// Subject is built piece by piece, e.g. "<game name> <store> os_version:33(13) device:
		// <device> Model: <model> (<product>) game_version:1.4_57".
		strTemp += Callback.getConfigInfo("notEngine.gameName");

		strTemp += " "+NeActivity.GetStore();

		strTemp += " os_version:"+android.os.Build.VERSION.SDK_INT+"("+android.os.Build.VERSION.RELEASE+")";
		strTemp += " device: "+android.os.Build.DEVICE;
		strTemp += " Model: "+android.os.Build.MODEL+" ("+android.os.Build.PRODUCT+")";
		
		// Looks up this app's own package; if that fails the subject simply ends without a
		// game_version part and the error is only logged.
		try {
			PackageInfo app = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
			String version = app.versionName;
			int versioncode = app.versionCode;
			
			String ver_code = version + "_" + versioncode;
			
			strTemp += " game_version:"+ver_code;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			String strErr = "";
			if( e.getMessage() != null )
				strErr = e.getMessage();
			else
				strErr = "game_version failed!";
			Log.e( TAG, "game_version:"+strErr);
		}
		
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, strTemp);
		emailIntent.putExtra(Intent.EXTRA_TEXT, "Email message goes here");

		// Wrapping the intent in a chooser lets the user pick the mail app each time instead of a
		// saved default.
		sNeActivity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
	}
	
	/**
	 * Same as openURL but without logging; sVal must be a full URI string.
	 */
	public void moreGamesPress(String sVal)
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sVal));
		sNeActivity.startActivity(browserIntent);
	}
	
	/**
	 * Only writes a log line; it opens no store page.
	 */
	public void ratePress()
	{
		Log.d( TAG, "ratePress" );
	}
	
	/**
	 * A real buy-wall purchase from PurchaseController wins; only when it is absent does the debug
	 * purchase flag decide the result.
	 */
	public boolean isFullBought()
	{
		if( PurchaseController.getInstance().isBuyWallPurchased() )
			return true;
		else
			return isTestBought();
	}

	public boolean isTestBought()
	{
		return DebugPurchase.getInstance().isBought();
	}
	
	/**
	 * getIdentifier returns 0 for an unknown name, and getString then throws
	 * Resources.NotFoundException, so callers must pass an existing string resource name.
	 */
	public String getStringResourceByName(String aString)
	{
		String packageName = sNeActivity.getPackageName();
		int resId = sNeActivity.getResources().getIdentifier(aString, "string", packageName);
		return sNeActivity.getString(resId);
	}
	
	/**
	 * Either shows a no-internet dialog, starts a purchase, or shows the billing failure dialog,
	 * depending first on connectivity and then on whether billing initialised.
	 */
	public void buyPress()
	{
		Log.d( TAG, "buyPress" );

		if( !internetConnection() )
		{
			Log.d( TAG, "buyPress no internet" );

			// The dialog is posted through runOnUiThread so it is created on the UI thread
			// whichever thread calls buyPress.
			sNeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						AlertDialogBuilder.operationFailedDialog(
								sNeActivity,
								Callback.getStringById("str_inapp_purchase"),
								Callback.getStringById("str_no_internet_connection"),
								Callback.getStringById("common_cancel"));
					}
					catch (Exception e)
					{
						String strErr = "";
						if (e.getMessage() != null)
							strErr = e.getMessage();
						else
							strErr = "no_internet_connection failed!";
						Log.e("ExternalTools", "no_internet_connection:" + strErr);
					}
				}
			});
			// Runs right after posting, not inside the runnable, so it executes before the dialog
			// is actually shown.
			Callback.fullHideWait();
		}
		else
		{
			Log.d( TAG, "getAppstoreName:"+PurchaseController.getStoreName());

			// Only this path leaves the wait state alone; the purchase flow inside
			// PurchaseController takes over from here.
			if( PurchaseController.getInstance()._billing_initialize_succeeded )
			{
				PurchaseController.getInstance().buy();
			}
			else
			{
				Log.e( TAG, "_billing_initialize_succeeded is false" );

				PurchaseController.getInstance().purchaseFailedDialog();
				Callback.fullHideWait();
			}
		}
	}

	public void testBuyPress()
	{
		// Runs the debug purchase against the same SKU the real buy wall uses, so isTestBought can
		// stand in for isFullBought.
		DebugPurchase.getInstance().buy(sNeActivity, PurchaseController.getInstance().getBuyWallSku());
	}

	/**
	 * Each of the three paths calls Callback.RestorePurchaseCallback once: the two failure paths
	 * call it on the UI thread after posting a dialog, the success path calls it directly on the
	 * calling thread.
	 */
	public void restorePurchase()
	{
		Log.d( TAG, "restorePurchase" );

		if( !internetConnection() )
		{
			Log.d( TAG, "restorePurchase no internet" );

			sNeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						AlertDialogBuilder.operationFailedDialog(
								sNeActivity,
								Callback.getStringById("str_inapp_purchase"),
								Callback.getStringById("str_no_internet_connection"),
								Callback.getStringById("common_cancel"));
					}
					catch (Exception e)
					{
						String strErr = "";
						if (e.getMessage() != null)
							strErr = e.getMessage();
						else
							strErr = "no_internet_connection failed!";
						Log.e("ExternalTools", "no_internet_connection:" + strErr);
					}

					// First argument false marks the restore as failed; the second passes on
					// whether the billing purchase check has already completed.
					Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
				}
			});
		}
		else
		if( !checkEnableInAppPurchase() )
		{
			Log.d( TAG, "restorePurchase no enable InAppPurchase" );

			sNeActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					try {
						AlertDialogBuilder.operationFailedDialog(
								sNeActivity,
								Callback.getStringById("str_inapp_purchase"),
								Callback.getStringById("str_inapp_notallowed"),
								Callback.getStringById("common_cancel"));
					}
					catch (Exception e)
					{
						String strErr = "";
						if (e.getMessage() != null)
							strErr = e.getMessage();
						else
							strErr = "no_internet_connection failed!";
						Log.e("ExternalTools", "no_internet_connection:" + strErr);
					}

					Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
				}
			});
		}	
		else
		{

			// When GetPortIapPur reports true the restore is reported as succeeded and complete;
			// otherwise it is reported as failed with the controller's completion flag.
			if(Callback.GetPortIapPur()){

				Callback.RestorePurchaseCallback(true, true);
			}
			else{
				Callback.RestorePurchaseCallback(false, PurchaseController.getInstance()._billing_check_purchase_complete);
			}


		}
	}

	/**
	 * Has no body; calling it has no effect.
	 */
	public void requestPurchaseStateUpdate()
	{

	}

	public void firstLaunch()
	{

	}

	/**
	 * Builds a new map per call with the fields every analytics event shares; callers add
	 * event-specific keys to it afterwards.
	 */
	public Map<String, Object> getEventParam()
	{
		Map<String, Object> mapEVENT = new HashMap<String, Object>();

		mapEVENT.put( "UUID", sNeActivity.getUDID() );
		mapEVENT.put( "session", Callback.GetCountSession() );

		Date date = Calendar.getInstance().getTime();
		String strParam = "";

		long secondsInMilli = 1000;
		long minutesInMilli = secondsInMilli * 60;
		long hoursInMilli = minutesInMilli * 60;
		long daysInMilli = hoursInMilli * 24;

		// Calculate game time
		long different = date.getTime() - sNeActivity.getStartTime().getTime();

		// Breaks the elapsed milliseconds into units with repeated division and modulo, e.g.
		// 93,784,000 ms gives 1 day, then 2 h, 3 m, 4 s; the string carries no day part, so it
		// reads "2h:3m:4s" and hours stay within 0 to 23.
		long elapsedDays = different / daysInMilli;
		different = different % daysInMilli;
		long elapsedHours = different / hoursInMilli;
		different = different % hoursInMilli;
		long elapsedMinutes = different / minutesInMilli;
		different = different % minutesInMilli;
		long elapsedSeconds = different / secondsInMilli;
		strParam = elapsedHours + "h:" + elapsedMinutes + "m:" + elapsedSeconds + "s";

		mapEVENT.put( "game_time",  strParam );

		// Timestamp uses the device's default locale and time zone in day.month.year
		// hours:minutes:seconds form.
		SimpleDateFormat sdf = new SimpleDateFormat( "dd.MM.yyyy HH:mm:ss", Locale.getDefault());
		String currentDateandTime = sdf.format( date );
		strParam = currentDateandTime;
		mapEVENT.put( "timestamp",  strParam );

		strParam = Callback.GetCurrentProfile();
		mapEVENT.put( "profile_name",  strParam );

		// The A/B test id and user id are added only in free-to-play mode.
		if( Callback.IsFree2Play() )
		{
			strParam = Callback.getABTestID();
			mapEVENT.put( "ab_test_id",  strParam );

			strParam = Callback.getUserId();
			mapEVENT.put( "user_id",  strParam );
		}

		return mapEVENT;
	}

	public String getIPAdress()
	{
		WifiManager wm = (WifiManager) sNeActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();

		String ipString = String.format(
		"%d.%d.%d.%d",
		(ip & 0xff),
		(ip >> 8 & 0xff),
		(ip >> 16 & 0xff),
		(ip >> 24 & 0xff) );

		return ipString;
	}

	/**
	 * Returns "default" for a null array or an index at or past the end, e.g. {"a"} with index 1;
	 * a negative index still throws ArrayIndexOutOfBoundsException.
	 */
	public String getElementInArray(String sParam[], int index)
	{
		String sRet = "default";
		if( sParam != null && sParam.length > index )
		{
			sRet = sParam[index];
		}

		return sRet;
	}

	/**
	 * Shortcut for events that carry no extra parameters.
	 */
	public void logEvents(int iEvent)
	{
		logEvents( iEvent, null );
	}

	/**
	 * Sends one event whose extra fields come as key/value rows; only ids 34 and 35 have their own
	 * names, and every other id is sent under the name "default".
	 */
	public void LogEventsTable( int iEvent, String[][] pTable )
	{
		if( Callback.IsSandBoxMode() )
		{
			android.util.Log.d( TAG, "logEvents TABLE iEvent = " + iEvent + ";" );
		}

		// Sandbox logging above happens even before SDK init, but nothing is sent until getSDKInit
		// returns true.
		if( sNeActivity.getSDKInit() == false )
		{
			return;
		}

		Map<String, Object> mapEVENT;
		mapEVENT = getEventParam();

		String event_name = "";

		switch( iEvent )
		{
			case 34://"Lack_of_energy";
				event_name = "Lack_of_energy";
				break;
			case 35://"Energy";
				event_name = "Energy";
				break;
			default:
				event_name = "default";
				break;
		}

		/*
		* Param for event
		*/

		if( pTable != null && pTable.length > 0 )
		{
			for( int i = 0; i < pTable.length; i ++ )
			{
				// Each row needs at least two elements; a row key equal to a common field such as
				// "session" replaces that field's value.
				mapEVENT.put( pTable[i][0],  pTable[i][1] );

				if( Callback.IsSandBoxMode() )
				{
					android.util.Log.d( TAG, "TABLE["+i+"][0]:"+pTable[i][0] );
					android.util.Log.d( TAG, "TABLE["+i+"][1]:"+pTable[i][1] );
				}
			}
		}

		DTDCustomEventParameters dtdParams = new DTDCustomEventParameters();

		// devtodev parameters are string-valued, so every map value is converted with toString
		// while AppsFlyer receives the original objects.
		for( Map.Entry<String, Object> entry : mapEVENT.entrySet())
		{
			String strParam = "";
			strParam = entry.getValue().toString();

			dtdParams.add(entry.getKey(), strParam );
		}

		// Event key format for appsflyer event, that can be used in report as name
		AppsFlyerLib.getInstance().logEvent( sNeActivity.getApplicationContext(), event_name, mapEVENT );

		// AppsFlyer always gets the event; devtodev gets it only in free-to-play mode.
		if( Callback.IsFree2Play() )
		{
			DTDAnalytics.INSTANCE.customEvent(event_name, dtdParams);
		}
	}

	/**
	 * Maps a numeric event id to an event name plus fields taken from sParam by position, then
	 * sends it like LogEventsTable; ids with no case, such as 10 or 23, return without sending
	 * anything.
	 */
	public void logEvents(int iEvent, String sParam[])
	{
		if( Callback.IsSandBoxMode() )
		{
			android.util.Log.d( TAG, "logEvents iEvent = " + iEvent + ";" );
			if( sParam != null && sParam.length > 0 )
			{
				for( int i = 0; i < sParam.length; i ++ )
				{
					android.util.Log.d( TAG, "logEvents sParam["+i+"]:"+getElementInArray(sParam,i) );
				}
			}
		}

		if( sNeActivity.getSDKInit() == false )
		{
			return;
		}

		Map<String, Object> mapEVENT;
		mapEVENT = getEventParam();

		// Media source comes from the app's private preferences, with "empty" when it was never
		// stored; only FirstOpen, StartGame and StartSession include it.
		SharedPreferences prefs = sNeActivity.getApplicationContext().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String strMediaSource = prefs.getString("sMediaSource", "empty");

		/*
		 * 	event keys
		 */

		String event_name = "";

		switch( iEvent )
		{
			// Sent once per install: the sendEvent0 preference is checked first and set with a
			// synchronous commit after the Firebase event, so a later call returns before any
			// library sees it. The first call still goes on to AppsFlyer and devtodev after the
			// break.
			case 0://this is firebase event start app
				event_name = "FirstOpen";
				{
					if( prefs.getBoolean("sendEvent0", false ) )
					{
						return;
					}

					mapEVENT.put( "mediasource",  strMediaSource );	

					Bundle paramsEvent0 = new Bundle();
					paramsEvent0.putString( "item_id", "id-"+sNeActivity.getPackageName() );
					paramsEvent0.putString( "item_name", sNeActivity.getPackageName() );
		
					sNeActivity.getAnalytics().logEvent( "FirstOpen", paramsEvent0 );//send only one event

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("sendEvent0",true);
					editor.commit();
				}
				break;
			// Collects a full device and install snapshot; case 21 builds the same fields and adds
			// prev_sess_click.
			case 1://"Application Launch";
				{
					event_name = "StartGame";

					mapEVENT.put( "device_id", sNeActivity.getAndroidID() );
					mapEVENT.put( "ip", getIPAdress() );
					// The firebase_id field carries the same Android ID value as device_id.
					mapEVENT.put( "firebase_id", sNeActivity.getAndroidID() );

					String strCountryCode = sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry();
					mapEVENT.put( "country_code", strCountryCode );
					mapEVENT.put( "mediasource", strMediaSource );

					String strAppsFlyerID = AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext());
					mapEVENT.put( "appsflyer_id", strAppsFlyerID );
					
					// If the package lookup fails, game_version is left out of the event and the
					// stack trace is logged.
					try {
						PackageInfo app = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
						String version = app.versionName;
						int versioncode = app.versionCode;
						
						String ver_code = version + "_" + versioncode;
						
						mapEVENT.put( "game_version", ver_code );	
					}
					catch (PackageManager.NameNotFoundException e)
					{
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						String exceptionAsString = sw.toString();
						Log.e("ExternalTools", exceptionAsString);
					}

					DisplayMetrics metrics = sNeActivity.getResources().getDisplayMetrics();
					String display = "w:"+metrics.widthPixels+" h:"+metrics.heightPixels;
					mapEVENT.put( "screen", display );

					String strOSVersion = android.os.Build.VERSION.SDK_INT+"("+android.os.Build.VERSION.RELEASE+")";
					mapEVENT.put( "os_version", strOSVersion );

					mapEVENT.put( "platform", "google" );

					// fb_id carries the Facebook SDK client token, not a user id.
					String strCT = FacebookSdk.getClientToken();
					mapEVENT.put( "fb_id", strCT );
				}
				break;
			case 2://"start intro";
				event_name = "StartIntro";
				break;
			case 3://"end intro";
				event_name = "EndIntro";
				{
					mapEVENT.put( "skip", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 4://"open menu";
				event_name = "ShowWindowName";
				break;
			case 5://"set first name";
				event_name = "EnterName";
				{
					mapEVENT.put( "user_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 6://"click btn Play";
				event_name = "PlayDown";
				break;
			case 7://"click btn Shop";
				event_name = "Shop_action";
				{
					mapEVENT.put( "open_type", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 8://"select from shop";
				event_name = "Shop_source";
				{
					mapEVENT.put( "loc_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 9://"back menu";
				event_name = "CloseRmUnlock";
				break;
			case 11://"start cutscene";
				event_name = "StartCutScene";
				{
					mapEVENT.put( "cutscene_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 12://"end cutscene";
				event_name = "EndCutScene";
				{
					mapEVENT.put( "cutscene_name", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "skip", getElementInArray( sParam, 1 ) );
				}
				break;
			case 13://"location open";
				event_name = "UnlockLocation";
				{
					mapEVENT.put( "loc_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 14://"end hidden object";
				event_name = "CompleteHO";
				{
					mapEVENT.put( "ho_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 15://"end mini game";
				event_name = "CompleteMiniGame";
				{
					mapEVENT.put( "mg_name", getElementInArray( sParam, 0 ) );	
					mapEVENT.put( "skip", getElementInArray( sParam, 1 ) );
					mapEVENT.put( "loc_name", getElementInArray( sParam, 2 ) );
				}
				break;
			case 16://"receive item in inventory";
				event_name = "GetItem";
				{
					mapEVENT.put( "item_name", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 17://"open strategy guide"
				event_name = "OpenStrategyGuide";
				break;
			case 18://"click on task in location";
				event_name = "ClickTask";
				break;
			case 19://"open hint";
				event_name = "ClickHint";
				{
					mapEVENT.put( "hint_used_count", getElementInArray( sParam, 0 ) );	
				}
				break;
			case 20://"go to location";
				event_name = "Changelocation";
				{
					mapEVENT.put( "loc_name_prev", getElementInArray( sParam, 0 ) );	
					mapEVENT.put( "loc_name_new", getElementInArray( sParam, 1 ) );	
				}
				break;
			// Same snapshot as StartGame, plus prev_sess_click from the first parameter.
			case 21://"Start Session";
				{	
					event_name = "StartSession";

					mapEVENT.put( "device_id", sNeActivity.getAndroidID() );
					mapEVENT.put( "ip", getIPAdress() );
					mapEVENT.put( "firebase_id", sNeActivity.getAndroidID() );

					String strCountryCode = sNeActivity.getApplicationContext().getResources().getConfiguration().locale.getCountry();
					mapEVENT.put( "country_code", strCountryCode );
					mapEVENT.put( "mediasource", strMediaSource );

					String strAppsFlyerID = AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity.getApplicationContext());
					mapEVENT.put( "appsflyer_id", strAppsFlyerID );
					
					try {
						PackageInfo app = sNeActivity.getPackageManager().getPackageInfo(sNeActivity.getApplicationContext().getPackageName(), 0);
						String version = app.versionName;
						int versioncode = app.versionCode;
						
						String ver_code = version + "_" + versioncode;
						
						mapEVENT.put( "game_version", ver_code );	
					}
					catch (PackageManager.NameNotFoundException e)
					{
						StringWriter sw = new StringWriter();
						e.printStackTrace(new PrintWriter(sw));
						String exceptionAsString = sw.toString();
						Log.e("ExternalTools", exceptionAsString);
					}

					DisplayMetrics metrics = sNeActivity.getResources().getDisplayMetrics();
					String display = "w:"+metrics.widthPixels+" h:"+metrics.heightPixels;
					mapEVENT.put( "screen", display );

					String strOSVersion = android.os.Build.VERSION.SDK_INT+"("+android.os.Build.VERSION.RELEASE+")";
					mapEVENT.put( "os_version", strOSVersion );

					mapEVENT.put( "platform", "google" );

					String strCT = FacebookSdk.getClientToken();
					mapEVENT.put( "fb_id", strCT );

					mapEVENT.put( "prev_sess_click", getElementInArray( sParam, 0 ) );
				}
				break;
			case 22://"End Game";
				event_name = "EndGame";
				break;
			case 32://"End Content";
				event_name = "EndContent";
				break;
			case 24://"Start Bonus Game";
				event_name = "StartBG";
				break;
			case 25://"End Bonus Game";
				event_name = "FinishBG";
				break;
			case 26://"Got Achievements";
				event_name = "GotAchievs";
				{
					mapEVENT.put( "achiev_name", getElementInArray( sParam, 0 ) );
				}
				break;
			case 27://"Play Paid Game";
				event_name = "PlayPG";
				{
					mapEVENT.put( "paidgame_type", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "paidgame_id", getElementInArray( sParam, 1 ) );
				}
				break;
			case 28://"Location Exploration";
				event_name = "ExpRoom";
				{
					mapEVENT.put( "loc_name", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "collectible_found_count", getElementInArray( sParam, 1 ) );
					mapEVENT.put( "collectible_all_count", getElementInArray( sParam, 2 ) );
				}
				break;
			case 29://"Puzzle info";
				event_name = "PuzzleInfo";
				{
					mapEVENT.put( "loc_name", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "puzzle_found_count", getElementInArray( sParam, 1 ) );
					mapEVENT.put( "puzzle_all_count", getElementInArray( sParam, 2 ) );
				}
				break;
			case 30://"puzzle collected";
				event_name = "PuzzleCollected";
				{
					mapEVENT.put( "puzzle_completed_id", getElementInArray( sParam, 0 ) );
				}
				break;
			case 31://"Secret Room";
				event_name = "SecretRoom";
				{
					mapEVENT.put( "secretroom_stage", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "secretroom_stage_items_count", getElementInArray( sParam, 1 ) );
					mapEVENT.put( "secretroom_time", getElementInArray( sParam, 2 ) );
				}
				break;
			case 33:
				event_name = "Tutorial";
				{
					// Expects sParam as {step id, step number}. In free-to-play mode the step
					// number is parsed with Integer.parseInt, so a missing or non-numeric value,
					// including the "default" fallback, throws NumberFormatException here.
					mapEVENT.put( "step_id", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "step_number", getElementInArray( sParam, 1 ) );

					if( Callback.IsFree2Play() )
					{
						// Special tutorial marks reported before the step number itself
						if( Integer.parseInt( getElementInArray(sParam, 1) ) == 15 ) 
						{
							// Step 15 sends -1 before 15, steps 16 and 17 send 0 before
							// themselves, step 46 sends -2 before 46; any other step is sent
							// alone. For example step 17 produces tutorial(0) then tutorial(17).
							DTDAnalytics.INSTANCE.tutorial(-1);
						}
						else
						if( Integer.parseInt( getElementInArray(sParam, 1) ) == 16 || 
							Integer.parseInt( getElementInArray(sParam, 1) ) == 17 ) 
						{
							DTDAnalytics.INSTANCE.tutorial(0);
						}
						else
						if( Integer.parseInt( getElementInArray(sParam, 1) ) == 46 ) 
						{
							DTDAnalytics.INSTANCE.tutorial(-2);
						}

						DTDAnalytics.INSTANCE.tutorial(Integer.parseInt( getElementInArray(sParam, 1) ));
					}
				}
				break;
			case 36://"Migration"
				event_name = "Migration";
				{
					mapEVENT.put( "user_choise", getElementInArray( sParam, 0 ) );
				}
				break;
			case 37:
				event_name = "Enter_subgame";
				{
					mapEVENT.put( "subgame_name", getElementInArray( sParam, 0 ) );

					if( Callback.IsFree2Play() )
					{
						// Starts a devtodev progression named after the subgame; case 38 finishes
						// it under the same name.
						DTDAnalytics.INSTANCE.startProgressionEvent( getElementInArray( sParam, 0 ) );
					}
				}
				break;
			case 38:
				event_name = "Exit_subgame";
				{
					// Parameters by position: 0 subgame name, 1 duration, 2 type, 3 success flag,
					// 4 skipped flag; the progression is finished only when the type is exactly
					// "mg".
					mapEVENT.put( "subgame_name", getElementInArray( sParam, 0 ) );
					mapEVENT.put( "subgame_duration", getElementInArray( sParam, 1 ) );

					if( Callback.IsFree2Play() )
					{
						if( getElementInArray( sParam, 2 ).compareTo( "mg" ) == 0 )
						{
                        
							DTDFinishProgressionEventParameters dtdParamsFinish = new DTDFinishProgressionEventParameters();
							
							int val = 0;
							try
							{
								// Duration is parsed as a double and rounded, so "12.6" becomes
								// 13; a non-numeric value, including "default", leaves it at 0.
								val = (int)Math.round(Double.parseDouble(getElementInArray( sParam, 1 )));
							}
							catch(NumberFormatException nfe) {}
							dtdParamsFinish.setDuration(val);
        
							// Boolean.parseBoolean is true only for "true" in any letter case, so
							// a missing parameter counts as an unsuccessful run.
							dtdParamsFinish.setSuccessfulCompletion( Boolean.parseBoolean(getElementInArray( sParam, 3 )) );
        
							Map<String,Long> spent=new HashMap<>();
                            
							// A skipped run reports the skip cost as Energy spent; otherwise 0 is
							// reported so the key is always present.
							if( Boolean.parseBoolean(getElementInArray( sParam, 4 )) == true )
							{
								spent.put( "Energy", (long)Callback.getGetCostSkip() );
							}
							else
							{
								spent.put( "Energy", (long)0 );
							}
							dtdParamsFinish.setSpent(spent);
        
							DTDAnalytics.INSTANCE.finishProgressionEvent( getElementInArray( sParam, 0 ), dtdParamsFinish );
						}
					}
				}
				break;
			case 39://"Game Progress Main story";
				event_name = "GameProgressMain";
				{
					mapEVENT.put( "game_progress_main", getElementInArray( sParam, 0 ) );
				}
				break;
			case 40://"Game Progress Bonus story";
				event_name = "GameProgressBonus";
				{
					mapEVENT.put( "game_progress_bonus", getElementInArray( sParam, 0 ) );
				}
				break;
			case 41://"Change Difficulty";
				event_name = "ChangeDifficulty";
				{
					mapEVENT.put( "dificulty", getElementInArray( sParam, 0 ) );
				}
				break;
			case 42://"Enter Room Unlock";
				event_name = "EnterRmUnlock";
				{
					mapEVENT.put( "from_game", getElementInArray( sParam, 0 ) );
				}
				break;
			default:
				// Unknown ids end here so no event is sent under an empty name.
				return;
		}

		/*
		 * Param for event
		 */

		DTDCustomEventParameters dtdParams = new DTDCustomEventParameters();

		for( Map.Entry<String, Object> entry : mapEVENT.entrySet())
		{
			String strParam = "";
			strParam = entry.getValue().toString();

			dtdParams.add(entry.getKey(), strParam );
		}

		// Event key format for appsflyer event, that can be used in report as name
		AppsFlyerLib.getInstance().logEvent( sNeActivity.getApplicationContext(), event_name, mapEVENT );
	
		if( Callback.IsFree2Play() )
		{
			DTDAnalytics.INSTANCE.customEvent(event_name, dtdParams);
		}
	}
	/**
	 * Always reports that the game has not been rated.
	 */
	public boolean isRatedFunc(){

			return false;

	}

	/**
	 * Purchases count as available exactly when billing initialisation succeeded; restorePurchase
	 * relies on this check.
	 */
	public boolean checkEnableInAppPurchase()
	{
		Log.d( TAG, "checkEnableInAppPurchase Android" );
		return PurchaseController.getInstance()._billing_initialize_succeeded;
	}

	/**
	 * Always allows the game to start.
	 */
	public boolean IsGameCanStart()
	{
		Log.d( TAG, "IsGameCanStart Android" );
		return true;
	}

	public void GDPRDeleteData()
	{
		// Only logs; no data is deleted here.
		Log.d( TAG, "GDPRDeleteData Android" );
	}

	/**
	 * The data returned is only the AppsFlyer user id.
	 */
	public String GDPRLoadData()
	{
		String strResult = "";
		Log.d( TAG, "GDPRLoadData Android" );
		String strAppsFlyerID = AppsFlyerLib.getInstance().getAppsFlyerUID(sNeActivity);
		strResult = strAppsFlyerID;
		return strResult;
	}

	public String GetBuildVersion()
	{
		String strBV = "";
		Log.d( TAG, "GetBuildVersion Android" );
		strBV = ""+NeActivity.getBuildVersion();
		return strBV;
	}

	/**
	 * Returns the default locale's language code, e.g. "de"; "en" is used only when the platform
	 * reports no available locales.
	 */
	public String getLang() 
	{
	    Locale locales[] = Locale.getAvailableLocales();
	    if (locales.length > 0) {
	        String language = Locale.getDefault().getLanguage();
	        return language;
	    }

	    return "en";
	}

	/**
	 * Same answer as isOnline; purchase and restore flows call this one.
	 */
	public boolean internetConnection()
	{
		boolean bInternetConnection = isOnline();
		if( bInternetConnection )
			return true;
		return false;
	}
	
	
	/**
	 * A network that is still connecting also counts as online, so a later request can still fail.
	 */
	public boolean isOnline()
	{
		ConnectivityManager cm = (ConnectivityManager) (sNeActivity.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			return true;
		}
		return false;
	}

	/**
	 * Accepts "fb", "apple" or "google"; any other source does nothing. Results are delivered
	 * later as JSON with "source" and "result" set to "complete", "canceled" or "error", sent
	 * through Callback.sendSignCallBackInfo.
	 */
	public void TrySignIn( final String sSource )
	{
		Log.d( TAG, "TrySignIn sSource:"+sSource );

		try
		{
			// Shared by all the Facebook callbacks below, so the source field is set once and each
			// callback adds its result.
			final JSONObject dataSign = new JSONObject();

			dataSign.put("source", sSource);

			if (sSource.compareTo("fb") == 0)
			{
				// The callback is registered on the activity's CallbackManager on every call, and
				// the login reply reaches it only when the activity forwards its activity results
				// to that manager.
				LoginManager.getInstance().registerCallback( sNeActivity.getCallbackManager(),
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {
								Log.d( TAG, "TrySignIn onSuccess sSource:"+sSource );

								// Asks the Graph API for the logged-in user's id, name and email
								// before reporting success.
								GraphRequest request = GraphRequest.newMeRequest(
										loginResult.getAccessToken(),
										new GraphRequest.GraphJSONObjectCallback() {
											@Override
											public void onCompleted(JSONObject object, GraphResponse response) {
												Log.d( TAG, "TrySignIn onSuccess onCompleted object:"+object.toString());

												try
												{
													dataSign.put( "result", "complete" );
													dataSign.put( "name", object.getString("name") );
													dataSign.put( "id", object.getString("id") );
													// getString throws when a field is absent, so the
													// catch below logs it and no callback is sent for
													// that attempt.
													dataSign.put("email", (object.getString("email") != null) ? object.getString("email") : "empty");

													Callback.sendSignCallBackInfo(dataSign.toString());
												}
												catch (JSONException e)
												{
													Log.d( TAG, "TrySignIn onCompleted source:"+sSource+" ERROR:"+e.toString() );
												}
											}
										});

								Bundle parameters = new Bundle();

								parameters.putString("fields", "id,name,email");
								request.setParameters(parameters);
								request.executeAsync();
							}

							@Override
							public void onCancel() {
								Log.d( TAG, "TrySignIn onCancel sSource:"+sSource );

								try
								{
									dataSign.put("result", "canceled");

									Callback.sendSignCallBackInfo(dataSign.toString());
								}
								catch (JSONException e)
								{
									Log.d( TAG, "TrySignIn onCancel source:"+sSource+" ERROR:"+e.toString() );
								}
							}

							@Override
							public void onError(FacebookException exception) {
								Log.d( TAG, "TrySignIn onError sSource:"+sSource );

								try
								{
									dataSign.put("result", "error");

									Callback.sendSignCallBackInfo(dataSign.toString());
								}
								catch (JSONException e)
								{
									Log.d( TAG, "TrySignIn onError source:"+sSource+" ERROR:"+e.toString() );
								}
							}
						});
				LoginManager.getInstance().logInWithReadPermissions(sNeActivity, Arrays.asList("public_profile", "email") );
			}

			if( sSource.compareTo("apple") == 0 )
			{

				OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
			
				// Request read access to a user's email and profile from Apple API.
				provider.setScopes(new ArrayList<String>() {{
				    add("email");
				    add("name");
				}});
	
				// A non-null pending result means a provider sign-in started earlier is still
				// outstanding; listening to it avoids launching a second sign-in activity.
				Task<AuthResult> pending = sNeActivity.getAuth().getPendingAuthResult();
				if (pending != null) {
				    pending.addOnSuccessListener(new OnSuccessListener<AuthResult>() {
				        @Override
				        public void onSuccess(AuthResult authResult) {
				            Log.d(TAG, "checkPending:onSuccess:" + authResult);
				            FirebaseUser user = authResult.getUser();
				            firebaseAuthWithAppleSendUserInfo(user);
				        }
				    })
				    .addOnFailureListener(new OnFailureListener() {
				        @Override
				        public void onFailure(Exception e) {
				            Log.w(TAG, "checkPending:onFailure", e);
				            firebaseAuthWithAppleError();
				        }
				    });
				} else {
					Log.d(TAG, "TrySignIn pending: null" );

				    sNeActivity.getAuth().startActivityForSignInWithProvider(sNeActivity, provider.build())
				        .addOnSuccessListener(
				            new OnSuccessListener<AuthResult>() {
				                @Override
				                public void onSuccess(AuthResult authResult) {
				                    // Sign-in successful!
				                    Log.d(TAG, "activitySignIn:onSuccess:" + authResult.getUser());
				                    FirebaseUser user = authResult.getUser();
									firebaseAuthWithAppleSendUserInfo(user);
				                }
				            })
				        .addOnFailureListener(
				            new OnFailureListener() {
				                @Override
				                public void onFailure(Exception e) {
				                    Log.w(TAG, "activitySignIn:onFailure", e);
				                    firebaseAuthWithAppleError();
				                }
				            });
				}
			}

			// An existing Firebase user is reported at once; otherwise the sign-in intent is
			// launched, and its reply comes back through the activity's result handling under
			// RC_SIGN_IN.
			if( sSource.compareTo("google") == 0 )
			{
				//Check Authentication
				if( sNeActivity.getFirebaseCurrentUser() != null  )
				{
					firebaseAuthWithGoogleSendUserInfo(sNeActivity.getFirebaseCurrentUser());
				}
				else
				{
					Intent signInIntent = sNeActivity.getSingInClient().getSignInIntent();
					sNeActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
				}
			}
		}
		catch (JSONException e)
		{
			Log.d( TAG, "TrySignIn source:"+sSource+" ERROR:"+e.toString() );
		}
	}

	/**
	 * Null display name or email are sent as "empty"; note the name travels under "username" here
	 * but under "name" for the Facebook path.
	 */
	public void firebaseAuthWithAppleSendUserInfo( FirebaseUser user )
	{
		try
		{
			JSONObject data = new JSONObject();
									
			data.put("source", "apple");
			data.put("result", "complete");
			data.put("username", user.getDisplayName() != null ? user.getDisplayName() : "empty");
			data.put("id", user.getUid());
			data.put("email", user.getEmail() != null ? user.getEmail() : "empty");

			Callback.sendSignCallBackInfo(data.toString());
		}
		catch (JSONException e)
		{
			Log.d( TAG, "TrySignIn firebaseAuthWithAppleSendUserInfo source:apple ERROR:"+ e.getLocalizedMessage() );
		}
	}

	/**
	 * Reports only source and result, with no reason for the failure.
	 */
	public void firebaseAuthWithAppleError()
	{
		try
		{
			JSONObject data = new JSONObject();
					
			data.put("source", "apple");
			data.put("result", "error");

			Callback.sendSignCallBackInfo(data.toString());
		}
		catch (JSONException e)
		{
			Log.d( TAG, "TrySignIn firebaseAuthWithAppleError source:apple ERROR:"+ e.getLocalizedMessage() );
		}
	}

	/**
	 * acct is used as the Google ID token for the credential. The listener is tied to the
	 * activity, so it is dropped if the activity stops before sign-in completes.
	 */
	public void firebaseAuthWithGoogle(String acct)
	{
		AuthCredential credential = GoogleAuthProvider.getCredential(acct, null);
		sNeActivity.getAuth().signInWithCredential(credential)
				.addOnCompleteListener(sNeActivity, new OnCompleteListener<AuthResult>() {
					@Override
					public void onComplete(Task<AuthResult> task) {
						if (task.isSuccessful()) {
							// Sign in success, send the signed-in user's information
							Log.d(TAG, "signInWithCredential:success");
							FirebaseUser user = sNeActivity.getAuth().getCurrentUser();

							firebaseAuthWithGoogleSendUserInfo(user);
						} else {
							// Sign in failed, report the error
							Log.w(TAG, "signInWithCredential:failure", task.getException());

							firebaseAuthWithGoogleError();
						}
					}
				});
	}

	/**
	 * Unlike the apple path, values are put as they are; org.json's put removes a key whose value
	 * is null, so a user without a display name or email gets a JSON string without that key.
	 */
	public void firebaseAuthWithGoogleSendUserInfo(FirebaseUser user)
	{
		try
		{
			JSONObject data = new JSONObject();

			data.put("source", "google");
			data.put("result", "complete");
			data.put("username", user.getDisplayName());
			data.put("id", user.getUid());
			data.put("email", user.getEmail());

			Callback.sendSignCallBackInfo(data.toString());
		}
		catch (JSONException e)
		{
			Log.d( TAG, "TrySignIn firebaseAuthWithGoogleSendUserInfo source:google ERROR:"+ e.getLocalizedMessage() );
		}
	}

	public void firebaseAuthWithGoogleError()
	{
		try
		{
			JSONObject data = new JSONObject();

			data.put("source", "google");
			data.put("result", "error");

			Callback.sendSignCallBackInfo(data.toString());
		}
		catch (JSONException e)
		{
			Log.d( TAG, "TrySignIn firebaseAuthWithGoogleError source:google ERROR:"+ e.getLocalizedMessage() );
		}
	}

	/**
	 * Only "google" triggers a Firebase sign-out; any other source, including "fb", is ignored.
	 */
	public void SignOut( String sSource )
	{
		if( sSource.compareTo( "google" ) == 0 )
		{
			sNeActivity.getAuth();

			FirebaseAuth.getInstance().signOut();
		}
	}

	/**
	 * Writes an image to the public Pictures folder and asks the media scanner to index it. sID is
	 * reduced to its last path segment, and the app name loses colons and has spaces turned into
	 * underscores: "My Game: One" with "shots/pic01" gives My_Game_One_pic01.jpg.
	 */
	public void AndroidSaveToPhotos( String sID, byte[] data ) throws IOException
	{
		Log.d( TAG, "androidSaveToPhotos sID = " + sID );

		final String id = sID.substring( sID.lastIndexOf('/') + 1 );

		try
		{
			String pathTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath().toString();

			NeActivity.getInstance();
			int string_app_name_id = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
			String strAppName = sNeActivity.getResources().getString(string_app_name_id);
			strAppName = strAppName.replace(":", "");
			strAppName = strAppName.replace(" ", "_");
			String strName = strAppName+"_"+id;

			File fileImage = new File(pathTo, strName+".jpg");
			// try-with-resources closes the stream. The bytes are decoded and re-encoded as JPEG
			// at quality 85 whatever their original format. Bytes that don't decode make
			// decodeStream return null, and the exception that follows is caught below.
			try (OutputStream fOutputStream = new FileOutputStream(fileImage))
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				Bitmap bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(data, 0, data.length), null, opts);
				bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);

				fOutputStream.flush();
			}

			// Without this broadcast the new file would not appear in gallery apps until the next
			// media scan.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(fileImage));
			sNeActivity.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			// Every failure inside the try is logged with its message and stack trace and then
			// swallowed, so the caller sees no error.
			String strErr = "";

			if( e.getMessage() !=null )
			{
				strErr = e.getMessage();
			}
			else
			{
				strErr = "AndroidSaveToPhotos failed!";
			}
			Log.d( TAG, "AndroidSaveToPhotos error = " + strErr );
			Log.e( TAG, "ExternalTools - AndroidSaveToPhotos:" + strErr );
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			String exceptionAsString = sw.toString();
			Log.e("ExternalTools", exceptionAsString);
		}
	}

	/**
	 * Same flow as AndroidSaveToPhotos but into the public Music folder. The bytes are written
	 * unchanged with an .mp3 name, and the app name keeps its spaces and colons: "shots/track7"
	 * gives "<app_name>_track7.mp3".
	 */
	public void AndroidSaveToMusics( String sID, byte[] data ) throws IOException
	{
		Log.d( TAG, "AndroidSaveToMusics sID = " + sID );

		final String id = sID.substring( sID.lastIndexOf('/') + 1 );

		try
		{
			String pathTo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getAbsolutePath().toString();

			NeActivity.getInstance();
			int string_app_name_id = sNeActivity.getResources().getIdentifier("app_name", "string", sNeActivity.getBaseContext().getPackageName());
			String strAppName = sNeActivity.getResources().getString(string_app_name_id);
			if( strAppName == null )
			{
				strAppName = "music";
			}
			String strName = strAppName + "_" + id;

			File fileMusic = new File(pathTo, strName+".mp3");
			try (OutputStream fOutputStream = new FileOutputStream(fileMusic))
			{
				Log.d( TAG, "AndroidSaveToMusics data.length = " + data.length );
				fOutputStream.write(data);

				fOutputStream.flush();
			}

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(fileMusic));
			sNeActivity.sendBroadcast(intent);
		}
		catch (Exception e)
		{
			String strErr = "";

			if( e.getMessage() !=null )
			{
				strErr = e.getMessage();
			}
			else
			{
				strErr = "AndroidSaveToMusics failed!";
			}
			// Unlike the photo path, only the message is logged.
			Log.d( TAG, "AndroidSaveToMusics error = " + strErr );
		}
	}

	/**
	 * A flag of 1 turns keep-screen-on on, and any other value turns it off. A call acts only when
	 * the flag differs from the stored one, which is updated at once, before the posted UI work
	 * runs. Calls 1, 1, 0 apply, skip, then clear; calls 2 then 0 both clear, since 0 differs from
	 * the stored 2.
	 */
	public void AndroidNoSleep(int flag)
	{
		Log.d( TAG, "AndroidNoSleep flag = " + flag + " flagNoSleepAndroid:"+flagNoSleepAndroid );
		if( flag == 1 && flag != flagNoSleepAndroid ) 
		{
			sNeActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					sNeActivity.getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					View view = sNeActivity.getWindow().getDecorView().getRootView();
					final View vv =  sNeActivity.getLayoutInflater().inflate( R.layout.main_layout, null );
					vv.setKeepScreenOn(true);
					// setContentView swaps in a freshly inflated main_layout, replacing whatever
					// content view the activity had before.
					sNeActivity.setContentView(vv);
				}
			});

			flagNoSleepAndroid = flag;
		}
		else
		if( flag != flagNoSleepAndroid ) 
		{
			sNeActivity.runOnUiThread(new Runnable() 
			{
				public void run()
				{
					sNeActivity.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
					View view = sNeActivity.getWindow().getDecorView().getRootView();
					final View vv =  sNeActivity.getLayoutInflater().inflate( R.layout.main_layout, null );
					vv.setKeepScreenOn(false);
					sNeActivity.setContentView(vv);
				}
			});

			flagNoSleepAndroid = flag;
		}
	}

	/**
	 * Delegates unchanged to EnableMultiTouchAndroid.
	 */
	public void enableMultitouch( boolean bVal )
	{
		EnableMultiTouchAndroid(bVal);
	}

	/**
	 * Keeps no state, so every call replaces the content view with a newly inflated main_layout.
	 * The two branches differ only in the second LayoutParams argument, 1 versus 0.
	 */
	public void EnableMultiTouchAndroid( boolean bVal )
	{
		Log.d( TAG, "EnableMultiTouch bVal = " + bVal );
		if( bVal )
		{
			Log.d( TAG, "EnableMultiTouch bVal = " + bVal + " addFlag" );

			sNeActivity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					View view = sNeActivity.getWindow().getDecorView().getRootView();
					final View vv =  sNeActivity.getLayoutInflater().inflate( R.layout.main_layout, null );
					vv.setLayoutParams(new WindowManager.LayoutParams( WindowManager.LayoutParams.FLAG_SPLIT_TOUCH, 1 ));
					sNeActivity.setContentView(vv);
				}
			});
		}
		else
		{
			Log.d( TAG, "EnableMultiTouch bVal = " + bVal + " cleaRFlag" );

			sNeActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					View view = sNeActivity.getWindow().getDecorView().getRootView();
					final View vv =  sNeActivity.getLayoutInflater().inflate( R.layout.main_layout, null );
					vv.setLayoutParams(new WindowManager.LayoutParams( WindowManager.LayoutParams.FLAG_SPLIT_TOUCH, 0 ));
					sNeActivity.setContentView(vv);
				}
			});
		}
	}
}
