/*
 * Callback fired after a successful order, before the review screen dismisses itself.
 */
package com.garvetia.views.checkout.review;

public interface FinishCheckoutListener {
    void onCheckoutFinished();
}
