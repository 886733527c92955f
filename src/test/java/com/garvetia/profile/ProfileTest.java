/*
 * Exercises the profile screens: reading the logged-in user's profile, editing names and birthday,
 * and saving a photo taken with the camera. The writing tests sign up a fresh user and change
 * fields on ProfileEditFragment. They then tap save and poll the backend over REST until the
 * stored user reflects the change.
 */
package com.garvetia.profile;

import android.app.Activity;
import android.content.Intent;

import com.garvetia.R;
import com.garvetia.views.profile.ProfileEditFragment;
import com.garvetia.views.profile.ProfileFragment;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Jobs: see the profile, edit the profile. */
public class ProfileTest extends ProfileTestBase {

    @Test
    public void showsTheProfileWithThePhonesAreaCode() throws Exception {
        login();
        ProfileFragment profile = openProfile();
        waitFor(() -> shows(profile.getView(), "Maria Silva"));
        // The phone is shown with its area code in parentheses and a hyphen before the last four
        // digits.
        assertEquals("(48) 99999-0000", text(profile, R.id.phone_text_view));
    }

    @Test
    public void editsNamesAndBirthday() throws Exception {
        String id = loginFreshUser();
        openProfile().getView().findViewById(R.id.profile_edit_button).performClick();
        ProfileEditFragment edit = waitForFragment(ProfileEditFragment.class);
        // Waits for the form to load the sign-up first name, Novo, before typing over it.
        waitFor(() -> text(edit, R.id.edit_text_first_name).equals("Novo"));
        type(edit, R.id.edit_text_first_name, "Joana");
        type(edit, R.id.edit_text_last_name, "Pereira");
        // Birthday is typed as DDMMYYYY digits; the field formats it with slashes.
        type(edit, R.id.edit_text_birthday, "15031990");
        assertEquals("15/03/1990", text(edit, R.id.edit_text_birthday));
        edit.getView().findViewById(R.id.button_save).performClick();

        waitForBackend("users/" + id, user -> "Joana".equals(user.optString("firstName")));
        org.json.JSONObject user = rest("GET", "users/" + id, null);
        assertEquals("Pereira", user.getString("lastName"));
        // Parse stores a date as an object whose iso string begins with YYYY-MM-DD, so its first
        // 10 characters are the date alone.
        assertEquals("1990-03-15", user.getJSONObject("birthday").getString("iso").substring(0, 10));
        // A successful save closes the edit screen.
        waitFor(() -> top(ProfileEditFragment.class) == null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo as a device does
    public void savesTheCameraPhotoWhenTheCameraAnswersWithAnEmptyIntent() throws Exception {
        String id = loginFreshUser();
        openProfile().getView().findViewById(R.id.profile_edit_button).performClick();
        ProfileEditFragment edit = waitForFragment(ProfileEditFragment.class);
        edit.getView().findViewById(R.id.picture_parse_image_view).performClick(); // the chooser: a camera or the gallery
        // Tapping the picture has prepared a file whose name starts with pic in the external cache
        // dir, for the camera to write into.
        File photo = activity.getExternalCacheDir().listFiles((dir, name) -> name.startsWith("pic"))[0];
        // An 8 by 8 JPEG written straight into that file.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", photo); // as the camera writes it
        edit.onActivityResult(1, Activity.RESULT_OK, new Intent()); // the camera's answer: neither action nor data
        edit.getView().findViewById(R.id.button_save).performClick();
        // profilePicture appears only once the photo is decoded and uploaded with the save.
        waitForBackend("users/" + id, user -> user.has("profilePicture"));
    }
}
