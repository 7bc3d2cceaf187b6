// Stand-in for Google Sign-In: the accounts on the device are those a test or run registered with
// addAccount. The sign-in screen answers with the picked account's name under
// AccountManager.KEY_ACCOUNT_NAME; no answer is a cancel, an account not on the device a failure.
// An account signed in here gets an id token that Firebase's stand-in checks with accountForIdToken.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleSignIn
{
	// GoogleSignInStatusCodes
	static final int SIGN_IN_FAILED = 12500;
	static final int SIGN_IN_CANCELLED = 12501;

	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();
	private static final Map<String, GoogleSignInAccount> idTokens = new HashMap<String, GoogleSignInAccount>();
	private static GoogleSignInOptions pendingRequest;

	private GoogleSignIn()
	{
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(activity, options);
	}

	/** Puts a Google account on the device. */
	public static synchronized void addAccount(String id, String email, String displayName)
	{
		accounts.put(email, new String[] {id, email, displayName});
	}

	/** Forgets the accounts, issued tokens and any pending sign-in (for tests). */
	public static synchronized void reset()
	{
		accounts.clear();
		idTokens.clear();
		pendingRequest = null;
	}

	/** The account an id token was issued to, or null when this side never issued it. */
	public static synchronized GoogleSignInAccount accountForIdToken(String idToken)
	{
		return idTokens.get(idToken);
	}

	static synchronized void startSignIn(GoogleSignInOptions options)
	{
		pendingRequest = options;
	}

	public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
	{
		GoogleSignInOptions request = pendingRequest;
		pendingRequest = null;

		String name = data != null ? data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME) : null;
		if (request == null || name == null)
			return Tasks.forException(new ApiException(SIGN_IN_CANCELLED));

		String[] account = accounts.get(name);
		if (account == null)
			return Tasks.forException(new ApiException(SIGN_IN_FAILED));

		String idToken = request.serverClientId != null ? "gid." + UUID.randomUUID() : null;
		GoogleSignInAccount signedIn = new GoogleSignInAccount(account[0],
				request.requestEmail ? account[1] : null, account[2], idToken);
		if (idToken != null)
			idTokens.put(idToken, signedIn);
		return Tasks.forResult(signedIn);
	}
}
