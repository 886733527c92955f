/*
 * Wires a cart screen's view fields to the views inside an inflated layout, and later detaches
 * them. The constructor looks up sixteen views by resource id in source and stores each one on the
 * target. They cover the place header, the items list, the payment and address rows, the price
 * breakdown and the coupon lines. unbind reverses every assignment and then drops its own
 * reference, so it may run only once per binding, and only after the constructor.
 */
package com.garvetia.views.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class CartViewImpl_ViewBinding<T extends CartViewImpl> implements Unbinder {
  /**
   * The object whose fields are filled. It stays set from construction until unbind, and a null
   * value here marks the binding as cleared.
   */
  protected T target;

  /**
   * Must run on the UI thread. Each lookup throws if source lacks the id or if the view found is
   * not of the stated class, and the quoted field name appears in that error. A layout missing any
   * of these sixteen views therefore fails here, rather than later through a null field.
   */
  @UiThread
  public CartViewImpl_ViewBinding(T target, View source) {
    this.target = target;

    target.placeNameTextView = Utils.findRequiredViewAsType(source, R.id.place_name_text_view, "field 'placeNameTextView'", TextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.subtitle_text_view, "field 'subtitleTextView'", TextView.class);
    target.cartItemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.cart_items_recycler_view, "field 'cartItemsRecyclerView'", RecyclerView.class);
    target.paymentOptionImageView = Utils.findRequiredViewAsType(source, R.id.payment_option_image_view, "field 'paymentOptionImageView'", AppCompatImageView.class);
    target.paymentOptionTextView = Utils.findRequiredViewAsType(source, R.id.payment_option_text_view, "field 'paymentOptionTextView'", TextView.class);
    target.paymentTypeOptionTextView = Utils.findRequiredViewAsType(source, R.id.payment_type_option_text_view, "field 'paymentTypeOptionTextView'", TextView.class);
    target.addressOptionImageView = Utils.findRequiredViewAsType(source, R.id.address_option_image_view, "field 'addressOptionImageView'", AppCompatImageView.class);
    target.addressLine1TextView = Utils.findRequiredViewAsType(source, R.id.address_line1_option_text_view, "field 'addressLine1TextView'", TextView.class);
    target.addressLine2TextView = Utils.findRequiredViewAsType(source, R.id.address_line2_option_text_view, "field 'addressLine2TextView'", TextView.class);
    target.addressCityStateTextView = Utils.findRequiredViewAsType(source, R.id.address_city_state_option_text_view, "field 'addressCityStateTextView'", TextView.class);
    target.itemsSubtotalTextView = Utils.findRequiredViewAsType(source, R.id.items_subtotal_text_view, "field 'itemsSubtotalTextView'", TextView.class);
    target.cartDiscountTextView = Utils.findRequiredViewAsType(source, R.id.cart_discount_text_view, "field 'cartDiscountTextView'", TextView.class);
    target.deliveryFeeTextView = Utils.findRequiredViewAsType(source, R.id.delivery_fee_text_view, "field 'deliveryFeeTextView'", TextView.class);
    target.totalTextView = Utils.findRequiredViewAsType(source, R.id.total_text_view, "field 'totalTextView'", TextView.class);
    target.couponCodeTextView = Utils.findRequiredViewAsType(source, R.id.coupon_code_text_view, "field 'couponCodeTextView'", TextView.class);
    target.discountTextView = Utils.findRequiredViewAsType(source, R.id.discount_text_view, "field 'discountTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the reference already null and fails instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling each field stops the target from holding its views once they are detached. Any use
    // of these fields after unbind sees null.
    target.placeNameTextView = null;
    target.subtitleTextView = null;
    target.cartItemsRecyclerView = null;
    target.paymentOptionImageView = null;
    target.paymentOptionTextView = null;
    target.paymentTypeOptionTextView = null;
    target.addressOptionImageView = null;
    target.addressLine1TextView = null;
    target.addressLine2TextView = null;
    target.addressCityStateTextView = null;
    target.itemsSubtotalTextView = null;
    target.cartDiscountTextView = null;
    target.deliveryFeeTextView = null;
    target.totalTextView = null;
    target.couponCodeTextView = null;
    target.discountTextView = null;

    // Clearing the reference last is what arms the already-cleared check above.
    this.target = null;
  }
}
