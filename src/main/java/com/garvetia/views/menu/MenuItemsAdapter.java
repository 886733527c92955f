/*
 * Lists one category's menu items in a RecyclerView, sorted by name, and reports a tapped item to
 * an optional click listener.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.MenuItem;

import java.util.Collections;
import java.util.List;

public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemViewHolder> {

    private final Context mContext;
    private final List<MenuItem> mMenuItems;

    private OnMenuItemClickListener itemClickListener;

    public MenuItemsAdapter(Context mContext, List<MenuItem> menuItems) {
        this.mContext = mContext;

        // Sorts the given list in place, so the caller's list is reordered too; names compare in
        // String natural order, so case matters and "Zucchini" sorts before "apple".
        Collections.sort(menuItems, (menuItem1, menuItem2) -> menuItem1.getName().compareTo(menuItem2.getName()));

        this.mMenuItems = menuItems;
    }

    private MenuItem getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_menu_item, parent, false);
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuItemViewHolder holder, int position) {
        final MenuItem menuItem = getItem(position);

        // The listener field is read at click time, so a listener set after binding still receives
        // the click.
        holder.itemView.setOnClickListener((view) -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(menuItem);
            }
        });

        holder.updateView(mContext, menuItem, true);
    }

    public void setItemClickListener(OnMenuItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Receives the MenuItem bound to the tapped row.
     */
    public interface OnMenuItemClickListener {
        void onItemClick(MenuItem menuItem);
    }
}
