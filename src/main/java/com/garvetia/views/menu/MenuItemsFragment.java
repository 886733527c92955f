/*
 * Shows one category page as a RecyclerView of menu items whose adapter may be handed in before or
 * after the view exists. Tapping an item either warns that the place is closed for orders or opens
 * the add-to-cart screen with slide transitions through the host activity.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.MenuItem;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.widget.MenuItemDivider;

public class MenuItemsFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private MenuItemsAdapter mAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_menu_items, container, false);

        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.menu_items_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new MenuItemDivider(getContext(), 0));

        // An adapter set before the view was created is attached here.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        return contentView;
    }

    /**
     * The adapter must be a MenuItemsAdapter because it is cast; the pager adapter calls this
     * before the view exists, so it is stored and attached later in onCreateView.
     */
    public void setListAdapter(RecyclerView.Adapter adapter) {
        mAdapter = (MenuItemsAdapter) adapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
        mAdapter.setItemClickListener(menuItem -> {
            // No order can start for an item whose place is not open; the user only sees an alert.
            if (! menuItem.getPlace().isOpen()) {
                showPlaceClosedAlert();
            } else {
                AddToCartFragment addToCartFragment = AddToCartFragment.getInstance(menuItem);
                // These transition calls need Lollipop or later; older devices navigate without
                // them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    addToCartFragment.setExitTransition(new Slide(Gravity.TOP));
                    addToCartFragment.setReenterTransition(new Slide(Gravity.BOTTOM));
                    addToCartFragment.setEnterTransition(new Slide(Gravity.BOTTOM));
                    addToCartFragment.setAllowEnterTransitionOverlap(true);
                    addToCartFragment.setAllowReturnTransitionOverlap(true);
                }
                Context context = getContext();
                // A detached fragment has no context and skips navigation; the host must be a
                // MainLabelActivity.
                if (context != null) {
                    ((MainLabelActivity) context).navigateTo(addToCartFragment);
                }
            }
        });
    }

    /**
     * Informational alert whose single OK button just closes it.
     */
    private void showPlaceClosedAlert() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_closed_for_order_title)
                .setMessage(R.string.dialog_closed_for_order_message)
                .setPositiveButton(R.string.button_ok, null)
                .create()
                .show();
    }
}
