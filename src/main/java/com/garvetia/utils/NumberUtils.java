/*
 * Converts dp to pixels with the system density, rounding the result: 3 dp at density 1.5 gives 5.
 */
package com.garvetia.utils;

import android.content.res.Resources;

public class NumberUtils {

    public static int convertDpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
