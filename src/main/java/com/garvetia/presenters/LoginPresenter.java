/*
 * Signs a user in with Facebook through Parse and, for accounts that need review, fills the Parse
 * user from the Facebook Graph profile. facebookLogin starts the login, then on the UI thread
 * either reports success or passes the user to makeMeRequest; a later step reports any fault and
 * hides the loading indicator. makeMeRequest copies profile fields into the user, starts
 * GetFacebookProfilePicture, saves the user and sends the view to review or success. The picture
 * task then uploads the image and saves the user a second time.
 */
package com.garvetia.presenters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;

import bolts.Task;

import com.crashlytics.android.Crashlytics;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.LoginView;
import com.parse.ParseFacebookUtils;
import com.parse.ParseFile;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends MvpBasePresenter<LoginView> {

    public static final String KEY_EMAIL = "email";

    public void facebookLogin(Activity activity) {

        // Email and birthday may be absent from the Graph response, so makeMeRequest checks them
        // with has() before reading them.
        List<String> permissionNeeds = Arrays.asList("public_profile", KEY_EMAIL, "user_birthday");
        // The view is captured once, and the callbacks below keep using this reference without
        // checking isViewAttached again.
        final LoginView view = getView();

        if (!isViewAttached() || view == null) {
            return;
        }

        view.showLoading();

        // Both steps run on the UI thread so they can touch the view. onSuccess is skipped when
        // the login faults, and the fault passes on to continueWith.
        ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, permissionNeeds)
            .onSuccess(task -> {
                User user = (User) task.getResult();

                // If required more review
                if (user.needsReview()) {
                    // hideLoading below still runs when this returns, while the Graph request
                    // finishes later and handles navigation itself.
                    makeMeRequest(user);
                } else {
                    view.loginSuccessful();
                    Analytics.getInstance().trackSignInFacebook();
                }

                return task;
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(task -> {
                // Reached for both outcomes, so hideLoading always runs. An exception thrown
                // inside onSuccess also arrives here as a fault.
                if (task.isFaulted()) {
                    view.loginFailed(task.getError());
                }

                view.hideLoading();

                return null;
            }, Task.UI_THREAD_EXECUTOR);
    }

    private void makeMeRequest(User user) {
        final LoginView view = getView();

        if (!isViewAttached() || view == null) {
            return;
        }

        // The callback runs when the request finishes. A null object means no profile came back,
        // and the login is undone.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                (object, response) -> {

                    if (object != null) {
                        try {

                            user.setFirstName(object.getString("first_name"));
                            user.setLastName(object.getString("last_name"));
                            user.setGender(object.getString("gender"));

                            // Without an email field, the username and email keep their current
                            // values.
                            if (object.has(KEY_EMAIL)) {
                                user.setUsername(object.getString(KEY_EMAIL));
                                user.setEmail(object.getString(KEY_EMAIL));
                            }

                            if (object.has("birthday")) {
                                // Birthdays are read as month/day/year, for example 03/15/1990. A
                                // value in another shape throws ParseException, and the picture
                                // fetch below is then skipped.
                                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
                                user.setUserBirthday(dateFormat.parse(object.getString("birthday")));
                            }

                            new GetFacebookProfilePicture(user).execute(object.getString("id"));
                        } catch (JSONException | ParseException e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                        // New users, and users who still need review, go to the review screen; all
                        // others are logged in.
                        user.saveInBackground(new SaveCallback() {
                            @Override
                            public void done(com.parse.ParseException e) {
                                if (user.isNew() || user.needsReview()) {
                                    view.navigateToReview();
                                } else {
                                    view.loginSuccessful();
                                }

                                Analytics.getInstance().trackSignUpFacebook();
                                Analytics.getInstance().trackSignUp(user, "Facebook");
                            }
                        });
                    } else {
                        view.loginFailed(Exceptions.SOMETHING_IS_WRONG);
                        User.logOut();
                    }

                    // Runs in both branches as soon as the save is started, not after it
                    // completes.
                    Analytics.getInstance().trackUser(user);
                });
        Bundle parameters = new Bundle();
        // Limits the response to the fields read above. The id is also read from the response, for
        // the picture request.
        parameters.putString("fields", "first_name,last_name,gender,email,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Downloads the Facebook profile image off the UI thread, stores it as a Parse file, then
     * attaches it to the user on the UI thread.
     */
    private class GetFacebookProfilePicture extends AsyncTask<String, Void, ParseFile> {

        private final User user;

        GetFacebookProfilePicture(User user) {
            this.user = user;
        }

        @Override
        protected ParseFile doInBackground(String... userIds) {
            ParseFile userProfilePicture;
            try {
                // Graph picture endpoint for the given Facebook id, asking for the large size.
                String imageURL = "https://graph.facebook.com/" + userIds[0] + "/picture?type=large";

                URL imageFile = new URL(imageURL);
                Bitmap profilePictureBitmap;
                try (InputStream imageStream = imageFile.openConnection().getInputStream()) {
                    profilePictureBitmap = BitmapFactory.decodeStream(imageStream);
                }
                // decodeStream returns null when it cannot decode the data, and no file is made in
                // that case.
                if (profilePictureBitmap == null) {
                    return null;
                }

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The image is re-encoded as JPEG at quality 80 before upload.
                profilePictureBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

                userProfilePicture = new ParseFile("picture.jpg", stream.toByteArray());
                // This save blocks, which is allowed here because doInBackground runs on a worker
                // thread. Any I/O or Parse error returns null.
                userProfilePicture.save();

            } catch (IOException | com.parse.ParseException e) {
                userProfilePicture = null;
            }
            return userProfilePicture;
        }

        @Override
        protected void onPostExecute(ParseFile userProfilePicture) {
            // This is a separate save from the one in makeMeRequest, so the picture can arrive
            // after the view has already navigated.
            if (userProfilePicture != null) {
                user.setProfilePicture(userProfilePicture);
                user.saveInBackground();
            }
        }
    }

}
