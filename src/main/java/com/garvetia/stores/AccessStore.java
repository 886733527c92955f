/*
 * Manages account access for the current user: phone verification through the Digits SDK, logout
 * through Parse, and dialogs and navigation on the foreground activity. verifyPhone starts Digits
 * authentication, and the shared callback writes the verified number back to the User through
 * setUserPhone. The logout, alert and login-navigation methods each reach the current activity
 * through the GarveTia application object. After a successful logout, the cached lists in Store
 * are cleared.
 */
package com.garvetia.stores;

import android.support.v4.app.FragmentManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.Digits;
import com.digits.sdk.android.DigitsAuthConfig;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.garvetia.GarveTia;
import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.User;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.login.LoginFragment;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseUser;

import java.util.ArrayList;

public class AccessStore {

    /**
     * One callback is reused for every Digits authentication. On success the number Digits returns
     * is saved as verified; a failure leaves the user unchanged.
     */
    private AuthCallback mCallback = new AuthCallback() {
        @Override
        public void success(DigitsSession session, String phoneNumber) {
            setUserPhone(phoneNumber, true);
        }

        @Override
        public void failure(DigitsException error) {
        }
    };

    /**
     * Makes sure the number starts with 55 and saves it on the current user in the background.
     * Nothing happens when the number or the current user is null. Example: "1234" is stored as
     * "551234", while "551234" is kept as is.
     */
    public void setUserPhone(String phoneNumber, boolean verified) {
        if (phoneNumber != null) {
            User user = User.getCurrentUser();
            if (user != null) {
                if (!phoneNumber.substring(0, 2).equals("55")) {
                    phoneNumber = "55" + phoneNumber;
                }
                user.setUserPhoneNumber(phoneNumber);
                user.setPhoneVerified(verified);
                user.saveInBackground();
            }
        }
    }

    private AuthCallback getDigitsCallback() {
        return mCallback;
    }

    public void logout(Context context) {

        // Declared final so the logout callback can update the same activity once the background
        // logout finishes.
        final MainLabelActivity activity = (MainLabelActivity) (((GarveTia)context.getApplicationContext()).getCurrentActivity());
        activity.showLoading();

        ParseUser.logOutInBackground(new LogOutCallback() {
            @Override
            public void done(ParseException e) {
                // The local cart and the Store caches are cleared only after a successful logout;
                // on failure they keep their contents.
                if (e == null) {
                    Cart.resetCurrentCart();
                    Store.setOngoingCarts(new ArrayList<Cart>());
                    Store.setHistoricCarts(new ArrayList<Cart>());
                    Store.setUserStamps(new ArrayList<LoyaltyStamp>());
                    Store.setUserAddresses(new ArrayList<Address>());

                    activity.showFabButtonIfNeeded();
                    activity.logOut();
                }
                // Runs on both outcomes, so the loading indicator is removed whether or not logout
                // succeeded.
                activity.hideLoading();
            }
        });
    }

    public void alertLogout(Context context) {
        new AlertDialog.Builder(((GarveTia)context.getApplicationContext()).getCurrentActivity())
                .setTitle(R.string.dialog_logged_out_title)
                .setMessage(R.string.dialog_logged_out_message)
                .setCancelable(false)
                .setPositiveButton(R.string.button_ok, null)
                .show();
    }

    public void dismissAllAndShowLogIn(Context context) {
        MainLabelActivity mainActivity = (MainLabelActivity) ((GarveTia)context.getApplicationContext()).getCurrentActivity();
        // Clear stack so user does not return to his previous state
        mainActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Navigate to login
        mainActivity.navigateTo(new LoginFragment());
    }

    /**
     * Starts Digits verification only when the current user's phone is not yet marked as verified.
     */
    public void verifyPhoneNumberIfNeeded() {
        User user = User.getCurrentUser();
        if (!user.isPhoneVerified()) {
            verifyPhone();
        }
    }

    public void verifyPhone() {
        User user = User.getCurrentUser();
        String phone = user.getUserPhoneNumber();

        // Stored numbers carry no plus sign, so one is added here. When there is no usable number
        // (null, or at most two characters), the form is prefilled with "+55" alone.
        String phoneNumber = phone != null && phone.length() > 2 ? "+" + phone : "+55";
        DigitsAuthConfig config = new DigitsAuthConfig.Builder()
                .withPhoneNumber(phoneNumber)
                .withThemeResId(R.style.Base_Theme_GarveTia)
                .withAuthCallBack(getDigitsCallback())
                .build();

        // Clearing any active Digits session first makes authenticate run a fresh verification
        // instead of reusing the previous session.
        Digits.getSessionManager().clearActiveSession();
        Digits.authenticate(config);
    }
}
