/*
 * Reads a label's title, color and linked places, and decides from those places whether online
 * card payment is offered.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("Label")
public class Label extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Label";

    public static final String KEY_TITLE = "title";
    public static final String KEY_PRIMARY_COLOR = "primaryColor";
    public static final String KEY_PLACES = "places";

    public String getTitle() {
        return getString(KEY_TITLE);
    }

    public String getPrimaryColor() {
        return getString(KEY_PRIMARY_COLOR);
    }

    public List<Place> getPlaces() {
        // Any stored value that is not a list, including no value at all, yields a new empty list
        // that is not saved.
        Object placesObject = get(KEY_PLACES);
        List<Place> places = null;
        // This cast is unchecked: elements are not checked to be Place until they are used.
        if (placesObject instanceof List) {
            //noinspection unchecked
            places = (List<Place>) placesObject;
        }
        if (places == null) {
            places = new ArrayList<>();
        }
        return places;
    }

    public boolean acceptsCreditCards() {
        // Returns true as soon as any place lists ONLINE for in-store or delivery payment; with no
        // places it returns false.
        List<Place> places = getPlaces();
        for (Place place : places) {
            boolean acceptedOnStore = place.getPaymentOnStore().contains(Place.PaymentMethod.ONLINE);
            boolean acceptedOnDelivery = place.getPaymentOnDelivery().contains(Place.PaymentMethod.ONLINE);
            if (acceptedOnStore || acceptedOnDelivery) {
                return true;
            }
        }
        return false;
    }
}
