package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Alerts shown by the bridge and the store.
 */
public class AlertDialogBuilder
{
	/** Shows an alert with a title, a message and one button that closes it. */
	public static void operationFailedDialog(Activity activity, String title, String message, String button)
	{
		// AlertDialog.show needs the UI thread and an activity that is not finishing.
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Closing is the only action, and the alert reports nothing back.
						dialog.dismiss();
					}
				})
				.show();
	}
}
