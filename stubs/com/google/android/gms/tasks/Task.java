// Stand-in for Play services Tasks: a Task that is complete when it is made (by Tasks.forResult or
// Tasks.forException) and calls each listener as it is added.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult>
{
	private final TResult result;
	private final Exception exception;

	Task(TResult result, Exception exception)
	{
		this.result = result;
		this.exception = exception;
	}

	public boolean isSuccessful()
	{
		return exception == null;
	}

	public Exception getException()
	{
		return exception;
	}

	/** The result; a failure of the given type is thrown as it is, any other as a RuntimeException. */
	public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X
	{
		if (exception == null)
			return result;
		if (exceptionType.isInstance(exception))
			throw exceptionType.cast(exception);
		throw new RuntimeException(exception);
	}

	public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener)
	{
		// Runs here at once; Play services posts listeners to the main thread.
		listener.onComplete(this);
		return this;
	}

	public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener)
	{
		if (exception == null)
			listener.onSuccess(result);
		return this;
	}

	public Task<TResult> addOnFailureListener(OnFailureListener listener)
	{
		if (exception != null)
			listener.onFailure(exception);
		return this;
	}
}
