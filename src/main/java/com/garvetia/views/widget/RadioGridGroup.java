/*
 * Makes radio buttons laid out in a grid act as one group: each AppCompat radio button that is
 * added gets a shared listener, and checking one, by tap or through check(), unchecks the rest and
 * reports the new id to the group's listener.
 */
package com.garvetia.views.widget;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

public class RadioGridGroup extends GridLayout {

    private int mCheckedId = View.NO_ID;
    private OnCheckedChangeListener mListener;
    /**
     * Reacts only to a button becoming checked; the unchecking that check() causes in the other
     * buttons comes back here with false and is ignored.
     */
    private final CompoundButton.OnCheckedChangeListener mChildListener = (button, isChecked) -> {
        if (isChecked) {
            check(button.getId());
        }
    };

    public RadioGridGroup(Context context) {
        super(context);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof AppCompatRadioButton) {
            // Buttons are matched to the checked state by id, so each one needs an id.
            if (child.getId() == View.NO_ID) {
                child.setId(View.generateViewId());
            }
            ((AppCompatRadioButton) child).setOnCheckedChangeListener(mChildListener);
        }
        super.addView(child, index, params);
    }

    public void check(@IdRes int id) {
        // mCheckedId is set before the loop so that the re-entry caused by setChecked(true) firing
        // the child listener returns here at once.
        if (id == mCheckedId) {
            return;
        }
        mCheckedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AppCompatRadioButton) {
                ((AppCompatRadioButton) child).setChecked(child.getId() == id);
            }
        }
        if (mListener != null) {
            mListener.onCheckedChanged(this, id);
        }
    }

    public int getCheckedAppCompatRadioButtonId() {
        return mCheckedId;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGridGroup group, int checkedId);
    }
}
