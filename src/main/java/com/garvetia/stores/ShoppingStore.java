/*
 * Loads, orders and edits the user's carts, keeping Store's ongoing and historic lists and the
 * current Cart up to date. The fetch methods query Parse in the background and write the results
 * into Store. They then call the optional OnRequestFinish callback with the query's exception, or
 * null. Copying a cart into the current one, such as the favorite, checks its due date with
 * isValidScheduleDate, which reads the current cart's place. Coupon calls are passed on to a
 * CouponStore owned by this instance.
 */
package com.garvetia.stores;

import android.content.Context;

import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShoppingStore {

    /**
     * Used to build place presenters and to show Parse errors.
     */
    private Context mContext;

    private CouponStore mCouponStore;

    public ShoppingStore(Context context)  {

        mCouponStore = new CouponStore();
        mContext = context;
    }

    public void fetchOngoingCarts(final OnRequestFinish callback) {

        // With no logged-in user, both cached lists are emptied and the callback, if there is one,
        // reports success.
        if (User.getCurrentUser() == null) {

            resetCartsLists();
            if (callback != null)
                callback.onFinish(null);

        } else {

            // Ongoing carts are the user's unrated carts in a recent status at one of the label's
            // places. Their place, coupon and items are loaded in the same request.
            ParseQuery.getQuery(Cart.class)
                    .whereEqualTo("user", User.getCurrentUser())
                    .whereDoesNotExist("rating")
                    .whereContainedIn("status", Cart.Status.RECENT_STATUS)
                    .whereContainedIn("place", Store.getLabelPlaces())
                    .include("place")
                    .include("coupon")
                    .include("cartItems")
                    .include("cartItems.menuItem")
                    .orderByDescending("createdAt")
                    .setLimit(1000)
                    .findInBackground(new FindCallback<Cart>() {

                        @Override
                        public void done(List<Cart> objects, ParseException e) {

                            // A failed query still replaces the cached list, using an empty one.
                            if (objects == null)
                                objects = new ArrayList<>();

                            // Sorts by status rank, lowest first, then oldest first within a rank.
                            // For ranks 2, 1, 1, the two rank-1 carts come first, the
                            // earlier-created one before the later.
                            Collections.sort(objects, new Comparator<Cart>() {
                                @Override
                                public int compare(Cart lhs, Cart rhs) {
                                    return lhs.getIntForStatus() == rhs.getIntForStatus()
                                            ? lhs.getCreatedAt().compareTo(rhs.getCreatedAt())
                                            : lhs.getIntForStatus() - rhs.getIntForStatus();
                                }
                            });

                            Cart.saveAllInBackground(objects);
                            Store.setOngoingCarts(objects);


                            if (callback != null)
                                callback.onFinish(e);
                        }
                    });
        }

    }

    public void rateCart(Cart cart, float rating, String comments) {

        // The cast truncates, so a rating of 4.7 is stored as 4.
        cart.setRating((int)rating);
        cart.setRateComment(comments);

        cart.setStatus(Cart.Status.DELIVERED);
        cart.saveEventually();

        // Removes the cart from the live cached list at once, without waiting for the save to
        // finish.
        Store.getOngoingCarts().remove(cart);

        Analytics.getInstance().trackUserRateCart(User.getCurrentUser(), cart);
    }

    /**
     * Returns true only when a favorite exists, its items are available and its place is enabled.
     * In that case the current cart is rebuilt from the favorite and flagged as favorite.
     */
    public boolean setFavoriteAsCurrent() {

        User user = User.getCurrentUser();
        boolean favIsOk = false;

        if (user != null) {

            Cart favoriteCart = user.getFavoriteCart();

            if (favoriteCart != null && favoriteCart.isCartItemAvailable()
                    && favoriteCart.getPlace().isPlaceEnabled()){
                resetCurrentCart(favoriteCart);
                Cart.getCurrentCart().setFavorite(true);
                favIsOk = true;
            }
        }

        return favIsOk;
    }

    public void resetCurrentCart(Cart resetCart) {

        // The current cart is recreated first and then filled from resetCart, whose place must not
        // be null.
        Cart.resetCurrentCart();

        Cart cart = Cart.getCurrentCart();
        cart.setCartItems(resetCart.getCartItems());
        cart.setPlace(resetCart.getPlace());
        cart.setDue(resetCart.getDue());

        // The stored card is carried over only for places that take payment in the app.
        if (resetCart.getPlace().paymentInApp() && resetCart.getCreditCard() != null)
            cart.setCreditCard(resetCart.getCreditCard());

        updateCurrentCartDueIfNeeded(cart);
    }

    /**
     * A cart without a due date is always valid. Otherwise the earliest order-ahead date comes
     * from the current cart's place. The due date is invalid when there is no such date or when it
     * falls before it; for example, a due time of 10:00 with an earliest time of 10:30 is
     * rejected.
     */
    public boolean isValidScheduleDate(Cart cart) {

        boolean isValid = true;

        if (cart.getDue() != null) {

            OldPlacePresenter placePresenter = new OldPlacePresenter(mContext, Cart.getCurrentCart().getPlace());
            Calendar dateToOrderAhead = placePresenter.getDateToOrderAhead();

            if (dateToOrderAhead == null) {
                isValid = false;

            } else if(cart.getDue().before(dateToOrderAhead.getTime())) {
                isValid = false;
            }
        }

        return isValid;
    }

    public void updateCurrentCartDueIfNeeded(Cart cart) {
        if (!isValidScheduleDate(cart)) {
            cart.setDue(null);
        }
    }

    public void removeCartItem(CartItem item) {

        Cart cart = Cart.getCurrentCart();

        // updateItems runs after the removal so the cart reflects its new item list.
        if (cart.getCartItems().size() != 0) {
            cart.getCartItems().remove(item);
            cart.updateItems();
        }
    }

    public void removeOpenCart() {
        Cart.resetCurrentCart();
    }

    public void fetchHistoricCarts(final OnRequestFinish callback) {

        // Historic carts are delivered carts with a positive rating, plus any cart in a historic
        // status. Both are limited to the user and to the label's places.
        ParseQuery<Cart> deliveredQuery = ParseQuery.getQuery(Cart.class)
                .whereEqualTo("user", User.getCurrentUser())
                .whereEqualTo("status", Cart.Status.DELIVERED.toString())
                .whereGreaterThan("rating", 0)
                .whereExists("rating")
                .whereContainedIn("place", Store.getLabelPlaces());

        ParseQuery<Cart> canceledQuery = ParseQuery.getQuery(Cart.class)
                .whereEqualTo("user", User.getCurrentUser())
                .whereContainedIn("status", Cart.Status.HISTORIC_STATUS)
                .whereContainedIn("place", Store.getLabelPlaces());

        List<ParseQuery<Cart>> queries = Arrays.asList(deliveredQuery, canceledQuery);
        ParseQuery<Cart> mainQuery = ParseQuery.or(queries);

        mainQuery.include("place")
                .include("coupon")
                .include("place.openRanges")
                .include("cartItems")
                .include("cartItems.menuItem")
                .setLimit(1000)
                .orderByDescending("createdAt")
                .findInBackground(new FindCallback<Cart>() {

                    @Override
                    public void done(List<Cart> objects, ParseException e) {
                        // The error is reported, but the result is still stored; a null list
                        // becomes empty inside Store.setHistoricCarts.
                        if (e != null) {
                            ParseErrorHandlingController.handleParseError(mContext, e);
                        }
                        Store.setHistoricCarts(objects);

                        if (callback != null)
                            callback.onFinish(e);
                    }
                });
    }

    private void resetCartsLists() {
        Store.setOngoingCarts(new ArrayList<Cart>());
        Store.setHistoricCarts(new ArrayList<Cart>());
    }

    /**
     * Delegates to CouponStore, which attaches a valid coupon to the current cart.
     */
    public void validateCoupon(String couponCode, OnRequestFinish callback) {
        mCouponStore.validateCoupon(couponCode, callback);
    }

    public void removeCouponFromOpenCart() {
        mCouponStore.removeCouponFromOpenCart();
    }
}
