// Stand-in for com.daimajia.swipe SwipeLayout (AndroidSwipeLayout): drag the surface (last child) left to reveal the action views (other children) at the right edge.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Supports only a left drag revealing views at the right edge, unlike the library, which also
 * offers other drag edges and show modes.
 */
public class SwipeLayout extends FrameLayout {

    private final int mTouchSlop;
    private boolean mSwipeEnabled = true;
    private boolean mRightSwipeEnabled = true;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        setOffset(0);
    }

    public void setRightSwipeEnabled(boolean enabled) {
        mRightSwipeEnabled = enabled;
        setOffset(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOffset(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int end = right - left - getPaddingRight();
        for (int i = 0; i < getChildCount() - 1; i++) {
            View action = getChildAt(i);
            action.layout(end - action.getMeasuredWidth(), action.getTop(), end, action.getBottom());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownOffset = getChildAt(getChildCount() - 1).getTranslationX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - mDownX);
            if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        int reveal = 0;
        for (int i = 0; i < getChildCount() - 1; i++) {
            reveal = Math.max(reveal, getChildAt(i).getWidth());
        }
        float offset = Math.max(-reveal, Math.min(0, mDownOffset + ev.getX() - mDownX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setOffset(offset);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles by position alone: past half the widest action view it opens fully,
                // otherwise it closes.
                setOffset(offset < -reveal / 2f ? -reveal : 0);
                break;
        }
        return true;
    }

    private boolean canSwipe() {
        return mSwipeEnabled && mRightSwipeEnabled && getChildCount() > 1;
    }

    // Hidden action views take no touches through the closed surface.
    private void setOffset(float offset) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        getChildAt(count - 1).setTranslationX(offset);
        for (int i = 0; i < count - 1; i++) {
            getChildAt(i).setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
