package com.garvetia.presenters;

import android.content.Context;
import android.support.annotation.NonNull;

import bolts.Task;

import com.google.gson.JsonElement;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Address;
import com.garvetia.data.User;
import com.garvetia.interactors.AddressInteractor;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.address.detail.AddressView;

/**
 * Presenter for new and existing addresses.
 *
 * It fetches the address information, saves and searching addresses.
 */
public class AddressPresenter extends MvpBasePresenter<AddressView> {

    /** The interactor used to fetch and save address info */
    private final AddressInteractor interactor = new AddressInteractor();

    /** Address ID */
    private String addressId;


    /**
     * Creates an presenter for an existing address.
     *
     * @param addressId of an existing address.
     *                  if null, it's assumed to be a
     *                  new address.
     */
    public AddressPresenter(final String addressId) {
        // A null ID means a new address. saveAddress then creates one instead of updating.
        this.addressId = addressId;
    }

    /**
     * Loads the address content.
     * If exists, fetches from the server.
     * If not exists, let the view display an empty content.
     */
    public void loadContent() {
        if (isViewAttached() && getView() != null) {
            getView().startView();
        }

        if (addressId == null) {
            if (isViewAttached() && getView() != null) {
                getView().loadContent();
            }
        } else {
            final Address address = Address.createWithoutData(Address.class, addressId);
            // The callback can run after the view is gone, so the view is checked again before it
            // is used.
            address.fetchIfNeededInBackground((object, e) -> {

                if (e != null) {
                    if (isViewAttached() && getView() != null) {
                        getView().showError(e);
                    }
                } else {
                    if (isViewAttached() && getView() != null) {
                        getView().loadContent((Address) object);
                    }
                }
            });
        }
    }

    /**
     * Saves the address info to the server and emits
     * events to the subscribed views.
     *
     * @param zip Zip Code
     * @param line1 First line / Address name
     * @param line2 Second line / Address Details
     * @param number Address number
     * @param district Address district
     * @param city Address city
     * @param state Address state
     */
    public void saveAddress(
            @NonNull final String zip, @NonNull final String line1,
            @NonNull final String line2, @NonNull final String number,
            @NonNull final String district, final String city, final String state
    ) {
        // line2 and number may be empty. Every other field must be filled before anything is
        // saved.
        if (zip.isEmpty() || line1.isEmpty() || district.isEmpty() || city.isEmpty() || state.isEmpty()) {

            if (isViewAttached() && getView() != null) {
                getView().showError(Exceptions.Address.FORM_INCOMPLETE);
            }

            return;
        }

        final Address address;

        if (addressId == null) {
            address = new Address();
        } else {
            // For an existing ID, the save overwrites the fields set below on that same object.
            address = Address.createWithoutData(Address.class, addressId);
        }

        address.setZipCode(zip);
        address.setLine1(line1);
        address.setLine2(line2);
        address.setNumber(number);
        address.setDistrict(district);
        address.setCity(city);
        address.setState(state);
        address.setUser(User.getCurrentUser());

        if (isViewAttached() && getView() != null) {
            getView().startLoading();
        }

        // Once the save succeeds, the address list is fetched again and savedAddress is shown
        // after that fetch ends. The continueWith on the fetch turns a failed fetch into a plain
        // result, so only a failed save reaches the error branch.
        address.saveInBackground()
                .onSuccess(task -> interactor.fetchAddresses()
                        .continueWith(fetchTask -> {
                            if (isViewAttached() && getView() != null) {
                                getView().savedAddress();
                            }
                            return null;
                        }, Task.UI_THREAD_EXECUTOR))
                .continueWith(task -> {
                    if (task.isFaulted() && isViewAttached() && getView() != null) {
                        getView().showError(task.getError());
                    }
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Searches the address for the given zip code
     * and asks the view to fill it.
     *
     * @param context to create context dependent requests.
     * @param zip Address Zip Code.
     */
    public void searchByZip(final Context context, final String zip) {
        // An empty zip is rejected before any request is made.
        if (zip.isEmpty()) {
            if (isViewAttached() && getView() != null) {
                getView().showError(Exceptions.Address.FORM_INCOMPLETE);
            }
            return;
        }

        interactor
                .searchAddressFromZip(context, zip)
                .onSuccess(task -> {
                    final JsonElement result = task.getResult();

                    // JsonObject.get gives null for a missing key, so getAsString then throws.
                    // That faults the task, and the last step reports it as ADDRESS_SEARCH_ERROR.
                    final String line1 = result.getAsJsonObject().get("logradouro").getAsString();
                    final String city = result.getAsJsonObject().get("cidade").getAsString();
                    final String state = result.getAsJsonObject().get("estado").getAsString();
                    final String district = result.getAsJsonObject().get("bairro").getAsString();

                    if (isViewAttached() && getView() != null) {
                        getView().showSearchedAddress(line1, city, state, district);
                    }

                    return null;
                })
                .continueWith(task -> {
                    if (task.isFaulted() && isViewAttached() && getView() != null) {
                        getView().showError(Exceptions.Address.ADDRESS_SEARCH_ERROR);
                    }
                    return null;
                });
    }
}
