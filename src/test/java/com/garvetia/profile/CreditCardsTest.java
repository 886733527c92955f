/*
 * Drives the credit-card screens under Robolectric against a Parse backend that is read over REST.
 * One test adds a card, makes it the default, adds a second card and removes the first, checking
 * both the pager's pages and the stored user. The other test feeds bad input to the new-card form
 * and reads the error on each field. Pages are found by polling the CreditCardsFragment's child
 * fragment manager. Backend state is awaited by polling until a JSON check holds, because the
 * app's saves finish asynchronously.
 */
package com.garvetia.profile;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.garvetia.R;
import com.garvetia.views.profile.CreditCardFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.profile.NewCreditCardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job: the user's credit cards — add, make default, remove; and the new-card form's checks. */
public class CreditCardsTest extends ProfileTestBase {

    @Test
    public void addsMakesDefaultAndRemovesACard() throws Exception {
        // A user of this test's own, so the card writes never touch the shared login user.
        String userId = loginFreshUser();
        CreditCardsFragment cards = openCreditCards();
        NewCreditCardFragment form = waitForPage(cards, NewCreditCardFragment.class);
        // Expiration is typed as MMYY digits, here December 2030; the form's own formatting gives
        // the values asserted below.
        fill(form, "4111111111111111", "ANA SOUZA", "1230", "123");
        // The number field groups the digits in fours: 16 digits become four groups with three
        // spaces.
        assertEquals("4111 1111 1111 1111", text(form, R.id.edit_text_number));
        assertEquals("12/30", text(form, R.id.edit_text_expiration));
        form.getView().findViewById(R.id.button_add).performClick();
        // The creation is asynchronous, so the test polls for the confirmation toast instead of
        // asserting at once.
        waitFor(() -> activity.getString(R.string.toast_credit_card_created).equals(ShadowToast.getTextOfLatestToast()));

        CreditCardFragment card = waitForPage(cards, CreditCardFragment.class);
        // The card page masks the number down to its last four digits.
        waitFor(() -> shows(card.getView(), "•••• 1111") && shows(card.getView(), "ANA SOUZA"));
        // The user has only this card so far, so index 0 is it; its objectId is kept to check the
        // default pointer now and the deletion later.
        String cardId = rest("GET", "users/" + userId, null).getJSONArray("creditCards").getJSONObject(0).getString("objectId");
        card.getView().findViewById(R.id.button_default).performClick();
        waitForBackend("users/" + userId, user -> user.has("defaultCreditCard")
                && cardId.equals(user.getJSONObject("defaultCreditCard").getString("objectId")));

        // a second card, then the first removed: page 1 is the second card's
        ViewPager pager = cards.getView().findViewById(R.id.credit_cards_view_pager);
        pager.setCurrentItem(0);
        NewCreditCardFragment second = waitForPage(cards, NewCreditCardFragment.class);
        fill(second, "5555555555554444", "ANA SOUZA", "1230", "123");
        ShadowToast.reset();
        second.getView().findViewById(R.id.button_add).performClick();
        waitFor(() -> activity.getString(R.string.toast_credit_card_created).equals(ShadowToast.getTextOfLatestToast()));
        pager.setCurrentItem(1);
        // The remove button sits on CreditCardsFragment, not on a page, so it acts on the current
        // page; with two cards, page 1 is the first card, whose deletion is awaited below.
        cards.getView().findViewById(R.id.remove_card_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Parse answers with error code 101, object not found, once the CreditCard row is deleted.
        waitForBackend("classes/CreditCard/" + cardId, stored -> stored.optInt("code") == 101);
        waitForBackend("users/" + userId, user -> user.getJSONArray("creditCards").length() == 1);
        JSONObject user = rest("GET", "users/" + userId, null);
        // Removing the card that was the default also clears the user's defaultCreditCard pointer.
        assertFalse(user.has("defaultCreditCard"));

        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        waitFor(() -> page.getView() != null && shows(page.getView(), "•••• 4444"));
        // The removed card's masked number must be gone from every page of the pager, not just
        // from the current one.
        assertFalse(shows(pager, "•••• 1111"));
        assertTrue(shows(page.getView(), "Não é o cartão padrão"));
        // The user fetched after the removal lists only the second card, so index 0 is that card.
        String secondId = user.getJSONArray("creditCards").getJSONObject(0).getString("objectId");
        page.getView().findViewById(R.id.button_default).performClick();
        waitForBackend("users/" + userId, stored -> stored.has("defaultCreditCard")
                && secondId.equals(stored.getJSONObject("defaultCreditCard").getString("objectId")));
    }

    @Test
    public void newCardFormRefusesBadBrandChecksumHolderAndExpiration() throws Exception {
        login();
        NewCreditCardFragment form = waitForPage(openCreditCards(), NewCreditCardFragment.class);
        // Each call clears earlier errors, fills the form with one bad value, taps add and reads
        // the error on that value's field. This number is an American Express test number, a brand
        // the form refuses.
        assertEquals("Bandeira não aceita", errorAfterAdd(form, "378282246310005", "ANA", "1230", "123", R.id.edit_text_number));
        // This number differs from the valid 4111… number only in its last digit, so it fails the
        // Luhn checksum.
        assertEquals("Número do cartão inválido", errorAfterAdd(form, "4111111111111112", "ANA", "1230", "123", R.id.edit_text_number));
        // An empty holder name, with every other field valid.
        assertEquals("Nome do titular inválido", errorAfterAdd(form, "5555555555554444", "", "1230", "123", R.id.edit_text_holder));
        assertEquals("Validade inválida", errorAfterAdd(form, "5555555555554444", "ANA", "", "123", R.id.edit_text_expiration));
        assertEquals("CVV inválido", errorAfterAdd(form, "5555555555554444", "ANA", "1230", "", R.id.edit_text_cvv));
    }

    /**
     * Opens the profile first, as the user does, then taps its credit cards button.
     */
    private CreditCardsFragment openCreditCards() {
        openProfile().getView().findViewById(R.id.button_credit_cards).performClick();
        return waitForFragment(CreditCardsFragment.class);
    }

    /** The pager's page of the given type once it is shown. */
    @SuppressWarnings("unchecked")
    private <F extends Fragment> F waitForPage(CreditCardsFragment cards, Class<F> type) {
        // A one-element array lets the lambda store the page, because a lambda can capture only
        // effectively final locals.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment page : cards.getChildFragmentManager().getFragments()) {
                // Pages without a view yet are skipped so callers can use getView at once; if
                // several pages match, the last one in the manager's list wins.
                if (type.isInstance(page) && page.getView() != null) found[0] = page;
            }
            return found[0] != null;
        });
        // The cast holds because only instances of the given type are stored in found.
        return (F) found[0];
    }

    private static void fill(Fragment form, String number, String holder, String expiration, String cvv) {
        type(form, R.id.edit_text_number, number);
        type(form, R.id.edit_text_holder, holder);
        type(form, R.id.edit_text_expiration, expiration);
        type(form, R.id.edit_text_cvv, cvv);
    }

    private String errorAfterAdd(Fragment form, String number, String holder, String expiration, String cvv, int field) {
        // Clears errors left by the previous call, so the error read below comes only from this
        // click.
        for (int id : new int[]{R.id.edit_text_number, R.id.edit_text_holder, R.id.edit_text_expiration, R.id.edit_text_cvv}) {
            ((EditText) form.getView().findViewById(id)).setError(null);
        }
        fill(form, number, holder, expiration, cvv);
        form.getView().findViewById(R.id.button_add).performClick();
        // No toast may appear: the refused input must neither save a card nor show a message.
        assertNull(ShadowToast.getTextOfLatestToast());
        CharSequence error = ((EditText) form.getView().findViewById(field)).getError();
        // Gives null when the field shows no error, which then fails the caller's assertEquals.
        return error == null ? null : error.toString();
    }
}
