/*
 * Lets the user check and complete their first name, last name and email before finishing sign-up.
 * After binding views it asks a LoginReviewPresenter to load content. userLoaded then hides the
 * loading layout and copies the current user's non-null fields into the form. The save button
 * sends the trimmed fields to the presenter. Results come back as inline field errors, a short
 * toast, or registerSuccessfully, which tells the host MainLabelActivity about the login and
 * greets the new user.
 */
package com.garvetia.views.login.review;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.LoginReviewPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.widget.LoadingLayout;

public class LoginReviewFragment extends BaseMvpFragment<LoginReviewView, LoginReviewPresenter> implements LoginReviewView {

    /**
     * These are bound in onViewCreated before the presenter is asked to load, so the callbacks
     * below can use them.
     */
    @BindView(R.id.loading_layout) LoadingLayout loadingLayout;
    @BindView(R.id.edit_text_first_name) EditText firstNameEditText;
    @BindView(R.id.edit_text_last_name) EditText lastNameEditText;
    @BindView(R.id.edit_text_email) EditText emailEditText;

    @NonNull
    @Override
    public LoginReviewPresenter createPresenter() {
        return new LoginReviewPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_review, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // This must follow ButterKnife.bind, because the view callbacks below touch the bound
        // fields.
        presenter.loadContent(getContext());
    }

    @OnClick(R.id.save_button)
    void saveUser() {
        // All three values are trimmed before they reach the presenter, so a first name of " Ann "
        // is sent as "Ann".
        String firstName = firstNameEditText.getText().toString().trim();
        String lastName = lastNameEditText.getText().toString().trim();
        String email = emailEditText.getText().toString().trim();

        presenter.saveUser(firstName, lastName, email);
    }

    @Override
    public void userLoaded() {
        // The current user must exist here. Each field is only overwritten when the user has a
        // value, so a null last name leaves whatever is already in that field.
        loadingLayout.hide();

        User user = User.getCurrentUser();
        if (user.getFirstName() != null) {
            firstNameEditText.setText(user.getFirstName());
        }
        if (user.getLastName() != null) {
            lastNameEditText.setText(user.getLastName());
        }
        if (user.getEmail() != null) {
            emailEditText.setText(user.getEmail());
        }
    }

    @Override
    public void showFirstNameError(Throwable e) {
        // Only MISSING_FIRST_NAME from the Register group is shown; any other throwable is
        // ignored.
        if (e.equals(Exceptions.Register.MISSING_FIRST_NAME)) {
            firstNameEditText.setError(getString(R.string.error_first_name_empty));
        }
    }

    @Override
    public void showLastNameError(Throwable e) {
        if (e.equals(Exceptions.Register.MISSING_LAST_NAME)) {
            lastNameEditText.setError(getString(R.string.error_last_name_empty));
        }
    }

    @Override
    public void showEmailError(Throwable e) {
        // Email errors use the Login exception group, unlike the name checks. The two checks are
        // independent, so the message that matches is the one set.
        if (e.equals(Exceptions.Login.MISSING_EMAIL)) {
            emailEditText.setError(getString(R.string.error_email_empty));
        }
        if (e.equals(Exceptions.Login.INVALID_EMAIL)) {
            emailEditText.setError(getString(R.string.error_email_invalid));
        }
    }

    @Override
    public void showError(Throwable e) {
        // Uses a short toast, unlike the long toasts for success.
        Toast.makeText(
                getContext(), new ExceptionHandler().getMessageForException(e),
                Toast.LENGTH_SHORT).show();
    }

    @Override
    public void registerSuccessfully() {
        MainLabelActivity activity = (MainLabelActivity) getActivity();

        // Hides the activity's loading indicator rather than this fragment's loadingLayout. The
        // activity is notified before the new user is greeted by first name.
        activity.hideLoading();
        activity.loginSuccessfully();

        User user = User.getCurrentUser();
        Toast.makeText(getContext(), getString(R.string.toast_hello_new_user, user.getFirstName()), Toast.LENGTH_LONG).show();

        // Runs after the greeting toast is queued.
        dismissAll();
    }
}
