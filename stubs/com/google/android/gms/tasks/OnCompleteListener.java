// Stand-in for Play services Tasks: listener for a completed task.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult>
{
	void onComplete(Task<TResult> task);
}
