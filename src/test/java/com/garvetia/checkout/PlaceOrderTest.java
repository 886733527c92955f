package com.garvetia.checkout;

import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.parse.ParseInstallation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.text.NumberFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J13: placing the order — cash (cart saved as open, push channel subscribed) and by a stored card (declined, then approved). */
public class PlaceOrderTest extends CheckoutTestBase {

    @Test
    public void placesCashOrderAndSubscribesToThePlace() throws Exception {
        User user = signUpFreshUser("5548988887777");
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        CheckoutReviewFragment review = toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money));

        confirmOrder(review, 6);
        waitFor(() -> text(R.string.toast_order_sent).equals(ShadowToast.getTextOfLatestToast()));

        JSONObject cart = cartsOf(user).getJSONObject(0);
        assertEquals("open", cart.getString("status"));
        assertEquals("placeCentro", cart.getJSONObject("place").getString("objectId"));
        assertEquals(6.0, cart.getDouble("total"), 0.001);
        assertEquals("money", cart.getString("paymentForm"));
        assertEquals(1, cart.getJSONArray("cartItems").length());
        String installation = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        waitFor(() -> query("_Installation", installation).toString().contains("customerOf_placeCentro"));
    }

    @Test
    public void paysWithStoredCardDeclinedThenApproved() throws Exception {
        User user = signUpFreshUser("5548988887777");
        String owner = "{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}";
        String acl = "\"ACL\":{\"" + user.getObjectId() + "\":{\"read\":true,\"write\":true}}";
        rest("POST", "classes/Address", "{\"user\":" + owner + ",\"zipCode\":\"88010-000\",\"line1\":\"Rua Tiradentes\",\"number\":\"10\","
                + "\"district\":\"Centro\",\"city\":\"Florianópolis\",\"state\":\"SC\"," + acl + "}");
        String card = rest("POST", "classes/CreditCard", "{\"brand\":\"VISA\",\"lastDigits\":\"4242\",\"holder\":\"T3\"," + acl + "}").getString("objectId");
        rest("PUT", "users/" + user.getObjectId(), "{\"creditCards\":[{\"__type\":\"Pointer\",\"className\":\"CreditCard\",\"objectId\":\"" + card + "\"}]}");
        user.fetch();
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        CheckoutReviewFragment review = toReview(openCheckout(), "Rua Tiradentes", "4242");

        confirmOrder(review, 11);
        waitFor(() -> text(R.string.toast_payment_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cartsOf(user).length());

        try {
            rest("POST", "functions/setCardProcessorApproves", "{\"approves\":true}");
            confirmOrder(review, 11);
            waitFor(() -> text(R.string.toast_order_sent).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            rest("POST", "functions/setCardProcessorApproves", "{\"approves\":false}");
        }
        JSONObject paid = cartsOf(user).getJSONObject(0);
        assertEquals(card, paid.getJSONObject("creditCard").getString("objectId"));
        assertTrue(paid.getBoolean("paid"));
        assertEquals(11.0, paid.getDouble("total"), 0.001);
    }

    /** Taps "place order" and confirms the dialog, which shows the total. */
    private void confirmOrder(CheckoutReviewFragment review, double total) {
        View button = review.getView().findViewById(R.id.checkout_button);
        assertTrue(button.isEnabled());
        button.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).toString(), shows(confirm.getWindow().getDecorView(), text(R.string.dialog_checkout_confirmation_message, NumberFormat.getCurrencyInstance().format(total))));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static JSONArray cartsOf(User user) throws Exception {
        return query("Cart", "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + user.getObjectId() + "\"}}");
    }

    private static JSONArray query(String className, String where) throws Exception {
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }
}
