/*
 * Shared behavior for the base fragments. It binds resources and the fragment's views and fades
 * the fragment's root from transparent to a dark overlay color on start. It fades back on the back
 * key or a dismissal, and it adds child fragments to a popup container on the back stack. The
 * fragment is held weakly, and onViewCreated must run first, since it fills the colors and
 * durations that the fades use.
 */
package com.garvetia.views.common;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.transition.Slide;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import butterknife.BindColor;
import butterknife.BindInt;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.views.MainLabelActivity;

import java.lang.ref.WeakReference;

public class BaseFragmentHelper {

  private WeakReference<Fragment> fragment;

  @BindInt(R.integer.short_animation_duration) int mShortAnimation;
  @BindInt(R.integer.default_animation_duration) int mDefaultAnimation;
  @BindColor(R.color.transparent) int transparentColor;
  @BindColor(R.color.fake_black_transparency_hard) int fakeBlackHard;

  /**
   * mAnimatedBackground makes the fade-in run once per helper; mAnimatedBackgroundBack turns false
   * when the root already had a background, so no fade-out follows.
   */
  private boolean mAnimatedBackground = false;
  private boolean mAnimatedBackgroundBack = true;

  BaseFragmentHelper(Fragment fragment) {
    this.fragment = new WeakReference<>(fragment);
  }

  void onViewCreated() {
    View view = fragment.get().getView();
    // The helper is bound before the fragment so its colors and durations are set first.
    ButterKnife.bind(this, view);
    ButterKnife.bind(fragment.get(), view);
    // A clickable, focused root takes touches meant for views beneath it and receives key events
    // for the back check.
    view.setClickable(true);
    view.setFocusableInTouchMode(true);
    view.requestFocus();
    view.setOnKeyListener((v, keyCode, event) -> {
      // Only the BACK key-down starts the fade-out; returning false leaves the key to normal
      // handling.
      if (event.getAction() != KeyEvent.ACTION_DOWN)
        return false;

      if (keyCode == KeyEvent.KEYCODE_BACK) {
        animateBackgroundBackIfNeeded();
      }

      return false;
    });
  }

  void onStart() {
    animateBackgroundIfNeeded();
  }

  void onPause() {
    MainLabelActivity activity = (MainLabelActivity) this.fragment.get().getActivity();
    // The cast requires a MainLabelActivity host; its floating button check runs 500 ms later.
    new Handler().postDelayed(activity::showFabButtonIfNeeded, 500);
  }

  protected void navigateTo(Fragment fragment) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      fragment.setReenterTransition(new Slide(Gravity.BOTTOM));
      fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
      fragment.setAllowEnterTransitionOverlap(true);
      fragment.setAllowReturnTransitionOverlap(true);
    }

    // The fragment is added to popup_overlay_container rather than replacing anything, and it goes
    // on the back stack so dismiss or dismissAll can pop it.
    this.fragment.get().getFragmentManager()
        .beginTransaction()
        .add(R.id.popup_overlay_container, fragment)
        .addToBackStack(null)
        .commit();
  }

  private void animateBackgroundIfNeeded() {
    if (!mAnimatedBackground) {
      mAnimatedBackground = true;
      animateBackground();
    }
  }

  public void dismiss() {
    this.fragment.get().getFragmentManager().popBackStack();
    animateBackgroundBackIfNeeded();
  }

  private void animateBackground() {
    View view = fragment.get().getView();

    if (view != null) {
      // A root that already has a background is left as is and the fade-out is turned off;
      // otherwise, after 150 ms, the root fades from transparentColor to fakeBlackHard over the
      // default duration.
      if (view.getBackground() != null) {
        mAnimatedBackgroundBack = false;
      } else {
        new Handler().postDelayed(() -> {
          ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), transparentColor, fakeBlackHard);
          colorAnimation.setDuration(mDefaultAnimation);
          colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((Integer) animator.getAnimatedValue()));
          colorAnimation.start();
        }, 150);
      }
    }
  }

  private void animateBackgroundBackIfNeeded() {
    if (mAnimatedBackgroundBack) {
      animateBackgroundBack();
    }
  }

  private void animateBackgroundBack() {
    View view = fragment.get().getView();
    if (view != null) {
      ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fakeBlackHard, transparentColor);
      colorAnimation.setDuration(mShortAnimation);
      colorAnimation.addUpdateListener(animator -> view.setBackgroundColor((Integer) animator.getAnimatedValue()));
      colorAnimation.start();
    }
  }

  public void dismissAll() {
    this.fragment.get().getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    animateBackgroundBackIfNeeded();
  }

}
