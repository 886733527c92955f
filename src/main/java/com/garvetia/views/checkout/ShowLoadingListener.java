/*
 * Single no-argument callback for showing a loading indicator.
 */
package com.garvetia.views.checkout;

public interface ShowLoadingListener {
	void showLoading();
}
