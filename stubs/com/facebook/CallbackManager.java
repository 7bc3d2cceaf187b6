// Stand-in for the Facebook SDK: hands activity results to the handler registered for their
// request code.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
	public interface ResultHandler
	{
		void onActivityResult(int resultCode, Intent data);
	}

	public static class Factory
	{
		public static CallbackManager create()
		{
			return new CallbackManager();
		}
	}

	private final Map<Integer, ResultHandler> handlers = new HashMap<Integer, ResultHandler>();

	public synchronized void registerCallback(int requestCode, ResultHandler handler)
	{
		handlers.put(requestCode, handler);
	}

	/** True when a handler took the result. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		ResultHandler handler;
		synchronized (this)
		{
			handler = handlers.get(requestCode);
		}
		if (handler == null)
			return false;
		handler.onActivityResult(resultCode, data);
		return true;
	}
}
