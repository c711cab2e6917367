/*
 * Turns key/value varargs into a map and logs a FlurryAgent event, with parameters only when at
 * least one pair was given.
 */
package com.selverel.libs.flurry;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryUtils
{
    /**
     * convenience method for Flurry.logEvent, must be even number of args, key value pairs
     */
    public static void logEvent(String str, String... params)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        // A null key or value throws before anything is logged. An odd count leaves the last key
        // without a value, so params[i + 1] throws. A repeated key keeps its last value.
        for (int i = 0; i < params.length; i += 2)
        {
            if (params[i] == null)
            {
                throw new NullPointerException();
            }

            if (params[i + 1] == null)
            {
                throw new NullPointerException();
            }

            map.put(params[i], params[i + 1]);
        }

        // With no pairs the event is logged without a parameter map.
        if (map.size() > 0)
        {
            FlurryAgent.logEvent(str, map);
        }
        else
        {
            FlurryAgent.logEvent(str);
        }
    }
}
