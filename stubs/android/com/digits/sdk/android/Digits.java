// Stand-in for com.digits.sdk.android Digits (phone sign-in): reports the number the config carries as verified.
package com.digits.sdk.android;

import com.twitter.sdk.android.core.SessionManager;

import io.fabric.sdk.android.Kit;

public class Digits extends Kit {

    private static DigitsSession sSession;

    public static SessionManager<DigitsSession> getSessionManager() {
        return () -> sSession = null;
    }

    // The number goes back as digits only ("+5548..." -> "5548..."); a bare country code has no number to verify.
    public static void authenticate(DigitsAuthConfig config) {
        String phone = config.phoneNumber == null ? "" : config.phoneNumber.replaceAll("\\D", "");
        if (phone.length() <= 2) {
            config.authCallback.failure(new DigitsException("No phone number to verify"));
            return;
        }
        sSession = new DigitsSession();
        config.authCallback.success(sSession, phone);
    }
}
