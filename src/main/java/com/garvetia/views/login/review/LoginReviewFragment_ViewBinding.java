/*
 * Binds LoginReviewFragment's loading layout and three text fields from its inflated layout. It
 * routes save-button clicks to saveUser through a debouncing listener, and unbind clears the
 * fields and detaches that listener.
 */
package com.garvetia.views.login.review;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class LoginReviewFragment_ViewBinding<T extends LoginReviewFragment> extends BaseMvpFragment_ViewBinding<T> {
  /**
   * Kept only so unbind can remove the click listener.
   */
  private View saveButtonView;

  @UiThread
  public LoginReviewFragment_ViewBinding(final T target, View source) {
    super(target, source);

    // Each lookup is required, so a layout missing one of these ids fails here instead of leaving
    // a null field.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
    target.firstNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_first_name, "field 'firstNameEditText'", EditText.class);
    target.lastNameEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_last_name, "field 'lastNameEditText'", EditText.class);
    target.emailEditText = Utils.findRequiredViewAsType(source, R.id.edit_text_email, "field 'emailEditText'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.save_button, "method 'saveUser'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveUser();
      }
    });
  }

  @Override
  public void unbind() {
    // Copied before super.unbind() so the fields can still be cleared afterwards.
    T target = this.target;
    super.unbind();

    target.loadingLayout = null;
    target.firstNameEditText = null;
    target.lastNameEditText = null;
    target.emailEditText = null;

    // Removing the listener drops the view's reference to the fragment.
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
