/*
 * A row of step indicators: each step becomes a column with its icon tinted by state and its name
 * below, and lines drawn between neighbouring icons show progress. Setting the steps or the
 * current position rebuilds every column. The other setters only store a value, so they show only
 * after the next setStepViewTexts or setCurrentPosition.
 */
package com.garvetia.views.widget.stepview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalStepView extends LinearLayout {

    private final Paint mLinePaint = new Paint();
    private List<StepBean> mSteps = new ArrayList<>();
    /**
     * Passed to TextView.setTextSize(float), so it is read as scaled pixels.
     */
    private int mTextSize = 12;
    /**
     * Scale applied only to icons of STEP_UNDO steps; 1 keeps them full size.
     */
    private float mUnCompletedScale = 1f;
    private int mCurrentTextColor = Color.BLACK;
    private int mCurrentColor = Color.BLACK;
    private int mCompletedColor = Color.GREEN;
    private int mUnCompletedColor = Color.GRAY;
    /**
     * Index of the step whose name gets the current text colour; -1 matches no step.
     */
    private int mCurrentPosition = -1;

    public HorizontalStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 2dp converted to pixels, for example 6px at a density of 3.
        mLinePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public HorizontalStepView setStepViewTexts(List<StepBean> steps) {
        mSteps = steps;
        update();
        return this;
    }

    public HorizontalStepView setTextSize(int textSize) {
        mTextSize = textSize;
        return this;
    }

    public HorizontalStepView setUnCompletedCircleRadius(float scale) {
        mUnCompletedScale = scale;
        return this;
    }

    public HorizontalStepView setStepViewCurrentTextColor(int color) {
        mCurrentTextColor = color;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCurrentCircleColor(int color) {
        mCurrentColor = color;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorCompletedLineColor(int color) {
        mCompletedColor = color;
        return this;
    }

    public HorizontalStepView setStepsViewIndicatorUnCompletedLineColor(int color) {
        mUnCompletedColor = color;
        return this;
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
        update();
    }

    // One column per step: its icon tinted by state, its text below
    private void update() {
        // Rebuilding from scratch keeps child i matching mSteps.get(i), which dispatchDraw relies
        // on.
        removeAllViews();
        for (int i = 0; i < mSteps.size(); i++) {
            StepBean step = mSteps.get(i);
            // A state outside the three constants gets the uncompleted colour but no scaling,
            // since only STEP_UNDO is scaled.
            int color = step.state == StepBean.STEP_COMPLETED ? mCompletedColor
                    : step.state == StepBean.STEP_CURRENT ? mCurrentColor : mUnCompletedColor;
            LinearLayout column = new LinearLayout(getContext());
            column.setOrientation(VERTICAL);
            column.setGravity(Gravity.CENTER_HORIZONTAL);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(step.icon);
            icon.setColorFilter(color);
            if (step.state == StepBean.STEP_UNDO) {
                icon.setScaleX(mUnCompletedScale);
                icon.setScaleY(mUnCompletedScale);
            }
            TextView text = new TextView(getContext());
            text.setText(step.name);
            text.setTextSize(mTextSize);
            text.setGravity(Gravity.CENTER);
            // Other names keep the TextView's default colour.
            if (i == mCurrentPosition) {
                text.setTextColor(mCurrentTextColor);
            }
            column.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            column.addView(text);
            // Equal weights give each column the same width; with four steps, each gets a quarter
            // of the row.
            addView(column, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    // Lines joining the icons, coloured by whether the next step is reached
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Starting at 1 draws one line per neighbouring pair: n steps give n-1 lines, and zero or
        // one step gives none.
        for (int i = 1; i < getChildCount(); i++) {
            View from = ((LinearLayout) getChildAt(i - 1)).getChildAt(0);
            View to = ((LinearLayout) getChildAt(i)).getChildAt(0);
            // Icon positions are relative to their column, so the column's offset is added. The
            // line runs at the vertical centre of the right-hand icon, from the left icon's right
            // edge to the right icon's left edge.
            float y = getChildAt(i).getTop() + to.getTop() + to.getHeight() / 2f;
            mLinePaint.setColor(mSteps.get(i).state == StepBean.STEP_UNDO ? mUnCompletedColor : mCompletedColor);
            canvas.drawLine(getChildAt(i - 1).getLeft() + from.getRight(), y, getChildAt(i).getLeft() + to.getLeft(), y, mLinePaint);
        }
        // Drawing the lines before super.dispatchDraw puts the columns and their icons on top of
        // them.
        super.dispatchDraw(canvas);
    }
}
