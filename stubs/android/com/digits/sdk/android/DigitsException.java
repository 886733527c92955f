// Stand-in for com.digits.sdk.android DigitsException: a failed Digits sign-in.
package com.digits.sdk.android;

public class DigitsException extends RuntimeException {

    public DigitsException(String message) {
        super(message);
    }
}
