// Stand-in for com.digits.sdk.android AuthCallback: the result of a Digits sign-in.
package com.digits.sdk.android;

public interface AuthCallback {

    void success(DigitsSession session, String phoneNumber);

    void failure(DigitsException error);
}
