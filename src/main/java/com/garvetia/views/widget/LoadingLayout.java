/*
 * A vertical, centered column with a spinner above a message, switched between three states:
 * loading (start), hidden (hide) and a message with no spinner (empty). The message starts gone,
 * and only setText or empty make it visible.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingLayout extends LinearLayout {

    private final ProgressBar mProgressBar;
    private final TextView mTextView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        mTextView = new TextView(context);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setVisibility(GONE);
        addView(mProgressBar);
        addView(mTextView);
    }

    public void start() {
        mProgressBar.setVisibility(VISIBLE);
        // start does not hide the message, so text set earlier stays shown under the spinner.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void empty(@StringRes int text) {
        setText(text);
        mProgressBar.setVisibility(GONE);
        setVisibility(VISIBLE);
    }

    public void setText(@StringRes int text) {
        mTextView.setText(text);
        mTextView.setVisibility(VISIBLE);
    }
}
