/*
 * Login screen in an MVP setup whose view contract is LoginView. Taps on the Facebook button go to
 * the presenter. The email and register buttons navigate to other fragments, and the terms text
 * opens a web page. The presenter answers through the LoginView methods, which forward loading
 * state, success and the review screen to the host MainLabelActivity. showLoading, loginSuccessful
 * and loginFailed cast and use the activity unconditionally. navigateToReview and hideLoading do
 * nothing when the fragment is detached.
 */
package com.garvetia.views.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.LoginPresenter;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.email.EmailLoginFragment;

public class LoginFragment extends BaseMvpFragment<LoginView, LoginPresenter> implements LoginView {


    /**
     * Assigned by ButterKnife.bind in onViewCreated; not usable before that call.
     */
    @BindView(R.id.terms_of_service_text_view)
    TextView termsOfServiceTextView;

    @NonNull
    @Override
    public LoginPresenter createPresenter() {
        // Returns a fresh presenter each time it is asked; the base class decides when to call
        // this.
        return new LoginPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the next line, which reads termsOfServiceTextView.
        ButterKnife.bind(this, view);
        // The string resource is passed through Html.fromHtml, so any markup in it is rendered as
        // styled text.
        termsOfServiceTextView.setText(Html.fromHtml(getString(R.string.button_terms_of_service)));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so returning to this screen is tracked again.
        Analytics.getInstance().trackScreen("Login");
    }

    @OnClick(R.id.facebook_login_button)
    void facebookLogin() {
        // The presenter receives the hosting activity for the Facebook login flow.
        presenter.facebookLogin(getActivity());
    }

    @OnClick(R.id.email_login_button)
    void navigateToEmail() {
        navigateTo(new EmailLoginFragment());
    }

    @OnClick(R.id.register_button)
    void navigateToRegister() {
        navigateTo(new RegisterFragment());
    }

    @OnClick(R.id.terms_of_service_text_view)
    void navigateToTermsOfServices() {
        // Hands the terms page to whatever app handles ACTION_VIEW for this URI.
        Intent terms = new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms.example/eula.html"));
        startActivity(terms);
    }

    @Override
    public void showLoading() {
        MainLabelActivity activity = (MainLabelActivity) getActivity();
        activity.showLoading();
    }

    @Override
    public void loginSuccessful() {
        // Order: hide the spinner, let the activity react to the login, greet the user by first
        // name, then close all fragments.
        MainLabelActivity context = (MainLabelActivity) getActivity();
        context.hideLoading();
        context.loginSuccessfully();
        User user = User.getCurrentUser();
        Toast.makeText(context, getString(R.string.toast_hello_existing_user, user.getFirstName()), Toast.LENGTH_LONG).show();
        dismissAll();
    }

    @Override
    public void loginFailed(Throwable t) {
        // A new ExceptionHandler turns the throwable into the message text; the spinner is hidden
        // after the toast is queued.
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(t), Toast.LENGTH_SHORT).show();
        MainLabelActivity context = (MainLabelActivity) getActivity();
        context.hideLoading();
    }

    @Override
    public void navigateToReview() {
        // The null check covers callbacks that arrive after the fragment has left its activity.
        MainLabelActivity context = (MainLabelActivity) getActivity();
        if (context != null) {
            context.hideLoading();
            context.showReviewFragment();
        }
    }

    @Override
    public void hideLoading() {
        MainLabelActivity context = (MainLabelActivity) getActivity();
        if (context != null) {
            context.hideLoading();
        }
    }
}
