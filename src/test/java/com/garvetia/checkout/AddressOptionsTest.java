/*
 * Drives the checkout's address page through the UI after a login with one dish in the cart. It
 * checks the current Cart, the fee label and the "next" button for three choices: pickup, a served
 * address whose fee arrives later, and an address the backend refuses. A second test calls the
 * presenter's load with no view attached and passes if nothing throws.
 */
package com.garvetia.checkout;

import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.cart.ShoppingTestBase;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.presenters.AddressOptionPresenter;
import com.garvetia.views.checkout.address.AddressOptionsFragment;

import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J8: pickup, or an address with the delivery fee the server computes; an address not served is refused. */
public class AddressOptionsTest extends ShoppingTestBase {

    @Test
    public void choosesPickupOrAddressWithDeliveryFeeAndRefusesUndeliverable() throws Exception {
        login();
        start();
        addSalmao();
        // Page 1 of the checkout pager is the address page.
        page(openCheckout(), 1);
        View page = waitForFragment(AddressOptionsFragment.class).getView();
        TextView fee = page.findViewById(R.id.delivery_fee_text_view);
        Cart cart = Cart.getCurrentCart();

        // Pickup counts as a selection with no address attached and a free delivery fee.
        tapRow(page, "Retirar no restaurante");
        assertTrue(cart.hasSelectedAddress());
        assertNull(cart.getAddress());
        assertEquals("Grátis", fee.getText().toString());
        assertTrue(page.findViewById(R.id.next_view_button).isEnabled());

        tapRow(page, "Rua Felipe Schmidt, 100");
        // The fee arrives asynchronously, so the test waits for both the cart's value and the
        // label becoming visible.
        waitFor(() -> cart.getDeliveryFee() == 5f && fee.getVisibility() == View.VISIBLE);
        assertEquals("addressCentro", cart.getAddress().getObjectId());
        assertEquals(price(5f), fee.getText().toString());
        // The 24.90 dish plus the 5 delivery fee.
        assertEquals(24.9f + 5f, cart.getTotal(), 0.001);

        tapRow(page, "Avenida Paulista, 1000");
        // The refusal is seen only as a toast, and it also clears the address chosen before.
        waitFor(() -> activity.getString(R.string.toast_error_address_not_deliverable).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(cart.hasSelectedAddress());
        assertNull(cart.getAddress());
        assertFalse(page.findViewById(R.id.next_view_button).isEnabled());
    }

    @Test
    public void reloadsTheOptionsWhenTheFeeComesBackAfterThePageIsGone() {
        Cart.getCurrentCart().setPlace(ParseObject.create(Place.class));
        // No assertions follow: the test passes only if loading returns without throwing, for a
        // blank place and no view.
        new AddressOptionPresenter().loadAddressOptions(); // as the delivery fee's last step does, with no view attached
    }
}
