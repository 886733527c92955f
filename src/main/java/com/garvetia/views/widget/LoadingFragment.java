/*
 * Shows a blocking loading overlay: a translucent full-screen layer with a spinner in the middle,
 * built in code with no layout resource.
 */
package com.garvetia.views.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.garvetia.R;

public class LoadingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout rootView = new FrameLayout(getContext());
        rootView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fake_black_transparency_hard));
        // Clickable so the overlay takes every touch and the views underneath get none while it is
        // shown.
        rootView.setClickable(true);
        // Wrap-content size with center gravity keeps the spinner at its natural size in the
        // middle of the layer.
        rootView.addView(new ProgressBar(getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return rootView;
    }
}
