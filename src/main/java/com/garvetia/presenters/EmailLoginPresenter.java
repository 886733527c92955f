/*
 * Validates email and password input before calling Parse to log in or to request a password
 * reset, and reports each outcome through view callbacks. Only the first failing check is
 * reported, and no request is sent until every check passes.
 */
package com.garvetia.presenters;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.login.email.EmailLoginView;
import com.parse.ParseException;
import com.parse.ParseUser;

public class EmailLoginPresenter extends MvpBasePresenter<EmailLoginView>
{
    public void login(String email, String password)
    {
        EmailLoginView view = getView();
        if (!isViewAttached() || view == null)
        {
            return;
        }

        if (email.isEmpty())
        {
            view.showEmailError(Exceptions.Login.MISSING_EMAIL);
        }
        else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"))
        {
            view.showEmailError(Exceptions.Login.INVALID_EMAIL);
        }
        else if (password.isEmpty())
        {
            view.showPasswordError(Exceptions.Login.MISSING_PASSWORD);
        }
        else
        {
            view.startLoading();
            // The callback uses the view captured before the request and runs when Parse answers;
            // a null user means the login failed, with e as the cause.
            ParseUser.logInInBackground(email, password, (ParseUser user, ParseException e) ->
            {
                if (user != null) view.loginSuccessfully();
                else view.loginFailed(e);
            });
        }
    }

    public void resetPassword(String email)
    {
        EmailLoginView view = getView();
        if (!isViewAttached() || view == null)
        {
            return;
        }

        if (email.isEmpty())
        {
            view.showEmailError(Exceptions.Login.MISSING_EMAIL);
        }
        else if (!email.matches("^[\\w.%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$"))
        {
            view.showEmailError(Exceptions.Login.INVALID_EMAIL);
        }
        else
        {
            ParseUser.requestPasswordResetInBackground(email, (ParseException e) ->
            {
                if (e == null)
                {
                    view.resetSuccessfully();
                }
                else
                {
                    // A failed reset is reported through the same callback as a failed login.
                    view.loginFailed(e);
                }
            });
        }
    }
}
