/*
 * Shows the current cart's schedule options as a list in a bottom sheet and passes the tapped
 * option to a listener before closing. getInstance is the way to set that listener. onCreate
 * builds the adapter from a ShoppingPresenter over Cart.getCurrentCart(), and onCreateView later
 * wires that same adapter, a divider and a scrolling header into the recycler.
 */
package com.garvetia.views.checkout.schedule;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.views.widget.MenuItemDivider;

public class ScheduleFragment extends BottomSheetDialogFragment {

  private ScheduleOptionsAdapter mAdapter;
  private ScheduleOptionListener mListener;

  public ScheduleFragment() {
  }

  /**
   * The listener is set directly on the instance; the empty constructor leaves it null, which
   * onCreate checks.
   */
  public static ScheduleFragment getInstance(ScheduleOptionListener listener) {
    ScheduleFragment fragment = new ScheduleFragment();
    fragment.mListener = listener;
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Recreated by the system: the listener was not kept, so the sheet closes instead of taking a choice nobody gets
    if (mListener == null) {
      dismiss();
    }
    ShoppingPresenter shoppingPresenter = new ShoppingPresenter(getContext(), Cart.getCurrentCart());
    // A tap passes the option to the listener and then dismisses, so one choice closes the sheet.
    mAdapter = new ScheduleOptionsAdapter(getContext(),
        shoppingPresenter.getScheduleOptions(), option -> {
      mListener.didSelectScheduleOption(option);
      dismiss();
    });
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_schedule, container, false);

    final RecyclerView optionsRecyclerView = (RecyclerView) view.findViewById(R.id.schedule_options_recycler_view);
    optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    optionsRecyclerView.setAdapter(mAdapter);
    MenuItemDivider divider = new MenuItemDivider(getActivity(), 0f);
    // Dividers are an item decoration, so they draw between rows without adding adapter positions.
    optionsRecyclerView.addItemDecoration(divider);

    RecyclerViewHeader header = (RecyclerViewHeader) view.findViewById(R.id.schedule_options_header);
    // The header is tied to the recycler so it scrolls with the options.
    header.attachTo(optionsRecyclerView, true);

    return view;
  }

  public interface ScheduleOptionListener {

    void didSelectScheduleOption(ShoppingPresenter.ScheduleOption option);
  }
}
