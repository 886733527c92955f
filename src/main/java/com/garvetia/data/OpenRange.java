/*
 * Reads one opening range record as three integers: day, start and end.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

@ParseClassName("OpenRange")
public class OpenRange extends ParseObject {

    public static final String PARSE_CLASS_NAME = "OpenRange";
    public static final String KEY_DAY = "day";
    public static final String KEY_START = "start";
    public static final String KEY_END = "end";

    public int getDay() {
        // A missing value and any exception while reading both give 0, so a result of 0 cannot be
        // told apart from a stored zero. The other two getters follow the same rule.
        try {
            Number day = getNumber(KEY_DAY);
            return day == null ? 0 : day.intValue();
        } catch (Exception e)  {
            return 0;
        }
    }

    public int getStart() {
        try {
            Number start = getNumber(KEY_START);
            return start == null ? 0 : start.intValue();
        } catch (Exception e)  {
            return 0;
        }
    }

    public int getEnd() {
        try {
            Number end = getNumber(KEY_END);
            return end == null ? 0 : end.intValue();
        } catch (Exception e)  {
            return 0;
        }

    }
}
