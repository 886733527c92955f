/*
 * Connects BaseMvpLceFragment's back_button, when the layout has one, to dismiss through a
 * debouncing click listener, and removes it on unbind.
 */
package com.garvetia.views.common;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.garvetia.R;

public class BaseMvpLceFragment_ViewBinding<T extends BaseMvpLceFragment> implements Unbinder {
  protected T target;

  private View backButtonView;

  @UiThread
  public BaseMvpLceFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findViewById may return null; in that case nothing is hooked and unbind has nothing to
    // detach.
    view = source.findViewById(R.id.back_button);
    if (view != null) {
      backButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.dismiss();
        }
      });
    }
  }

  @CallSuper
  @Override
  public void unbind() {
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    if (backButtonView != null) {
      backButtonView.setOnClickListener(null);
      backButtonView = null;
    }

    this.target = null;
  }
}
