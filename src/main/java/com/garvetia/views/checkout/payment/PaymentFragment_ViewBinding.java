/*
 * Connects PaymentFragment's annotated fields and its nextScreen click handler to views in the
 * inflated layout, and disconnects them on unbind. Each lookup is required, so if a view is
 * missing the constructor throws, and the quoted field description appears in the message.
 */
package com.garvetia.views.checkout.payment;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class PaymentFragment_ViewBinding<T extends PaymentFragment> extends BaseMvpFragment_ViewBinding<T> {
  /**
   * Holds the next button so that unbind can remove its click listener.
   */
  private View view2131624176;

  @UiThread
  public PaymentFragment_ViewBinding(final T target, View source) {
    super(target, source);

    View view;
    target.optionsRecyclerView = Utils.findRequiredViewAsType(source, R.id.payment_options_recycler_view, "field 'optionsRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.next_view_button, "field 'nextViewButton' and method 'nextScreen'");
    target.nextViewButton = Utils.castView(view, R.id.next_view_button, "field 'nextViewButton'", Button.class);
    view2131624176 = view;
    // ButterKnife's debouncing listener ignores taps that arrive in quick succession, so a double
    // tap does not run nextScreen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextScreen();
      }
    });
    target.addPaymentView = Utils.findRequiredViewAsType(source, R.id.add_payment_button, "field 'addPaymentView'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  public void unbind() {
    // target is read into a local before super.unbind() runs, so these fields can still be cleared
    // afterwards.
    T target = this.target;
    super.unbind();

    target.optionsRecyclerView = null;
    target.nextViewButton = null;
    target.addPaymentView = null;
    target.loadingLayout = null;

    view2131624176.setOnClickListener(null);
    view2131624176 = null;
  }
}
