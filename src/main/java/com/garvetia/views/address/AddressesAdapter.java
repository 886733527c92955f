/*
 * Feeds a RecyclerView with address rows. Each row is inflated from list_item_view_address and
 * filled by AddressItemHolder.updateView. It is then given click handlers for the whole row, the
 * edit control and the delete control. Each handler passes that row's Address to an optional
 * listener set by the owning screen, and a click does nothing while its listener is unset.
 */
package com.garvetia.views.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.Address;

import java.util.ArrayList;
import java.util.List;

class AddressesAdapter extends RecyclerView.Adapter<AddressItemHolder> {
    private final Context mContext;
    /**
     * Starts empty so getItemCount is 0 before setAddresses; setAddresses stores the caller's list
     * by reference.
     */
    private List<Address> mAddresses;
    private OnAddressClickListener mClickListener;
    private OnAddressEditClickListener mEditListener;
    private OnAddressDeleteClickListener mDeleteListener;

    AddressesAdapter(Context context) {
        mContext = context;
        mAddresses = new ArrayList<>();
    }

    @Override
    public AddressItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Passing parent with attachToRoot false gives the row the parent's layout params while
        // leaving attachment to the RecyclerView.
        View view = inflater.inflate(R.layout.list_item_view_address, parent, false);
        return new AddressItemHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressItemHolder holder, final int position) {
        // The Address is captured at each bind, so a recycled holder gets new listeners that point
        // at its new position's address.
        final Address address = mAddresses.get(position);
        holder.updateView(address);
        holder.itemView.setOnClickListener(view -> {
            if (mClickListener != null)
                mClickListener.onAddressSelected(address);
        });
        holder.editItem.setOnClickListener(view -> {
            if (mEditListener != null)
                mEditListener.onAddressEditClick(address);
        });
        holder.deleteItem.setOnClickListener(view -> {
            if (mDeleteListener != null)
                mDeleteListener.onAddressRemoveClick(address);
        });
    }

    @Override
    public int getItemCount() {
        return mAddresses.size();
    }

    void setAddresses(List<Address> addresses) {
        // No change notification is sent here, so the displayed rows change only when the adapter
        // is notified separately.
        mAddresses = addresses;
    }

    void setClickListener(OnAddressClickListener listener) {
        mClickListener = listener;
    }

    void setEditListener(OnAddressEditClickListener mEditListener) {
        this.mEditListener = mEditListener;
    }

    void setDeleteListener(OnAddressDeleteClickListener mDeleteListener) {
        this.mDeleteListener = mDeleteListener;
    }

    interface OnAddressClickListener {
        void onAddressSelected(Address address);
    }

    interface OnAddressEditClickListener {
        void onAddressEditClick(Address address);
    }

    interface OnAddressDeleteClickListener {
        void onAddressRemoveClick(Address address);
    }
}
