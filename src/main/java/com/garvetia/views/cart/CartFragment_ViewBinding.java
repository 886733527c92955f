/*
 * Connects the annotated fields of a CartFragment to views found by id in a source view tree, and
 * sends taps on the phone row to openPhone. unbind reverses this by clearing the fields and the
 * click listener.
 */
package com.garvetia.views.cart;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class CartFragment_ViewBinding<T extends CartFragment> extends BaseMvpFragment_ViewBinding<T> {
  private View phoneLayoutView;

  @UiThread
  public CartFragment_ViewBinding(final T target, View source) {
    super(target, source);

    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    target.phoneTextView = Utils.findRequiredViewAsType(source, R.id.phone_text_view, "field 'phoneTextView'", TextView.class);
    // The phone_layout view serves as both a field and the click source, so it is also kept here.
    // That lets unbind detach the listener after the target field is cleared.
    View view = Utils.findRequiredView(source, R.id.phone_layout, "field 'phoneLayout' and method 'openPhone'");
    target.phoneLayout = view;
    phoneLayoutView = view;
    // The debouncing listener filters rapid repeated taps before calling openPhone.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openPhone();
      }
    });
    target.loyaltyTextView = Utils.findRequiredViewAsType(source, R.id.loyaltyTextView, "field 'loyaltyTextView'", TextView.class);
    target.loyaltyLayout = Utils.findRequiredView(source, R.id.loyaltyLayout, "field 'loyaltyLayout'");
  }

  @Override
  public void unbind() {
    T target = this.target;

    super.unbind();

    // Clearing the fields means the fragment no longer holds views from a tree that has been torn
    // down.
    target.mLoadingLayout = null;
    target.phoneTextView = null;
    target.phoneLayout = null;
    target.loyaltyTextView = null;
    target.loyaltyLayout = null;

    // The listener holds a reference to the target, so it is removed from the stored view as well.
    phoneLayoutView.setOnClickListener(null);
    phoneLayoutView = null;
  }
}
