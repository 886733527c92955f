/*
 * Tests the phone prompt that the review page's place-order button raises before the order goes
 * through. Each test reaches the review page with reviewCheckoutButton, taps the button and
 * answers the AlertDialog. It then reads the user back over REST through stored to check the saved
 * number and its verified flag. Once the phone is settled, another tap shows the order
 * confirmation dialog instead. The Digits test turns on the verifyUserPhoneAndroid config
 * parameter and turns it off in finally, so other tests keep the typed-number flow.
 */
package com.garvetia.checkout;

import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.garvetia.R;
import com.garvetia.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J14: the phone number asked at checkout — typed by hand, or verified through Digits when the config asks. */
public class PhoneNumberTest extends CheckoutTestBase {

    @Test
    public void asksForPhoneAtCheckoutAndSavesTypedNumber() throws Exception {
        User user = signUpFreshUser(null);
        View checkout = reviewCheckoutButton();

        // Empty input and a seven-digit number are each refused with a toast.
        typePhone(checkout, "");
        assertEquals(text(R.string.error_empty_phone_number), ShadowToast.getTextOfLatestToast());
        typePhone(checkout, "4899876");
        assertEquals(text(R.string.error_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        // The eleven digits 48998765432 are stored as 5548998765432 (55 in front) and left
        // unverified.
        typePhone(checkout, "48998765432");
        waitFor(() -> "5548998765432".equals(stored(user).optString("phoneNumber")));
        assertFalse(stored(user).optBoolean("phoneVerified"));

        // With a number stored, the same button now goes on to the order confirmation.
        checkout.performClick();
        assertTrue(latestDialogShows(text(R.string.dialog_checkout_confirmation_title)));
    }

    @Test
    public void verifiesPhoneThroughDigitsWhenConfigAsks() throws Exception {
        // This user signs up with a number, so the dialog asks to confirm it rather than type one.
        User user = signUpFreshUser("5548988887777");
        try {
            rest("PUT", "config", "{\"params\":{\"verifyUserPhoneAndroid\":true}}");
            View checkout = reviewCheckoutButton();
            checkout.performClick();
            assertTrue(latestDialogShows(text(R.string.dialog_confirm_phone_message)));
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The positive button runs the verification, which sets the stored flag and keeps the
            // number unchanged.
            waitFor(() -> stored(user).optBoolean("phoneVerified"));
            assertEquals("5548988887777", stored(user).getString("phoneNumber"));

            checkout.performClick();
            assertTrue(latestDialogShows(text(R.string.dialog_checkout_confirmation_title)));
        } finally {
            rest("PUT", "config", "{\"params\":{\"verifyUserPhoneAndroid\":false}}");
        }
    }

    /** A pickup, cash order of one item on the review page; its "place order" button. */
    private View reviewCheckoutButton() {
        start();
        addToCart("GarveTia Centro", "Refrigerante lata");
        return toReview(openCheckout(), text(R.string.text_restaurant_pick_up), text(R.string.payment_money))
                .getView().findViewById(R.id.checkout_button);
    }

    /** "Place order" opens the phone dialog; types the number and taps OK. */
    private void typePhone(View checkout, String phone) {
        checkout.performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(latestDialogShows(text(R.string.dialog_confirm_phone_title)));
        ((EditText) dialog.findViewById(R.id.edit_text_input)).setText(phone);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Gives the validation toast or the save time to happen before the caller checks.
        idle(50);
    }

    private static boolean latestDialogShows(String text) {
        // The dialog must still be showing and its decor view must contain the text, so a
        // dismissed dialog fails the check.
        return ShadowAlertDialog.getLatestDialog().isShowing() && shows(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    private static JSONObject stored(User user) throws Exception {
        return rest("GET", "users/" + user.getObjectId(), null);
    }
}
