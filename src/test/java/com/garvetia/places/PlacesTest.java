/*
 * Tests the places list, its toolbar search, a place's menu and the place's detail screen against
 * the backend's two seeded places. placesList starts the app and waits until both rows are bound.
 * names and status read texts from the ListView's current children. openCentro builds on these to
 * click a named place and wait for its menu. The detail test registers apps for map and dial
 * intents before tapping, so Robolectric has an activity to start.
 */
package com.garvetia.places;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlaceFragment;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.widget.SearchBar;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The label's places: list, search, a place's menu and its details. */
public class PlacesTest extends GarveTiaTestBase {

    private ListView placesList() {
        start();
        PlacesFragment places = waitForFragment(PlacesFragment.class);
        ListView list = places.getListView();
        // The ListView fills after the places load, so the wait holds until exactly two rows are
        // bound.
        waitFor(() -> names(list).size() == 2);
        return list;
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        // Only children currently laid out are read, which covers both places in this data.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_text_view)).getText().toString());
        }
        return names;
    }

    private static String status(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.open_text_view)).getText().toString();
    }

    private MenuFragment openCentro() {
        ListView list = placesList();
        // The row is looked up by name, so the click does not depend on the list's sort order.
        int row = names(list).indexOf("GarveTia Centro");
        list.performItemClick(list.getChildAt(row), row, row);
        MenuFragment menu = waitForFragment(MenuFragment.class);
        // Waiting for a known dish confirms that the menu items have loaded, not just that the
        // fragment exists.
        waitFor(() -> shows(menu.getView(), "Sushi de Salmão"));
        return menu;
    }

    @Test
    public void listsOpenPlacesBeforeClosedOnesWithTheirStatus() {
        ListView list = placesList();
        assertEquals(Arrays.asList("GarveTia Centro", "GarveTia Lagoa"), names(list));
        // The open place's status is checked only by its prefix, since its hours come from the
        // data.
        assertTrue(status(list, 0), status(list, 0).startsWith("Aberto das "));
        assertEquals("Fechado", status(list, 1));
        // The closed row is drawn at half opacity.
        assertEquals(0.5f, list.getChildAt(1).getAlpha(), 0.01f);
    }

    @Test
    public void searchesPlacesFromTheToolbar() {
        ListView list = placesList();
        PlacesFragment places = top(PlacesFragment.class);
        Toolbar toolbar = places.getView().findViewById(R.id.toolbar);
        SearchBar searchBar = places.getView().findViewById(R.id.search_bar);

        // performIdentifierAction runs the search menu item as a tap would.
        toolbar.getMenu().performIdentifierAction(R.id.button_search, 0);
        assertEquals(View.VISIBLE, searchBar.getVisibility());
        ((EditText) searchBar.getChildAt(0)).setText("lagoa");
        // Advances the main looper 500 ms so that work the search posts with a delay gets to run.
        // The lower-case query is expected to find the place by name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> names(list).equals(Arrays.asList("GarveTia Lagoa")));

        // The search bar's second child closes it; the list is then expected to show both places
        // again.
        searchBar.getChildAt(1).performClick();
        assertEquals(View.GONE, searchBar.getVisibility());
        waitFor(() -> names(list).size() == 2);
    }

    @Test
    public void showsAPlacesMenuByCategory() {
        View menu = openCentro().getView();
        List<String> shown = texts(menu);
        for (String text : new String[]{"Sushi de Salmão", "Hot Roll", "Refrigerante lata", "Chá verde gelado"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }
        // Category headers are matched ignoring case, so the header's letter case does not matter.
        assertTrue(shown.toString(), shown.stream().anyMatch("BEBIDAS"::equalsIgnoreCase));
        assertTrue(shown.toString(), shown.stream().anyMatch("SUSHI"::equalsIgnoreCase));
        // The check covers both a specific item and any item marked as unavailable, which must be
        // left off the menu.
        assertFalse(shown.toString(), shown.contains("Saquê"));
        assertFalse(shown.toString(), shown.stream().anyMatch("Indisponível"::equalsIgnoreCase));
    }

    @Test
    public void showsPlaceDetailsAndOpensMapsAndDialer() throws Exception {
        MenuFragment menu = openCentro();
        menu.getView().findViewById(R.id.button_detail).performClick();
        PlaceFragment place = waitForFragment(PlaceFragment.class);
        View details = place.getView();
        waitFor(() -> shows(details, "Sushi e culinária japonesa"));
        assertTrue(shows(details, "Rua Felipe Schmidt, 515 - Centro, Florianópolis - SC"));
        assertTrue(shows(details, "(48) 3333-4444"));
        assertTrue(shows(details, "30 a 50 min"));
        assertTrue(shows(details, "domingo: "));
        assertTrue(shows(details, "sábado: "));
        assertTrue(shows(details, "Dinheiro"));
        assertTrue(shows(details, "Visa (crédito)"));
        assertTrue(shows(details, "MasterCard (débito)"));

        installApp("com.google.android.apps.maps", Intent.ACTION_VIEW, "geo");
        installApp("com.android.dialer", Intent.ACTION_DIAL, "tel");
        while (shadowOf(activity).getNextStartedActivity() != null) ; // the location permission request
        details.findViewById(R.id.address_button).performClick();
        // The address tap starts its intent asynchronously. The wait uses peek, which leaves the
        // intent queued, before get takes it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", started.getPackage());
        // Only the start of the geo URI is compared: the coordinates followed by the URL-encoded
        // address query.
        assertTrue(started.getDataString(), started.getDataString().startsWith("geo:-27.5969,-48.5495?q=Rua%20Felipe%20Schmidt%2C%20515"));

        details.findViewById(R.id.phone_button).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        started = shadowOf(activity).getNextStartedActivity();
        // The dial intent carries the place's phone as a tel URI.
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+554833334444", started.getDataString());
    }
}
