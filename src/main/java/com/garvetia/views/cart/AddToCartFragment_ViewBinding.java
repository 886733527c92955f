/*
 * Butter Knife binding for AddToCartFragment. After the base binding runs, it finds the subtract,
 * add and confirm buttons and routes their clicks to subtract, add and subtotal. Each button is
 * kept in a field so unbind can clear its listener and drop the reference.
 * DebouncingOnClickListener ignores further clicks until the current one has been handled and the
 * next frame starts, which guards against rapid repeat taps.
 */
package com.garvetia.views.cart;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;

public class AddToCartFragment_ViewBinding<T extends AddToCartFragment> extends BaseFragment_ViewBinding<T> {
  /**
   * One field per bound button, kept only so unbind can detach its listener.
   */
  private View view2131624152;

  private View view2131624154;

  private View view2131624144;

  @UiThread
  public AddToCartFragment_ViewBinding(T target, View source) {
    // Runs the base class binding before wiring this class's buttons.
    super(target, source);

    View view;
    view = Utils.findRequiredView(source, R.id.button_subtract, "method 'subtract'");
    view2131624152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subtract();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add, "method 'add'");
    view2131624154 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.add();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_to_cart_subtotal,
        "method 'subtotal'");
    view2131624144 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.subtotal();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();

    // Clearing each listener removes the anonymous class that holds target, so the views no longer
    // keep the fragment reachable.
    view2131624152.setOnClickListener(null);
    view2131624152 = null;
    view2131624154.setOnClickListener(null);
    view2131624154 = null;
    view2131624144.setOnClickListener(null);
    view2131624144 = null;
  }
}
