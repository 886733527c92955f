/*
 * Reports app activity to Mixpanel through one MixpanelAPI instance, obtained from the context and
 * a token string resource, which receives both tracked events and people-profile updates. Most
 * public methods identify the given user, track one named event with a JSONObject of properties,
 * and then call sendUser to refresh that user's profile. sendCart instead first records a revenue
 * charge through trackCharge and then tracks the checkout event. Calls that pass a null user track
 * nothing, and JSON errors while building properties are printed rather than thrown.
 */
package com.garvetia.utils.analytics;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MixpanelAnalytics {

    private final MixpanelAPI mMixpanel;
    private final Context mContext;

    public MixpanelAnalytics(Context context) {
        mMixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        // The context is kept for the resource lookups that sendUser makes later.
        mContext = context;
    }

    public void sendCart(Cart cart) {
        // The charge is recorded and flushed first, so the current user's profile gets the revenue
        // even if building the checkout properties below stops partway.
        trackCharge(cart);
        JSONObject cartInfo = new JSONObject();
        try {
            List<String> itemIds = getCartItemIds(cart);
            List<String> itemNames = getCartItemNames(cart);
            List<JSONObject> itemQuantities = getCartItemsQuantities(cart);
            // A cart without a creation time is treated as created now, and that time is also the
            // base for the ahead time.
            Date createdAt = cart.getCreatedAt() != null ? cart.getCreatedAt() : new Date();
            String paymentType = cart.getCreditCard() != null ? "card" : "cashier";
            int numberOfItems = cart.getCartItems() != null ? cart.getCartItems().size() : 0;
            // Ahead time is how far the due time lies after checkout. For a due time 30 minutes
            // after createdAt the difference is 1,800,000 ms, reported as 30 in ahead_minutes. It
            // stays 0 when the cart has no due date, and a due time before createdAt gives a
            // negative value.
            long aheadTime = 0;
            if (cart.getDue() != null) {
                aheadTime = cart.getDue().getTime() - createdAt.getTime();
            }

            cartInfo.put("place_name", cart.getPlace().getName());
            cartInfo.put("place_id", cart.getPlace().getObjectId());
            cartInfo.put("total_price", cart.getTotal());
            cartInfo.put("checkout_date", createdAt);
            cartInfo.put("order_due_date", cart.getDue());
            cartInfo.put("number_of_item", numberOfItems);
            cartInfo.put("payment_type", paymentType);
            cartInfo.put("items_id", itemIds);
            cartInfo.put("items_name", itemNames);
            cartInfo.put("items_quantity", itemQuantities);
            cartInfo.put("ahead_minutes", TimeUnit.MILLISECONDS.toMinutes(aheadTime));
            cartInfo.put("is_favorite", cart.isFavorite());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMixpanel.track("Checkout Cart", cartInfo);
        // flush asks the library to send queued data now instead of waiting for its periodic
        // upload.
        mMixpanel.flush();
    }

    public void sendUser(User user) {

        // Profile updates go to the people record keyed by the user's object id, and push handling
        // is set up again with the sender id resource on every call.
        mMixpanel.getPeople().identify(user.getObjectId());
        mMixpanel.getPeople().initPushHandling(mContext.getString(R.string.gcm_sender_id_mixpanel));

        // Missing fields become empty strings and a missing creation time becomes now, so every
        // profile property below is set to some value.
        String firstName = user.getFirstName() != null ? user.getFirstName() : "";
        String lastName = user.getLastName() != null ? user.getLastName() : "";
        String gender = user.get("gender") != null ? (String) user.get("gender") : "";
        String email = user.getEmail() != null ? user.getEmail() : "";
        Date createdAt = user.getCreatedAt() != null ? user.getCreatedAt() : new Date();
        // True only for a non-null, non-empty card list.
        boolean hasCreditCard = user.getCreditCards() != null && user.getCreditCards().size() > 0;
        String phone = user.getUserPhoneNumber() != null ? user.getUserPhoneNumber() : "";

        JSONObject userInfo = new JSONObject();
        try {
            // Keys with a leading $ are Mixpanel's reserved people properties, while Gender and
            // has_credit_card are custom ones.
            userInfo.put("$first_name",firstName);
            userInfo.put("$last_name",lastName);
            userInfo.put("Gender", gender);
            userInfo.put("$email",email);
            userInfo.put("$created", createdAt);
            userInfo.put("has_credit_card", hasCreditCard);
            userInfo.put("$phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMixpanel.getPeople().set(userInfo);
        mMixpanel.flush();
    }

    public void sendOpenApp(User user) {
        // Without a user nothing is identified or tracked.
        if (user != null) {
            mMixpanel.identify(user.getObjectId());
            mMixpanel.track("Open App");
        }
    }

    public void sendUserSignUp(User user, String signUpKind) {
        if (user != null) {
            // Identifying before track attributes this event to the user, and sendUser then
            // refreshes the profile under the same id.
            mMixpanel.identify(user.getObjectId());
            JSONObject signUpInfo = new JSONObject();
            try {
                signUpInfo.put("signup_kind", signUpKind);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mMixpanel.track("Sign Up", signUpInfo);
            sendUser(user);
        }
    }

    public void sendUserViewPlace(User user, Place place) {
        if (user != null) {
            mMixpanel.identify(user.getObjectId());
            JSONObject userViewPlaceInfo = new JSONObject();
            try {
                userViewPlaceInfo.put("place_id", place.getObjectId());
                userViewPlaceInfo.put("place_name", place.getName());

            } catch (Exception e) {
                e.printStackTrace();
            }
            mMixpanel.track("User View Place", userViewPlaceInfo);
            sendUser(user);
        }
    }

    private void trackCharge(Cart cart) {

        // The charge always goes to the currently logged-in user rather than to a user passed in,
        // and it is flushed immediately.
        mMixpanel.identify(User.getCurrentUser().getObjectId());
        String paymentType = cart.getCreditCard() != null ? "card" : "cashier";
        JSONObject chargeInfo = new JSONObject();
        try {
            chargeInfo.put("time", new Date());
            chargeInfo.put("place_name", cart.getPlace().getName());
            chargeInfo.put("place_id", cart.getPlace().getObjectId());
            chargeInfo.put("payment_type", paymentType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mMixpanel.getPeople().trackCharge(cart.getTotal(), chargeInfo);
        mMixpanel.flush();
    }

    private List<String> getCartItemIds(Cart cart) {
        List<CartItem> cartItems = cart.getCartItems();
        List<String> ids = new ArrayList<>(cartItems.size());
        for (CartItem item : cartItems) {
            ids.add(item.getMenuItem().getObjectId());
        }
        return ids;
    }

    private List<String> getCartItemNames(Cart cart) {
        List<CartItem> cartItems = cart.getCartItems();
        List<String> names = new ArrayList<>(cartItems.size());
        for (CartItem item : cartItems) {
            names.add(item.getMenuItem().getName());
        }
        return names;
    }

    /**
     * Each entry is a one-key object mapping the item's name to its quantity, for example
     * {"Latte": 2}. Two items with the same name yield two separate objects rather than a summed
     * count.
     */
    private List<JSONObject> getCartItemsQuantities(Cart cart) throws JSONException {
        List<CartItem> cartItems = cart.getCartItems();
        List<JSONObject> dics = new ArrayList<>(cartItems.size());
        for (CartItem item : cartItems) {
            JSONObject object = new JSONObject();
            object.put(item.getMenuItem().getName(), item.getQuantity());
            dics.add(object);
        }
        return dics;
    }

    public void trackUserCreateCart(User user) {
        if (user != null) {
            mMixpanel.identify(user.getObjectId());
            mMixpanel.track("User Create Cart");
            sendUser(user);
        }
    }

    public void trackUserRateCart(User user, Cart cart) {
        if (user != null) {
            mMixpanel.identify(user.getObjectId());
            // A null rate comment leaves its key out, because JSONObject.put with a null value
            // removes the mapping.
            JSONObject userRateCartInfo = new JSONObject();
            try {
                userRateCartInfo.put("cart_id", cart.getObjectId());
                userRateCartInfo.put("cart_rate", cart.getRating());
                userRateCartInfo.put("cart_rate_comment", cart.getRateComment());
                userRateCartInfo.put("place_name", cart.getPlace().getName());
                userRateCartInfo.put("place_id", cart.getPlace().getObjectId());

            } catch (Exception e) {
                e.printStackTrace();
            }
            mMixpanel.track("User Rate Cart", userRateCartInfo);
            sendUser(user);
        }
    }

}
