/*
 * Loads the data that checkout needs and then submits and pays the cart. Every loader returns a
 * Task<Void> whose completion only signals success or carries the error. Place and stamp loading
 * are delegated to PlaceInteractor and LoyaltyStampsInteractor. Addresses and stamps are written
 * into the shared Store before their tasks resolve. Payment works by object ID, so a cart must be
 * saved through checkout before payCart runs.
 */
package com.garvetia.interactors;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.Exceptions;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckoutInteractor {
    /**
     * Both helpers are created in the constructor, and each CheckoutInteractor instance owns its
     * own pair.
     */
    private final PlaceInteractor placeInteractor;
    private final LoyaltyStampsInteractor stampsInteractor;

    public CheckoutInteractor() {
        placeInteractor = new PlaceInteractor();
        stampsInteractor = new LoyaltyStampsInteractor();
    }

    public Task<Void> getPlaceFetched(String placeId) {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        // continueWith runs whether the fetch failed or not. The fetched place itself is dropped,
        // and only its outcome is forwarded.
        placeInteractor.getFetchedPlace(placeId).continueWith(fetchedPlaceTask -> {
            if (fetchedPlaceTask.isFaulted()) {
                task.setError(fetchedPlaceTask.getError());
            } else {
                task.setResult(null);
            }
            return null;
        });

        return task.getTask();
    }

    public Task<Void> getCreditCards() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        final User user = User.getCurrentUser();
        if(user == null){
            task.setError(Exceptions.USER_NOT_LOGGED);
        }else {
            // Fetches the current user again by objectId with "creditCards" included. The object
            // that comes back is not handed to the caller, which gets only success or the error.
            ParseQuery.getQuery(User.class)
                    .include("creditCards")
                    .getInBackground(user.getObjectId(), new GetCallback<User>() {
                        @Override
                        public void done(User object, ParseException e) {
                            if(e == null){
                                task.setResult(null);
                            }else {
                                task.setError(e);
                            }
                        }
                    });
        }

        return task.getTask();
    }

    public Task<Void> getAddresses() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        // This is the same query as AddressInteractor.fetchAddresses, but without the logged-in
        // check: User.getCurrentUser() is passed to the filter as is.
        ParseQuery.getQuery(Address.class)
                    .whereEqualTo("user", User.getCurrentUser())
                    .include("user")
                    .orderByDescending("createdAt")
                    .setLimit(1000)
                    .findInBackground(new FindCallback<Address>() {
                        @Override
                        public void done(List<Address> objects, ParseException e) {
                            // Store is written before completion, so continuations can read the
                            // list. A null result is stored as an empty list.
                            Store.setUserAddresses(objects == null ? new ArrayList<>() : objects);
                            if(e == null) {
                                task.setResult(null);
                            }else {
                                task.setError(e);
                            }
                        }
                    });

        return task.getTask();
    }

    public Task<Void> getUserStamps() {
        final TaskCompletionSource<Void> task = new TaskCompletionSource<>();
        stampsInteractor.getStampsForCurrentUser().continueWith(stampsTask -> {
            if(stampsTask.isFaulted()){
                task.setError(stampsTask.getError());
            }else {
                // Stamps are placed in Store before the task resolves, so callers read them from
                // there rather than from the task.
                Store.setUserStamps(stampsTask.getResult());
                task.setResult(null);
            }

            return null;
        });

        return task.getTask();
    }

    public Task<Void> checkout(Cart cart) {
        return cart.saveInBackground();
    }

    public Task<Void> payCart(Cart cart){
        final Map<String, String> params = new HashMap<>();
        // The cart needs an objectId, which a new cart gets only once it has been saved through
        // checkout.
        params.put("cartId", cart.getObjectId());

        return ParseCloud.callFunctionInBackground("payCart", params);
    }
}
