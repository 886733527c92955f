/*
 * Draws a grey divider line under every visible list row, indented from the left by a fixed
 * margin.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvetia.R;

public class MenuItemDivider extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final float mLeftMargin;

    public MenuItemDivider(Context context, float leftMargin) {
        mPaint.setColor(ContextCompat.getColor(context, R.color.grey));
        mLeftMargin = leftMargin;
    }

    /**
     * Drawn over the rows, so row backgrounds cannot cover it; the Paint keeps its default zero
     * stroke width, which draws a hairline.
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Bottom minus one puts the line on the row's last pixel row, and adding translationY
            // makes it follow rows while they animate; for example, bottom 200 and translation 0
            // give y 199.
            float y = child.getBottom() + child.getTranslationY() - 1;
            canvas.drawLine(parent.getPaddingLeft() + mLeftMargin, y, parent.getWidth() - parent.getPaddingRight(), y, mPaint);
        }
    }
}
