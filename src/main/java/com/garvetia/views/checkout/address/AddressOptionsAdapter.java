/*
 * Backs the address option list with AddressOption items. It inflates one row per item and
 * forwards row taps to a listener. The list starts empty, so getItemCount is 0 until
 * setAddressList is called.
 */
package com.garvetia.views.checkout.address;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.views.viewModels.AddressOption;

import java.util.ArrayList;
import java.util.List;

/**
 * This {@link AddressOptionsAdapter} is an adapter for the {@link AddressOptionsFragment} that
 * contains {@link AddressOption}.
 */
public class AddressOptionsAdapter extends RecyclerView.Adapter<AddressOptionViewHolder> {

    private Context context;

    private List<AddressOption> addressList;

    private AddressOptionItemClickListener addressOptionItemClickListener;

    AddressOptionsAdapter(Context context) {
        this.context = context;
        this.addressList = new ArrayList<>();
    }

    @Override
    public AddressOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View listView = inflater.inflate(R.layout.list_item_view_address_option, parent, false);
        return new AddressOptionViewHolder(listView);
    }

    @Override
    public void onBindViewHolder(AddressOptionViewHolder holder, int position) {
        AddressOption address = addressList.get(position);
        holder.updateView(address);

        // A new click listener is set on every bind and captures the option bound at that moment.
        // With no listener set, taps do nothing.
        holder.itemView.setOnClickListener(view -> {
            if (addressOptionItemClickListener != null) {
                addressOptionItemClickListener.onItemClick(address);
            }
        });
    }

    @Override
    public int getItemCount() {
        return addressList.size();
    }

    public void setAddressList(List<AddressOption> addressList) {
        // The caller's list is kept as given rather than copied, so later edits to it appear after
        // a notify.
        this.addressList = addressList;
        this.notifyDataSetChanged();
    }

    public void setAddressOptionItemClickListener(AddressOptionItemClickListener listener) {
        this.addressOptionItemClickListener = listener;
    }
}
