// Stand-in for Facebook login. The account signed in to Facebook on the device is the one a test or
// run registered with addAccount. The login screen answers at once, as its activity result through
// the registered callback manager: offline an error, with no account a cancel, else the account's
// token (its email only when "email" was asked for).
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class LoginManager
{
	static final int LOGIN_REQUEST_CODE = 0xface;
	private static final String EXTRA_TOKEN = "access_token";
	private static final String EXTRA_ERROR = "error";

	private static LoginManager instance;
	private static JSONObject account;

	private final Map<String, AccessToken> tokens = new HashMap<String, AccessToken>();
	private CallbackManager callbackManager;

	public static synchronized LoginManager getInstance()
	{
		if (instance == null)
			instance = new LoginManager();
		return instance;
	}

	/** Signs this account in to Facebook on the device; email may be null (none on the account). */
	public static synchronized void addAccount(String id, String name, String email)
	{
		try
		{
			account = new JSONObject().put("id", id).put("name", name).putOpt("email", email);
		}
		catch (JSONException e)
		{
			throw new FacebookException(e.getMessage());
		}
	}

	/** Forgets the account, the tokens and the callback (for tests). */
	public static synchronized void reset()
	{
		instance = null;
		account = null;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		this.callbackManager = callbackManager;
		callbackManager.registerCallback(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			@Override
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode != Activity.RESULT_OK || data == null)
				{
					callback.onCancel();
					return;
				}
				if (data.hasExtra(EXTRA_ERROR))
				{
					callback.onError(new FacebookException(data.getStringExtra(EXTRA_ERROR)));
					return;
				}
				AccessToken token;
				synchronized (LoginManager.this)
				{
					token = tokens.get(data.getStringExtra(EXTRA_TOKEN));
				}
				if (token == null)
					callback.onError(new FacebookException("Invalid access token"));
				else
					callback.onSuccess(new LoginResult(token));
			}
		});
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		int resultCode = Activity.RESULT_CANCELED;
		Intent data = null;

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			resultCode = Activity.RESULT_OK;
			data = new Intent().putExtra(EXTRA_ERROR, "net::ERR_INTERNET_DISCONNECTED");
		}
		else
		{
			synchronized (LoginManager.class)
			{
				if (account != null)
				{
					try
					{
						JSONObject profile = new JSONObject(account.toString());
						if (!permissions.contains("email"))
							profile.remove("email");
						AccessToken token = new AccessToken("EAA" + UUID.randomUUID().toString().replace("-", ""),
								profile.getString("id"), profile);
						synchronized (this)
						{
							tokens.put(token.getToken(), token);
						}
						resultCode = Activity.RESULT_OK;
						data = new Intent().putExtra(EXTRA_TOKEN, token.getToken());
					}
					catch (JSONException e)
					{
						throw new FacebookException(e.getMessage());
					}
				}
			}
		}

		// Delivered here directly; in the Facebook SDK the result arrives only when the app passes
		// onActivityResult to the callback manager.
		if (callbackManager != null)
			callbackManager.onActivityResult(LOGIN_REQUEST_CODE, resultCode, data);
	}
}
