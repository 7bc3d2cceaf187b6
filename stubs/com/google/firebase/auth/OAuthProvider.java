// Stand-in for Firebase Auth: an OAuth provider for the web sign-in. The accounts the provider's web
// sign-in knows are those a test or run registered with addAccount.
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthProvider
{
	private static final Map<String, String[]> accounts = new HashMap<String, String[]>();

	private final String providerId;
	/**
	 * Scopes are never read here; Firebase's provider requests them in the web sign-in.
	 */
	private final List<String> scopes;

	private OAuthProvider(String providerId, List<String> scopes)
	{
		this.providerId = providerId;
		this.scopes = scopes;
	}

	/** The account that signs in with this provider; name and email may be null (not shared). */
	public static synchronized void addAccount(String providerId, String uid, String displayName, String email)
	{
		accounts.put(providerId, new String[] {uid, displayName, email});
	}

	public static synchronized void reset()
	{
		accounts.clear();
	}

	static synchronized String[] account(String providerId)
	{
		return accounts.get(providerId);
	}

	public static Builder newBuilder(String providerId)
	{
		return new Builder(providerId);
	}

	public String getProviderId()
	{
		return providerId;
	}

	public static class Builder
	{
		private final String providerId;
		private List<String> scopes = new ArrayList<String>();

		Builder(String providerId)
		{
			this.providerId = providerId;
		}

		public Builder setScopes(List<String> scopes)
		{
			this.scopes = new ArrayList<String>(scopes);
			return this;
		}

		public OAuthProvider build()
		{
			return new OAuthProvider(providerId, scopes);
		}
	}
}
