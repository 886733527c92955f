/*
 * Contract for a fragment that supplies a screen name as a String.
 */
package com.garvetia.utils.analytics;

public interface AnalyticsFragment {
    String getScreenName();
}
