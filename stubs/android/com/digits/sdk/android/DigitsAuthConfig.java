// Stand-in for com.digits.sdk.android DigitsAuthConfig: the phone number and callback of a Digits sign-in.
package com.digits.sdk.android;

/**
 * Builds a sign-in config of phone number and callback; unlike Digits, this stub ignores the theme
 * id.
 */
public class DigitsAuthConfig {

    final String phoneNumber;
    final AuthCallback authCallback;

    private DigitsAuthConfig(String phoneNumber, AuthCallback authCallback) {
        this.phoneNumber = phoneNumber;
        this.authCallback = authCallback;
    }

    public static class Builder {

        private String mPhoneNumber;
        private AuthCallback mAuthCallback;

        public Builder withPhoneNumber(String phoneNumber) {
            mPhoneNumber = phoneNumber;
            return this;
        }

        public Builder withThemeResId(int themeResId) {
            return this;
        }

        public Builder withAuthCallBack(AuthCallback authCallback) {
            mAuthCallback = authCallback;
            return this;
        }

        public DigitsAuthConfig build() {
            return new DigitsAuthConfig(mPhoneNumber, mAuthCallback);
        }
    }
}
