/*
 * Launches MainLabelActivity under Robolectric against a seeded backend and checks the app's
 * start. It covers the label title and places list, a single place going straight to its menu, and
 * the offline toast. It also covers the update and card-removal rules driven by backend config,
 * recycled place rows, and location permission with distances. Config changes are reverted in
 * finally blocks so later tests start from the defaults. Location is cleared after each test
 * because LocationUtils holds it statically.
 */
package com.garvetia.start;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.viewModels.MainView;
import com.garvetia.views.widget.RulesAlert;
import com.parse.ParseGeoPoint;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: label and places, single-place label, no internet, rules run on resume, location. */
public class StartTest extends GarveTiaTestBase {

    @After
    public void forgetLocation() {
        // Clears the static location so the next test starts with none known.
        LocationUtils.setLastLocation(null);
    }

    /**
     * getShownDialogs also lists dialogs already dismissed, so only dialogs still showing are
     * matched; gives null when none shows the text.
     */
    private static Dialog shownDialogWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) return dialog;
        }
        return null;
    }

    /**
     * Gives the text of the given view in the row showing the place, or "" when that view is
     * hidden or no row shows the place, so hidden and empty read the same.
     */
    private static String rowText(ListView list, String place, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), place)) {
                TextView view = list.getChildAt(i).findViewById(id);
                return view.getVisibility() == TextView.VISIBLE ? view.getText().toString() : "";
            }
        }
        return "";
    }

    @Test
    public void loadsTheLabelAndListsItsPlaces() {
        start();
        PlacesFragment places = waitForFragment(PlacesFragment.class);
        assertEquals("GarveTia", ((TextView) places.getView().findViewById(R.id.toolbar_title_text_view)).getText().toString());
        // Places load asynchronously, so the test polls until both names are on screen.
        waitFor(() -> shows(places.getView(), "GarveTia Centro") && shows(places.getView(), "GarveTia Lagoa"));
    }

    @Test
    public void singlePlaceLabelOpensThatPlacesMenu() {
        start();
        waitForFragment(PlacesFragment.class);
        Place centro = null;
        // Keeps only Centro; if no place has that objectId, centro stays null and the list holds a
        // single null.
        for (Place place : Store.getLabelPlaces()) if (place.getObjectId().equals("placeCentro")) centro = place;
        Store.setLabelPlaces(Collections.singletonList(centro));
        // Reloading the main view with one place must skip the places list and open that place's
        // menu.
        activity.loadContent(new MainView());

        MenuFragment menu = waitForFragment(MenuFragment.class);
        waitFor(() -> shows(menu.getView(), "Sushi de Salmão"));
        assertEquals(null, top(PlacesFragment.class));
    }

    @Test
    public void showsNoInternetMessageWhenOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Built by hand rather than with start(), so the activity launches while offline.
        controller = Robolectric.buildActivity(MainLabelActivity.class).setup();
        activity = controller.get();
        assertEquals("Sem conexão com a internet", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Store.getLabel());
    }

    @Test
    public void asksForUpdateWhenTheConfigListsThisVersion() throws Exception {
        // The config lists version 1.0, which the test name calls this version, as one that must
        // update.
        rest("PUT", "config", "{\"params\":{\"ruleShouldUpdate\":[\"1.0\"]}}");
        try {
            start();
            waitFor(() -> shownDialogWith("Atualize o app para continuar.") != null);
        } finally {
            // Resets the config even when the wait times out, so other tests don't get the update
            // dialog.
            rest("PUT", "config", "{\"params\":{\"ruleShouldUpdate\":[]}}");
        }
        assertTrue(shows(shownDialogWith("Atualize o app para continuar.").getWindow().getDecorView(), "Nova versão"));
        // Drops earlier started activities, so the next one read is the one the dialog's button
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        ((AlertDialog) shownDialogWith("Atualize o app para continuar.")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        // The store app's market URI with the app's package id.
        assertEquals("market://details?id=com.garvetia.florianopolis.muramaki", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateOpensTheStoresWebPageWithoutAStoreApp() {
        start();
        // Makes Robolectric throw ActivityNotFoundException for intents no installed activity
        // resolves, so the market URI fails here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp("com.android.browser", Intent.ACTION_VIEW, "https"); // a browser, no store app
        // Shows the update dialog directly instead of through the config rule.
        RulesAlert.showUserShouldUpdate(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
        // With no app for market URIs, the app falls back to the store's https page.
        assertEquals("https://play.google.com/store/apps/details?id=com.garvetia.florianopolis.muramaki",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void removesPaylevenOnlyCardsAndOffersANewOne() throws Exception {
        String email = "payleven" + System.nanoTime() + "@garvetia.com";
        String userId = createUser(email);
        // The ACL grants read and write only to the new user, so the app logged in as that user
        // can see and delete the cards.
        String acl = ",\"ACL\":{\"" + userId + "\":{\"read\":true,\"write\":true}}";
        // A card with only a paylevenToken, the kind the rule removes.
        String payleven = rest("POST", "classes/CreditCard", "{\"brand\":\"VISA\",\"lastDigits\":\"2222\",\"paylevenToken\":\"pl\"" + acl + "}").getString("objectId");
        // A card with a stripeToken as well, which must survive.
        String stripe = rest("POST", "classes/CreditCard", "{\"brand\":\"VISA\",\"lastDigits\":\"3333\",\"paylevenToken\":\"pl\",\"stripeToken\":\"st\"" + acl + "}").getString("objectId");
        // Both cards are listed, and the one with only a payleven token is the default.
        rest("PUT", "users/" + userId, "{\"creditCards\":[" + pointer("CreditCard", payleven) + "," + pointer("CreditCard", stripe) + "],\"defaultCreditCard\":" + pointer("CreditCard", payleven) + "}");
        ParseUser.logIn(email, "senha123");
        rest("PUT", "config", "{\"params\":{\"shouldRemoveCreditCards\":true}}");
        try {
            start();
            waitFor(() -> shownDialogWith("Seu cartão de crédito salvo não é mais válido") != null);
        } finally {
            rest("PUT", "config", "{\"params\":{\"shouldRemoveCreditCards\":false}}");
        }
        waitFor(() -> rest("GET", "classes/CreditCard/" + payleven, null).optInt("code") == 101);
        // The default pointer named the removed card, so it must be cleared too.
        waitFor(() -> !rest("GET", "users/" + userId, null).has("defaultCreditCard"));
        JSONObject user = rest("GET", "users/" + userId, null);
        assertEquals(1, user.getJSONArray("creditCards").length());
        assertEquals(stripe, user.getJSONArray("creditCards").getJSONObject(0).getString("objectId"));

        ((AlertDialog) shownDialogWith("Seu cartão de crédito salvo não é mais válido")).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's positive button leads to the credit cards screen to add a new card.
        waitForFragment(CreditCardsFragment.class);
        // Deletes the rows this test created.
        rest("DELETE", "classes/CreditCard/" + stripe, null);
        rest("DELETE", "users/" + userId, null);
    }

    @Test
    public void aReusedPlaceRowKeepsNothingOfItsEarlierPlace() {
        start();
        ListView list = waitForFragment(PlacesFragment.class).getListView();
        waitFor(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0); // GarveTia Centro, its distance waiting for a location
        ImageView picture = row.findViewById(R.id.picture_parse_image_view);
        // Sets a picture as Centro's would have shown, to see whether rebinding clears it.
        picture.setImageResource(R.drawable.ph_user); // as Centro's picture would show
        Place lagoa = ((OldPlacePresenter) list.getItemAtPosition(1)).getItem();
        // Lagoa without a geolocation should show no distance at all.
        lagoa.remove(Place.KEY_GEOLOCATION);
        // Passing the Centro row as the convert view rebinds that same row to Lagoa, as the list
        // does when it recycles rows.
        list.getAdapter().getView(1, row, list);

        // A location arriving now must not give the recycled row Centro's pending distance.
        LocationUtils.setLastLocation(new ParseGeoPoint(-27.5969, -48.5495));
        assertEquals(View.GONE, row.findViewById(R.id.distance_text_view).getVisibility());
        assertNull(picture.getDrawable());
    }

    @Test
    public void asksLocationPermissionAndShowsDistancesOnceLocated() {
        start();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        ListView list = waitForFragment(PlacesFragment.class).getListView();
        waitFor(() -> list.getChildCount() == 2);
        // Before any location is known, Centro's row shows no distance.
        assertEquals("", rowText(list, "GarveTia Centro", R.id.distance_text_view));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        LocationUtils.setLastLocation(new ParseGeoPoint(-27.5969, -48.5495));
        // The expected 0.0 km for Centro ties this point to Centro's stored location; the comma or
        // dot allows either locale's decimal sign.
        waitFor(() -> rowText(list, "GarveTia Centro", R.id.distance_text_view).matches("0[,.]0 km"));
        assertTrue(rowText(list, "GarveTia Lagoa", R.id.distance_text_view).matches("7[,.]\\d km"));

        // Losing the location service must leave the distances already shown.
        waitForFragment(PlacesFragment.class).onConnectionSuspended(GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED);
        assertTrue(rowText(list, "GarveTia Lagoa", R.id.distance_text_view).matches("7[,.]\\d km"));
    }

    @Test
    public void dropsDistanceListenersWhoseOwnerIsGoneWhileNoLocationIsKnown() {
        LocationUtils.LocationLoadListener listener = new LocationUtils.LocationLoadListener() {
            @Override
            public void onLoaded(double distanceKm) { }
        };
        // The weak reference shows whether anything other than this test still holds the listener.
        WeakReference<LocationUtils.LocationLoadListener> asked = new WeakReference<>(listener);
        // With no location known, the request stays pending with the listener.
        LocationUtils.getDistanceInKmTo(new ParseGeoPoint(-27.5969, -48.5495), listener);
        listener = null;
        // Drops the only strong reference and asks for collection up to ten times, since System.gc
        // is only a request.
        for (int i = 0; i < 10 && asked.get() != null; i++) System.gc();
        // Collection succeeds only if LocationUtils keeps pending listeners weakly.
        assertNull(asked.get());
    }
}
