/*
 * Lets the signed-in user edit their profile: the user object is read once in onCreate, copied
 * into the form by updateView on each resume, and written back by save. A tap on the picture opens
 * a chooser of gallery and camera apps. pickImage stores the camera's target file in
 * mOutputFileUri, and onActivityResult turns the result into mProfilePictureUri. save checks the
 * fields in order, uploads the chosen picture as a ParseFile in the background if there is one,
 * and then actuallySave writes every field to the user and dismisses the screen.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.Config;
import com.garvetia.data.User;
import com.garvetia.stores.AccessStore;
import com.garvetia.utils.DialogUtils;
import com.garvetia.utils.ImageUtils;
import com.garvetia.utils.MaskUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProfileEditFragment extends BaseFragment {

    /**
     * Request code sent with the chooser in pickImage; onActivityResult ignores any result that
     * does not carry it.
     */
    private static final int IMAGE_REQUEST = 1;

    private AccessStore mAccessStore;
    /**
     * Single user object that updateView reads from and actuallySave writes to, so edits go
     * straight onto it.
     */
    private User mUser;

    private ImageView mBackgroundView;
    private BezelImageView mButtonProfilePicture;
    private EditText mEditTextFirstName;
    private EditText mEditTextLastName;
    private EditText mEditTextEmail;
    private EditText mEditTextPhone;
    private EditText mEditTextBirthday;

    private TextWatcher mMaskPhone;
    private TextWatcher mMaskBirthday;
    /**
     * Temp file that camera apps are told to write into; it is replaced on every pickImage call
     * and read back in onActivityResult when the result looks like a camera shot.
     */
    private Uri mOutputFileUri;
    /**
     * Stays null until an image is picked; save uses null to mean keep the current picture and
     * skip the upload.
     */
    private Uri mProfilePictureUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAccessStore = new AccessStore();
        mUser = User.getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_edit, container, false);

        mBackgroundView = (ImageView) rootView.findViewById(R.id.background_parse_image_view);

        mButtonProfilePicture = (BezelImageView) rootView.findViewById(R.id.picture_parse_image_view);
        mButtonProfilePicture.setOnClickListener((v) -> pickImage());

        mEditTextFirstName = (EditText) rootView.findViewById(R.id.edit_text_first_name);
        mEditTextLastName = (EditText) rootView.findViewById(R.id.edit_text_last_name);

        mEditTextEmail = (EditText) rootView.findViewById(R.id.edit_text_email);
        // The GO key on the email field submits the form; returning false for other actions leaves
        // them to the default handling.
        mEditTextEmail.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                save();
                return true;
            } else {
                return false;
            }
        });

        mEditTextPhone = (EditText) rootView.findViewById(R.id.phone_text_view);
        mEditTextPhone.setOnClickListener((v) -> {
            Config config = Config.current();
            // When the config flag is off, the number is typed into a dialog and stored directly;
            // otherwise the store's verifyPhone flow is started.
            if (!config.getVerifyUserPhone()) {
                DialogUtils.askUserPhoneNumber((ViewGroup) getView(), phone -> {
                    ExceptionHandler exceptionHandler = new ExceptionHandler();
                    // Empty input and input shorter than ten characters are rejected with a toast,
                    // so a nine-character entry never reaches the store; only longer input is
                    // stored and then shown again through updateView.
                    if (phone.isEmpty()) {
                        Toast.makeText(getContext(), exceptionHandler.getMessageForException(Exceptions.User.EMPTY_PHONE_NUMBER), Toast.LENGTH_LONG).show();
                    } else if (phone.length() < 10) {
                        Toast.makeText(getContext(), exceptionHandler.getMessageForException(Exceptions.User.INVALID_PHONE_NUMBER), Toast.LENGTH_LONG).show();
                    } else {
                        mAccessStore.setUserPhone(phone, false);
                        updateView();
                    }
                });
            } else {
                mAccessStore.verifyPhone();
            }
        });
        // The two patterns have ten and eleven digit slots; the returned watcher is attached to
        // the field so typed text is formatted as it changes.
        mMaskPhone = MaskUtils.insert("(##) ####-####", "(##) #####-####", mEditTextPhone);
        mEditTextPhone.addTextChangedListener(mMaskPhone);

        mEditTextBirthday = (EditText) rootView.findViewById(R.id.edit_text_birthday);
        // The birthday gets a single pattern, passed twice, of two, two and four digits.
        mMaskBirthday = MaskUtils.insert("##/##/####", "##/##/####", mEditTextBirthday);
        mEditTextBirthday.addTextChangedListener(mMaskBirthday);

        rootView.findViewById(R.id.button_save).setOnClickListener((v) -> save());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        updateView();
    }

    private void updateView() {
        ParseFile parseFile = mUser.getProfilePicture();
        setBackgroundImage(parseFile);
        mEditTextFirstName.setText(mUser.getFirstName());
        mEditTextLastName.setText(mUser.getLastName());
        mEditTextEmail.setText(mUser.getUsername());
        // The phone text is only set when the user has a non-empty number, so an empty stored
        // number leaves the field's text as it is.
        if (mUser.hasPhoneNumber() && !mUser.getUserPhoneNumber().equals("")) {
            mEditTextPhone.setText(mUser.getUserPhoneNumber());
        }
        if (mUser.getUserBirthday() != null) {
            // The date is written as eight digits with no separators, so 5 March 1990 becomes
            // 05031990; save parses dd/MM/yyyy, so the field must hold the slashed form by the
            // time it is saved.
            mEditTextBirthday.setText(DateFormat.format("ddMMyyyy", mUser.getUserBirthday()));
        }
    }

    public void setBackgroundImage(ParseFile parseFile) {
        // Public and guarded against a null view, so a call before onCreateView does nothing; a
        // null file shows only the placeholder drawable.
        if (mBackgroundView != null) {
            if (parseFile != null) {
                Picasso.with(getActivity()).load(parseFile.getUrl())
                        .placeholder(R.drawable.ph_user).into(mBackgroundView);
            } else {
                Picasso.with(getActivity()).load(R.drawable.ph_user).into(mBackgroundView);
            }
        }
    }

    private void pickImage() {
        try {
            Activity activity = getActivity();

            // Determine Uri of camera image to  save.
            mOutputFileUri = Uri.fromFile(File.createTempFile("pic", ".jpg", activity.getExternalCacheDir()));

            List<Intent> cameraIntents = new ArrayList<>();
            final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = activity.getPackageManager().queryIntentActivities(captureIntent, 0);
            // Each activity that can capture images gets its own copy of the intent, pinned to
            // that component and given EXTRA_OUTPUT so the photo lands in the temp file.
            for (ResolveInfo res : listCam) {
                final String packageName = res.activityInfo.packageName;
                final Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
                cameraIntents.add(intent);
            }

            // Filesystem.
            final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            galleryIntent.setType("image/*");

            // The gallery pick is the chooser's main intent, and the camera intents are added as
            // extra initial entries, so both kinds appear in one list.
            final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
            startActivityForResult(chooserIntent, IMAGE_REQUEST);

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or foreign result is ignored, so any earlier selection in mProfilePictureUri
        // is kept.
        if (requestCode == IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
            boolean isCamera;
            if (data == null) {
                isCamera = true;
            } else {
                String action = data.getAction();
                // Some cameras answer with an intent that has neither action nor data
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE) || data.getData() == null;
            }

            if (isCamera) {
                mProfilePictureUri = mOutputFileUri;
            } else {
                mProfilePictureUri = data.getData();
            }

            // The picked image is only shown here; nothing is uploaded until save.
            mButtonProfilePicture.setImageURI(mProfilePictureUri);
            mBackgroundView.setImageURI(mProfilePictureUri);
        }
    }

    /**
     * Checks stop at the first failing field, which gets an inline error, in the order first name,
     * last name, empty email, then email against the regex from resources.
     */
    private void save() {
        String firstName = mEditTextFirstName.getText().toString().trim();
        if (firstName.isEmpty()) {
            mEditTextFirstName.setError(getString(R.string.error_first_name_empty));
            return;
        }

        String lastName = mEditTextLastName.getText().toString().trim();
        if (lastName.isEmpty()) {
            mEditTextLastName.setError(getString(R.string.error_last_name_empty));
            return;
        }

        // The email is lowercased before the check and before it is stored as both username and
        // email.
        String email = mEditTextEmail.getText().toString().toLowerCase().trim();
        if (email.isEmpty()) {
            mEditTextEmail.setError(getString(R.string.error_email_empty));
            return;
        }
        if (!email.matches(getString(R.string.regex_email))) {
            mEditTextEmail.setError(getString(R.string.error_email_invalid));
            return;
        }

        String phoneMasked = mEditTextPhone.getText().toString();
        String phone;

        if (!phoneMasked.isEmpty()) {
            // The 55 prefix is added to the masked text before unmasking; an empty field stays an
            // empty string, which actuallySave then stores.
            phone = MaskUtils.unmask("55" + phoneMasked);
        } else {
            phone = "";
        }

        Date birthday = null;
        try {
            // SimpleDateFormat is lenient by default, so 31/02/2000 parses as 2 March 2000. An
            // empty field throws, and the exception is swallowed, leaving birthday null, which
            // clears the stored birthday; only non-empty unparseable text stops the save.
            birthday = new SimpleDateFormat("dd/MM/yyyy").parse(mEditTextBirthday.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
            if (!mEditTextBirthday.getText().toString().isEmpty()) {
                mEditTextBirthday.setError(getString(R.string.error_birthday_invalid));
                return;
            }
        }

        if (mProfilePictureUri == null) {
            actuallySave(null, firstName, lastName, email, phone, birthday);
        } else {
            try {
                // The cast assumes the host activity is MainLabelActivity, which supplies the
                // loading indicator shown during the upload.
                MainLabelActivity context = (MainLabelActivity) getActivity();
                context.showLoading();

                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mProfilePictureUri);
                ParseFile profilePicture = new ParseFile("profile_picture.jpg", ImageUtils.encodeJPG(bitmap));
                // birthday is reassigned inside the try block, so the lambda needs this
                // effectively final copy.
                Date finalBirthday = birthday;
                // On success the profile is saved with the new file; on failure only
                // CONNECTION_FAILED gets its own message and any other error code falls back to
                // the generic one. The loading indicator is hidden in both cases.
                profilePicture.saveInBackground((com.parse.SaveCallback) e -> {
                    if (e == null) {
                        actuallySave(profilePicture, firstName, lastName, email, phone, finalBirthday);
                    } else {
                        int messageId;
                        switch (e.getCode()) {
                            case com.parse.ParseException.CONNECTION_FAILED:
                                messageId = R.string.toast_connection_failed;
                                break;
                            default:
                                messageId = R.string.toast_unexpected_error;
                                break;
                        }
                        Toast.makeText(context, messageId, Toast.LENGTH_LONG).show();
                    }
                    context.hideLoading();
                });
            } catch (IOException e) {
                // Decoding the bitmap can throw, and this happens after showLoading, so the
                // indicator is hidden here before the toast.
                e.printStackTrace();
                ((MainLabelActivity) getActivity()).hideLoading();
                Toast.makeText(getContext(), R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void actuallySave(ParseFile profilePicture, String firstName, String lastName, String email, String phone, Date birthday) {
        // The picture is only replaced when a new file was uploaded, while the other fields are
        // always overwritten, including phone with an empty string and birthday with null.
        if (profilePicture != null) {
            mUser.setProfilePicture(profilePicture);
        }
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        mUser.setUsername(email);
        mUser.setEmail(email);
        mUser.setUserPhoneNumber(phone);
        mUser.setUserBirthday(birthday);
        // saveEventually queues the write rather than waiting for it, so the screen closes without
        // knowing whether the save reached the server.
        mUser.saveEventually();

        FragmentActivity activity = getActivity();
        // The keyboard is hidden through whichever view holds focus; with no focused view the step
        // is skipped.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_IMPLICIT_ONLY leaves the keyboard up if the user opened it explicitly, unlike the
        // flag of 0 used in actuallySave.
        imm.hideSoftInputFromWindow(mEditTextEmail.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

}
