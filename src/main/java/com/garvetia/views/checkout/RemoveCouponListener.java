/*
 * Single no-argument callback for a tap that removes the coupon.
 */
package com.garvetia.views.checkout;

public interface RemoveCouponListener {
	void didTapRemoveCoupon();
}
