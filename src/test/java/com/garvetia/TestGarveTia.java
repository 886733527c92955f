package com.garvetia;

import android.Manifest;

import static org.robolectric.Shadows.shadowOf;

/** The real GarveTia, with the install-time permissions a device grants (Robolectric picks "Test" + app class). */
public class TestGarveTia extends GarveTia {
    @Override
    public void onCreate() {
        // Granted before super.onCreate so the app's own startup already sees them.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        super.onCreate();
    }
}
