/*
 * Wraps a Parse "Place" record in typed getters, most of which turn a missing value into 0, false,
 * an empty string or an empty list. Payment options are stored as string lists and are turned into
 * PaymentMethod values through getPaymentMethods and PaymentMethod.fromString. isOpen checks
 * whether a date falls inside any stored OpenRange for that weekday. The only write,
 * updateNumberOfFavorites, changes the favorites counter and queues a save.
 */
package com.garvetia.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvetia.utils.DateTimeUtils;
import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@ParseClassName(Place.PARSE_CLASS_NAME)
public class Place extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Place";
    public static final String KEY_NAME = "name";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_OPEN_RANGES = "openRanges";
    public static final String KEY_GEOLOCATION = "geolocation";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_MIN_TIME_TO_ORDER_AHEAD = "minTimeToOrderAhead";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_PAYMENT_IN_STORE = "paymentInStore";
    public static final String KEY_PAYMENT_IN_APP = "paymentInApp";
    public static final String KEY_PAYMENT_FORMS = "paymentForms";
    public static final String KEY_MIN_DELIVERY_TIME = "minDeliveryTime";
    public static final String KEY_MAX_DELIVERY_TIME = "maxDeliveryTime";
    public static final String KEY_DELIVERY_ENABLED = "deliveryEnabled";
    public static final String KEY_NUMBER_OF_FAVORITES = "numberOfFavorites";
    public static final String KEY_PICKUP_AVAILABLE = "pickupAvailable";
    public static final String KEY_PICKUP_FEE = "pickupFee";
    public static final String KEY_MIN_DELIVERY_ORDER = "minDeliveryOrder";
    public static final String KEY_TELEPHONE = "telephone";
    public static final String KEY_PAYMENT_ON_DELIVERY = "paymentOnDelivery";
    public static final String KEY_PAYMENT_ON_STORE = "paymentOnStore";
    public static final String KEY_APP_LOGO_PICTURE = "appLogoPicture";

    public static final String KEY_SEARCHABLE = "searchable";

    public static final int MAX_DISPLAY_DISTANCE = 99;

    public String getName() {
        return getString(KEY_NAME);
    }

    public String getAddress() {
        return getString(KEY_ADDRESS);
    }

    /**
     * When the field is unset, a new empty list is returned but not stored, so adding to it
     * changes nothing on the record.
     */
    public ArrayList<OpenRange> getOpenRanges() {
        ArrayList<OpenRange> ranges = (ArrayList<OpenRange>) get(KEY_OPEN_RANGES);
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
        return ranges;
    }

    public ParseFile getPicture() {
        return getParseFile(KEY_PICTURE);
    }

    public ParseGeoPoint getGeolocation() {
        return getParseGeoPoint(KEY_GEOLOCATION);
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }

    public int getMinTimeToOrderAhead() {
        Number number = getNumber(KEY_MIN_TIME_TO_ORDER_AHEAD);
        return number == null ? 0 : number.intValue();
    }

    /**
     * Parse's increment is atomic, so changes from several clients add up on the server instead of
     * overwriting each other. saveEventually queues the save and sends it once the network is
     * available.
     */
    public void updateNumberOfFavorites(boolean isMarkingFavorite) {
        increment(KEY_NUMBER_OF_FAVORITES, isMarkingFavorite ? 1 : -1);
        saveEventually();
    }

    public int getNumberOfFavorites() {
        Number number = getNumber(KEY_NUMBER_OF_FAVORITES);
        return number == null ? 0 : number.intValue();
    }

    public boolean paymentInStore() {
        return getBoolean(KEY_PAYMENT_IN_STORE);
    }

    public boolean paymentInApp() {
        return getBoolean(KEY_PAYMENT_IN_APP);
    }

    /**
     * Any stored value that is not a List, including an unset field, gives a new empty list. The
     * elements are cast to strings without a check.
     */
    public List<String> getPaymentForms() {
        Object payments = get(KEY_PAYMENT_FORMS);
        return payments instanceof List ? (List<String>) payments : new ArrayList<String>();
    }

    public int getMinDeliveryTime() {
        return getInt(KEY_MIN_DELIVERY_TIME);
    }

    public int getMaxDeliveryTime() {
        return getInt(KEY_MAX_DELIVERY_TIME);
    }

    public boolean isPickupAvailable() {
        return getBoolean(KEY_PICKUP_AVAILABLE);
    }

    public float getPickupFee() {
        Number number = getNumber(KEY_PICKUP_FEE);
        return number == null ? 0 : number.floatValue();
    }

    public float getMinDeliveryOrder() {
        Number number = getNumber(KEY_MIN_DELIVERY_ORDER);
        return number == null ? 0 : number.floatValue();
    }

    @NonNull
    public String getTelephone() {
        String telephone = getString(KEY_TELEPHONE);
        return telephone == null ? "" : telephone;
    }

    @NonNull
    public List<PaymentMethod> getPaymentOnDelivery() {
        Object o = get(KEY_PAYMENT_ON_DELIVERY);
        List<PaymentMethod> paymentMethods = getPaymentMethods(o);
        return paymentMethods == null ? new ArrayList<PaymentMethod>() : paymentMethods;
    }

    @NonNull
    public List<PaymentMethod> getPaymentOnStore() {
        Object o = get(KEY_PAYMENT_ON_STORE);
        List<PaymentMethod> paymentMethods = getPaymentMethods(o);
        return paymentMethods == null ? new ArrayList<PaymentMethod>() : paymentMethods;
    }

    /**
     * Compares the two lists as sets, ignoring order and repeats, so [ONLINE, ONLINE] and [ONLINE]
     * count as equal. Two unset fields give two empty lists and therefore true. Unknown strings
     * become null entries and still take part in the comparison.
     */
    public boolean isPaymentListsEqual() {
        List<PaymentMethod> paymentOnDelivery = getPaymentOnDelivery();
        List<PaymentMethod> paymentOnStore = getPaymentOnStore();
        return paymentOnDelivery.containsAll(paymentOnStore) && paymentOnStore.containsAll(paymentOnDelivery);
    }

    public enum PaymentMethod {
        ONLINE("online"),
        OFFLINE("offline");

        private final String method;

        PaymentMethod(String method) {
            this.method = method;
        }

        /**
         * Matching ignores case, so "Online" gives ONLINE. A null or unrecognised string gives
         * null instead of throwing, unlike valueOf.
         */
        public static PaymentMethod fromString(String value) {
            if (value != null) {
                for (PaymentMethod method : PaymentMethod.values()) {
                    if (value.equalsIgnoreCase(method.method)) {
                        return method;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method;
        }
    }

    @Nullable
    private List<PaymentMethod> getPaymentMethods(Object object) {
        List<PaymentMethod> paymentMethods = null;
        if (object instanceof List) {
            List<String> methods = (List<String>) object;
            paymentMethods = new ArrayList<>(methods.size());
            for (String method : methods) {
                paymentMethods.add(PaymentMethod.fromString(method));
            }
        }
        return paymentMethods;
    }

    @Nullable
    public ParseFile getAppLogoPicture() {
        return getParseFile(KEY_APP_LOGO_PICTURE);
    }

    public boolean isDeliveryEnabled() {
        return getBoolean(KEY_DELIVERY_ENABLED);
    }

    public boolean isOpen() {
        return isOpen(new Date());
    }

    /**
     * Calendar.getInstance uses the default time zone. DAY_OF_WEEK numbers Sunday 1 through
     * Saturday 7, and each OpenRange day must use the same numbering. Several ranges may share a
     * day, and any one containing the time makes the place open.
     */
    public boolean isOpen(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        ArrayList<OpenRange> ranges = getOpenRanges();
        for (OpenRange range : ranges) {
            if (dayOfWeek == range.getDay()) {
                // The range's start and end are millisecond offsets from the start of the day. For
                // example, 32,400,000 and 64,800,000 give 09:00 to 18:00.
                Calendar start = DateTimeUtils.getStartOfTheDay(date);
                // The clone is taken before either add so that both bounds count from the same
                // start of day. Adding both offsets to one shared instance would push the end
                // further by the start offset.
                Calendar end = (Calendar) start.clone();

                start.add(Calendar.MILLISECOND, range.getStart());
                end.add(Calendar.MILLISECOND, range.getEnd());

                // Both bounds are strict, so at exactly 09:00:00.000 or 18:00:00.000 in the
                // example above the place reads as closed. A range whose end is not after its
                // start never matches.
                if (calendar.after(start) && calendar.before(end)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isPlaceEnabled() {
        return getBoolean(KEY_ENABLED);
    }
}
