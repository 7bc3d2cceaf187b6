// Stand-in for the Facebook Graph API: the me-request answers the requested fields ("fields"
// parameter, else id and name) that the token's account has; the answer comes at once.
package com.facebook;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
	public interface GraphJSONObjectCallback
	{
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback)
	{
		return new GraphRequest(accessToken, callback);
	}

	public void setParameters(Bundle parameters)
	{
		this.parameters = parameters;
	}

	public void executeAsync()
	{
		JSONObject answer = new JSONObject();
		String fields = parameters.getString("fields", "id,name");
		try
		{
			for (String field : fields.split(","))
			{
				field = field.trim();
				if (accessToken.profile.has(field))
					answer.put(field, accessToken.profile.get(field));
			}
		}
		catch (JSONException e)
		{
			throw new FacebookException(e.getMessage());
		}
		// Runs before executeAsync returns; the Facebook SDK calls back later, after the request.
		callback.onCompleted(answer, new GraphResponse(answer));
	}
}
