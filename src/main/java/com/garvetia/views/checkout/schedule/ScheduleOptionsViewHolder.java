/*
 * Renders one schedule option row. It shows the option's formatted text in bold between both
 * indicator images when the current cart's presenter reports the option as selected, and in plain
 * text with the indicators gone otherwise.
 */
package com.garvetia.views.checkout.schedule;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.ShoppingPresenter;

public class ScheduleOptionsViewHolder extends RecyclerView.ViewHolder {

  private ShoppingPresenter mShoppingPresenter;

  private TextView timeView;

  private ImageView leftTimeIndicatorView;
  private ImageView rightTimeIndicatorView;

  public ScheduleOptionsViewHolder(View itemView) {
    super(itemView);
    // Each holder makes its own presenter over the current cart, so selection is read from the
    // cart on every bind rather than passed in.
    mShoppingPresenter = new ShoppingPresenter(itemView.getContext(), Cart.getCurrentCart());
    leftTimeIndicatorView = (ImageView) itemView.findViewById(R.id.left_time_image_view);
    rightTimeIndicatorView = (ImageView) itemView.findViewById(R.id.right_time_image_view);
    timeView = (TextView) itemView.findViewById(R.id.time_text_view);
  }

  public void updateView(ShoppingPresenter.ScheduleOption scheduleOption) {
    boolean isSelected = mShoppingPresenter.isScheduleOptionSelected(scheduleOption);

    // GONE, not INVISIBLE, so unselected rows leave no space for the indicators.
    int visibility = isSelected? View.VISIBLE : View.GONE;
    leftTimeIndicatorView.setVisibility(visibility);
    rightTimeIndicatorView.setVisibility(visibility);

    timeView.setTypeface(null, isSelected? Typeface.BOLD : Typeface.NORMAL);
    timeView.setText(scheduleOption.formatted);
  }
}
