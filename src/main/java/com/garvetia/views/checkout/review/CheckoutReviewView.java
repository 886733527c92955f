/*
 * Extends CartView with the callbacks the checkout review flow uses: phone checks, order
 * confirmation, outcomes, loading and closed places.
 */
package com.garvetia.views.checkout.review;

import com.garvetia.views.cart.CartView;

public interface CheckoutReviewView extends CartView {
    void verifyPhone();
    void confirmCheckout();
    void checkoutSuccessful();
    void showPaymentError();
    void askPhone();
    void showLoading();
    void showClosedPlace();
}
