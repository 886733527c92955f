/*
 * Reads a discount coupon's code and amounts, treating a missing number as 0.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("Coupon")
public class Coupon extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Coupon";

    public static final String KEY_CODE = "code";
    public static final String KEY_MAX_VALUE = "maxValue";
    public static final String KEY_DISCOUNT_PERCENTAGE = "discountPercentage";

    public String getCode() {
        return getString(KEY_CODE);
    }

    public float getDiscountPercentage() {
        Number discountPercentage = getNumber(KEY_DISCOUNT_PERCENTAGE);
        if (discountPercentage != null) {
            return discountPercentage.floatValue();
        }
        return 0;
    }

    public float getMaxValue() {
        Number maxValue = getNumber(KEY_MAX_VALUE);
        if (maxValue != null) {
            return maxValue.floatValue();
        }
        return 0;
    }

    /**
     * A positive percentage is multiplied into the total exactly as stored, so 0.1 on a total of
     * 50 gives 5. Otherwise the max value is returned as a flat amount, whatever the total is.
     */
    public float getRealDiscount(float orderTotal) {
        float discount;
        if (getDiscountPercentage() > 0) {
            discount = orderTotal * getDiscountPercentage();
        } else {
            discount = getMaxValue();
        }
        return discount;
    }
}
