/*
 * Looks up each bound view of a CartListItemViewHolder inside the source view, casts it to its
 * field's type and assigns it. It also routes clicks on the more-info button to target.moreInfo.
 * The findRequired lookups throw if an id is absent or its view has the wrong type, and the quoted
 * field description goes into the error. unbind undoes all of this: it nulls the fields, detaches
 * the click listener and drops the target.
 */
package com.garvetia.views.cart;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.widget.stepview.HorizontalStepView;

public class CartListItemViewHolder_ViewBinding<T extends CartListItemViewHolder> implements Unbinder {
  protected T target;

  /**
   * Holds the more-info button so that unbind can remove its click listener after the target
   * fields are cleared.
   */
  private View view2131624307;

  @UiThread
  public CartListItemViewHolder_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.placeNameTextView = Utils.findRequiredViewAsType(source, R.id.place_name_text_view, "field 'placeNameTextView'", TextView.class);
    target.subtitleTextView = Utils.findRequiredViewAsType(source, R.id.time_text_view, "field 'subtitleTextView'", TextView.class);
    target.messageTextView = Utils.findRequiredViewAsType(source, R.id.message_text_view, "field 'messageTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.more_info_button, "field 'moreInfoButton' and method 'moreInfo'");
    target.moreInfoButton = Utils.castView(view, R.id.more_info_button, "field 'moreInfoButton'", AppCompatButton.class);
    view2131624307 = view;
    // The debouncing listener drops rapid repeated clicks, so moreInfo is not invoked several
    // times for one quick burst of taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreInfo(p0);
      }
    });
    target.infoTextView = Utils.findRequiredViewAsType(source, R.id.info_text_view, "field 'infoTextView'", TextView.class);
    target.stepView = Utils.findRequiredViewAsType(source, R.id.horizontal_step_view, "field 'stepView'", HorizontalStepView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of the first unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.placeNameTextView = null;
    target.subtitleTextView = null;
    target.messageTextView = null;
    target.moreInfoButton = null;
    target.infoTextView = null;
    target.stepView = null;

    view2131624307.setOnClickListener(null);
    view2131624307 = null;

    this.target = null;
  }
}
