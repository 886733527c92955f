package com.garvetia.utils;

import android.content.res.Resources;

public final class NumberUtils {

    public static int convertDpToPixels(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
