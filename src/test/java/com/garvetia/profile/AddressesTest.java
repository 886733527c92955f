/*
 * Exercises the address screens reached from the profile, relying on ProfileTestBase for the
 * fresh-user login and for opening the profile. The main test adds an address through the CEP
 * search, edits it and deletes it. After each step it checks both the on-screen list and the
 * backend over REST, filtered to the new user's addresses. The other tests make the backend refuse
 * work, by deleting the address being edited or the user's session, and check that an error is
 * shown. A plain check confirms that an unsaved Address is found in a list by itself.
 */
package com.garvetia.profile;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.views.address.AddressesFragment;
import com.garvetia.views.address.detail.AddressFragment;
import com.parse.ParseObject;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job: the user's delivery addresses — list, add with the CEP search, edit, delete; a save the backend refuses is told. */
public class AddressesTest extends ProfileTestBase {

    @Test
    public void addsWithCepSearchEditsAndDeletesAnAddress() throws Exception {
        String userId = loginFreshUser();
        // The where clause is Parse REST query JSON selecting addresses whose user pointer is this
        // user, URL-encoded so it fits in the query string.
        String query = "classes/Address?where=" + URLEncoder.encode(
                "{\"user\":{\"__type\":\"Pointer\",\"className\":\"_User\",\"objectId\":\"" + userId + "\"}}", "UTF-8");
        openProfile().getView().findViewById(R.id.address_text_view).performClick();
        AddressesFragment addresses = waitForFragment(AddressesFragment.class);
        RecyclerView list = addresses.getView().findViewById(R.id.addressesRecyclerView);

        addresses.getView().findViewById(R.id.addButton).performClick();
        AddressFragment form = waitForFragment(AddressFragment.class);
        type(form, R.id.zipCodeEditText, "88010000");
        // The zip field formats its input, so eight typed digits read back with a dash after the
        // fifth.
        assertEquals("88010-000", text(form, R.id.zipCodeEditText));
        form.getView().findViewById(R.id.searchButton).performClick();
        // The CEP search fills the form asynchronously; the other fields are checked once the
        // street has arrived.
        waitFor(() -> text(form, R.id.line1EditText).equals("Rua Felipe Schmidt"));
        assertEquals("Centro", text(form, R.id.districtEditText));
        assertEquals("Florianópolis", text(form, R.id.cityEditText));
        // The spinner item text begins with the two-letter state code, so only its first two
        // characters are compared.
        assertEquals("SC", ((Spinner) form.getView().findViewById(R.id.stateSpinner)).getSelectedItem().toString().substring(0, 2));
        type(form, R.id.numberEditText, "100");
        form.getView().findViewById(R.id.saveButton).performClick();
        // ShadowToast keeps the latest toast text, so the wait holds until the saved-address toast
        // appears.
        waitFor(() -> activity.getString(R.string.toast_saved_address).equals(ShadowToast.getTextOfLatestToast()));
        // After a save, the form must close and the list must show the new address.
        waitFor(() -> top(AddressFragment.class) == null && shows(list, "Rua Felipe Schmidt, 100"));
        JSONArray stored = rest("GET", query, null).getJSONArray("results");
        // Exactly one stored record shows that the save created a single address.
        assertEquals(1, stored.length());
        assertEquals("88010-000", stored.getJSONObject(0).getString("zipCode"));
        assertEquals("SC", stored.getJSONObject(0).getString("state"));

        list.getChildAt(0).findViewById(R.id.edit_item_image_view).performClick();
        AddressFragment edit = waitForFragment(AddressFragment.class);
        waitFor(() -> text(edit, R.id.numberEditText).equals("100"));
        type(edit, R.id.numberEditText, "200");
        edit.getView().findViewById(R.id.saveButton).performClick();
        waitFor(() -> top(AddressFragment.class) == null && shows(list, "Rua Felipe Schmidt, 200"));
        stored = rest("GET", query, null).getJSONArray("results");
        // Still one record: the edit updated the existing address rather than adding a copy.
        assertEquals(1, stored.length());
        assertEquals("200", stored.getJSONObject(0).getString("number"));

        list.getChildAt(0).findViewById(R.id.delete_item_image_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is confirmed through the dialog's positive button, then the backend is polled
        // until the user has no addresses left.
        waitFor(() -> rest("GET", query, null).getJSONArray("results").length() == 0);
        waitFor(() -> !shows(list, "Rua Felipe Schmidt"));
    }

    @Test
    public void findsAnAddressNotSavedYetInAList() {
        Address unsaved = new Address();
        // indexOf compares with equals, so an object with no id must match itself at index 1 and
        // not the entry that has an id.
        assertEquals(1, Arrays.asList(ParseObject.createWithoutData(Address.class, "addressCentro"), unsaved).indexOf(unsaved));
    }

    @Test
    public void showsTheErrorWhenAnEditedAddressCannotBeSaved() throws Exception {
        String userId = loginFreshUser();
        String id = rest("POST", "classes/Address", "{\"user\":" + pointer("_User", userId) + ",\"zipCode\":\"88010-000\",\"line1\":\"Rua Felipe Schmidt\","
                + "\"number\":\"100\",\"district\":\"Centro\",\"city\":\"Florianópolis\",\"state\":\"SC\"}").getString("objectId");
        openProfile().getView().findViewById(R.id.address_text_view).performClick();
        RecyclerView list = waitForFragment(AddressesFragment.class).getView().findViewById(R.id.addressesRecyclerView);
        waitFor(() -> shows(list, "Rua Felipe Schmidt, 100"));
        list.getChildAt(0).findViewById(R.id.edit_item_image_view).performClick();
        AddressFragment edit = waitForFragment(AddressFragment.class);
        waitFor(() -> text(edit, R.id.numberEditText).equals("100"));
        rest("DELETE", "classes/Address/" + id, null); // removed meanwhile, so the save is refused
        edit.getView().findViewById(R.id.saveButton).performClick();
        // Any toast counts as the error message, and the form staying on top shows that the
        // refused save did not close it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNotNull(top(AddressFragment.class));
    }

    @Test
    public void showsWhyTheAddressesCouldNotBeFetched() throws Exception {
        loginFreshUser();
        View profile = openProfile().getView();
        // Finds the session record by its token so it can be deleted by objectId.
        String where = URLEncoder.encode("{\"sessionToken\":\"" + ParseUser.getCurrentUser().getSessionToken() + "\"}", "UTF-8");
        String session = rest("GET", "sessions?where=" + where, null).getJSONArray("results").getJSONObject(0).getString("objectId");
        rest("DELETE", "sessions/" + session, null); // signed out on another device
        profile.findViewById(R.id.address_text_view).performClick();
        AddressesFragment addresses = waitForFragment(AddressesFragment.class);
        // With the session gone, fetching the addresses fails, and the generic unexpected-error
        // text is expected on the addresses screen.
        waitFor(() -> shows(addresses.getView(), activity.getString(R.string.toast_unexpected_error)));
    }
}
