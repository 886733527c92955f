/*
 * Validates registration input, optionally uploads a profile picture, then signs the user up with
 * Parse and reports each outcome to the register view. register checks the fields in a fixed order
 * and stops at the first failure. Only after every check passes does it show loading and, if a
 * bitmap was given, save it as a JPEG file before calling actuallyRegister. actuallyRegister
 * builds the User, using the email as username, and tracks analytics on success.
 */
package com.garvetia.presenters;

import android.graphics.Bitmap;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.ImageUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.register.RegisterView;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

public class RegisterPresenter extends MvpBasePresenter<RegisterView> {
    public void register(String firstName, String lastName, String email, String password, Bitmap profilePicture) {
        RegisterView view = getView();
        // Returns silently when no view is attached. The strings must be non-null, since each
        // check calls isEmpty or matches on them.
        if (!isViewAttached() || view == null) return;

        if (firstName.isEmpty()) {
            view.showFirstNameError(Exceptions.Register.MISSING_FIRST_NAME);
            return;
        }
        if (lastName.isEmpty()) {
            view.showLastNameError(Exceptions.Register.MISSING_LAST_NAME);
            return;
        }
        if (email.isEmpty()) {
            view.showEmailError(Exceptions.Login.MISSING_EMAIL);
            return;
        }
        if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$")) {
            view.showEmailError(Exceptions.Login.INVALID_EMAIL);
            return;
        }
        if (password.isEmpty()) {
            view.showPasswordError(Exceptions.Login.MISSING_PASSWORD);
            return;
        }

        view.showLoading();
        if (profilePicture == null) {
            actuallyRegister(null, firstName, lastName, email, password);
        } else {
            // The file must finish saving before sign-up, because the user refers to it. A save
            // error goes to the view and sign-up is not attempted.
            final ParseFile profilePictureParseFile = new ParseFile("profile_picture.jpg", ImageUtils.encodeJPG(profilePicture));
            profilePictureParseFile.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e == null) {
                        actuallyRegister(profilePictureParseFile, firstName, lastName, email, password);
                    } else {
                        view.showError(e);
                    }
                }
            });
        }
    }

    private void actuallyRegister(ParseFile profilePictureParseFile, String firstName, String lastName, String email, String password) {
        RegisterView view = getView();
        // Checked again because this can run after the asynchronous upload, by which time the view
        // may have detached.
        if (!isViewAttached() || view == null) return;

        final User user = new User();
        if (profilePictureParseFile != null)
            user.setProfilePicture(profilePictureParseFile);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    view.registerSuccessfully();
                    Analytics.getInstance().trackUser(User.getCurrentUser());
                    Analytics.getInstance().trackSignUpEmail();
                    Analytics.getInstance().trackSignUp(user, "Email");
                } else {
                    view.showError(e);
                }
            }
        });
    }
}
