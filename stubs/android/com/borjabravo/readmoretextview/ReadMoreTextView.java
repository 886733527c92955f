// Stand-in for com.borjabravo:readmoretextview ReadMoreTextView: a TextView that trims text longer than the trim length with "...".
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ReadMoreTextView extends TextView {

    private CharSequence mText;
    private int mTrimLength;

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        mText = text;
        // Trims with a plain ellipsis and no clickable read-more label, unlike the library; zero
        // length never trims.
        boolean trim = mTrimLength > 0 && text != null && text.length() > mTrimLength;
        super.setText(trim ? text.subSequence(0, mTrimLength) + "..." : text, type);
    }

    public void setTrimLength(int trimLength) {
        mTrimLength = trimLength;
        setText(mText);
    }
}
