/*
 * Drives the app from the places screen through the profile button to the login screen, then
 * checks that tapping the terms-of-service text starts a view intent for the terms page.
 */
package com.garvetia.login;

import android.content.Intent;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.place.PlacesFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class TermsOfServiceTest extends GarveTiaTestBase {

    @Test
    public void opensTheTermsOfServicePage() {
        start();
        waitForFragment(PlacesFragment.class).getView().findViewById(R.id.button_profile).performClick();
        LoginFragment login = waitForFragment(LoginFragment.class);
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the location permission request

        // The drain above empties Robolectric's queue of started activities, so the next activity
        // read after this tap is the one the tap started, not the permission request.
        login.getView().findViewById(R.id.terms_of_service_text_view).performClick();
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://terms.example/eula.html", terms.getDataString());
    }
}
