/*
 * Sign-up screen that gathers names, email, password and an optional gallery picture and hands
 * them to RegisterPresenter. The presenter answers through the RegisterView methods: the per-field
 * error methods mark the matching input, showLoading and showError drive the host's loading state,
 * and registerSuccessfully tells the host, greets the new user and closes the screens. The host
 * activity must be a MainLabelActivity, since those methods cast to it.
 */
package com.garvetia.views.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.RegisterPresenter;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.register.RegisterView;
import com.garvetia.views.widget.BezelImageView;

import java.io.IOException;

public class RegisterFragment extends BaseMvpFragment<RegisterView, RegisterPresenter> implements RegisterView {

    /**
     * Request code that ties the gallery result in onActivityResult to pickImage.
     */
    private static final int IMAGE_REQUEST = 1;

    @BindView(R.id.edit_text_first_name)
    EditText editTextFirstName;
    @BindView(R.id.edit_text_last_name)
    EditText editTextLastName;
    @BindView(R.id.edit_text_email)
    EditText editTextEmail;
    @BindView(R.id.edit_text_password)
    EditText editTextPassword;
    @BindView(R.id.picture_parse_image_view)
    BezelImageView buttonProfilePicture;

    /**
     * Set only by a successful pick and read when registering.
     */
    private Uri mProfilePictureUri;

    @NonNull
    @Override
    public RegisterPresenter createPresenter() {
        return new RegisterPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register, container, false);
    }

    @OnClick(R.id.picture_parse_image_view)
    void pickImage() {
        // ACTION_PICK on external image storage lets the user choose one picture; the result comes
        // back to onActivityResult.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent, IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, or one without data, keeps the earlier picture if there is one.
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            mProfilePictureUri = data.getData();
            buttonProfilePicture.setImageURI(mProfilePictureUri);
        }
    }

    @OnClick(R.id.button_register)
    void register() {
        Bitmap profilePicture = null;
        if (mProfilePictureUri != null) {
            try {
                // Decodes the full-size image from the content resolver on the calling thread. A
                // failure shows the error and returns before the presenter is called.
                profilePicture = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mProfilePictureUri);
            } catch (IOException e) {
                e.printStackTrace();
                showError(e);
                return;
            }
        }

        // Every field is trimmed, the password included, so leading or trailing spaces are never
        // sent.
        presenter.register(
                editTextFirstName.getText().toString().trim(),
                editTextLastName.getText().toString().trim(),
                editTextEmail.getText().toString().trim(),
                editTextPassword.getText().toString().trim(),
                profilePicture);
    }

    @Override
    public void showFirstNameError(Throwable e) {
        // Errors are compared with equals against the Exceptions constants; only the matching one
        // marks this field and any other is ignored.
        if (e.equals(Exceptions.Register.MISSING_FIRST_NAME)) {
            editTextFirstName.setError(getString(R.string.error_first_name_empty));
        }
    }

    @Override
    public void showLastNameError(Throwable e) {
        if (e.equals(Exceptions.Register.MISSING_LAST_NAME)) {
            editTextLastName.setError(getString(R.string.error_last_name_empty));
        }
    }

    @Override
    public void showEmailError(Throwable e) {
        // Both checks run, so a missing email and an invalid email show different messages.
        if (e.equals(Exceptions.Login.MISSING_EMAIL)) {
            editTextEmail.setError(getString(R.string.error_email_empty));
        }
        if (e.equals(Exceptions.Login.INVALID_EMAIL)) {
            editTextEmail.setError(getString(R.string.error_email_invalid));
        }
    }

    @Override
    public void showPasswordError(Throwable e) {
        if (e.equals(Exceptions.Login.MISSING_PASSWORD)) {
            editTextPassword.setError(getString(R.string.error_password_empty));
        }
    }

    @Override
    public void showLoading() {
        // Throws ClassCastException if the host is not a MainLabelActivity.
        MainLabelActivity activity = (MainLabelActivity) getActivity();
        activity.showLoading();
    }

    @Override
    public void showError(Throwable e) {
        MainLabelActivity activity = (MainLabelActivity) getActivity();

        Toast.makeText(
                getContext(), new ExceptionHandler().getMessageForException(e),
                Toast.LENGTH_LONG).show();

        // Ends the loading state that showLoading began, after the toast is queued.
        activity.hideLoading();
    }

    @Override
    public void registerSuccessfully() {
        MainLabelActivity activity = (MainLabelActivity) getActivity();

        activity.hideLoading();
        // The activity is told of the log-in before the greeting reads the current user's first
        // name.
        activity.loginSuccessfully();

        User user = User.getCurrentUser();
        Toast.makeText(getContext(), getString(R.string.toast_hello_new_user, user.getFirstName()), Toast.LENGTH_LONG).show();

        dismissAll();
    }
}
