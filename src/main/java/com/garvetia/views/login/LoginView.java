/*
 * Callbacks a login presenter uses for loading state, the login outcome and review navigation.
 */
package com.garvetia.views.login;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface LoginView extends MvpView {

    void showLoading();
    void hideLoading();

    void loginSuccessful();
    void loginFailed(Throwable e);
    void navigateToReview();
}
