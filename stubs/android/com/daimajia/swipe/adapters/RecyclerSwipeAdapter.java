// Stand-in for com.daimajia.swipe RecyclerSwipeAdapter: a RecyclerView adapter whose rows hold a SwipeLayout.
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract int getSwipeLayoutResourceId(int position);

    // Each SwipeLayout opens and closes on its own, which is the Multiple mode the app sets.
    public void setMode(Attributes.Mode mode) {
    }
}
