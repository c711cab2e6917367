/*
 * Reports app sessions and a one-time device profile to Flurry analytics. A Flurry instance
 * subscribes to every signal from a SignalManager unless a debug key is in use, then starts a
 * session on an Activity's "onStart" signal and ends it on "onStop". The first "onStart" with no
 * stored flag also logs a device-info event and sets a private preference so it is not sent again.
 * The deprecated nested activity classes do the same session start and end directly in their
 * lifecycle methods.
 */
package com.selverel.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.CPUInfo;

import java.util.HashMap;

public class Flurry implements SignalManager.SignalListener {
	public static final String TAG = Flurry.class.getSimpleName();
	private static String flurryID = null;

	public Flurry(SignalManager signals) {
		// With a debug key the listener is never registered, so no sessions or events are sent;
		// onSignal repeats the check.
		if (!AppKeys.isDebugKey()) {
			signals.registerAll(this);
		}
	}

	public static void start(Context context) {
		// The ID is cached in a static field after the first lookup; if AppKeys yields null, the
		// lookup repeats on every start and no session is opened.
		if (flurryID == null) {
			flurryID = AppKeys.getShared().flurryId;
		}
		if (flurryID != null)
			FlurryAgent.onStartSession(context, flurryID);
	}

	public static void end(Context context) {
		// Ends a session only when an ID was found, mirroring start.
		if (flurryID != null)
			FlurryAgent.onEndSession(context);
	}

	public Flurry(SignalActivity signals) {
		this(signals.getSignals());
	}
	private final String PREFS_NAME_FLURRY = "flurry";
	private final String PREFS_ITEM_DID_TRACKING = "did_tracking";

	@Override
	public void onSignal(Object signaler, Comparable<?> signalName,
			Object[] params) {
		if (!AppKeys.isDebugKey()) {
			if (signaler instanceof android.app.Activity) {
				android.app.Activity act = (android.app.Activity) signaler;
				if (signalName.equals("onStart")) {
					start(act);
					// Activity here resolves to the nested Flurry.Activity, which inherits
					// MODE_PRIVATE from Context.
					SharedPreferences prefs = act.getSharedPreferences(PREFS_NAME_FLURRY, Activity.MODE_PRIVATE);
					boolean didBasicTracking = prefs.getBoolean(PREFS_ITEM_DID_TRACKING, false);
					if (!didBasicTracking) {
						basicTracking();
						// The flag is written only after the event is logged, so the basic info
						// goes out once for as long as the preference survives.
						prefs.edit().putBoolean(PREFS_ITEM_DID_TRACKING, true).commit();
					}
				} else if (signalName.equals("onStop")) {
					end(act);
				}
			} else {
				// Any signal from a non-Activity throws, even names other than onStart or onStop.
				throw new RuntimeException(
						"Signaler must be activity for flurry");
			}
		}
	}
	private void basicTracking() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memoryClass", "" + DeviceInfo.getMemoryClass());
		String cpu = CPUInfo.getArchitecture();
		params.put("cpu", cpu);
		String installer = AppKeys.getInstallerPackageName();
		params.put("installer", installer);
		params.put("screenSizeRound_cm", "" + Math.round(DeviceInfo.screenSize()));
		params.put("screenSize_cm", "" + DeviceInfo.screenSize());
		// Divides by 2.54 to turn the centimetre value into inches, e.g. 12.7 cm gives 5.0 inches,
		// rounded to 5.
		params.put("screenSizeRound_inches", "" + Math.round(DeviceInfo.screenSize() / 2.54));
		params.put("screenSize_inches", "" + DeviceInfo.screenSize() / 2.54);
		params.put("internetConnected", "" + DeviceInfo.isInternetConnected());
		FlurryAgent.logEvent("onStart_once_basic_info", params);
	}

	@Deprecated
	public static class FragmentActivity extends android.support.v4.app.FragmentActivity {
		@Override
		protected void onStart() {
			super.onStart();
			Flurry.start(this);
			Log.d(TAG, "flurry started");
		}

		@Override
		protected void onStop() {
			super.onStop();
			Flurry.end(this);
		}
		
		// ignore input events once the activity is finishing
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent pEvent) {
			// Returning false while finishing drops the event, so views get no touches after
			// finish() is called.
			return isFinishing() ? false : super.dispatchTouchEvent(pEvent);
		}
		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchTrackballEvent(ev);
		}
		@Override
		@TargetApi(12)
		public boolean dispatchGenericMotionEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchGenericMotionEvent(ev);}
	}

	@Deprecated
	public static class Activity extends android.app.Activity {
		@Override
		protected void onStart() {
			super.onStart();
			Flurry.start(this);
			Log.d(TAG, "flurry started");
		}

		@Override
		protected void onStop() {
			super.onStop();
			Flurry.end(this);
		}
				
		// ignore input events once the activity is finishing
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent pEvent) {
			return isFinishing() ? false : super.dispatchTouchEvent(pEvent);
		}
		@Override
		public boolean dispatchTrackballEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchTrackballEvent(ev);
		}
		@Override
		@TargetApi(12)
		public boolean dispatchGenericMotionEvent(MotionEvent ev) {
			return isFinishing() ? false : super.dispatchGenericMotionEvent(ev);}
	}
}
