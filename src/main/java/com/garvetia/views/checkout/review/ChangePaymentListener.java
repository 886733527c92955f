/*
 * Callback the checkout review screen fires when its change-payment button is tapped.
 */
package com.garvetia.views.checkout.review;

public interface ChangePaymentListener {
    void onChangePaymentClick();
}
