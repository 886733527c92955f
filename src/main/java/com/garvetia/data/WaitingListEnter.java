/*
 * Builds a Parse "WaitingListEnter" record that pairs an installation with a geographic location
 * through two setters, and leaves saving to the caller.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParseObject;

@ParseClassName(WaitingListEnter.PARSE_CLASS_NAME)
public class WaitingListEnter extends ParseObject {

    public static final String PARSE_CLASS_NAME = "WaitingListEnter";

    public static final String KEY_INSTALLATION = "installation";
    public static final String KEY_LOCATION = "location";

    /**
     * Stores a pointer to the given installation record.
     */
    public void setInstallation(ParseInstallation installation) {
        put(KEY_INSTALLATION, installation);
    }

    public void setLocation(ParseGeoPoint location) {
        put(KEY_LOCATION, location);
    }

}
