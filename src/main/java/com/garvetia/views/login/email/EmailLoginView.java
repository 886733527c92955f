/*
 * Callbacks the email sign-in presenter uses to drive the screen: field errors, the loading state,
 * and the outcomes of login and password reset.
 */
package com.garvetia.views.login.email;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface EmailLoginView extends MvpView {
    void showEmailError(Throwable e);
    void showPasswordError(Throwable e);
    void startLoading();
    void loginSuccessfully();
    void loginFailed(Throwable e);
    void resetSuccessfully();
}
