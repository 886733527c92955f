/*
 * Wires the fragment's five view fields to views in the inflated layout and clears them again on
 * unbind.
 */
package com.garvetia.views.profile;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;

public class ProfileFragment_ViewBinding<T extends ProfileFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public ProfileFragment_ViewBinding(T target, View source) {
    super(target, source);

    // Each lookup is required, so a layout missing one of these ids fails here with the quoted
    // field name instead of leaving a null field.
    target.editButton = Utils.findRequiredView(source, R.id.profile_edit_button, "field 'editButton'");
    target.creditCards = Utils.findRequiredView(source, R.id.button_credit_cards, "field 'creditCards'");
    target.history = Utils.findRequiredView(source, R.id.button_carts_history, "field 'history'");
    target.address = Utils.findRequiredView(source, R.id.address_text_view, "field 'address'");
    target.logout = Utils.findRequiredView(source, R.id.button_logout, "field 'logout'");
  }

  @Override
  public void unbind() {
    // Held in a local before super.unbind() so the view fields can still be nulled afterwards,
    // which drops references to the old view hierarchy.
    T target = this.target;

    super.unbind();

    target.editButton = null;
    target.creditCards = null;
    target.history = null;
    target.address = null;
    target.logout = null;
  }
}
