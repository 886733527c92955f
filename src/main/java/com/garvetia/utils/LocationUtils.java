/*
 * Keeps the last known device location in static state and turns it into distances for callers.
 * Callers that ask before any location is set are queued. setLastLocation stores the point and
 * then answers the queued listeners. The permission and provider checks are separate helpers that
 * do not touch this state.
 */
package com.garvetia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.parse.ParseGeoPoint;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class LocationUtils {

    /**
     * Request code passed back to the activity's onRequestPermissionsResult for this request.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Null until setLastLocation is first called.
     */
    private static ParseGeoPoint sLastLocation;
    // Held weakly: a caller keeps its listener while it waits, one whose owner is gone is dropped
    private static final Map<LocationLoadListener, ParseGeoPoint> sPending = new WeakHashMap<>();

    public interface LocationLoadListener {
        void onLoaded(double distanceKm);
    }

    public static ParseGeoPoint getCurrentLocation() {
        return sLastLocation;
    }

    // Also answers the distances asked for before a location was known
    public static void setLastLocation(ParseGeoPoint location) {
        sLastLocation = location;
        // Copies the map and clears it before calling out, so a listener that asks again is
        // answered at once instead of being queued or changing the map during the loop.
        Map<LocationLoadListener, ParseGeoPoint> pending = new HashMap<>(sPending);
        sPending.clear();
        for (Map.Entry<LocationLoadListener, ParseGeoPoint> entry : pending.entrySet()) {
            // If the new location is null, each waiting listener gets Double.MAX_VALUE.
            entry.getKey().onLoaded(getDistanceInKmTo(entry.getValue()));
        }
    }

    public static boolean hasLocationPermission(Context context) {
        // Either fine or coarse permission counts as granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void askLocationPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
    }

    public static boolean isLocationAvailable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only that a provider is switched on, not that a fix exists or that permission is
        // granted.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    // Double.MAX_VALUE (sorts last, shown as "over a hundred") while no location is known
    public static double getDistanceInKmTo(ParseGeoPoint point) {
        if (sLastLocation == null || point == null) {
            return Double.MAX_VALUE;
        }
        return sLastLocation.distanceInKilometersTo(point);
    }

    public static void getDistanceInKmTo(ParseGeoPoint point, LocationLoadListener listener) {
        if (sLastLocation != null) {
            listener.onLoaded(getDistanceInKmTo(point));
        } else {
            // A listener queued twice keeps only its latest point and is answered once.
            sPending.put(listener, point);
        }
    }
}
