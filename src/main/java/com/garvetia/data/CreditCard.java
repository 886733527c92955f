/*
 * Models a saved payment card and the checks run on the device before adding one. A card number is
 * given a brand by regex and checked with a Luhn sum locally. It is then sent, with the holder,
 * expiration and security code, to the addCreditCard cloud function. The stored card exposes only
 * its brand, last digits and holder. A card counts as the default when its object id matches the
 * current user's default card.
 */
package com.garvetia.data;

import android.support.annotation.DrawableRes;

import com.garvetia.R;
import com.parse.FunctionCallback;
import com.parse.ParseClassName;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@ParseClassName("CreditCard")
public class CreditCard extends ParseObject {

    /**
     * Each pattern is used with matches(), so the whole string must fit: Visa needs 16 digits
     * starting with 4, and the trailing ? only makes that count reluctant.
     */
    static final String REGX_VISA = "^4[0-9]{15}?";
    static final String REGX_MC = "^5[1-5][0-9]{14}$";
    static final String REGX_AMEX = "^3[47][0-9]{13}$";
    public static final String PARSE_CLASS_NAME = "CreditCard";
    public static final String KEY_BRAND = "brand";
    public static final String KEY_LAST_DIGITS = "lastDigits";
    public static final String KEY_HOLDER = "holder";

    public static enum Brand {
        /**
         * INVALID has no regex or brand code, so number matching skips it and fromString can never
         * return it.
         */
        INVALID(null, null, null, 0),
        VISA("Visa", "VISA", REGX_VISA, R.drawable.ic_credit_card_visa),
        MASTER_CARD("MasterCard", "MASTERCARD", REGX_MC, R.drawable.ic_credit_card_master);

        public final String name;

        public final String brand;

        public final String regex;

        @DrawableRes public final int imageResource;

        Brand(String name, String brand, String regex, @DrawableRes int imageResource) {
            this.name = name;
            this.brand = brand;
            this.regex = regex;
            this.imageResource = imageResource;
        }

        /**
         * An unknown or null code gives null, not INVALID, so callers of getBrand must check for
         * null.
         */
        public static Brand fromString(String brand) {
            if (brand != null) {
                for (Brand brandOption: Brand.values()) {
                    if (brand.equalsIgnoreCase(brandOption.brand)) {
                        return brandOption;
                    }
                }
            }
            return null;
        }
    }

    public static Brand getBrandFromNumber(String number) {
        // Brands are tried in declaration order, and the first full match wins; if none matches,
        // the result is INVALID.
        for (Brand brand: Brand.values()) {
            if (brand.regex != null) {
                Pattern pattern = Pattern.compile(brand.regex);
                Matcher matcher = pattern.matcher(number);
                if (matcher.matches()) {
                    return brand;
                }
            }
        }
        return Brand.INVALID;
    }
    
    // Luhn checksum
    public static boolean validateNumber(String ccNumber) {
        int sum = 0;
        boolean alternate = false;
        // Walks from the rightmost digit and doubles every second one; a doubled value above 9
        // loses 9, so 7 → 14 → 5. For "18" the sum is 8 + 2 = 10, which passes. A non-digit throws
        // NumberFormatException, and an empty string passes with a sum of 0.
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(ccNumber.substring(i, i + 1));
            int opResult = n;
            if (alternate) {
                opResult *= 2;
                if (opResult > 9) {
                    opResult = (opResult % 10) + 1;
                }
            }
            sum += opResult;
            alternate = !alternate;
        }
        return ((sum % 10) == 0);
    }

    public static void addCreditCard(Brand brand, String number, String holder, String expiration, String securityCode, final FunctionCallback<CreditCard> listener) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("brand", brand.brand);
        parameters.put("number", number);
        parameters.put("holder", holder);
        parameters.put("expiration", expiration);
        parameters.put("cvv", securityCode);
        ParseCloud.callFunctionInBackground("addCreditCard", parameters, new FunctionCallback<CreditCard>() {
            @Override
            public void done(CreditCard creditCard, ParseException e) {
                if (e == null) {
                    // The user refetch runs in the background and is not awaited, so the listener
                    // may run before the user's card data is refreshed. The listener gets the
                    // result or the error in both cases.
                    User user = User.getCurrentUser();
                    user.fetchInBackground();
                }
                listener.done(creditCard, e);
            }
        });
    }

    public Brand getBrand() {
        return Brand.fromString(getString(KEY_BRAND));
    }

    public String getLastDigits() {
        return getString(KEY_LAST_DIGITS);
    }

    public String getHolder() {
        return getString(KEY_HOLDER);
    }

    public boolean isDefault() {
        CreditCard defaultCreditCard = User.getCurrentUser().getDefaultCreditCard();
        return equals(defaultCreditCard);
    }

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        if (o instanceof CreditCard) {
            // Two cards are equal by object id; any other type falls back to ParseObject equality.
            return getObjectId().equals(((CreditCard) o).getObjectId());
        }

        return super.equals(o);
    }
}
