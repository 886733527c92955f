/*
 * Connects RegisterFragment's layout to the fragment. It assigns the four name, email and password
 * EditTexts and the profile picture view to the fragment's fields. The picture and register views
 * get debounced listeners that call pickImage and register. unbind later clears those fields and
 * removes both listeners. Each lookup throws if its view is missing.
 */
package com.garvetia.views.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.BezelImageView;

public class RegisterFragment_ViewBinding<T extends RegisterFragment> extends BaseMvpFragment_ViewBinding<T> {
  private View profilePictureView;

  private View registerButtonView;

  @UiThread
  public RegisterFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredViewAsType finds and casts in one step, failing with the given description if
    // the view is absent or of the wrong type.
    target.editTextFirstName = Utils.findRequiredViewAsType(source, R.id.edit_text_first_name, "field 'editTextFirstName'", EditText.class);
    target.editTextLastName = Utils.findRequiredViewAsType(source, R.id.edit_text_last_name, "field 'editTextLastName'", EditText.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.edit_text_email, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'editTextPassword'", EditText.class);
    // The picture view is both a field and a click target, so it is found once and then cast for
    // the field while the raw view gets the listener.
    view = Utils.findRequiredView(source, R.id.picture_parse_image_view, "field 'buttonProfilePicture' and method 'pickImage'");
    target.buttonProfilePicture = Utils.castView(view, R.id.picture_parse_image_view, "field 'buttonProfilePicture'", BezelImageView.class);
    profilePictureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.pickImage();
      }
    });
    // The register button is not stored on the fragment; it is kept here only so unbind can remove
    // its listener.
    view = Utils.findRequiredView(source, R.id.button_register, "method 'register'");
    registerButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.register();
      }
    });
  }

  @Override
  public void unbind() {
    // Read before super.unbind so the fragment's fields can be nulled through the local
    // afterwards.
    T target = this.target;

    super.unbind();
    target.editTextFirstName = null;
    target.editTextLastName = null;
    target.editTextEmail = null;
    target.editTextPassword = null;
    target.buttonProfilePicture = null;

    profilePictureView.setOnClickListener(null);
    profilePictureView = null;
    registerButtonView.setOnClickListener(null);
    registerButtonView = null;
  }
}
