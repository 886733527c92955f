/*
 * Callback the checkout review screen fires when its change-address button is tapped.
 */
package com.garvetia.views.checkout.review;

public interface ChangeAddressListener {
    void onChangeAddressClick();
}
