package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import analytics.backend.AnalyticsBackend;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.internal.backend.BackendSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: does the host's part and no more. It starts the analytics backend stand-in,
 * points the SDK at it, launches NeActivity through Robolectric, lets its start run and prints
 * what the app set going. Run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// The backend runs and the SDK points at it before the activity is built, so the SDK's
		// first reports reach it.
		AnalyticsBackend backend = new AnalyticsBackend();
		backend.start();
		BackendSettings.setServerUrl(backend.getUrl());

		NeActivity activity = Robolectric.buildActivity(NeActivity.class).setup().get();
		// Runs the start tasks the activity posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The launch goes to the backend from the SDK's own threads
		for (int i = 0; i < 100 && backend.reports().isEmpty(); i++)
			Thread.sleep(100);

		PurchaseController store = PurchaseController.getInstance();
		System.out.println("NeActivity started, SDKs initialised: " + activity.getSDKInit());
		System.out.println("billing connected: " + store.IsInitializeBilling()
				+ ", owned purchases checked: " + store._billing_check_purchase_complete
				+ ", full version bought: " + activity.getExternalTools().isFullBought());
		System.out.println("products for the engine: " + store.GetValidProductsDataFromSource());
		System.out.println("attribution launches sent: " + AppsFlyerLib.getInstance().getLaunches());
		System.out.println("calls to the engine: " + Callback.getCalls());
		System.out.println("analytics reports received by the backend stand-in (" + backend.getUrl() + "):");
		for (String report : backend.reports())
			System.out.println("  " + report);
		backend.stop();
	}
}
