/*
 * Callback run when a request ends, given that request's Exception.
 */
package com.garvetia.utils;

public interface OnRequestFinish {
    void onFinish(Exception e);
}
