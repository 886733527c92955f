/*
 * Process-wide front for app analytics. initialize builds one instance holding a MixpanelAnalytics
 * helper and a MixpanelAPI opened with the token from resources, and getInstance returns it, or
 * null before initialize. Each public method forwards one user action: events that carry a User,
 * Place or Cart go to the helper, and the rest go straight to Mixpanel as named events with at
 * most one property added through track.
 */
package com.garvetia.utils.analytics;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

// Events with a MixpanelAnalytics counterpart go there; the others are tracked by name on the same Mixpanel instance
public class Analytics {

    /**
     * Replaced on each initialize call.
     */
    private static Analytics sInstance;

    /**
     * Receives the events that carry User, Place or Cart objects.
     */
    private final MixpanelAnalytics mMixpanelAnalytics;
    private final MixpanelAPI mMixpanel;

    private Analytics(Context context) {
        mMixpanelAnalytics = new MixpanelAnalytics(context);
        // Events sent here go to the project named by the mixpanel_token string resource.
        mMixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
    }

    public static void initialize(Context context) {
        sInstance = new Analytics(context);
    }

    public static Analytics getInstance() {
        return sInstance;
    }

    /**
     * Sends an event with one property; trackCheckoutFail(402) sends Checkout Fail with error_code
     * 402. If JSONObject.put throws, the stack trace is printed and the event is still sent
     * without that property.
     */
    private void track(String event, String key, Object value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mMixpanel.track(event, properties);
    }

    /**
     * The screen is a property, so every screen shares one Screen View event that can be split by
     * screen_name.
     */
    public void trackScreen(String screenName) {
        track("Screen View", "screen_name", screenName);
    }

    /**
     * These forwarders pass their objects through unchanged; MixpanelAnalytics decides what is
     * sent.
     */
    public void trackOpenApp(User user) {
        mMixpanelAnalytics.sendOpenApp(user);
    }

    public void trackUser(User user) {
        mMixpanelAnalytics.sendUser(user);
    }

    public void trackSignUp(User user, String signUpKind) {
        mMixpanelAnalytics.sendUserSignUp(user, signUpKind);
    }

    /**
     * Mixpanel groups events by these name strings, so renaming one starts a separate event in
     * reports.
     */
    public void trackSignUpEmail() {
        mMixpanel.track("Sign Up Email");
    }

    public void trackSignUpFacebook() {
        mMixpanel.track("Sign Up Facebook");
    }

    public void trackSignInEmail() {
        mMixpanel.track("Sign In Email");
    }

    public void trackSignInFacebook() {
        mMixpanel.track("Sign In Facebook");
    }

    public void trackUserViewPlace(User user, Place place) {
        mMixpanelAnalytics.sendUserViewPlace(user, place);
    }

    public void trackUserCreateCart(User user) {
        mMixpanelAnalytics.trackUserCreateCart(user);
    }

    public void trackUserRateCart(User user, Cart cart) {
        mMixpanelAnalytics.trackUserRateCart(user, cart);
    }

    /**
     * Checkout is sent through sendCart with the cart; the other checkout events carry no cart
     * data.
     */
    public void trackCheckoutCart(Cart cart) {
        mMixpanelAnalytics.sendCart(cart);
    }

    public void trackCheckoutFinish() {
        mMixpanel.track("Checkout Finish");
    }

    /**
     * The error code is sent as a number property.
     */
    public void trackCheckoutFail(int errorCode) {
        track("Checkout Fail", "error_code", errorCode);
    }

    public void trackCheckOutEditItem() {
        mMixpanel.track("Checkout Edit Item");
    }

    public void trackCheckoutRemoveItem() {
        mMixpanel.track("Checkout Remove Item");
    }

    public void trackCheckoutRemoveCart() {
        mMixpanel.track("Checkout Remove Cart");
    }

    public void trackCreditCardNew(int count) {
        track("Credit Card New", "count", count);
    }

    public void trackCreditCardRemove() {
        mMixpanel.track("Credit Card Remove");
    }

    public void trackCreditCardSetDefault() {
        mMixpanel.track("Credit Card Set Default");
    }

    /**
     * The int is sent unchanged under a property with the parameter's name; the next three methods
     * work the same way.
     */
    public void trackItemOptionAddItem(int completed) {
        track("Item Option Add Item", "completed", completed);
    }

    public void trackItemOptionPlusOne(int quantity) {
        track("Item Option Plus One", "quantity", quantity);
    }

    public void trackItemOptionMinusOne(int quantity) {
        track("Item Option Minus One", "quantity", quantity);
    }

    public void trackItemOptionSelect(int checked) {
        track("Item Option Select", "checked", checked);
    }

    public void trackOrdersVisualize() {
        mMixpanel.track("Orders Visualize");
    }

    public void trackPlaceDetailLocation() {
        mMixpanel.track("Place Detail Location");
    }

    public void trackPlacesDetail() {
        mMixpanel.track("Places Detail");
    }

    public void trackPlacesMenuInfo() {
        mMixpanel.track("Places Menu Info");
    }

    public void trackPlacesMenuChangeTab() {
        mMixpanel.track("Places Menu Change Tab");
    }

    public void trackPlacesSearchStart() {
        mMixpanel.track("Places Search Start");
    }

    public void trackPlacesSearchCancel() {
        mMixpanel.track("Places Search Cancel");
    }

    public void trackPlacesSelect() {
        mMixpanel.track("Places Select");
    }

    /**
     * The place is identified only by its name string.
     */
    public void trackPlacesSelected(String placeName) {
        track("Places Selected", "place_name", placeName);
    }

    public void trackProfileEdit() {
        mMixpanel.track("Profile Edit");
    }

    public void trackProfileCreditCard() {
        mMixpanel.track("Profile Credit Card");
    }
}
