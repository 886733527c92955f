/*
 * Validates a coupon code for the open cart's place by calling the Parse cloud function
 * validateCoupon. If the result is a Coupon, it is attached to the current cart, and the outcome
 * is reported through an OnRequestFinish callback.
 */
package com.garvetia.stores;

import com.garvetia.data.Cart;
import com.garvetia.data.Coupon;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class CouponStore {

    public void validateCoupon(String couponCode, final OnRequestFinish callback) {

        // A cart with no items or no place fails at once with an error object, and no network call
        // is made.
        if (!Cart.cartHasItems())  {
            callback.onFinish(Exceptions.Shopping.NO_OPEN_CART);
            return;
        }

        Cart cart = Cart.getCurrentCart();

        if (cart.getPlace() == null) {
            callback.onFinish(Exceptions.SOMETHING_IS_WRONG);
            return;
        }

        String placeId = cart.getPlace().getObjectId();

        Map<String,String> params = new HashMap<>();
        params.put("placeId", placeId);
        params.put("couponCode", couponCode);

        // The callback receives null on success, the Parse exception on a network or server error,
        // and SOMETHING_IS_WRONG when the result is not a Coupon.
        ParseCloud.callFunctionInBackground("validateCoupon", params, new FunctionCallback<Object>() {

            @Override
            public void done(final Object object, ParseException e) {

                if (e != null) {
                    callback.onFinish(e);
                    return;
                }

                if (object instanceof Coupon) {

                    Coupon coupon = (Coupon) object;
                    cart.setCoupon(coupon);
                    callback.onFinish(null);

                } else {
                    callback.onFinish(Exceptions.SOMETHING_IS_WRONG);
                }
            }
        });

    }

    /**
     * Clears the coupon only when the current cart has items.
     */
    public void removeCouponFromOpenCart() {
        if (Cart.cartHasItems()) {
            Cart.getCurrentCart().setCoupon(null);
        }
    }
}
