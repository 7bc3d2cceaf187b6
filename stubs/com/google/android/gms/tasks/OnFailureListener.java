// Stand-in for Play services Tasks: listener for a task's failure.
package com.google.android.gms.tasks;

public interface OnFailureListener
{
	void onFailure(Exception e);
}
