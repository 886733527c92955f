/*
 * Tests the payment step of checkout in the app under Robolectric, backed by the test backend.
 * paymentPage takes a logged-in user with one dish through the checkout pager, picks a delivery
 * address, waits for the R$ 5 delivery fee, and returns the payment page's view. The tests then
 * tap rows and read the choice back from the current Cart. One test checks that cash, card on
 * delivery and a stored card each replace the previous choice. The other adds a card from the
 * payment step and picks it after returning.
 */
package com.garvetia.checkout;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.garvetia.R;
import com.garvetia.cart.ShoppingTestBase;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.checkout.address.AddressOptionsFragment;
import com.garvetia.views.checkout.payment.PaymentFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.profile.NewCreditCardFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J9: pay cash with change, with a card on delivery or with a stored card; add a card from the payment step. */
public class PaymentOptionsTest extends ShoppingTestBase {

    @Test
    public void choosesCashWithChangeCardOnDeliveryOrStoredCard() throws Exception {
        login();
        View page = paymentPage("Rua Felipe Schmidt, 100");
        Cart cart = Cart.getCurrentCart();

        // Cash opens a dialog for the change amount, and 50 typed there becomes changeFor 50.
        tapRow(page, activity.getString(R.string.payment_money));
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text_input)).setText("50");
        confirmDialog();
        assertEquals("money", cart.getPaymentForm());
        assertEquals(50f, cart.getChangeFor(), 0);
        // A complete cash choice enables the next button.
        assertTrue(page.findViewById(R.id.next_view_button).isEnabled());

        // Card on delivery sets the form to visa-credit and clears the stored card and the change
        // amount left by cash.
        tapRow(page, activity.getString(R.string.payment_visa_credit));
        assertEquals("visa-credit", cart.getPaymentForm());
        assertNull(cart.getCreditCard());
        assertEquals(0f, cart.getChangeFor(), 0);

        // A stored card row sets the card and clears the payment form, so only one kind of payment
        // is set at a time.
        tapRow(page, "Cartão final 1111");
        assertEquals("cardVisa", cart.getCreditCard().getObjectId());
        assertNull(cart.getPaymentForm());
    }

    @Test
    public void addsCardFromPaymentStep() throws Exception {
        // A fresh user owns no cards, and the address posted over REST gives the delivery step a
        // row to tap.
        User user = signUpFreshUser(null);
        rest("POST", "classes/Address", "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\""
                + user.getObjectId() + "\"},\"zipCode\":\"88010-000\",\"line1\":\"Rua Nova\",\"number\":\"7\","
                + "\"line2\":\"\",\"district\":\"Centro\",\"city\":\"Florianópolis\",\"state\":\"SC\"}");
        View page = paymentPage("Rua Nova, 7");

        click(page, R.id.add_payment_button);
        CreditCardsFragment cards = waitForFragment(CreditCardsFragment.class);
        // The new-card form is a child fragment of the cards screen and may not have a view yet,
        // so the test polls newCardForm until it finds one.
        waitFor(() -> newCardForm(cards) != null);
        View form = newCardForm(cards).getView();
        ((EditText) form.findViewById(R.id.edit_text_number)).setText("4111111111111111");
        ((EditText) form.findViewById(R.id.edit_text_holder)).setText("ANA NOVA");
        ((EditText) form.findViewById(R.id.edit_text_expiration)).setText("1230");
        ((EditText) form.findViewById(R.id.edit_text_cvv)).setText("123");
        click(form, R.id.button_add);
        waitFor(() -> activity.getString(R.string.toast_credit_card_created).equals(ShadowToast.getTextOfLatestToast()));
        idle(1000); // the user's refresh after the cloud call

        // Back returns to the payment page, and its list must then show the new card ending in
        // 1111.
        activity.onBackPressed();
        waitFor(() -> find(page, "Cartão final 1111") != null);
        tapRow(page, "Cartão final 1111");
        assertEquals("1111", Cart.getCurrentCart().getCreditCard().getLastDigits());
    }

    /** Logged in with a dish in the cart: checkout, deliver to the address, then the payment page. */
    private View paymentPage(String address) {
        start();
        addSalmao();
        CheckoutPagerFragment pager = openCheckout();
        // Index 1 brings up the address options and index 2 the payment page, as the fragments
        // awaited after each show.
        page(pager, 1);
        tapRow(waitForFragment(AddressOptionsFragment.class).getView(), address);
        // The address counts as applied once the cart carries the delivery fee of 5.
        waitFor(() -> Cart.getCurrentCart().getDeliveryFee() == 5f);
        page(pager, 2);
        return waitForFragment(PaymentFragment.class).getView();
    }

    private static NewCreditCardFragment newCardForm(CreditCardsFragment cards) {
        // Returns the first NewCreditCardFragment child that has a view, or null so callers can
        // keep polling.
        for (Fragment child : cards.getChildFragmentManager().getFragments()) {
            if (child instanceof NewCreditCardFragment && child.getView() != null) return (NewCreditCardFragment) child;
        }
        return null;
    }
}
