/*
 * Holds one weekday name with its start and end times as long values.
 */
package com.garvetia.views.viewModels;

public class OpeningTime {
    public String weekday;
    public long startTime;
    public long endTime;
}
