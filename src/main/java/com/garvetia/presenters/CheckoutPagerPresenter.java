/*
 * Loads what the checkout pager needs for the current cart's place: addresses, credit cards, a
 * fetched copy of the place and the user's stamps, requested together through a
 * CheckoutInteractor. When all four tasks succeed the attached view gets onLoadContent on the UI
 * thread, and the view gets onLoadFailed if the place is missing or any task fails.
 */
package com.garvetia.presenters;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.interactors.CheckoutInteractor;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.checkout.CheckoutPagerView;

import java.util.ArrayList;
import java.util.List;

public class CheckoutPagerPresenter extends MvpBasePresenter<CheckoutPagerView> {
    private final CheckoutInteractor checkoutPagerInteractor = new CheckoutInteractor();

    public void loadContent() {
        final Place place = Cart.getCurrentCart().getPlace();
        final CheckoutPagerView view = getView();

        // Nothing is loaded or reported when no view is attached.
        if (!isViewAttached() || view == null) {
            return;
        }

        if (place == null) {
            if (isViewAttached()) {
                view.onLoadFailed(Exceptions.SOMETHING_IS_WRONG);
            }
        } else {
            List<Task<Void>> taskList = new ArrayList<Task<Void>>() {
                {
                    add(checkoutPagerInteractor.getAddresses());
                    add(checkoutPagerInteractor.getCreditCards());
                    add(checkoutPagerInteractor.getPlaceFetched(place.getObjectId()));
                    add(checkoutPagerInteractor.getUserStamps());
                }
            };

            // If any task faults, onSuccess is skipped and the error passes to continueWith, which
            // reports it to the view if the view is still attached.
            Task.whenAll(taskList)
                    .onSuccess(task -> {
                        if (isViewAttached()) {
                            view.onLoadContent();
                            return null;
                        }
                        return task;
                    }, Task.UI_THREAD_EXECUTOR)
                    .continueWith(task -> {
                        if (task.isFaulted()) {
                            if (isViewAttached()) {
                                view.onLoadFailed(task.getError());
                            }
                        }
                        return null;
                    }, Task.UI_THREAD_EXECUTOR);
        }

    }
}
