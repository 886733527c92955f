/*
 * Binds schedule options to rows of list_item_schedule_option and reports a tapped row's option
 * through OnDueOptionListener. ScheduleFragment supplies both the list and the listener.
 */
package com.garvetia.views.checkout.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.presenters.ShoppingPresenter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleOptionsAdapter extends RecyclerView.Adapter<ScheduleOptionsViewHolder> {

  private final Context mContext;
  private List<ShoppingPresenter.ScheduleOption> mOptions;
  private OnDueOptionListener mListener;

  /**
   * The list is kept by reference, not copied; a null list becomes an empty one, so getItemCount
   * returns 0.
   */
  public ScheduleOptionsAdapter(Context context, List<ShoppingPresenter.ScheduleOption> options, OnDueOptionListener listener) {
    mContext = context;
    if (options == null) {
      mOptions = new ArrayList<>();
    } else {
      mOptions = options;
      mListener = listener;
    }
  }

  @Override
  public ScheduleOptionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(mContext).inflate(R.layout.list_item_schedule_option, parent, false);
    return new ScheduleOptionsViewHolder(v);
  }

  @Override
  public void onBindViewHolder(ScheduleOptionsViewHolder holder, int position) {
    holder.updateView(mOptions.get(position));
    // The click looks up the option by the position bound here and does nothing when no listener
    // is set.
    holder.itemView.setOnClickListener(view -> {
      if (mListener != null) {
        mListener.selected(mOptions.get(position));
      }
    });
  }

  @Override
  public int getItemCount() {
    return mOptions.size();
  }

  /**
   * Receives the option of the row the user tapped.
   */
  public interface OnDueOptionListener {

    void selected(ShoppingPresenter.ScheduleOption option);
  }
}
