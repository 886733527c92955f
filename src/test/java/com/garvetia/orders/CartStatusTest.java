/*
 * Checks the Cart status rules without running the app. It covers the step index that
 * getIntForStatus gives each status string and the enum value getStatus maps it to. It then checks
 * how a cart row view holder renders a failed order and how the same holder renders an accepted
 * order when reused. Carts are built in memory by the cart helper.
 */
package com.garvetia.orders;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.views.cart.CartListItemViewHolder;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The status rules the current orders rest on: status order (sorting and steps) and a failed order's row (and that row reused). */
public class CartStatusTest extends GarveTiaTestBase {

    /**
     * Builds a Cart holding only a status, which is all the status methods under test read here.
     */
    private static Cart cart(String status) {
        Cart cart = new Cart();
        cart.put(Cart.KEY_STATUS, status);
        return cart;
    }

    @Test
    public void ordersStepAndSortByStatus() {
        String[] statuses = {"open", "received", "accepted", "production", "ready", "delivered", "canceled", "error", "Ready", "unknown"};
        // The arrays are read pairwise: open is step 0 and the steps rise to delivered at 5.
        // Canceled, error and an unknown string also give 5, and the capitalised Ready gives 4,
        // the same as ready.
        int[] steps = {0, 1, 2, 3, 4, 5, 5, 5, 4, 5};
        for (int i = 0; i < statuses.length; i++) {
            // The status string is the assertion message, so a failure names the status whose step
            // was wrong.
            assertEquals(statuses[i], steps[i], cart(statuses[i]).getIntForStatus());
        }
        assertEquals(Cart.Status.READY, cart("Ready").getStatus());
        // An unrecognised status has no enum value, yet it still counts as step 5 in the table
        // above.
        assertNull(cart("unknown").getStatus());
    }

    @Test
    public void failedOrderRowShowsCanceledWithThePlacePhone() {
        // Wrapping the application context in the app theme lets the layout's themed attributes
        // resolve without starting an activity.
        View view = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Base_Theme_GarveTia))
                .inflate(R.layout.list_item_view_cart, null);
        Place place = new Place();
        place.put("name", "GarveTia Centro");
        place.put("telephone", "+554833334444");
        Cart failed = cart("error");
        failed.setObjectId("cartFailed");
        failed.setPlace(place);
        failed.put(Cart.KEY_TOTAL, 24.9);

        CartListItemViewHolder row = new CartListItemViewHolder(view);
        row.updateView(failed);
        assertTrue(texts(view).toString(), shows(view, "Pedido cancelado") && shows(view, "Dúvidas? Ligue (48) 3333-4444"));
        // The check is only that the step view is not VISIBLE, so both GONE and INVISIBLE pass.
        assertFalse(view.findViewById(R.id.horizontal_step_view).getVisibility() == View.VISIBLE);

        Cart accepted = cart("accepted"); // the same row, reused for an order in progress, shows its steps again
        accepted.setObjectId("cartAccepted");
        accepted.setPlace(place);
        accepted.put(Cart.KEY_TOTAL, 31.4);
        // Rebinding the same holder checks that updateView shows again the step view a failed
        // order hid, as happens when a RecyclerView recycles a row.
        row.updateView(accepted);
        assertEquals(View.VISIBLE, view.findViewById(R.id.horizontal_step_view).getVisibility());
    }
}
