package com.garvetia.profile;

import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.profile.ProfileFragment;
import com.parse.ParseUser;

import org.json.JSONObject;

import java.util.concurrent.Callable;

/** Profile screens: a fresh user of the test's own (for anything that writes), the profile opened as the user does. */
abstract class ProfileTestBase extends GarveTiaTestBase {

    /** Signs a new user up on the backend and logs in as them; returns the user's objectId. */
    protected String loginFreshUser() throws Exception {
        // nanoTime keeps each signup's email unique, so it never collides with an existing user.
        String email = "perfil" + System.nanoTime() + "@garvetia.com";
        String id = rest("POST", "users", "{\"username\":\"" + email + "\",\"email\":\"" + email
                + "\",\"password\":\"senha123\",\"firstName\":\"Novo\",\"lastName\":\"Cliente\"}").getString("objectId");
        // Logs in through the SDK so the app sees this user as the current one.
        ParseUser.logIn(email, "senha123");
        return id;
    }

    /** Starts the app and opens the profile from the places toolbar. */
    protected ProfileFragment openProfile() {
        start();
        waitForFragment(PlacesFragment.class).getView().findViewById(R.id.button_profile).performClick();
        return waitForFragment(ProfileFragment.class);
    }

    protected static void type(Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    protected static String text(Fragment fragment, int id) {
        // Cast to TextView so both plain text views and EditTexts can be read.
        return ((android.widget.TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /** Waits until the backend (read with the master key) satisfies the check. */
    protected static void waitForBackend(String path, BackendCheck check) {
        // Polls, because the app writes to the backend in the background.
        waitFor(() -> check.holds(rest("GET", path, null)));
    }

    protected interface BackendCheck {
        boolean holds(JSONObject stored) throws Exception;
    }
}
