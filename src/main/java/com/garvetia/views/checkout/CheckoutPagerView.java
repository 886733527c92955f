/*
 * Callbacks the presenter uses to report loaded content or a load failure.
 */
package com.garvetia.views.checkout;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface CheckoutPagerView extends MvpView {

	void onLoadContent();

	void onLoadFailed(Throwable e);
}
