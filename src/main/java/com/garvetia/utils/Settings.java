/*
 * Process-wide singleton that reads the app's version name. initialize must run before
 * getInstance, which returns null until then.
 */
package com.garvetia.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Settings {

    private static Settings sInstance;

    private final Context mContext;

    private Settings(Context context) {
        // Holds the application context, so the static instance keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    public static void initialize(Context context) {
        sInstance = new Settings(context);
    }

    public static Settings getInstance() {
        return sInstance;
    }

    public String getAppVersionAsString() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string if the package cannot be found.
            return "";
        }
    }
}
