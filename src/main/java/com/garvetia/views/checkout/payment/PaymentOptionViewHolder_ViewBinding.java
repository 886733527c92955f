/*
 * Binds PaymentOptionViewHolder's five view fields to views inside a row, and clears them again on
 * unbind. Every lookup is required. If the row layout lacks one of these views, the constructor
 * throws an error that names the field.
 */
package com.garvetia.views.checkout.payment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class PaymentOptionViewHolder_ViewBinding<T extends PaymentOptionViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public PaymentOptionViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.selectedView = Utils.findRequiredViewAsType(source, R.id.option_selected_view, "field 'selectedView'", AppCompatImageView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.option_description_text_view, "field 'descriptionView'", TextView.class);
    target.detailView = Utils.findRequiredViewAsType(source, R.id.option_detail_text_view, "field 'detailView'", TextView.class);
    target.favoriteView = Utils.findRequiredViewAsType(source, R.id.favorite_image_view, "field 'favoriteView'", ImageView.class);
    target.optionKindView = Utils.findRequiredViewAsType(source, R.id.option_kind_image_view, "field 'optionKindView'", AppCompatImageView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // target is set to null at the end of unbind. A second call therefore reaches this check and
    // throws rather than clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.selectedView = null;
    target.descriptionView = null;
    target.detailView = null;
    target.favoriteView = null;
    target.optionKindView = null;

    this.target = null;
  }
}
