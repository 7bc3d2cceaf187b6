// Stand-in for the Facebook SDK: an access token to one account's profile.
package com.facebook;

import org.json.JSONObject;

public class AccessToken
{
	private final String token;
	private final String userId;
	final JSONObject profile;

	/** profile: the account's fields this token may read. */
	public AccessToken(String token, String userId, JSONObject profile)
	{
		this.token = token;
		this.userId = userId;
		this.profile = profile;
	}

	public String getToken()
	{
		return token;
	}

	public String getUserId()
	{
		return userId;
	}
}
