/*
 * Wires a PlaceViewHolder to its row layout: the constructor writes each found view into the
 * holder's fields, and unbind clears them again. The first five views are required and fail on a
 * missing id or wrong type. The other five are optional and end up null when the layout lacks
 * them, which is why updateView checks them.
 */
package com.garvetia.views.place;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.widget.BezelImageView;

public class PlaceViewHolder_ViewBinding<T extends PlaceViewHolder> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks bindings that were already
   * cleared.
   */
  protected T target;

  @UiThread
  public PlaceViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.distanceImageView = Utils.findRequiredViewAsType(source, R.id.distance_image_view, "field 'distanceImageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.name_text_view, "field 'nameView'", TextView.class);
    target.distanceView = Utils.findRequiredViewAsType(source, R.id.distance_text_view, "field 'distanceView'", TextView.class);
    target.secondaryInfoView = Utils.findRequiredView(source, R.id.secondary_info_view, "field 'secondaryInfoView'");
    target.pictureView = Utils.findRequiredViewAsType(source, R.id.picture_parse_image_view, "field 'pictureView'", BezelImageView.class);
    target.placeBrandImageView = Utils.findOptionalViewAsType(source, R.id.place_brand_image_view, "field 'placeBrandImageView'", ImageView.class);
    target.openView = Utils.findOptionalViewAsType(source, R.id.open_text_view, "field 'openView'", TextView.class);
    target.openImageView = Utils.findOptionalViewAsType(source, R.id.open_image_view, "field 'openImageView'", ImageView.class);
    target.descriptionView = Utils.findOptionalViewAsType(source, R.id.description_text_view, "field 'descriptionView'", TextView.class);
    target.addressView = Utils.findOptionalViewAsType(source, R.id.address_text_view, "field 'addressView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.distanceImageView = null;
    target.nameView = null;
    target.distanceView = null;
    target.secondaryInfoView = null;
    target.pictureView = null;
    target.placeBrandImageView = null;
    target.openView = null;
    target.openImageView = null;
    target.descriptionView = null;
    target.addressView = null;

    this.target = null;
  }
}
