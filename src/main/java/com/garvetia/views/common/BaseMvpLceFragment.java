/*
 * Identical to BaseMvpFragment: a Mosby MvpFragment that forwards onCreate, onViewCreated, onStart
 * and onPause to a BaseFragmentHelper after each super call and routes back, navigate and
 * dismiss-all through it.
 */
package com.garvetia.views.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.OnClick;
import butterknife.Optional;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.R;

public abstract class BaseMvpLceFragment<V extends MvpView, P extends MvpPresenter<V>>
    extends MvpFragment<V, P> {

  /**
   * Created in onCreate; onPause needs the host activity to be a MainLabelActivity, because the
   * helper casts it.
   */
  BaseFragmentHelper helper;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    helper = new BaseFragmentHelper(this);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    helper.onViewCreated();
  }

  @Override public void onStart() {
    super.onStart();
    helper.onStart();
  }

  @Override public void onPause() {
    super.onPause();
    helper.onPause();
  }

  @OnClick(R.id.back_button)
  @Optional
  protected void dismiss() {
    helper.dismiss();
  }

  /**
   * The given fragment slides in from the bottom on Lollipop and newer and goes on the back stack.
   */
  public void navigateTo(Fragment fragment) {
    helper.navigateTo(fragment);
  }

  public void dismissAll() {
    helper.dismissAll();
  }
}
