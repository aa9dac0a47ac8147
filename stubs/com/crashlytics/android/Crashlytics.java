// Stand-in for Crashlytics (no such service here): the start is logged.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    public static void start(Context context) {
        // Only logs the package; Crashlytics itself would set up crash reporting here.
        Log.i("Crashlytics", "start " + context.getPackageName());
    }
}
