/*
 * Stand-in for Google Analytics v3's EasyTracker: logs the screens the app starts and stops.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

    private static EasyTracker instance;

    public static synchronized EasyTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
        // Only logs; the real EasyTracker sends a screen hit here.
        Log.i("Analytics", "start " + activity.getClass().getSimpleName());
    }

    public void activityStop(Activity activity) {
        Log.i("Analytics", "stop " + activity.getClass().getSimpleName());
    }
}
