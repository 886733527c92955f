/*
 * ImageView that, once a mask drawable is set, draws its image only where the mask is opaque,
 * using two off-screen layers and DST_IN blending.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BezelImageView extends ImageView {

    private final Paint mMaskPaint = new Paint();
    private Drawable mMaskDrawable;

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With DST_IN, merging this paint's layer scales the layer below by the mask's alpha.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    public void setMaskDrawable(Drawable maskDrawable) {
        mMaskDrawable = maskDrawable;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMaskDrawable == null) {
            super.onDraw(canvas);
            return;
        }
        // The first layer holds the image; the second, merged through the DST_IN paint, holds the
        // mask stretched over the view. restoreToCount pops both layers, merging the mask first.
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        canvas.saveLayer(0, 0, getWidth(), getHeight(), mMaskPaint, Canvas.ALL_SAVE_FLAG);
        mMaskDrawable.setBounds(0, 0, getWidth(), getHeight());
        mMaskDrawable.draw(canvas);
        canvas.restoreToCount(count);
    }
}
