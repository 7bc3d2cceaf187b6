// Stand-in for the game's native engine as the Java bridge reaches it through com.telbelor.Callback
// (static calls that are native in the game): it answers queries from its own settings, reads
// strings by id from the app's string resources, keeps the purchase flag and records, in order,
// every call the bridge makes to the engine.
package com.telbelor;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Callback
{
	// The engine's settings; runs and tests may change them (reset() restores these values).
	public static boolean free2Play;
	public static boolean sandBoxMode;
	public static int countSession;
	public static String currentProfile;
	public static String abTestId;
	public static String userId;
	public static int costSkip;
	public static final Map<String, String> config = new HashMap<String, String>();

	private static int portIapPur;
	private static final List<String> calls = new ArrayList<String>();

	static
	{
		reset();
	}

	private Callback()
	{
	}

	/** Restores the settings, clears the purchase flag and the record of calls. */
	public static synchronized void reset()
	{
		free2Play = true;
		sandBoxMode = false;
		countSession = 1;
		currentProfile = "Player";
		abTestId = "A";
		userId = "user-1";
		costSkip = 10;
		config.clear();
		config.put("support.url", "support@publisher.example");
		config.put("notEngine.gameName", "Game");
		portIapPur = 0;
		calls.clear();
	}

	/** The calls the bridge made to the engine, in order, e.g. "purchaseResult(true)". */
	public static synchronized List<String> getCalls()
	{
		return new ArrayList<String>(calls);
	}

	private static synchronized void record(String call)
	{
		calls.add(call);
	}

	// Queries answered from the settings

	public static boolean IsFree2Play() { return free2Play; }

	public static boolean IsSandBoxMode() { return sandBoxMode; }

	public static int GetCountSession() { return countSession; }

	public static String GetCurrentProfile() { return currentProfile; }

	public static String getABTestID() { return abTestId; }

	public static String getUserId() { return userId; }

	public static int getGetCostSkip() { return costSkip; }

	public static synchronized String getConfigInfo(String key)
	{
		String value = config.get(key);
		return value != null ? value : "";
	}

	/** The app's string resource of that name; the name itself when there is none. */
	public static String getStringById(String name)
	{
		Context context = NeActivity.getInstance();
		int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return resId != 0 ? context.getString(resId) : name;
	}

	// The purchase flag

	public static synchronized void SetPortIapPur(int value)
	{
		portIapPur = value;
	}

	public static synchronized boolean IsPortIapPur()
	{
		return portIapPur != 0;
	}

	public static synchronized boolean GetPortIapPur()
	{
		return portIapPur != 0;
	}

	// Calls into the engine, recorded

	public static void fullHideWait() { record("fullHideWait()"); }

	public static void purchaseResult(boolean result) { record("purchaseResult(" + result + ")"); }

	public static void RestorePurchaseCallback(boolean result, boolean checkComplete)
	{
		record("RestorePurchaseCallback(" + result + "," + checkComplete + ")");
	}

	public static void fullBack() { record("fullBack()"); }

	public static void backCallPurchaseItem(String item) { record("backCallPurchaseItem(" + item + ")"); }

	public static void backCallPurchaseFailItem(String item) { record("backCallPurchaseFailItem(" + item + ")"); }

	public static void sendSignCallBackInfo(String json) { record("sendSignCallBackInfo(" + json + ")"); }

	public static void setUserPurchaserInfo(String item, float price, String currency)
	{
		record("setUserPurchaserInfo(" + item + "," + price + "," + currency + ")");
	}
}
