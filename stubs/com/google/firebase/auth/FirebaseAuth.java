// Stand-in for Firebase Auth: signs in only accounts the providers' stand-ins know (a Google id
// token that GoogleSignIn issued, an OAuth provider account a test or run registered with
// OAuthProvider.addAccount); each provider account keeps one Firebase uid. Tasks are complete when
// returned, so no sign-in is ever left pending.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth
{
	private static FirebaseAuth instance;

	private final Map<String, String> uids = new HashMap<String, String>();
	private FirebaseUser currentUser;

	public static synchronized FirebaseAuth getInstance()
	{
		if (instance == null)
			instance = new FirebaseAuth();
		return instance;
	}

	/** Drops the shared instance, its users and the signed-in user (for tests). */
	public static synchronized void reset()
	{
		instance = null;
	}

	public synchronized FirebaseUser getCurrentUser()
	{
		return currentUser;
	}

	public synchronized void signOut()
	{
		currentUser = null;
	}

	public Task<AuthResult> getPendingAuthResult()
	{
		return null;
	}

	public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential)
	{
		GoogleSignInAccount account = GoogleAuthProvider.PROVIDER_ID.equals(credential.getProvider())
				? GoogleSignIn.accountForIdToken(credential.idToken) : null;
		if (account == null)
			return Tasks.forException(new Exception("ERROR_INVALID_CREDENTIAL: the credential is malformed or has expired"));
		return Tasks.forResult(signIn(credential.getProvider(), account.getId(), account.getDisplayName(), account.getEmail()));
	}

	/** The provider's web sign-in: cancelled unless an account was registered for the provider. */
	public synchronized Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider)
	{
		String[] account = OAuthProvider.account(provider.getProviderId());
		if (account == null)
			return Tasks.forException(new Exception("ERROR_WEB_CONTEXT_CANCELED: the web operation was canceled by the user"));
		return Tasks.forResult(signIn(provider.getProviderId(), account[0], account[1], account[2]));
	}

	private AuthResult signIn(String providerId, String providerUid, String displayName, String email)
	{
		String key = providerId + ":" + providerUid;
		String uid = uids.get(key);
		if (uid == null)
		{
			uid = UUID.randomUUID().toString().replace("-", "").substring(0, 28);
			uids.put(key, uid);
		}
		currentUser = new FirebaseUser(uid, displayName, email);
		return new AuthResult(currentUser);
	}
}
