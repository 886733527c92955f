// Stand-in for com.crashlytics.android Crashlytics: logs reported throwables to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public static void logException(Throwable throwable) {
        // Only logs locally; the real kit records a non-fatal report.
        Log.e("Crashlytics", "logException", throwable);
    }
}
