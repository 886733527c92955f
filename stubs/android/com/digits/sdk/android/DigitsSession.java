// Stand-in for com.digits.sdk.android DigitsSession: a verified phone session.
package com.digits.sdk.android;

public class DigitsSession {
}
