/*
 * Single no-argument callback for hiding a loading indicator.
 */
package com.garvetia.views.checkout;

public interface HideLoadingListener {
	void hideLoading();
}
