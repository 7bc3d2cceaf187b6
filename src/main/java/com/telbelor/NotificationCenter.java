package com.telbelor;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Posts notifications to observers, calling each observer's method by name with a Notification.
 */
public class NotificationCenter
{
	private static final String TAG = "NotificationCenter";

	public enum NotificationID
	{
		NotificationBillingInitSucceeded,
		NotificationBillingInitFailed
	}

	public static class Notification
	{
		private final Object info;

		Notification(Object info)
		{
			this.info = info;
		}

		public Object getInfo()
		{
			return info;
		}
	}

	private static class Observer
	{
		final Object observer;
		final String methodName;
		final NotificationID id;

		Observer(Object observer, String methodName, NotificationID id)
		{
			this.observer = observer;
			this.methodName = methodName;
			this.id = id;
		}
	}

	private static NotificationCenter instance;

	private final List<Observer> observers = new ArrayList<Observer>();

	/**
	 * Created lazily under the class lock, so concurrent first calls get the same instance.
	 */
	public static synchronized NotificationCenter sharedInstance()
	{
		if (instance == null)
			instance = new NotificationCenter();
		return instance;
	}

	/** Drops the shared instance and its observers (for tests). */
	public static synchronized void reset()
	{
		instance = null;
	}

	/**
	 * The observer's public method methodName(Notification) is called for each post of id. The
	 * sender object is not used: posts carry none.
	 */
	public synchronized void addObserver(Object observer, String methodName, NotificationID id, Object object)
	{
		observers.add(new Observer(observer, methodName, id));
	}

	/** Removes every observer of that class. */
	public synchronized void removeObserver(Class<?> observerClass)
	{
		// Walks backwards so a removal never shifts entries still to be visited. The class must
		// match exactly, so observers of a subclass stay.
		for (int i = observers.size() - 1; i >= 0; i--)
		{
			if (observers.get(i).observer.getClass() == observerClass)
				observers.remove(i);
		}
	}

	public void postNotification(NotificationID id, Object info)
	{
		List<Observer> matching = new ArrayList<Observer>();
		// Matches are copied under the lock and called outside it, so a callback may add or remove
		// observers.
		synchronized (this)
		{
			for (Observer o : observers)
			{
				if (o.id == id)
					matching.add(o);
			}
		}

		Notification notification = new Notification(info);
		for (Observer o : matching)
		{
			try
			{
				// getMethod finds only public methods, inherited ones included; a missing method
				// or a throwing callback is logged and the remaining observers still run.
				Method method = o.observer.getClass().getMethod(o.methodName, Notification.class);
				method.invoke(o.observer, notification);
			}
			catch (Exception e)
			{
				Log.e(TAG, "postNotification " + id + " to " + o.methodName + ":" + e);
			}
		}
	}
}
