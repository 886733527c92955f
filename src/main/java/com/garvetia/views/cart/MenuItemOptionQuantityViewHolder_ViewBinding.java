/*
 * Attaches the quantity row's name label, minus button, quantity label and plus button to the
 * holder's fields by resource id, and detaches them on unbind. The constructor must run before the
 * holder touches any of these fields, and unbind may run only once.
 */
package com.garvetia.views.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class MenuItemOptionQuantityViewHolder_ViewBinding<T extends MenuItemOptionQuantityViewHolder> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if source lacks the id or if the view is not of the stated class, so a row
   * layout missing one of the four views fails at bind time.
   */
  @UiThread
  public MenuItemOptionQuantityViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.menuItemOptionNameTextView = Utils.findRequiredViewAsType(source, R.id.menuItemOptionNameTextView, "field 'menuItemOptionNameTextView'", TextView.class);
    target.subtractButton = Utils.findRequiredViewAsType(source, R.id.subtractButton, "field 'subtractButton'", Button.class);
    target.quantityTextView = Utils.findRequiredViewAsType(source, R.id.quantityTextView, "field 'quantityTextView'", TextView.class);
    target.addButton = Utils.findRequiredViewAsType(source, R.id.addButton, "field 'addButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A repeated unbind finds the reference cleared and fails rather than repeating the clears.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.menuItemOptionNameTextView = null;
    target.subtractButton = null;
    target.quantityTextView = null;
    target.addButton = null;

    this.target = null;
  }
}
