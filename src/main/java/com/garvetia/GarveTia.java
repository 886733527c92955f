/*
 * Sets up the app process once at start. It applies a default font, starts the analytics and
 * settings helpers, and registers the Fabric kits for crash reports and Twitter/Digits sign-in. It
 * then configures the Parse client with its model subclasses, Facebook login, revocable sessions
 * and the device installation. It also watches the default shared preferences, so flipping the
 * cart-update notification preference subscribes to or unsubscribes from the matching Parse push
 * channel. Finally it forces the default Locale to Brazilian Portuguese and keeps a slot where
 * other code can record the current activity.
 */
package com.garvetia;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.digits.sdk.android.Digits;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.Coupon;
import com.garvetia.data.CreditCard;
import com.garvetia.data.Feedback;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.data.PlaceRecommendation;
import com.garvetia.data.User;
import com.garvetia.data.WaitingListEnter;
import com.garvetia.utils.Settings;
import com.garvetia.utils.analytics.Analytics;
import com.parse.Parse;
import com.parse.ParseFacebookUtils;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class GarveTia extends Application {

    /**
     * Holds whatever activity was last passed to setCurrentActivity; it is null until then and is
     * never cleared here.
     */
    private Activity mCurrentActivity;
    private SharedPreferences mSharedPreferences;
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly; a listener
     * referenced only from the registration call could be garbage collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPreferenceChangeListener;

    @Override
    public void onCreate() {
        super.onCreate();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Roboto-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        Analytics.initialize(this);
        Settings.initialize(this);

        // The Twitter key and secret come from string resources, and this TwitterCore kit is
        // registered with Fabric in one call together with Crashlytics and Digits.
        TwitterAuthConfig authConfig =  new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));
        Fabric.with(this, new Crashlytics(), new TwitterCore(authConfig), new Digits());

        // Every Parse model subclass must be registered before Parse.initialize so that fetched
        // objects come back as these types; the casts to User, Place, CartItem and the others in
        // the data classes depend on it.
        ParseObject.registerSubclass(User.class);
        ParseObject.registerSubclass(Place.class);
        ParseObject.registerSubclass(MenuItem.class);
        ParseObject.registerSubclass(MenuItemOptionList.class);
        ParseObject.registerSubclass(Cart.class);
        ParseObject.registerSubclass(CartItem.class);
        ParseObject.registerSubclass(CartItemOption.class);
        ParseObject.registerSubclass(Feedback.class);
        ParseObject.registerSubclass(CreditCard.class);
        ParseObject.registerSubclass(OpenRange.class);
        ParseObject.registerSubclass(PlaceRecommendation.class);
        ParseObject.registerSubclass(WaitingListEnter.class);
        ParseObject.registerSubclass(Coupon.class);
        ParseObject.registerSubclass(Address.class);
        ParseObject.registerSubclass(Label.class);
        ParseObject.registerSubclass(LoyaltyProgram.class);
        ParseObject.registerSubclass(LoyaltyStamp.class);

        // Enabling the local datastore lets objects be pinned on the device; the application id
        // and server URL come from string resources.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .clientKey("")
                .server(getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build()
        );
        // Needs Parse to be initialized already, so it must stay after the call above.
        ParseFacebookUtils.initialize(this);
        ParseUser.enableRevocableSessionInBackground();
        // saveEventually queues the installation save, so startup does not wait on the network and
        // the save is retried later when offline.
        ParseInstallation.getCurrentInstallation().saveEventually();

        // Reacts only to the cart-update notification key and ignores any other preference change.
        // The listener fires on changes only, so onCreate itself never subscribes or unsubscribes
        // the channel.
        mSharedPreferenceChangeListener = (sharedPreferences, key) -> {
            if (key.equals(getString(R.string.preference_key_cart_update_notifications))){
                updateNotificationSubscription(key, getString(R.string.parse_channel_cart_update));
            }
        };
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mSharedPreferences.registerOnSharedPreferenceChangeListener(mSharedPreferenceChangeListener);

        // Sets the JVM-wide default, so later number and date formatting without an explicit
        // Locale follows Brazilian Portuguese conventions.
        Locale.setDefault(new Locale("pt", "BR"));

    }

    /**
     * Mirrors the current boolean value onto the push channel: true subscribes and false
     * unsubscribes. A missing key counts as true, so the channel is joined by default.
     */
    private void updateNotificationSubscription(String preferenceKey, String channel) {
        boolean shouldAddChannel = mSharedPreferences.getBoolean(preferenceKey, true);
        if (shouldAddChannel) {
            ParsePush.subscribeInBackground(channel);
        } else {
            ParsePush.unsubscribeInBackground(channel);
        }
    }

    public Activity getCurrentActivity(){
        return mCurrentActivity;
    }

    /**
     * Other code must call this before getCurrentActivity returns anything other than null.
     */
    public void setCurrentActivity(Activity mCurrentActivity){
        this.mCurrentActivity = mCurrentActivity;
    }
}
