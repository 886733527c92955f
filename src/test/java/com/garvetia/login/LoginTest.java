/*
 * Runs the login screens end to end under Robolectric against the backend, reached from the places
 * list's profile button through openLogin and openEmailLogin. Tests type into fragment fields, tap
 * buttons and wait for a toast or a change in the current user. Where data is written, they check
 * the stored user over REST. New accounts get e-mails made unique with System.nanoTime, so reruns
 * never collide with users from earlier runs. The Facebook test stops once the SDK's login
 * activity is started, and the last test signs in a user without an e-mail and completes its
 * profile review.
 */
package com.garvetia.login;

import android.content.Intent;
import android.widget.EditText;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.login.RegisterFragment;
import com.garvetia.views.login.email.EmailLoginFragment;
import com.garvetia.views.login.review.LoginReviewFragment;
import com.garvetia.views.place.PlacesFragment;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs: log in with e-mail, password reset, register, Facebook login, profile review after login. */
public class LoginTest extends GarveTiaTestBase {

    @Test
    public void logsInWithEmailRefusingAWrongPassword() {
        EmailLoginFragment form = openEmailLogin();
        type(form, R.id.edit_text_email, EMAIL);
        type(form, R.id.edit_text_password, "errada");
        form.getView().findViewById(R.id.button_login).performClick();
        // A wrong password shows the failure toast and leaves no current user.
        waitForToast(R.string.toast_email_login_failed);
        assertNull(User.getCurrentUser());

        type(form, R.id.edit_text_password, PASSWORD);
        form.getView().findViewById(R.id.button_login).performClick();
        // The welcome toast uses the seed user's first name.
        waitForToast("Olá, Maria!");
        assertEquals(EMAIL, User.getCurrentUser().getEmail());
        // A successful login closes both the e-mail form and the login screen.
        assertNull(top(EmailLoginFragment.class));
        assertNull(top(LoginFragment.class));
    }

    @Test
    public void asksForAPasswordResetOfKnownEmailsOnly() {
        EmailLoginFragment form = openEmailLogin();
        type(form, R.id.edit_text_email, EMAIL);
        form.getView().findViewById(R.id.text_view_forgot_password).performClick();
        waitForToast(R.string.toast_password_reset_email_sent);

        // An address unique to this run belongs to no account, so the reset must report it as not
        // found.
        type(form, R.id.edit_text_email, "ninguem" + System.nanoTime() + "@garvetia.com");
        form.getView().findViewById(R.id.text_view_forgot_password).performClick();
        waitForToast(R.string.toast_email_not_found);
    }

    @Test
    public void takesEmailsWithALongTopLevelDomain() throws Exception {
        String email = "longo" + System.nanoTime() + "@garvetia.online";
        createUser(email);
        EmailLoginFragment form = openEmailLogin();
        type(form, R.id.edit_text_email, email);
        form.getView().findViewById(R.id.text_view_forgot_password).performClick();
        waitForToast(R.string.toast_password_reset_email_sent);
        type(form, R.id.edit_text_password, PASSWORD);
        form.getView().findViewById(R.id.button_login).performClick();
        // No toast is awaited here: the current user's e-mail shows that the login succeeded.
        waitFor(() -> User.getCurrentUser() != null && email.equals(User.getCurrentUser().getEmail()));
    }

    @Test
    public void registersWithEmail() throws Exception {
        String email = "novo" + System.nanoTime() + "@garvetia.online";
        openLogin().getView().findViewById(R.id.register_button).performClick();
        RegisterFragment form = waitForFragment(RegisterFragment.class);
        type(form, R.id.edit_text_first_name, "Ana");
        type(form, R.id.edit_text_last_name, "Souza");
        type(form, R.id.edit_text_email, email);
        type(form, R.id.edit_text_password, "segredo1");
        form.getView().findViewById(R.id.button_register).performClick();
        waitForToast("Bem-vindo(a), Ana!");

        assertEquals(email, User.getCurrentUser().getEmail());
        JSONObject stored = rest("GET", "users/" + User.getCurrentUser().getObjectId(), null);
        // The username is stored as the e-mail too.
        assertEquals(email, stored.getString("username"));
        assertEquals(email, stored.getString("email"));
        assertEquals("Ana", stored.getString("firstName"));
        assertEquals("Souza", stored.getString("lastName"));
        // Logging out and back in with the chosen password proves the account was created with it.
        ParseUser.logOut();
        assertNotNull(ParseUser.logIn(email, "segredo1"));
    }

    @Test
    public void logsInWithFacebookUpToItsLoginScreen() {
        // as on a device without Google Play services: the SDK's ad-id lookup cannot bind
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        openLogin().getView().findViewById(R.id.facebook_login_button).performClick();
        idle(200);
        // The button launches the Facebook SDK's login activity, and the test goes no further.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.facebook.FacebookActivity", started.getComponent().getClassName());
    }

    @Test
    public void reviewsTheProfileOfAUserWithoutEmail() throws Exception {
        String username = "semEmail" + System.nanoTime();
        // A user created over REST with only a username and password has no e-mail or name.
        String id = rest("POST", "users", "{\"username\":\"" + username + "\",\"password\":\"senha123\"}").getString("objectId");
        ParseUser.logIn(username, "senha123");
        // On start, such a user is taken to the profile review.
        start();
        LoginReviewFragment review = waitForFragment(LoginReviewFragment.class);
        // The lower-cased username becomes the e-mail, and the stored username is expected to
        // change to it.
        String email = username.toLowerCase() + "@garvetia.online";
        type(review, R.id.edit_text_first_name, "Rita");
        type(review, R.id.edit_text_last_name, "Lima");
        type(review, R.id.edit_text_email, email);
        review.getView().findViewById(R.id.save_button).performClick();
        waitForToast("Bem-vindo(a), Rita!");

        JSONObject stored = rest("GET", "users/" + id, null);
        assertEquals(email, stored.getString("email"));
        assertEquals(email, stored.getString("username"));
        assertEquals("Lima", stored.getString("lastName"));
        // Saving closes the review screen.
        assertNull(top(LoginReviewFragment.class));
    }

    private LoginFragment openLogin() {
        start();
        PlacesFragment places = waitForFragment(PlacesFragment.class);
        // The profile button on the places list leads to the login screen.
        places.getView().findViewById(R.id.button_profile).performClick();
        return waitForFragment(LoginFragment.class);
    }

    private EmailLoginFragment openEmailLogin() {
        openLogin().getView().findViewById(R.id.email_login_button).performClick();
        return waitForFragment(EmailLoginFragment.class);
    }

    private static void type(android.support.v4.app.Fragment fragment, int id, String text) {
        ((EditText) fragment.getView().findViewById(id)).setText(text);
    }

    /**
     * Resolves the string resource so both overloads compare against the toast text.
     */
    private void waitForToast(int message) {
        waitForToast(activity.getString(message));
    }

    private static void waitForToast(String message) {
        // Polls until the latest toast equals the text, so an earlier toast with other text never
        // satisfies it.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
