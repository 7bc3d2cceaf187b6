/*
 * Tests sign-in through ExternalTools.TrySignIn for the "fb", "apple" and "google" sources, with
 * the Facebook login, Firebase OAuth and Google sign-in test doubles seeded with accounts. Each
 * outcome is read back from the sendSignCallBackInfo calls that Callback records, reduced by
 * signInfo to one comparable line per call. Google sign-in needs an extra step: answerGoogle plays
 * the result of the sign-in screen the game started.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.OAuthProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest
{
	private NeActivity activity;
	private ExternalTools tools;

	@Before
	public void startGame() throws Exception
	{
		activity = Stands.start();
		tools = activity.getExternalTools();
		// Reset after the launch, so the recorded calls hold only sign-in answers; signInfo parses
		// every recorded call as one.
		Callback.reset();
	}

	/** What the engine was told through sendSignCallBackInfo, as JSON text in a fixed key order. */
	private static List<String> signInfo() throws Exception
	{
		List<String> sent = new ArrayList<String>();
		for (String call : Callback.getCalls())
		{
			// Strips the call's name prefix and its closing parenthesis, leaving the JSON
			// argument.
			JSONObject json = new JSONObject(call.substring("sendSignCallBackInfo(".length(), call.length() - 1));
			StringBuilder text = new StringBuilder();
			// Keys are written in this fixed order and absent keys are skipped, so JSON key order
			// does not matter. For example, {"result":"canceled","source":"fb"} becomes "source=fb
			// result=canceled".
			for (String key : new String[] {"source", "result", "name", "username", "id", "email"})
			{
				if (json.has(key))
					text.append(key).append('=').append(json.getString(key)).append(' ');
			}
			sent.add(text.toString().trim());
		}
		return sent;
	}

	/** Plays the Google sign-in screen: it answers the sign-in intent the game started. */
	private void answerGoogle(int resultCode, Intent data)
	{
		// Pops the next activity started for a result; the game is expected to use request code 7
		// for it.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(7, started.requestCode);
		// Delivers the answer to the activity as if the started screen had returned it.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
	}

	@Test
	public void facebookSignInSendsTheProfile() throws Exception
	{
		LoginManager.addAccount("fb-1", "Ann Lee", "ann@mail.example");
		tools.TrySignIn("fb");
		assertEquals(List.of("source=fb result=complete name=Ann Lee id=fb-1 email=ann@mail.example"), signInfo());
	}

	@Test
	public void facebookProfileWithoutEmailSendsNothing() throws Exception
	{
		// A profile without an email produces no sendSignCallBackInfo call at all.
		LoginManager.addAccount("fb-2", "Bo", null);
		tools.TrySignIn("fb");
		assertEquals(List.of(), signInfo());
	}

	@Test
	public void facebookCancelAndErrorReachTheEngine() throws Exception
	{
		// The three calls report, in order: canceled with no account seeded, error while offline,
		// and canceled from the login screen's result.
		tools.TrySignIn("fb");
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		tools.TrySignIn("fb");
		// A login screen's result reaching the activity goes to the Facebook callback manager
		activity.onActivityResult(0xface, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("source=fb result=canceled", "source=fb result=error", "source=fb result=canceled"),
				signInfo());
	}

	@Test
	public void appleSignInWritesEmptyForAMissingName() throws Exception
	{
		// Before any account is seeded the attempt fails with error.
		tools.TrySignIn("apple");
		OAuthProvider.addAccount("apple.com", "apple-1", null, "relay@mail.example");
		tools.TrySignIn("apple");
		List<String> sent = signInfo();
		assertEquals("source=apple result=error", sent.get(0));
		String uid = activity.getFirebaseCurrentUser().getUid();
		// The missing name is sent as "empty", and the id is the Firebase user's uid, not the
		// provider's account id.
		assertEquals("source=apple result=complete username=empty id=" + uid + " email=relay@mail.example", sent.get(1));
	}

	@Test
	public void googleSignInThenSignedInUserIsReportedAtOnceUntilSignOut() throws Exception
	{
		GoogleSignIn.addAccount("g-1", "cy@mail.example", "Cy");
		tools.TrySignIn("google");
		answerGoogle(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "cy@mail.example"));
		String uid = activity.getFirebaseCurrentUser().getUid();
		String complete = "source=google result=complete username=Cy id=" + uid + " email=cy@mail.example";
		assertEquals(List.of(complete), signInfo());

		// Once signed in, a second attempt starts no sign-in screen and reports the same profile
		// at once.
		tools.TrySignIn("google");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals(List.of(complete, complete), signInfo());

		// Sign-out clears the Firebase user, so the next attempt opens the screen again, and a
		// canceled answer is reported as error.
		tools.SignOut("google");
		assertNull(activity.getFirebaseCurrentUser());
		tools.TrySignIn("google");
		answerGoogle(Activity.RESULT_CANCELED, null);
		assertEquals("source=google result=error", signInfo().get(2));
	}

	@Test
	public void googleAccountNotOnTheDeviceOrAForgedTokenIsAnError() throws Exception
	{
		tools.TrySignIn("google");
		// The account name is not among the seeded accounts, so the sign-in fails.
		answerGoogle(Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "who@mail.example"));
		// A token the auth double did not issue also fails, and no Firebase user is left.
		tools.firebaseAuthWithGoogle("forged-token");
		assertEquals(List.of("source=google result=error", "source=google result=error"), signInfo());
		assertNull(activity.getFirebaseCurrentUser());
	}
}
