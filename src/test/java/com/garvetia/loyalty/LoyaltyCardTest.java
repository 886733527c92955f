/*
 * Creates a fresh backend user with five loyalty stamps through the REST helper and logs in
 * through Parse. It then walks from the places list through the first place's menu to the loyalty
 * card. The test checks both the stamp-count text and the star drawables in the stamp grid. The
 * finally block deletes the stamps and then the user, so cleanup runs even when an assertion
 * fails.
 */
package com.garvetia.loyalty;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.views.loyalty.LoyaltyProgramFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlacesFragment;
import com.parse.ParseUser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The loyalty card: the program's name and the user's valid stamps out of those the program needs. */
public class LoyaltyCardTest extends GarveTiaTestBase {

    @Test
    public void showsLoyaltyCardWithValidStamps() throws Exception {
        // The nanoTime suffix gives each run its own email, so a user left over from an earlier
        // run cannot clash with createUser.
        String email = "loyalty" + System.nanoTime() + "@garvetia.com";
        String userId = createUser(email);
        // Stamp ids are collected as each stamp is created, so finally deletes just those that
        // exist even if creation stops partway.
        List<String> stamps = new ArrayList<>();
        try {
            // three valid stamps, one already used, one expired: the card counts three
            for (int i = 0; i < 3; i++) stamps.add(stamp(userId, false, "2099-01-01"));
            stamps.add(stamp(userId, true, "2099-01-01"));
            stamps.add(stamp(userId, false, "2020-01-01"));
            ParseUser.logIn(email, "senha123");
            start();
            ListView places = waitForFragment(PlacesFragment.class).getListView();
            // The list fills asynchronously, so the wait holds until row 0 shows the seeded place
            // before that row is clicked.
            waitFor(() -> places.getChildCount() > 0 && shows(places.getChildAt(0), "GarveTia Centro"));
            places.performItemClick(places.getChildAt(0), 0, 0);
            View loyaltyButton = waitForFragment(MenuFragment.class).getView().findViewById(R.id.button_loyalty);
            waitFor(() -> loyaltyButton.getVisibility() == View.VISIBLE);
            loyaltyButton.performClick();

            View card = waitForFragment(LoyaltyProgramFragment.class).getView();
            waitFor(() -> shows(card, "Cartão Fidelidade"));
            assertTrue(texts(card).toString(), shows(card, "3 de 5 selos"));
            GridLayout grid = card.findViewById(R.id.stampsGridLayout);
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < grid.getChildCount(); i++) {
                // The Robolectric shadow's getCreatedFromResId tells which drawable resource each
                // ImageView was built from. Any other resource becomes '?', so an unexpected image
                // fails the comparison below.
                int stamp = shadowOf(((ImageView) grid.getChildAt(i)).getDrawable()).getCreatedFromResId();
                shown.append(stamp == R.drawable.ic_stars_yellow_72dp ? "*" : stamp == R.drawable.ic_stars_black_72dp ? "o" : "?");
            }
            // Three filled stars come first for the three valid stamps, then two outlined cells
            // for the rest of the five needed. The used and the expired stamp add nothing.
            assertEquals("***oo", shown.toString());
        } finally {
            for (String stamp : stamps) rest("DELETE", "classes/LoyaltyStamp/" + stamp, null);
            rest("DELETE", "users/" + userId, null);
        }
    }
}
