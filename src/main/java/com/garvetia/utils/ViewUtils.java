/*
 * Fades views in and out over the system's short animation time, switching visibility around the
 * fades.
 */
package com.garvetia.utils;

import android.view.View;

public class ViewUtils {

    public static void fadeShowView(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            // A hidden view starts from transparent; a view that is already visible fades from its
            // current alpha.
            view.setAlpha(0f);
        }
        // Starting this animation cancels a running fade out, which then leaves the view visible
        view.animate().alpha(1f).setDuration(duration(view));
        view.setVisibility(View.VISIBLE);
    }

    public static void fadeHideView(View view) {
        view.animate().alpha(0f).setDuration(duration(view)).withEndAction(() -> {
            // Hides the view only if the fade really reached zero, so a fade-in started in the
            // meantime is not undone.
            if (view.getAlpha() == 0f) {
                view.setVisibility(View.GONE);
            }
        });
    }

    private static long duration(View view) {
        return view.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
