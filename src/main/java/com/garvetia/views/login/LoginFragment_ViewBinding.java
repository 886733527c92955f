/*
 * Connects LoginFragment's layout to the fragment. It looks up required views by id and assigns
 * the terms TextView to the fragment's field. It also gives four views debounced click listeners
 * that call the matching handler methods. Each clicked view is kept in a field so that unbind can
 * remove its listener and clear the references afterwards.
 */
package com.garvetia.views.login;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;

public class LoginFragment_ViewBinding<T extends LoginFragment> extends BaseMvpFragment_ViewBinding<T> {
  /**
   * These view fields exist only so unbind can detach the listeners.
   */
  private View termsOfServiceView;

  private View facebookLoginView;

  private View emailLoginView;

  private View registerView;

  @UiThread
  public LoginFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    // findRequiredView throws if the id is absent; the description string names the field and
    // method for that error.
    view = Utils.findRequiredView(source, R.id.terms_of_service_text_view, "field 'termsOfServiceTextView' and method 'navigateToTermsOfServices'");
    target.termsOfServiceTextView = Utils.castView(view, R.id.terms_of_service_text_view, "field 'termsOfServiceTextView'", TextView.class);
    termsOfServiceView = view;
    // DebouncingOnClickListener suppresses rapid repeated clicks, so one burst of taps triggers
    // the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToTermsOfServices();
      }
    });
    view = Utils.findRequiredView(source, R.id.facebook_login_button, "method 'facebookLogin'");
    facebookLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.facebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_login_button, "method 'navigateToEmail'");
    emailLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.register_button, "method 'navigateToRegister'");
    registerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.navigateToRegister();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before super.unbind so the fragment's fields can still be
    // cleared through it afterwards.
    T target = this.target;

    super.unbind();
    target.termsOfServiceTextView = null;

    // Removing the listeners stops the views from keeping the fragment reachable through the
    // anonymous callbacks.
    termsOfServiceView.setOnClickListener(null);
    termsOfServiceView = null;
    facebookLoginView.setOnClickListener(null);
    facebookLoginView = null;
    emailLoginView.setOnClickListener(null);
    emailLoginView = null;
    registerView.setOnClickListener(null);
    registerView = null;
  }
}
