package com.garvetia.views.checkout.address;

import com.hannesdorfmann.mosby.mvp.lce.MvpLceView;
import com.garvetia.views.viewModels.AddressOption;

import java.util.List;

/**
 * This {@link AddressOptionsView} is the {@link MvpLceView} for the {@link AddressOptionsFragment}
 * Its purpose is to communicate with its presenter the {@link com.garvetia.presenters.AddressOptionPresenter}
 * and guide it to update the data on the UI.
 */
public interface AddressOptionsView extends MvpLceView<List<AddressOption>> {
    /**
     * The view hides the fee and disables Next until the fee is shown again.
     */
    void startLoadingDeliveryFee();
    /**
     * Asks the view to redraw from the cart after a selection.
     */
    void selectAddress();

    void showAddAddressButton();
    void hideAddAddressButton();
}
