/*
 * Connects the info button of a rating row to CartListItemRatingViewHolder.infoButton through a
 * debouncing click listener, and unbind removes that link.
 */
package com.garvetia.views.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;

public class CartListItemRatingViewHolder_ViewBinding<T extends CartListItemRatingViewHolder> implements Unbinder {
  protected T target;

  private View view2131624333;

  @UiThread
  public CartListItemRatingViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails if the layout lacks info_button, and the failure message names infoButton.
    view = Utils.findRequiredView(source, R.id.info_button, "method 'infoButton'");
    view2131624333 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.infoButton(p0);
      }
    });

  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    // Removing the listener drops its reference to the target along with the stored view.
    view2131624333.setOnClickListener(null);
    view2131624333 = null;

    this.target = null;
  }
}
