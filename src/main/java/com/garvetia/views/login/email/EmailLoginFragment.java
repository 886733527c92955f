/*
 * Shows an email and password sign-in screen and hands the typed values to an EmailLoginPresenter,
 * which reports back through the EmailLoginView callbacks implemented here. The login button, the
 * GO key on the password field and the forgot-password text each read and trim the fields, then
 * call the presenter. Results set inline field errors, toggle the host activity's loading state,
 * or show toasts. Focus and the soft keyboard are opened on resume and closed on pause, and the
 * host must be a MainLabelActivity because several callbacks cast getActivity() to it.
 */
package com.garvetia.views.login.email;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.EmailLoginPresenter;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;

public class EmailLoginFragment extends BaseMvpFragment<EmailLoginView, EmailLoginPresenter> implements EmailLoginView {

    /**
     * These are filled in by ButterKnife.bind in onViewCreated and nulled again on unbind, so they
     * are only usable between those two points.
     */
    @BindView(R.id.edit_text_email)
    EditText editTextEmail;
    @BindView(R.id.edit_text_password)
    EditText editTextPassword;
    @BindView(R.id.text_view_forgot_password)
    TextView forgotPasswordTextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_email_login, container, false);
    }

    @NonNull
    @Override
    public EmailLoginPresenter createPresenter() {
        // Mosby calls this to get the presenter that the base class exposes as the presenter
        // field.
        return new EmailLoginPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // The forgot-password label is HTML markup in the string resource, so it is parsed into
        // styled text before it is shown.
        forgotPasswordTextView.setText(Html.fromHtml(getString(R.string.button_forgot_password)));

        // Lets the keyboard's GO action submit the form. It runs the same path as the login
        // button, hides the keyboard and returns true so the event is consumed. Any other action
        // returns false and gets the default handling.
        editTextPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                loginWithEmail();

                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editTextPassword.getWindowToken(), 0);

                return true;
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, the email field gets focus and an
        // implicit request to show the keyboard for it.
        editTextEmail.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editTextEmail, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is recorded on every start, so returning to this screen counts as another view.
        Analytics.getInstance().trackScreen("Sign In");
    }

    @Override
    public void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY closes the keyboard only if it was shown implicitly, which is how
        // onResume requests it.
        imm.hideSoftInputFromWindow(editTextEmail.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @OnClick(R.id.button_login)
    void loginWithEmail() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();

        presenter.login(email, password);
    }

    @OnClick(R.id.text_view_forgot_password)
    void resetPassword() {
        String email = editTextEmail.getText().toString().trim();
        presenter.resetPassword(email);
    }

    @Override
    public void showEmailError(Throwable e) {
        String error = "";
        // The two checks are independent, and whichever exception matches sets the message placed
        // on the email field.
        if (e.equals(Exceptions.Login.MISSING_EMAIL)) {
            error = getString(R.string.error_email_empty);
        }
        if (e.equals(Exceptions.Login.INVALID_EMAIL)) {
            error = getString(R.string.error_email_invalid);
        }

        editTextEmail.setError(error);
    }

    @Override
    public void showPasswordError(Throwable e) {
        // Only the missing-password case sets an error; any other throwable leaves the field
        // unchanged.
        if (e.equals(Exceptions.Login.MISSING_PASSWORD)) {
            editTextPassword.setError(getString(R.string.error_password_empty));
        }
    }

    @Override
    public void startLoading() {
        // The cast fails with ClassCastException if the fragment is hosted by any other activity.
        MainLabelActivity activity = (MainLabelActivity) getActivity();
        activity.showLoading();
    }

    @Override
    public void loginSuccessfully() {
        MainLabelActivity activity = (MainLabelActivity) getActivity();

        // Analytics are recorded before the loading indicator is hidden and the activity is told
        // about the login. The greeting reads the first name of the same current user, which must
        // not be null here.
        Analytics.getInstance().trackUser(User.getCurrentUser());
        Analytics.getInstance().trackSignInEmail();
        activity.hideLoading();
        activity.loginSuccessfully();

        User user = User.getCurrentUser();
        Toast.makeText(getContext(), getString(R.string.toast_hello_existing_user, user.getFirstName()), Toast.LENGTH_LONG).show();

        // Runs last, after the greeting toast has been queued with this fragment's context.
        dismissAll();
    }

    @Override
    public void loginFailed(Throwable e) {
        MainLabelActivity activity = (MainLabelActivity) getActivity();

        // The message text comes from ExceptionHandler, and the activity's loading indicator is
        // hidden afterwards.
        Toast.makeText(
                getContext(), new ExceptionHandler().getMessageForException(e),
                Toast.LENGTH_LONG).show();

        activity.hideLoading();
    }

    @Override
    public void resetSuccessfully() {
        // Only a toast is shown; the loading state is not touched on this path.
        Toast.makeText(getContext(), R.string.toast_password_reset_email_sent, Toast.LENGTH_LONG).show();
    }
}
