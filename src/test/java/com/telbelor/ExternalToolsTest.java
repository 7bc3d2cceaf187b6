/*
 * Exercises the game's ExternalTools bridge under Robolectric. Each test starts a fresh NeActivity
 * through Stands.start, calls one bridge entry point and checks what it visibly did: the intents
 * started, the purchase dialogs shown, the engine calls recorded by Callback, the events held by
 * the attribution and Firebase test doubles or stored in the analytics database, the media files
 * written, and the window flags and content view. Work the bridge posts to the main looper is run
 * by idle before a dialog or view is checked. The activity and its bridge are rebuilt before every
 * test, so state does not carry from one test to the next.
 */
package com.telbelor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingStore;
import com.android.billingclient.api.Purchase;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExternalToolsTest
{
	/**
	 * Rebuilt before every test; tools is this activity's own bridge, so bridge calls act on this
	 * activity's window, views and intents.
	 */
	private NeActivity activity;
	private ExternalTools tools;

	@Before
	public void startGame() throws Exception
	{
		// Callback.reset runs after the launch so the recorded calls hold only what the test
		// triggers; tests such as the offline buy compare against an exact one-element list.
		activity = Stands.start();
		tools = activity.getExternalTools();
		Callback.reset();
	}

	private void offline()
	{
		// Clearing the active network makes internetConnection read false, so buy and restore take
		// their no-connection branch; a fresh activity in the next test brings the network back.
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static void idle()
	{
		// Runs every task queued on the main looper; dialogs and view changes are posted there, so
		// a check made before idling would see the state from before the call.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertDialog(String message)
	{
		// Robolectric returns null here when no dialog was shown, so a missing dialog fails this
		// helper at the next line.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("In-app purchase", shadowOf(dialog).getTitle().toString());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		// The dialog's only expected button is the positive one, labelled Cancel from the string
		// resources.
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	private static List<AppsFlyerLib.LoggedEvent> attributed()
	{
		// The attribution double keeps events in logging order, and Stands.reset empties it before
		// each test.
		return AppsFlyerLib.getInstance().getLoggedEvents();
	}

	/** The names of the custom events the analytics SDK stored. */
	private List<String> customEventNames() throws Exception
	{
		List<String> names = new ArrayList<String>();
		// Only rows with code "ce" are read, and they come back in insertion order, so the list
		// keeps the order in which the events were logged.
		for (JSONObject event : Stands.analyticsEvents(activity, "ce"))
			names.add(event.getString("name"));
		return names;
	}

	private void assertView(String url)
	{
		// Each call pops one started intent, so the assertions must follow the same order as the
		// bridge calls that started them.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	@Test
	public void linksAndSupportMailStartTheirIntents()
	{
		tools.openURL("https://site.example/page");
		assertView("https://site.example/page");
		tools.showPrivacy();
		assertView("http://publisher.example/#/privacy");
		tools.showTerms();
		assertView("http://publisher.example/#/terms");
		tools.moreGamesPress("https://site.example/more");
		assertView("https://site.example/more");

		// Support mail is wrapped in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT.
		tools.showSupport();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"support@publisher.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String subject = mail.getStringExtra(Intent.EXTRA_SUBJECT);
		// Only the prefix and suffix of the subject are fixed; the middle carries the OS version
		// of the emulated device. The suffix joins the version name and the build number with an
		// underscore.
		assertTrue(subject, subject.startsWith("Game Google os_version:"));
		assertTrue(subject, subject.endsWith(" game_version:1.0_1"));
	}

	@Test
	public void buyOfflineShowsTheDialogAndHidesTheWait()
	{
		offline();
		// Offline, a buy only hides the wait indicator and shows the no-connection dialog; no
		// purchase callback reaches the engine.
		tools.buyPress();
		idle();
		assertDialog("No internet connection. Please try again later.");
		assertEquals(Collections.singletonList("fullHideWait()"), Callback.getCalls());
	}

	@Test
	public void buyWithBillingNotReadyShowsPurchaseFailed()
	{
		// Forcing the flag false while the network is up makes the purchase-failed branch run
		// instead of the offline one.
		PurchaseController.getInstance()._billing_initialize_succeeded = false;
		tools.buyPress();
		idle();
		assertDialog("The purchase failed. Please try again later.");
		assertEquals(Collections.singletonList("fullHideWait()"), Callback.getCalls());
	}

	@Test
	public void restoreOfflineShowsTheDialogAndTellsTheEngine()
	{
		offline();
		// A failed restore also tells the engine through RestorePurchaseCallback, with the first
		// argument false, besides showing the dialog.
		tools.restorePurchase();
		idle();
		assertDialog("No internet connection. Please try again later.");
		assertEquals(Collections.singletonList("RestorePurchaseCallback(false,true)"), Callback.getCalls());
	}

	@Test
	public void restoreWithBillingNotReadyIsNotAllowed()
	{
		// With billing not ready, restore shows a different message from buy: restore says
		// purchases are not allowed, while buy says the purchase failed.
		PurchaseController.getInstance()._billing_initialize_succeeded = false;
		tools.restorePurchase();
		idle();
		assertDialog("In-app purchases are not allowed on this device.");
		assertEquals(Collections.singletonList("RestorePurchaseCallback(false,true)"), Callback.getCalls());
	}

	@Test
	public void restoreFollowsTheEnginePurchaseState()
	{
		// Online and with billing ready, restore answers at once from the engine's purchase flag:
		// false before SetPortIapPur(1) and true after. No idle is needed for the callbacks to
		// appear, and no dialog appears.
		tools.restorePurchase();
		Callback.SetPortIapPur(1);
		tools.restorePurchase();
		assertEquals(Arrays.asList("RestorePurchaseCallback(false,true)", "RestorePurchaseCallback(true,true)"),
				Callback.getCalls());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void engineQueriesAreAnsweredFromTheDevice()
	{
		assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), tools.GDPRLoadData());
		assertEquals("1", tools.GetBuildVersion());
		assertEquals("Cancel", tools.getStringResourceByName("common_cancel"));
		assertEquals(Locale.getDefault().getLanguage(), tools.getLang());
		// Only the dotted-quad shape is checked, since the address depends on the emulated
		// network.
		assertTrue(tools.getIPAdress().matches("\\d+\\.\\d+\\.\\d+\\.\\d+"));
		assertTrue(tools.internetConnection());
		offline();
		assertFalse(tools.internetConnection());
	}

	@Test
	public void firstOpenIsSentOnceAndUnknownIdsSendNothing() throws Exception
	{
		// Id 0 is FirstOpen. The second call adds nothing, and ids 10 and 99 produce no event in
		// any of the three sinks checked below.
		tools.logEvents(0);
		tools.logEvents(0);
		tools.logEvents(10);
		tools.logEvents(99, new String[] {"x"});

		assertEquals(1, attributed().size());
		assertEquals("FirstOpen", attributed().get(0).name);
		// With no attribution data received, the media source is sent as "empty".
		assertEquals("empty", attributed().get(0).values.get("mediasource"));
		List<FirebaseAnalytics.LoggedEvent> firebase = activity.getAnalytics().getLoggedEvents();
		assertEquals(1, firebase.size());
		assertEquals("FirstOpen", firebase.get(0).name);
		assertEquals("com.elephantgames.parfalenjtshop", firebase.get(0).params.getString("item_name"));
		assertEquals(Collections.singletonList("FirstOpen"), customEventNames());
	}

	@Test
	public void startGameCarriesTheDeviceProfile()
	{
		tools.logEvents(1);
		AppsFlyerLib.LoggedEvent event = attributed().get(0);
		assertEquals("StartGame", event.name);
		// Both device_id and firebase_id carry the ANDROID_ID that Stands.reset writes.
		assertEquals("android-id-1", event.values.get("device_id"));
		assertEquals("android-id-1", event.values.get("firebase_id"));
		assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), event.values.get("appsflyer_id"));
		// Without a configured client token the Facebook id field holds this fixed text.
		assertEquals("client-token-not-set", event.values.get("fb_id"));
		assertEquals("1.0_1", event.values.get("game_version"));
		assertEquals("google", event.values.get("platform"));
	}

	@Test
	public void numberedEventsReadParametersByPosition() throws Exception
	{
		// Parameters are read by position. For id 15 only the first is given, so the other
		// positions fall back to "default", as the skip and loc_name checks show.
		tools.logEvents(15, new String[] {"clock"});
		tools.logEvents(33, new String[] {"intro", "15"});
		tools.logEvents(37, new String[] {"match3"});
		tools.logEvents(38, new String[] {"match3", "12.6", "mg", "true", "true"});

		List<AppsFlyerLib.LoggedEvent> events = attributed();
		assertEquals("CompleteMiniGame", events.get(0).name);
		assertEquals("clock", events.get(0).values.get("mg_name"));
		assertEquals("default", events.get(0).values.get("skip"));
		assertEquals("default", events.get(0).values.get("loc_name"));
		assertEquals("Tutorial", events.get(1).name);
		assertEquals("15", events.get(1).values.get("step_number"));
		assertEquals("Enter_subgame", events.get(2).name);
		assertEquals("match3", events.get(2).values.get("subgame_name"));
		assertEquals("Exit_subgame", events.get(3).name);
		assertEquals("12.6", events.get(3).values.get("subgame_duration"));

		assertEquals(Arrays.asList("CompleteMiniGame", "Tutorial", "Enter_subgame", "Exit_subgame"), customEventNames());
		// Step 15 is preceded by its tutorial mark
		List<JSONObject> steps = Stands.analyticsEvents(activity, "tr");
		assertEquals(2, steps.size());
		// Step 15 writes two tutorial rows: -1 first, then 15.
		assertEquals(-1, steps.get(0).getInt("step"));
		assertEquals(15, steps.get(1).getInt("step"));
		// The subgame's progression: the duration rounded, the skip's energy cost spent
		JSONObject progression = Stands.analyticsEvents(activity, "pe").get(0);
		assertEquals("match3", progression.getString("name"));
		// The duration passed as "12.6" is stored as 13, so it is rounded to the nearest whole
		// number rather than cut down to 12.
		assertEquals(13, progression.getJSONObject("parameters").getInt("duration"));
		assertTrue(progression.getJSONObject("parameters").getBoolean("success"));
		assertEquals(10, progression.getJSONObject("spent").getInt("Energy"));
	}

	@Test
	public void tableEventRowsExtendOrReplaceTheCommonFields() throws Exception
	{
		// Each row is a key and value pair merged into the common fields. Here profile_name
		// replaces the default "Player" with "P2", and energy is added.
		tools.LogEventsTable(34, new String[][] {{"energy", "5"}, {"profile_name", "P2"}});
		// A null row table with an id that maps to no name still sends an event, named "default",
		// to the attribution double.
		tools.LogEventsTable(77, null);

		assertEquals("Lack_of_energy", attributed().get(0).name);
		assertEquals("5", attributed().get(0).values.get("energy"));
		assertEquals("P2", attributed().get(0).values.get("profile_name"));
		assertEquals("default", attributed().get(1).name);
		// Only the first stored custom row is checked, and it carries the table's values as
		// parameters.
		JSONObject stored = Stands.analyticsEvents(activity, "ce").get(0);
		assertEquals("Lack_of_energy", stored.getString("name"));
		assertEquals("5", stored.getJSONObject("parameters").getString("energy"));
	}

	@Test
	public void commonFieldsAddAbTestAndUserOnlyInFreeToPlay()
	{
		Map<String, Object> fields = tools.getEventParam();
		assertEquals(activity.getUDID(), fields.get("UUID"));
		// A freshly started game is in its first session, and its profile name is "Player".
		assertEquals(1, fields.get("session"));
		assertEquals("Player", fields.get("profile_name"));
		assertEquals("A", fields.get("ab_test_id"));
		assertEquals("user-1", fields.get("user_id"));
		// Only the shapes are checked, since both values come from the clock: game time as hours,
		// minutes and seconds, and the timestamp as two-digit day, month, four-digit year and
		// time.
		assertTrue(fields.get("game_time").toString().matches("\\d+h:\\d+m:\\d+s"));
		assertTrue(fields.get("timestamp").toString().matches("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		// Turning the free-to-play flag off drops the A/B test id and the user id from the common
		// fields.
		Callback.free2Play = false;
		fields = tools.getEventParam();
		assertFalse(fields.containsKey("ab_test_id"));
		assertFalse(fields.containsKey("user_id"));
	}

	@Test
	public void savingAnImageAndASoundWritesTheFiles() throws Exception
	{
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
		// The public picture and music folders are made to exist before the saves run.
		pictures.mkdirs();
		music.mkdirs();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		byte[] sound = {1, 2, 3, 4};

		// Only the part after the last slash is kept. A title prefix is added, and the extension
		// is .jpg for pictures and .mp3 for sounds, as the file names checked below show.
		tools.AndroidSaveToPhotos("shots/img1", png.toByteArray());
		tools.AndroidSaveToMusics("tracks/theme", sound);

		File image = new File(pictures, "Hidden_Objects_Adventure_img1.jpg");
		assertTrue(image.length() > 0);
		File track = new File(music, "Hidden Objects: Adventure_theme.mp3");
		// The sound is written byte for byte; the image is only checked to be non-empty.
		assertArrayEquals(sound, Files.readAllBytes(track.toPath()));
		// Each saved file is announced with a media-scanner broadcast, in the same order as the
		// saves.
		List<Intent> scans = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scans.get(0).getAction());
		assertEquals(image.getAbsolutePath(), scans.get(0).getData().getPath());
		assertEquals(track.getAbsolutePath(), scans.get(1).getData().getPath());
	}

	private View contentView()
	{
		// This is the view the activity set as its content, so comparing it by identity tells
		// whether the layout was replaced.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private boolean keepScreenOnFlag()
	{
		// Reads the FLAG_KEEP_SCREEN_ON bit from the window's layout flags.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void keepScreenOnActsOnlyWhenTheFlagChanges()
	{
		// Value 1 sets both the window flag and the content view's keep-screen-on property.
		tools.AndroidNoSleep(1);
		idle();
		View on = contentView();
		assertTrue(keepScreenOnFlag());
		assertTrue(on.getKeepScreenOn());

		tools.AndroidNoSleep(1);
		idle();
		// Repeating the same value leaves the content view untouched: it is the same object.
		assertSame(on, contentView());

		// Value 0 clears both the window flag and the view property.
		tools.AndroidNoSleep(0);
		idle();
		assertFalse(keepScreenOnFlag());
		assertFalse(contentView().getKeepScreenOn());
	}

	@Test
	public void multitouchReplacesTheContentViewWithANewLayout()
	{
		View before = contentView();
		// Both enabling and disabling install a new content view, so every call swaps the layout.
		tools.enableMultitouch(true);
		idle();
		View enabled = contentView();
		assertNotSame(before, enabled);
		tools.enableMultitouch(false);
		idle();
		assertNotSame(enabled, contentView());
	}

	@Test
	public void testBuyRunsTheStoreFlowAndDoesNotUnlock() throws Exception
	{
		// With no answer queued, the store cancels the flow. The engine then gets a failure named
		// "empty", and neither the test flag nor the full-version flag is set.
		tools.testBuyPress();
		idle();
		assertFalse(tools.isTestBought());
		assertFalse(tools.isFullBought());
		// The store's default answer: the flow was cancelled
		assertTrue(Callback.getCalls().contains("backCallPurchaseFailItem(empty)"));

		// An approved purchase without a valid signature is refused as well
		Purchase unsigned = new Purchase("{\"productId\":\"" + PurchaseController.productId
				+ "\",\"purchaseToken\":\"t1\",\"orderId\":\"o1\",\"purchaseState\":1}", "c2lnbmF0dXJl");
		// The store records the approved purchase as owned, yet the controller sets no flag and
		// sends no purchaseResult(true), because the signature does not verify.
		BillingStore.answerNextPurchaseFlow(BillingClient.BillingResponseCode.OK, Collections.singletonList(unsigned));
		tools.testBuyPress();
		idle();
		assertEquals(1, BillingStore.ownedPurchases().size());
		assertFalse(tools.isTestBought());
		assertFalse(tools.isFullBought());
		assertFalse(Callback.getCalls().contains("purchaseResult(true)"));
	}
}
