/*
 * Exposes remote app settings through one shared instance. current() starts a background refresh
 * and returns at once, so reads see whatever config is cached at that moment.
 */
package com.garvetia.data;

import com.parse.ParseConfig;

public class Config {

    public static final String KEY_VERIFY_USER_PHONE = "verifyUserPhoneAndroid";

    private static final Config instance = new Config();

    public static Config current()  {
        ParseConfig.getInBackground();
        return instance;
    }

    public boolean getVerifyUserPhone() {
        return ParseConfig.getCurrentConfig().getBoolean(KEY_VERIFY_USER_PHONE, false);
    }

}
