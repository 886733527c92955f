/*
 * Declares only the Parse class name and four field keys of a loyalty stamp record; it adds no
 * behavior to ParseObject.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("LoyaltyStamp")
public class LoyaltyStamp extends ParseObject {

    public static final String PARSE_CLASS_NAME = "LoyaltyStamp";

    public static final String KEY_LABEL = "label";
    public static final String KEY_USER = "user";
    public static final String KEY_EXPIRATION = "expiration";
    public static final String KEY_USED = "used";
}
