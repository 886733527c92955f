/*
 * Finds the fragment's empty text, list and swipe container by id in the inflated view and assigns
 * them to its fields, then clears those fields again on unbind.
 */
package com.garvetia.views.cart;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;

public class OngoingCartsFragment_ViewBinding<T extends OngoingCartsFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public OngoingCartsFragment_ViewBinding(T target, View source) {
    super(target, source);

    // findRequiredViewAsType throws an exception naming the field when the id is missing or the
    // view has another type.
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'mEmptyTextView'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, android.R.id.list, "field 'mRecyclerView'", RecyclerView.class);
    target.mSwipeContainer = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeContainer'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    // The target is read into a local before super.unbind, and its three view fields are set to
    // null afterwards so the fragment keeps no views.
    T target = this.target;

    super.unbind();

    target.mEmptyTextView = null;
    target.mRecyclerView = null;
    target.mSwipeContainer = null;
  }
}
