// Stand-in for Google Sign-In: the client whose intent opens the sign-in screen.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

public class GoogleSignInClient
{
	static final String SIGN_IN_ACTIVITY = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";

	private final Activity activity;
	private final GoogleSignInOptions options;

	GoogleSignInClient(Activity activity, GoogleSignInOptions options)
	{
		this.activity = activity;
		this.options = options;
	}

	/** The sign-in screen's intent; its answer is read by GoogleSignIn.getSignedInAccountFromIntent. */
	public Intent getSignInIntent()
	{
		GoogleSignIn.startSignIn(options);
		return new Intent().setClassName(activity, SIGN_IN_ACTIVITY);
	}
}
