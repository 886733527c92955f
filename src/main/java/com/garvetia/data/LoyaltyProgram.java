/*
 * Reads a loyalty program's name, its triggers and its prize. The triggers are a stamp count, a
 * minimum order, and lists of categories and menu items. The prize is a discount percentage, a
 * maximum value or menu items. A missing number reads as 0, and a missing trigger list reads as an
 * empty list.
 */
package com.garvetia.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("LoyaltyProgram")
public class LoyaltyProgram extends ParseObject {

    public static final String PARSE_CLASS_NAME = "LoyaltyProgram";

    public static final String KEY_NAME = "name";
    public static final String KEY_LABEL = "label";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_TRIGGER_NUM_STAMPS = "triggerNumStamps";
    public static final String KEY_TRIGGER_MIN_ORDER = "triggerMinOrder";
    public static final String KEY_TRIGGER_CATEGORIES = "triggerCategories";
    public static final String KEY_TRIGGER_MENU_ITEMS = "triggerMenuItems";
    public static final String KEY_PRIZE_DISCOUNT_PERCENTAGE = "prizeDiscountPercentage";
    public static final String KEY_PRIZE_MAX_VALUE = "prizeMaxValue";
    public static final String KEY_PRIZE_MENU_ITEMS = "prizeMenuItems";

    public String getName() {
        return getString(KEY_NAME);
    }

    public int getTriggerNumStamps() {
        // getInt gives 0 when the field is missing.
        return getInt(KEY_TRIGGER_NUM_STAMPS);
    }

    public float getPrizeDiscountPercentage() {
        Number discountPercentage = getNumber(KEY_PRIZE_DISCOUNT_PERCENTAGE);
        if (discountPercentage != null) {
            return discountPercentage.floatValue();
        }
        return 0;
    }

    public float getPrizeMaxValue() {
        Number maxValue = getNumber(KEY_PRIZE_MAX_VALUE);
        if (maxValue != null) {
            return maxValue.floatValue();
        }
        return 0;
    }

    public float getTriggerMinOrder() {
        Number minOrder = getNumber(KEY_TRIGGER_MIN_ORDER);
        if (minOrder != null) {
            return minOrder.floatValue();
        }
        return 0;
    }

    /**
     * Never null: a missing or non-list value gives a fresh empty list that is not stored back, so
     * changes to it are lost.
     */
    @NonNull
    public List<String> getTriggerCategories() {
        List<String> triggerCategories;
        Object value = get(KEY_TRIGGER_CATEGORIES);
        if (value instanceof List) {
            //noinspection unchecked
            triggerCategories = (List<String>) value;
        } else {
            triggerCategories = new ArrayList<>();
        }
        return triggerCategories;
    }

    /**
     * Follows the same rule as the trigger categories; elements are cast to MenuItem without a
     * check, so a wrong element type fails only when it is read.
     */
    @NonNull
    public List<MenuItem> getTriggerMenuItems() {
        List<MenuItem> triggerMenuItems;
        Object value = get(KEY_TRIGGER_MENU_ITEMS);
        if (value instanceof List) {
            //noinspection unchecked
            triggerMenuItems = (List<MenuItem>) value;
        } else {
            triggerMenuItems = new ArrayList<>();
        }
        return triggerMenuItems;
    }

    /**
     * Unlike the trigger lists, this returns null when no list is stored, so callers can tell an
     * unset prize list from an empty one and must check for null.
     */
    @Nullable
    public List<MenuItem> getPrizeMenuItems() {
        List<MenuItem> prizeMenuItems = null;
        Object value = get(KEY_PRIZE_MENU_ITEMS);
        if (value instanceof List) {
            //noinspection unchecked
            prizeMenuItems = (List<MenuItem>) value;
        }
        return prizeMenuItems;
    }
}
