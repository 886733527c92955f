package com.garvetia.profile;

import com.garvetia.R;
import com.garvetia.views.profile.ProfileEditFragment;
import com.garvetia.views.profile.ProfileFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs: see the profile, edit the profile. */
public class ProfileTest extends ProfileTestBase {

    @Test
    public void showsTheProfileWithThePhonesAreaCode() throws Exception {
        login();
        ProfileFragment profile = openProfile();
        waitFor(() -> shows(profile.getView(), "Maria Silva"));
        assertEquals("(48) 99999-0000", text(profile, R.id.phone_text_view));
    }

    @Test
    public void editsNamesAndBirthday() throws Exception {
        String id = loginFreshUser();
        openProfile().getView().findViewById(R.id.profile_edit_button).performClick();
        ProfileEditFragment edit = waitForFragment(ProfileEditFragment.class);
        waitFor(() -> text(edit, R.id.edit_text_first_name).equals("Novo"));
        type(edit, R.id.edit_text_first_name, "Joana");
        type(edit, R.id.edit_text_last_name, "Pereira");
        type(edit, R.id.edit_text_birthday, "15031990");
        assertEquals("15/03/1990", text(edit, R.id.edit_text_birthday));
        edit.getView().findViewById(R.id.button_save).performClick();

        waitForBackend("users/" + id, user -> "Joana".equals(user.optString("firstName")));
        org.json.JSONObject user = rest("GET", "users/" + id, null);
        assertEquals("Pereira", user.getString("lastName"));
        assertEquals("1990-03-15", user.getJSONObject("birthday").getString("iso").substring(0, 10));
        waitFor(() -> top(ProfileEditFragment.class) == null);
    }
}
