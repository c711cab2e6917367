/*
 * Shows short messages to the user. Toasts are posted to the main thread's handler, so makeToast
 * can be called from any thread. The OK and exit dialogs are built and shown at once on the given
 * context, and the OK variants return the dialog so the caller can dismiss it.
 */
package com.selverel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.selverel.libs.utils.ThreadUtils;

public class DialogUtils {

	public static void makeToast(final String message) {
		ThreadUtils.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				// Uses the AppKeys context, so no activity is needed to show the toast.
				Toast.makeText(AppKeys.getContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void makeToast(int resId) {
		// The string is resolved on the calling thread before the toast is posted.
		makeToast(AppKeys.getContext().getString(resId));
	}

	public static AlertDialog showOk(Context ctx, String title, String message) {
		return new AlertDialog.Builder(ctx)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	public static AlertDialog showOk(Context ctx, int titleId, int messageId) {
		return showOk(ctx, ctx.getString(titleId), ctx.getString(messageId));
	}

	public static AlertDialog showOk(Context ctx, String message) {
		return showOk(ctx, null, message);
	}

	public static void askExit(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.dialog_exit_app_message)
				.setPositiveButton(R.string.dialog_exit_app_yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity; other activities in the task are left as
						// they are.
						activity.finish();
					}
				})
				.setNegativeButton(R.string.dialog_exit_app_no, null)
				.show();
	}
}
