/*
 * Holds one step's name string resource, icon drawable and state, which is one of the three
 * constants; HorizontalStepView reads the package-private fields directly.
 */
package com.garvetia.views.widget.stepview;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class StepBean {

    public static final int STEP_UNDO = -1;
    public static final int STEP_CURRENT = 0;
    public static final int STEP_COMPLETED = 1;

    final int name;
    final int state;
    final int icon;

    public StepBean(@StringRes int name, int state, @DrawableRes int icon) {
        this.name = name;
        this.state = state;
        this.icon = icon;
    }
}
