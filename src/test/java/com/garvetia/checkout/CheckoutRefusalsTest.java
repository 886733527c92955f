/*
 * Each test walks the checkout only as far as one refusal and checks it by its toast text. For the
 * backend's refusals it also queries the backend's Cart rows over REST to confirm no open cart was
 * left. These tests use CheckoutTestBase's helpers, which work on the ViewPager itself.
 */
package com.garvetia.checkout;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.MenuItem;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The checkout's refusals: the pager's "next" gates, CheckoutReviewPresenter.checkout's checks and the backend's. */
public class CheckoutRefusalsTest extends CheckoutTestBase {

    @Test
    public void refusesCheckoutWithoutAddressPaymentOrUser() throws Exception {
        login();
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        ViewPager pager = openCheckout();
        // Leaves the cart page so the address page is created and listed.
        next(pager, 0);
        View addressNext = page(pager, 1).findViewById(R.id.next_view_button);
        waitFor(() -> rowWith(page(pager, 1), "Avenida Paulista") != null);
        // No address is chosen yet, so "next" starts disabled.
        assertFalse(addressNext.isEnabled());
        rowWith(page(pager, 1), "Avenida Paulista").performClick();
        waitFor(() -> text(R.string.toast_error_address_not_deliverable).equals(ShadowToast.getTextOfLatestToast()));
        // The refused address leaves "next" disabled.
        assertFalse(addressNext.isEnabled());

        // setCurrentItem jumps past the "next" gates; the payment page then asks for an address
        // first.
        pager.setCurrentItem(2);
        waitFor(() -> shows(page(pager, 2), text(R.string.text_select_delivery_address_before_payment)));
        pager.setCurrentItem(3);
        View checkout = review(pager).getView().findViewById(R.id.checkout_button);
        // The button is disabled, but performClick still runs its listener, so the presenter's own
        // payment check is reached.
        assertFalse(checkout.isEnabled());
        assertRefused(checkout, R.string.text_none_payment);

        // After logout the same button yields the generic error instead.
        ParseUser.logOut();
        assertRefused(checkout, R.string.toast_unexpected_error);
    }

    @Test
    public void refusesOrderAtClosedPlace() throws Exception {
        login();
        start();
        // A cart filled while GarveTia Lagoa was open (its menu refuses new items while it is closed)
        MenuItem temaki = ParseQuery.getQuery(MenuItem.class).include("place").include("optionLists").get("menuTemakiLagoa");
        // The item is built directly rather than through the menu, because that menu refuses items
        // while the place is closed.
        CartItem item = new CartItem();
        item.setMenuItem(temaki);
        item.setQuantity(1);
        Cart cart = Cart.getCurrentCart();
        // The cart's place comes from the item's included place, so checkout sees the closed
        // place.
        cart.setPlace(temaki.getPlace());
        ArrayList<CartItem> items = new ArrayList<>();
        items.add(item);
        cart.setCartItems(items);

        View checkout = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money))
                .getView().findViewById(R.id.checkout_button);
        // Pickup and cash pass every page gate; the refusal must come from the checkout's own
        // checks.
        assertTrue(checkout.isEnabled());
        assertRefused(checkout, R.string.toast_unexpected_error);
    }

    @Test
    public void backendRefusesDeliveryUnderThePlacesMinimum() throws Exception {
        login();
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        confirmOrder(toReview(openCheckout(), "Rua Felipe Schmidt", text(R.string.payment_money)), 11); // 6 + 5 delivery, minimum 20
        waitFor(() -> text(R.string.error_min_order_value).equals(ShadowToast.getTextOfLatestToast()));
        // No open cart for the seed user means the refused order was not kept.
        assertEquals(0, openCartsOfSeedUser().length());
    }

    @Test
    public void backendRefusesItemNoLongerEnabled() throws Exception {
        login();
        start();
        addToCart("GarveTia Centro", "Chá verde gelado");
        CheckoutReviewFragment review = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));
        // Disabled over REST after the review is built, so the app still holds the item as
        // enabled; finally re-enables it for later tests on the same data.
        rest("PUT", "classes/MenuItem/menuCha", "{\"enabled\":false}");
        try {
            // 7.5 is the total the confirmation must show for pickup, with no fee.
            confirmOrder(review, 7.5);
            waitFor(() -> text(R.string.error_menu_item_not_available).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            rest("PUT", "classes/MenuItem/menuCha", "{\"enabled\":true}");
        }
        assertEquals(0, openCartsOfSeedUser().length());
    }

    private static JSONArray openCartsOfSeedUser() throws Exception {
        // A where clause matching the user pointer and status "open".
        return query("Cart", "{\"user\":" + pointer("_User", "userMaria") + ",\"status\":\"open\"}");
    }

    /** "Place order" shows the message and no confirmation. */
    private void assertRefused(View checkout, int message) {
        // Reset first so a toast from an earlier step with the same text cannot satisfy the
        // assertion.
        ShadowToast.reset();
        checkout.performClick();
        idle(50);
        assertEquals(text(message), ShadowToast.getTextOfLatestToast());
        // An earlier dialog may still be the latest one, so the assertion fails only on a showing
        // dialog that carries the confirmation title.
        assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && shows(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), text(R.string.dialog_checkout_confirmation_title)));
    }
}
