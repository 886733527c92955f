/*
 * Single-method callback interface whose implementers react through the no-argument onSaveAddress.
 */
package com.garvetia.views.address;

public interface OnSaveAddress {

    void onSaveAddress();
}
