// Stand-in for Google Analytics v2's Tracker (no such service here): every hit is logged.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("Tracker", "event " + category + " " + action + " " + label + " " + value);
    }

    public void sendView(String screen) {
        Log.i("Tracker", "view " + screen);
    }
}
