/*
 * Butter Knife binding for AddressItemHolder. The constructor looks up each annotated view in the
 * row layout and assigns it to the holder's package-private fields, and unbind nulls them again.
 * All lookups are required, so a layout missing any of these ids fails when the binding is
 * created.
 */
package com.garvetia.views.address;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;

public class AddressItemHolder_ViewBinding<T extends AddressItemHolder> implements Unbinder {
  protected T target;

  @UiThread
  public AddressItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType also casts to the given class; the quoted field description only
    // feeds the error message for a missing or mistyped view.
    target.line1TextView = Utils.findRequiredViewAsType(source, R.id.line1_text_view, "field 'line1TextView'", TextView.class);
    target.line2TextView = Utils.findRequiredViewAsType(source, R.id.line2_text_view, "field 'line2TextView'", TextView.class);
    target.cityStateTextView = Utils.findRequiredViewAsType(source, R.id.city_state_text_view, "field 'cityStateTextView'", TextView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeLayout.class);
    // The delete and edit controls are bound as plain View, since the adapter only attaches click
    // listeners to them.
    target.deleteItem = Utils.findRequiredView(source, R.id.delete_item_image_view, "field 'deleteItem'");
    target.editItem = Utils.findRequiredView(source, R.id.edit_item_image_view, "field 'editItem'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.line1TextView = null;
    target.line2TextView = null;
    target.cityStateTextView = null;
    target.swipeLayout = null;
    target.deleteItem = null;
    target.editItem = null;

    // Dropping the target reference lets the holder be garbage-collected independently of this
    // binding.
    this.target = null;
  }
}
