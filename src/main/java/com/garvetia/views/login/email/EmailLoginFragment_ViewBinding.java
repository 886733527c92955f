/*
 * Wires EmailLoginFragment's fields and click handlers to the views of its inflated layout, and
 * undoes that wiring on unbind. The constructor looks up each required view by id and casts it
 * where a field needs it. It then attaches debouncing click listeners that call the fragment's
 * resetPassword and loginWithEmail.
 */
package com.garvetia.views.login.email;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;

public class EmailLoginFragment_ViewBinding<T extends EmailLoginFragment> extends BaseMvpFragment_ViewBinding<T> {
  /**
   * These are held so unbind can detach the listeners set in the constructor.
   */
  private View forgotPasswordView;
  private View loginButtonView;

  @UiThread
  public EmailLoginFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.edit_text_email, "field 'editTextEmail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.edit_text_password, "field 'editTextPassword'", EditText.class);
    // The forgot-password view is both a bound field and a click target, so it is looked up once
    // and then cast for the field.
    View view = Utils.findRequiredView(source, R.id.text_view_forgot_password, "field 'forgotPasswordTextView' and method 'resetPassword'");
    target.forgotPasswordTextView = Utils.castView(view, R.id.text_view_forgot_password, "field 'forgotPasswordTextView'", TextView.class);
    forgotPasswordView = view;
    // DebouncingOnClickListener drops repeated clicks that arrive in quick succession, so a fast
    // double tap reaches resetPassword once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.resetPassword();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_login, "method 'loginWithEmail'");
    loginButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.loginWithEmail();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is kept in a local so its fields can still be cleared after the base class
    // unbinds.
    T target = this.target;
    super.unbind();

    target.editTextEmail = null;
    target.editTextPassword = null;
    target.forgotPasswordTextView = null;

    // The listeners are removed so the views no longer refer back to the fragment.
    forgotPasswordView.setOnClickListener(null);
    forgotPasswordView = null;
    loginButtonView.setOnClickListener(null);
    loginButtonView = null;
  }
}
