/*
 * Callbacks the review presenter uses: user data ready, errors for the name and email fields, a
 * general error, and successful registration.
 */
package com.garvetia.views.login.review;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoginReviewView extends MvpView {
    void userLoaded();
    void showFirstNameError(Throwable e);
    void showLastNameError(Throwable e);
    void showEmailError(Throwable e);
    void showError(Throwable e);
    void registerSuccessfully();
}
