/*
 * Mosby MVP view contract through which a presenter drives loading, shows an address or an error,
 * fills in searched address fields and reports a completed save.
 */
package com.garvetia.views.address.detail;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.data.Address;

public interface AddressView extends MvpView {

    void startView();

    void startLoading();

    void loadContent(Address address);

    void loadContent();

    void showError(Throwable error);

    void showSearchedAddress(String line1, String city, String state, String district);

    void savedAddress();
}
