package com.selverel.libs.flurry;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.selverel.libs.signal.SignalActivity;
import com.selverel.libs.signal.SignalManager;
import com.selverel.libs.utils.CPUInfo;
import com.selverel.utils.AppKeys;
import com.selverel.utils.DeviceInfo;

import java.util.HashMap;

public class Flurry implements SignalManager.SignalListener
{

    public static final String TAG = Flurry.class.getSimpleName();
    /*
     * Simple class that makes it easier to integrate flurry
     */

    /* By default, use the flurry id available from AppKeys */
    private static String flurryID = null;

    static boolean mHasInit = false;

    @Deprecated
    public static void init()
    {
        if (mHasInit)
        {
            return;
        }

        mHasInit = true;

        if (AppKeys.isDebugKey())
        {
            return;
        }

        // An id set earlier is kept. Otherwise it is taken from AppKeys.
        if (flurryID == null)
        {
            flurryID = AppKeys.getShared().flurryId;
        }

        if (flurryID == null)
        {
            /* no flurry id available */
            return;
        }

        if (AppKeys.getApplication() == null)
        {
            throw new NullPointerException("You must setup AppKeys with a valid application before initializing flurry");
        }

        FlurryAgent.init(AppKeys.getApplication(), flurryID);
        mHasInit = true;
    }

    /**
     * Has no effect on the session once init() has already run.
     */
    public static void init(String flurryId)
    {
        AppKeys.getShared().flurryId = flurryId;
        init();
    }

    /**
     * Throws if init() was never called. Sessions are opened by hand only below API 14, and only
     * when an id exists.
     */
    public static void start(Context app)
    {
        if (!mHasInit)
        {
            throw new RuntimeException("You must call Flurry.init() in Application.onCreate after appkeys has been setup");
        }

        if (AppKeys.isDebugKey())
        {
            return;
        }

        if (DeviceInfo.getAPILevel() < 14 && flurryID != null)
        {
            FlurryAgent.onStartSession(app);
        }
    }

    /**
     * Don't forget to call this.
     */
    public static void end(Context app)
    {
        if (DeviceInfo.getAPILevel() < 14 && flurryID != null)
        {
            FlurryAgent.onEndSession(app);
        }
    }

    public Flurry(SignalActivity act)
    {
        this(act.getSignals());
    }

    /**
     * With a debug key nothing is registered, so onSignal is never reached through this instance.
     */
    public Flurry(SignalManager signals)
    {
        if (AppKeys.isDebugKey())
        {
            return;
        }
        // Register this to listen to when the app goes up and down
        signals.registerAll(this);
    }

    /**
     * Starts the flurry session on onStart and ends it on onStop.
     * 
     * Signal names: onStart: Called when activity starts onStop: Called when activity stops
     */
    @Override
    public void onSignal(Object signaler, Comparable<?> signalName, Object[] params)
    {
        if (AppKeys.isDebugKey())
        {
            return;
        }

        // Session calls and SharedPreferences both need an Activity.
        if (!(signaler instanceof Activity))
        {
            throw new RuntimeException("Signaler must be activity for flurry");
        }

        final Activity act = (Activity) signaler;

        if (signalName.equals("onStart"))
        {
            Flurry.start(act);

            SharedPreferences prefs = act.getSharedPreferences(PREFS_NAME_FLURRY, Context.MODE_PRIVATE);

            // We do basic tracking once when the app is first started.
            boolean didBasicTracking = prefs.getBoolean(PREFS_ITEM_DID_TRACKING, false);

            // Runs once per app data set, because the flag lives in private preferences. commit()
            // writes synchronously, before the next onStart.
            if (didBasicTracking == false)
            {
                basicTracking();
                prefs.edit().putBoolean(PREFS_ITEM_DID_TRACKING, true).commit();
            }

        }
        else if (signalName.equals("onStop"))
        {
            Flurry.end(act);
        }

    }

    /**
     * Logs some basic information about the hardware we are running on.
     */
    private void basicTracking()
    {
        HashMap<String, String> map = new HashMap<String, String>();

        // memory class
        map.put("memoryClass", "" + DeviceInfo.getMemoryClass());

        // cputype
        String cpu = CPUInfo.getArchitecture();
        map.put("cpu", cpu);

        // installer package name
        String installer = AppKeys.getInstallerPackageName();
        map.put("installer", installer);

        // screensize round to nearest cm
        map.put("screenSizeRound_cm", "" + Math.round(DeviceInfo.screenSize()));

        // screensize in cm
        map.put("screenSize_cm", "" + DeviceInfo.screenSize());

        // screensize round to nearest inch
        map.put("screenSizeRound_inches", "" + Math.round(DeviceInfo.screenSize() / 2.54));

        // screensize in inches
        map.put("screenSize_inches", "" + DeviceInfo.screenSize() / 2.54);

        // internet connectivity
        map.put("internetConnected", "" + DeviceInfo.isInternetConnected());

        FlurryAgent.logEvent("onStart_once_basic_info", map);
    }

    /**
     * Calls made before init() are only logged and then lost.
     */
    public static void setUserId(String userId)
    {
        if (mHasInit)
        {
            FlurryAgent.setUserId(userId);
        }
        else
        {
            Log.e(TAG, "Setting user id before init flurry");
        }
    }

    private final String PREFS_NAME_FLURRY = "flurry";
    private final String PREFS_ITEM_DID_TRACKING = "did_tracking";
}
