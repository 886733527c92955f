/*
 * Binds and releases the pager fragment's view fields. The constructor finds the ViewPager and
 * LoadingLayout in the root view by id, and findRequiredViewAsType fails if either view is missing
 * or has the wrong type.
 */
package com.garvetia.views.checkout;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;
import com.garvetia.views.widget.LoadingLayout;

public class CheckoutPagerFragment_ViewBinding<T extends CheckoutPagerFragment>
		extends BaseMvpFragment_ViewBinding<T> {

	@UiThread
	public CheckoutPagerFragment_ViewBinding(T target, View source) {
		super(target, source);
		target.viewPager = Utils.findRequiredViewAsType(
				source, R.id.checkout_view_pager, "field 'viewPager'", ViewPager.class);
		target.loadingLayout = Utils.findRequiredViewAsType(
				source, R.id.loading_layout, "field 'loadingLayout'", LoadingLayout.class);
	}

	@Override
	public void unbind() {
		// The target is kept in a local before super.unbind so its fields can still be cleared.
		T target = this.target;
		super.unbind();

		target.viewPager = null;
		target.loadingLayout = null;
	}
}
