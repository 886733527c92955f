/*
 * Backs the screen where a user confirms name and email after signing up. loadContent refreshes
 * the current user and tells the view whether that worked. saveUser checks the fields in order and
 * stops at the first problem with an error for that field. It then writes the names and email,
 * using the email as the username too, and saves in the background.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.User;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.review.LoginReviewView;
import com.parse.ParseException;
import com.parse.SaveCallback;

public class LoginReviewPresenter extends MvpBasePresenter<LoginReviewView> {

    public void loadContent(Context context) {
        final LoginReviewView view = getView();
        if (!isViewAttached() || view == null) {
            return;
        }

        User.fetchCurrentUser(context, e -> {
            if (e != null) {
                view.showError(e);
            } else {
                view.userLoaded();
            }
        });
    }

    /**
     * The arguments must be non-null; an empty string fails its own check.
     */
    public void saveUser(String firstName, String lastName, String email) {
        final LoginReviewView view = getView();
        if (!isViewAttached() || view == null) {
            return;
        }

        User user = User.getCurrentUser();
        if (user == null) {
            view.showError(Exceptions.USER_NOT_LOGGED);
            return;
        }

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

        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setUsername(email);
        user.setEmail(email);

        // On success, the refreshed current user goes to analytics along with a sign-up event
        // tagged Review.
        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    view.registerSuccessfully();
                    Analytics.getInstance().trackUser(User.getCurrentUser());
                    Analytics.getInstance().trackSignUp(user, "Review");
                } else {
                    view.showError(e);
                }
            }
        });
    }
}
