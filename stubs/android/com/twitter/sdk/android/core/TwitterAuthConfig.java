// Stand-in for com.twitter.sdk.android.core TwitterAuthConfig: the Twitter app key and secret.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    /**
     * Dropped here; real one keeps them.
     */
    public TwitterAuthConfig(String key, String secret) {
    }
}
