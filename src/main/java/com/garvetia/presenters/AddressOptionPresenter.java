package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.interactors.AddressInteractor;
import com.garvetia.stores.Store;
import com.garvetia.utils.helpers.CheckoutHelper;
import com.garvetia.views.checkout.address.AddressOptionsView;
import com.garvetia.views.viewModels.AddressOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter used for the list of address options available on checkout.
 *
 * It will fetch the available options offered by a place
 * and its respective delivery fees and possible errors
 * for the given address selected on the checkout.
 */
public class AddressOptionPresenter extends MvpBasePresenter<AddressOptionsView> {

    /** Pickup option */
    private final AddressOption pickupOption = new AddressOption() {{ pickup = true; }};

    /** The interactor used to get the delivery fee */
    private final AddressInteractor interactor = new AddressInteractor();

    /** Checkout Helper. */
    private final CheckoutHelper helper = new CheckoutHelper();


    /**
     * Simple getter to the list of address options
     * offered by the place for checkout.
     */
    private List<AddressOption> getAddressOptions() {
        final List<AddressOption> options = new ArrayList<>();
        final Place place = Cart.getCurrentCart().getPlace();

        // If the place offers the home delivery
        if (place != null && place.isDeliveryEnabled()) {
            // Add all addresses of delivery from current user
            for (final Address address : Store.getUserAddresses()) {
                options.add(new AddressOption(address));
            }
        }

        // Only add the pickup option if it's enabled
        if (place != null && place.isPickupAvailable()) {
            options.add(pickupOption);
        }

        // Select the current selected address
        for (final AddressOption option : options) {
            // Every option is re-marked on each load, so at most the cart's current address stays
            // selected.
            option.selected = isAddressSelected(option);
        }

        return options;
    }

    /**
     * Asks the views to load the list of address options.
     */
    public void loadAddressOptions() {
        // The list is refreshed before the payment check. That check below still runs when no view
        // is attached.
        if (isViewAttached()) {
            getView().setData(getAddressOptions());
            getView().showContent();
        }

        final Cart cart = Cart.getCurrentCart();
        final Place place = cart.getPlace();

        if (isViewAttached() && place != null && place.isDeliveryEnabled()) {
            getView().showAddAddressButton();
        } else if (isViewAttached()) {
            getView().hideAddAddressButton();
        }

        if (cart.hasSelectedPayment()) {
            final List<Place.PaymentMethod> paymentMethods = helper.getPaymentMethods(place, cart);
            final Place.PaymentMethod selectedPaymentMethod = helper.getSelectedPaymentMethod(cart);
            // Deselect the payment if it's no longer available, or if the place's
            // payment lists differ and no address has been selected.
            if (!paymentMethods.contains(selectedPaymentMethod)
                    || !place.isPaymentListsEqual() && !cart.hasSelectedAddress()) {
                cart.deselectPayment();
            }
        }
    }

    /**
     * Selects an address option from the list.
     * This will ask for the delivery fee to the server,
     * and use it in the cart and show to the user.
     *
     * @param option which will be selected
     */
    public void selectAddressOption(final AddressOption option) {
        final Cart cart = Cart.getCurrentCart();
        final Place place = cart.getPlace();
        final Address address = option.address;

        // The callbacks below use this captured view rather than checking isViewAttached again.
        final AddressOptionsView view = getView();

        if (view != null) {
            // A null address is the only marker of the pickup option.
            if (isPickup(address)) {
                cart.setAddress(null);
                cart.setDeliveryFee(place.getPickupFee());
                loadAddressOptions();
                view.selectAddress();
            } else {
                // The address is put on the cart before the fee is known. A failed request undoes
                // this through deselectAddress below.
                cart.setAddress(address);
                view.startLoadingDeliveryFee();

                // The chain always ends by reloading the list. If the fee request fails, onSuccess
                // is skipped and the fault reaches the first continueWith, which deselects the
                // address and shows the error. The last step runs on success and on failure alike.
                interactor
                        .getDeliveryFee(address, cart.getPlace())
                        .onSuccess(task -> {
                            // The result is read as a Number and narrowed to a float for the cart.
                            final Number deliveryFee = (Number) task.getResult();
                            cart.setDeliveryFee(deliveryFee.floatValue());
                            cart.setAddress(address);
                            view.selectAddress();
                            return task;
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(task -> {
                            if (task.isFaulted()) {
                                cart.deselectAddress();
                                view.showError(task.getError(), false);
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR)
                        .continueWith(task -> {
                            loadAddressOptions();
                            return null;
                        }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    /**
     * Checks if the given address is a pickup address or not.
     *
     * @return true if the address is a pickup address, false otherwise.
     */
    private boolean isPickup(final Address address) {
        return address == null;
    }

    /**
     * Checks if the cart currently has the previously
     * selected address / address option.
     *
     * @return true if it's selected.
     */
    private boolean isAddressSelected(final AddressOption addressOption) {
        final Cart cart = Cart.getCurrentCart();
        // This compares by reference, so an option is marked only when it holds the very Address
        // instance the cart holds.
        return cart != null
                && cart.hasSelectedAddress()
                && cart.getAddress() == addressOption.address;
    }
}
