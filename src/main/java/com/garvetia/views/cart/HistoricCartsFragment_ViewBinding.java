/*
 * Binds the historic carts fragment's loading layout and list, on top of the bindings made by the
 * base fragment's binding class, and clears them on unbind.
 */
package com.garvetia.views.cart;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class HistoricCartsFragment_ViewBinding<T extends HistoricCartsFragment> extends BaseFragment_ViewBinding<T> {
  @UiThread
  public HistoricCartsFragment_ViewBinding(T target, View source) {
    super(target, source);

    target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.historic_recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // The target is read before super.unbind(), so the two clears below still reach the fragment
    // even if the parent clears its own reference.
    T target = this.target;

    super.unbind();

    target.mLoadingLayout = null;
    target.recyclerView = null;
  }
}
