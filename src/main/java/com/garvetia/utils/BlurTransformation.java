/*
 * Blurs a bitmap loaded by Picasso by averaging each pixel with its neighbours, each colour
 * channel separately. transform copies the pixels out, runs blur over rows into a second array,
 * then over columns back into the first, and writes the result into a new ARGB_8888 bitmap. key
 * puts the radius in the name, so Picasso caches each radius apart.
 */
package com.garvetia.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

// Box blur in plain Java (one horizontal and one vertical pass with a sliding window)
public class BlurTransformation implements Transformation {

    /**
     * Half-width of the window in pixels; radius 2 averages up to 5 pixels on a line.
     */
    private final int mRadius;

    public BlurTransformation(Context context, int radius) {
        mRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Row pass: height lines of width pixels, with lines width apart and pixels 1 apart. The
        // next call swaps these values to walk columns and writes back into pixels.
        blur(pixels, buffer, height, width, width, 1);
        blur(buffer, pixels, width, height, 1, width);
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        // Picasso's Transformation contract asks that the source be recycled when a different
        // bitmap is returned.
        source.recycle();
        return blurred;
    }

    private void blur(int[] in, int[] out, int lines, int length, int lineStep, int step) {
        for (int line = 0; line < lines; line++) {
            int first = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0, count = 0;
            // Starting at -mRadius fills the window before the first output. Radius 1 over 4
            // pixels outputs the averages of pixels 0-1, 0-2, 1-3 and 2-3, so edge pixels average
            // fewer values. For a radius of 0 or more, pixel i is always in its own window, so
            // count is at least 1 at each output.
            for (int i = -mRadius; i < length; i++) {
                int added = i + mRadius;
                if (added < length) {
                    int color = in[first + added * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xff;
                    g += (color >> 8) & 0xff;
                    b += color & 0xff;
                    count++;
                }
                int removed = i - mRadius - 1;
                if (removed >= 0) {
                    int color = in[first + removed * step];
                    a -= color >>> 24;
                    r -= (color >> 16) & 0xff;
                    g -= (color >> 8) & 0xff;
                    b -= color & 0xff;
                    count--;
                }
                if (i >= 0) {
                    // Each channel's sum is divided by count with integer division, rounding down,
                    // and the four results are packed back as ARGB.
                    out[first + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
                }
            }
        }
    }

    /**
     * Picasso uses this string in its cache key, so results for different radii are not shared.
     */
    @Override
    public String key() {
        return "blur(" + mRadius + ")";
    }
}
