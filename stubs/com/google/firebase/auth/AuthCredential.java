// Stand-in for Firebase Auth: a provider's credential.
package com.google.firebase.auth;

public class AuthCredential
{
	private final String provider;
	final String idToken;

	AuthCredential(String provider, String idToken)
	{
		this.provider = provider;
		this.idToken = idToken;
	}

	public String getProvider()
	{
		return provider;
	}
}
