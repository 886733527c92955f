// Stand-in for com.twitter.sdk.android.core TwitterCore: the Twitter kit handed to Fabric.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public class TwitterCore extends Kit {

    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
