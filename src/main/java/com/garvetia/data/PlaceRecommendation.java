/*
 * Builds a Parse "PlaceRecommendation" record from a place name, a user and the user's location
 * through setters, and leaves saving to the caller.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

@ParseClassName(PlaceRecommendation.PARSE_CLASS_NAME)
public class PlaceRecommendation extends ParseObject {

    public static final String PARSE_CLASS_NAME = "PlaceRecommendation";

    public static final String KEY_USER = "user";
    public static final String KEY_PLACE_NAME = "placeName";
    public static final String KEY_USER_LOCATION = "userLocation";

    public void setUser(User user) {
        // A null user is ignored, which keeps any existing user value in place rather than
        // clearing it.
        if (user != null) {
            put(KEY_USER, user);
        }
    }

    public void setPlaceName(String placeName) {
        put(KEY_PLACE_NAME, placeName);
    }

    public void setUserLocation(ParseGeoPoint userLocation) {
        put(KEY_USER_LOCATION, userLocation);
    }

}
