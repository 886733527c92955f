/*
 * Places orders through the review page and checks the carts the backend stores for a freshly
 * signed-up user. The cash test checks the saved cart's fields and that the device installation is
 * subscribed to the restaurant's push channel. The card test sets up an address, a stored card and
 * five stamps over REST, and picks the soft drink as prize. It has the card processor decline,
 * checks that no cart was saved and the prize is still chosen, then switches the processor to
 * approve and checks the paid cart. The processor is switched back in finally.
 */
package com.garvetia.checkout;

import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.parse.ParseInstallation;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: placing the order — cash (cart saved as open, push channel subscribed) and by a stored card (declined, then approved, its reward kept). */
public class PlaceOrderTest extends CheckoutTestBase {

    @Test
    public void placesCashOrderAndSubscribesToThePlace() throws Exception {
        User user = signUpFreshUser("5548988887777");
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        CheckoutReviewFragment review = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));

        // 6 is the total expected at confirmation for one soft drink picked up.
        confirmOrder(review, 6);
        waitFor(() -> text(R.string.toast_order_sent).equals(ShadowToast.getTextOfLatestToast()));

        // The user's first cart is the order just placed.
        JSONObject cart = cartsOf(user).getJSONObject(0);
        assertEquals("open", cart.getString("status"));
        assertEquals("placeCentro", cart.getJSONObject("place").getString("objectId"));
        assertEquals(6.0, cart.getDouble("total"), 0.001);
        assertEquals("money", cart.getString("paymentForm"));
        assertEquals(1, cart.getJSONArray("cartItems").length());
        String installation = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        // The test polls until the installation record lists the customerOf_placeCentro channel.
        waitFor(() -> query("_Installation", installation).toString().contains("customerOf_placeCentro"));
    }

    @Test
    public void paysWithStoredCardDeclinedThenApproved() throws Exception {
        User user = signUpFreshUser("5548988887777");
        String owner = pointer("_User", user.getObjectId());
        // The ACL grants read and write to this user alone, on both the address and the card.
        String acl = "\"ACL\":{\"" + user.getObjectId() + "\":{\"read\":true,\"write\":true}}";
        rest("POST", "classes/Address", "{\"user\":" + owner + ",\"zipCode\":\"88010-000\",\"line1\":\"Rua Tiradentes\",\"number\":\"10\","
                + "\"district\":\"Centro\",\"city\":\"Florianópolis\",\"state\":\"SC\"," + acl + "}");
        String card = rest("POST", "classes/CreditCard", "{\"brand\":\"VISA\",\"lastDigits\":\"4242\",\"holder\":\"T3\"," + acl + "}").getString("objectId");
        // Links the card through the user's creditCards array, then fetch brings the change into
        // the local user.
        rest("PUT", "users/" + user.getObjectId(), "{\"creditCards\":[" + pointer("CreditCard", card) + "]}");
        user.fetch();
        for (int i = 0; i < 5; i++) stamp(user.getObjectId(), false, "2099-01-01");
        start();
        addToCart("GarveTia Centro", "Hot Roll");
        addToCart("GarveTia Centro", "Refrigerante lata");
        // The review is reached with the Rua Tiradentes address and the card ending in 4242.
        CheckoutReviewFragment review = toReview(openCheckout(), "Rua Tiradentes", "4242");
        waitFor(() -> shows(review.getView(), text(R.string.text_change_for_prizes)));
        click(openReward(review), R.id.addPrizeButton);
        confirmPrize(review, "Refrigerante lata");

        // 30.9 is the total expected at confirmation for this delivery order with the prize.
        confirmOrder(review, 30.9);
        waitFor(() -> text(R.string.toast_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A declined payment leaves the user with no saved cart.
        assertEquals(0, cartsOf(user).length());
        idle(300);
        // After the failure the review page still shows the soft drink as the chosen prize.
        assertEquals("Refrigerante lata", ((TextView) review.getView().findViewById(R.id.loyaltyTextView)).getText().toString());

        try {
            // The backend function makes the card processor approve, and finally sets it back to
            // decline for later tests.
            rest("POST", "functions/setCardProcessorApproves", "{\"approves\":true}");
            confirmOrder(review, 30.9);
            waitFor(() -> text(R.string.toast_order_sent).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            rest("POST", "functions/setCardProcessorApproves", "{\"approves\":false}");
        }
        JSONObject paid = cartsOf(user).getJSONObject(0);
        assertEquals(card, paid.getJSONObject("creditCard").getString("objectId"));
        assertTrue(paid.getBoolean("paid"));
        assertEquals(30.9, paid.getDouble("total"), 0.001);
        // The paid cart keeps the stored card, the paid flag, the same total and its one prize.
        assertEquals(1, paid.getJSONArray("prizes").length());
    }
}
