package com.selverel.libs.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.selverel.utils.AppKeys;
import com.selverel.utils.R;

/**
 * Asks the user to rate the app once it has been launched often enough; "Later" asks again after as many
 * launches more, "Never" (or rating it) stops asking.
 */
public class AppRater {
	static final String PREFS = "apprater";
	static final String KEY_LAUNCHES = "launch_count";
	static final String KEY_NEVER = "dont_show_again";
	/** launches before the first question */
	public static final int LAUNCHES_UNTIL_PROMPT = 5;

	private final Activity mActivity;
	private final SharedPreferences mPrefs;

	public AppRater(Activity activity) {
		mActivity = activity;
		mPrefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
	}

	/** counts one launch */
	public void appLaunched() {
		mPrefs.edit().putInt(KEY_LAUNCHES, mPrefs.getInt(KEY_LAUNCHES, 0) + 1).apply();
	}

	/** asks, if the app has been launched often enough and the user has not said never */
	public void askRateApp() {
		if (mPrefs.getBoolean(KEY_NEVER, false) || mPrefs.getInt(KEY_LAUNCHES, 0) < LAUNCHES_UNTIL_PROMPT)
			return;
		new AlertDialog.Builder(mActivity)
				.setTitle(R.string.dialog_rate_title)
				.setMessage(R.string.dialog_rate_message)
				.setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disableReminder();
						AppKeys.gotoAppStore(mActivity);
					}
				})
				.setNeutralButton(R.string.dialog_rate_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mPrefs.edit().putInt(KEY_LAUNCHES, 0).apply();
					}
				})
				.setNegativeButton(R.string.dialog_rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						disableReminder();
					}
				})
				.show();
	}

	/** never asks again */
	public void disableReminder() {
		mPrefs.edit().putBoolean(KEY_NEVER, true).apply();
	}
}
