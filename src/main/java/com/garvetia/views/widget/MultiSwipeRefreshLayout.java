/*
 * A pull-to-refresh container whose pull gesture is blocked while any registered descendant view
 * can still scroll up.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    private int[] mSwipeableChildrenIds = new int[0];

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        mSwipeableChildrenIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        // With no ids set, the loop never runs and the gesture is always allowed; views that are
        // missing or not shown are skipped.
        for (int id : mSwipeableChildrenIds) {
            View view = findViewById(id);
            if (view != null && view.isShown() && ViewCompat.canScrollVertically(view, -1)) {
                return true;
            }
        }
        return false;
    }
}
