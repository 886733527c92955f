/*
 * Callback a checkout page calls to ask its host to advance.
 */
package com.garvetia.views.checkout;

public interface CheckoutNextScreenListener {
	void goToNextScreen();
}
