/*
 * Parse model for a postal address linked to a user, stored in the Parse class "Address". Each
 * setter removes its key when given null instead of storing null, so an absent field and a null
 * field look the same to the getters. Equality depends on saved identity, not on the address text.
 */
package com.garvetia.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Address")
public class Address extends ParseObject {

    /**
     * Matches the ParseClassName annotation; the KEY_ constants below are the field names read and
     * written through get and put.
     */
    public static final String PARSE_CLASS_NAME = "Address";

    public static final String KEY_LINE_1 = "line1";
    public static final String KEY_LINE_2 = "line2";
    public static final String KEY_DISTRICT = "district";
    public static final String KEY_CITY = "city";
    public static final String KEY_STATE = "state";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_ZIP_CODE = "zipCode";
    public static final String KEY_USER = "user";
    public static final String KEY_NUMBER = "number";

    public static final String KEY_CREATED_AT = "createdAt";

    public String getCity() {
        return getString(KEY_CITY);
    }

    public void setCity(String newCity) {
        if (newCity == null) {
            remove(KEY_CITY);
        } else {
            put(KEY_CITY, newCity);
        }
    }

    /**
     * Returns null both when no user is set and when the stored object is not a User instance.
     */
    public User getUser() {
        ParseObject parseUser = getParseObject(KEY_USER);
        return parseUser instanceof User ? (User) parseUser : null;
    }

    public void setUser(User newUser) {
        if (newUser == null) {
            remove(KEY_USER);
        } else {
            put(KEY_USER, newUser);
        }
    }

    public String getZipCode() {
        return getString(KEY_ZIP_CODE);
    }

    public void setZipCode(String newZipCode) {
        if (newZipCode == null) {
            remove(KEY_ZIP_CODE);
        } else {
            put(KEY_ZIP_CODE, newZipCode);
        }
    }

    public String getState() {
        return getString(KEY_STATE);
    }

    public void setState(String newState) {
        if (newState == null) {
            remove(KEY_STATE);
        } else {
            put(KEY_STATE, newState);
        }
    }

    public String getCountry() {
        return getString(KEY_COUNTRY);
    }

    public void setCountry(String newCountry) {
        if (newCountry == null) {
            remove(KEY_COUNTRY);
        } else {
            put(KEY_COUNTRY, newCountry);
        }
    }

    public String getLine1() {
        return getString(KEY_LINE_1);
    }

    public void setLine1(String newLine1) {
        if (newLine1 == null) {
            remove(KEY_LINE_1);
        } else {
            put(KEY_LINE_1, newLine1);
        }
    }

    /**
     * Never null: a missing second line reads as an empty string, unlike district and number,
     * which may return null.
     */
    @NonNull
    public String getLine2() {
        String line2 = getString(KEY_LINE_2);
        return line2 == null ? "" : line2;
    }

    public void setLine2(String newLine2) {
        if (newLine2 == null) {
            remove(KEY_LINE_2);
        } else {
            put(KEY_LINE_2, newLine2);
        }
    }

    @Nullable
    public String getDistrict() {
        return getString(KEY_DISTRICT);
    }

    public void setDistrict(String newDistrict) {
        if (newDistrict == null) {
            remove(KEY_DISTRICT);
        } else {
            put(KEY_DISTRICT, newDistrict);
        }
    }

    @Nullable
    public String getNumber() {
        return getString(KEY_NUMBER);
    }

    public void setNumber(String newNumber) {
        if (newNumber == null) {
            remove(KEY_NUMBER);
        } else {
            put(KEY_NUMBER, newNumber);
        }
    }

    /**
     * Two addresses are equal only if they are the same instance, or if both have been saved and
     * share an objectId. Two unsaved copies with identical text are unequal, and so is a saved
     * address compared with an unsaved one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Address)) {
            return false;
        }

        Address address = (Address) obj;
        return this == address || getObjectId() != null && getObjectId().equals(address.getObjectId());
    }
}
