/*
 * MVP view contract for the cart screen. The presenter pushes a complete State snapshot through
 * loadContent, asks the view to open a call Uri with navigateToCall, and reports failures through
 * showError.
 */
package com.garvetia.views.cart;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.data.CartItem;
import com.garvetia.data.Coupon;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.viewModels.LoyaltyOption;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.List;

public interface CartView extends MvpView {

    void loadContent(State content);

    void navigateToCall(@NonNull Uri uri);

    void showError(Throwable err);

    /**
     * Plain mutable holder with public fields. The view renders these values as given rather than
     * recomputing totals or flags.
     */
    class State {
        public String phone;

        public List<CartItem> cartItems;
        public String placeName;
        public AddressOption addressOption;
        public PaymentOption paymentOption;
        public Coupon coupon;
        public LoyaltyOption loyaltyOption;

        /**
         * Money amounts are floats, while the delivery-time bounds are ints.
         */
        public float subtotal;
        public float total;
        public float deliveryFee;
        public float minOrder;
        public int minDeliveryTime;
        public int maxDeliveryTime;
        public float discount;
        public String cancelledReason;
        public boolean enableCheckout;
        public int emptyCouponMsg;
    }
}
