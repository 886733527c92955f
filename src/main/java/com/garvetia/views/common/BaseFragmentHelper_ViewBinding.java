/*
 * Fills BaseFragmentHelper's bound fields from resources: two colors resolved against the
 * context's theme and two animation durations. No views are read, so the View constructor just
 * passes on the view's context. unbind only clears the target and throws if called a second time.
 */
package com.garvetia.views.common;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.garvetia.R;

public class BaseFragmentHelper_ViewBinding<T extends BaseFragmentHelper> implements Unbinder {
  protected T target;

  /**
   * @deprecated Use {@link #BaseFragmentHelper_ViewBinding(T, Context)} for direct creation.
   */
  @Deprecated
  @UiThread
  public BaseFragmentHelper_ViewBinding(T target, View source) {
    this(target, source.getContext());
  }

  @UiThread
  public BaseFragmentHelper_ViewBinding(T target, Context context) {
    this.target = target;

    Resources res = context.getResources();
    Resources.Theme theme = context.getTheme();
    target.transparentColor = Utils.getColor(res, theme, R.color.transparent);
    target.fakeBlackHard = Utils.getColor(res, theme, R.color.fake_black_transparency_hard);
    // The durations are plain integers, used later by the fades as milliseconds.
    target.mShortAnimation = res.getInteger(R.integer.short_animation_duration);
    target.mDefaultAnimation = res.getInteger(R.integer.default_animation_duration);
  }

  @CallSuper
  @Override public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
