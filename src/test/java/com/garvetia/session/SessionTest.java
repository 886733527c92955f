/*
 * Covers the session's life: logging out from the profile, fetching the current user while logged
 * out, and the push installation after an email login. The logout test checks the local side and
 * then queries the backend's _Session class over REST to confirm the session is gone. The
 * installation test logs in through the email form and polls the _Installation row until it is
 * linked to the user and subscribed to the cart channel.
 */
package com.garvetia.session;

import android.view.View;
import android.widget.EditText;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.login.email.EmailLoginFragment;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.profile.ProfileFragment;
import com.parse.ParseInstallation;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logging out from the profile, and the installation's push channel after logging in. */
public class SessionTest extends GarveTiaTestBase {

    /**
     * Looks up the places fragment on every call, because the screen is rebuilt between the clicks
     * in the logout test.
     */
    private View profileButton() {
        return waitForFragment(PlacesFragment.class).getView().findViewById(R.id.button_profile);
    }

    @Test
    public void logsOutFromProfile() throws Exception {
        login();
        // The token is kept so the session row can be looked up on the backend after logout.
        String session = ParseUser.getCurrentUser().getSessionToken();
        start();
        View fab = activity.findViewById(R.id.fab_button_cart);
        // Waits for the cart FAB and for ongoing carts, so the logout has state to clear.
        waitFor(() -> fab.getVisibility() == View.VISIBLE && !Store.getOngoingCarts().isEmpty());
        profileButton().performClick();
        waitForFragment(ProfileFragment.class).getView().findViewById(R.id.button_logout).performClick();

        waitFor(() -> ParseUser.getCurrentUser() == null && fab.getVisibility() != View.VISIBLE);
        assertTrue(Store.getOngoingCarts().isEmpty());
        // The where filter is URL-encoded JSON matching the session token that was kept before
        // logout.
        JSONArray sessions = rest("GET", "classes/_Session?where=" + URLEncoder.encode("{\"sessionToken\":\"" + session + "\"}", "UTF-8"), null).getJSONArray("results");
        // Zero results means the backend deleted the session, not only the app forgetting it.
        assertEquals(0, sessions.length());
        profileButton().performClick();
        // Once logged out, the profile button leads to the login screen instead of the profile.
        waitForFragment(LoginFragment.class);
    }

    @Test
    public void fetchingTheCurrentUserWhileLoggedOutFinishesWithAnError() {
        // A one-element array lets the callback record its exception from inside the lambda.
        Exception[] finished = new Exception[1];
        User.fetchCurrentUser(RuntimeEnvironment.getApplication(), e -> finished[0] = e);
        // Asserted right after the call, so the callback must have run before fetchCurrentUser
        // returned.
        assertEquals(Exceptions.USER_NOT_LOGGED, finished[0]);
    }

    @Test
    public void subscribesInstallationToCartUpdatesOnLogin() throws Exception {
        start();
        profileButton().performClick();
        waitForFragment(LoginFragment.class).getView().findViewById(R.id.email_login_button).performClick();
        View form = waitForFragment(EmailLoginFragment.class).getView();
        ((EditText) form.findViewById(R.id.edit_text_email)).setText(EMAIL);
        ((EditText) form.findViewById(R.id.edit_text_password)).setText(PASSWORD);
        form.findViewById(R.id.button_login).performClick();
        waitFor(() -> ParseUser.getCurrentUser() != null);

        // The installationId picks this device's row out of the _Installation class.
        String where = URLEncoder.encode("{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}", "UTF-8");
        waitFor(() -> {
            JSONArray found = rest("GET", "classes/_Installation?where=" + where, null).getJSONArray("results");
            // The row may not be saved yet, so the poll keeps waiting.
            if (found.length() == 0) return false;
            JSONObject installation = found.getJSONObject(0);
            // Checks the channels array's JSON text, so CartUpdate matches anywhere in the list.
            return installation.has("user") && installation.optJSONArray("channels") != null
                    && installation.getJSONArray("channels").toString().contains("CartUpdate");
        });
        JSONObject installation = rest("GET", "classes/_Installation?where=" + where, null).getJSONArray("results").getJSONObject(0);
        // The installation's user pointer must name the user the form logged in as.
        assertEquals("userMaria", installation.getJSONObject("user").getString("objectId"));
    }
}
