/*
 * Abstract row holder that lets callers bind a Cart to a RecyclerView row and set its more-info
 * click listener without depending on the concrete holder.
 */
package com.garvetia.views.cart;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garvetia.data.Cart;

public abstract class CartListItemViewHolderContract extends RecyclerView.ViewHolder {
    public CartListItemViewHolderContract(View itemView) {
        super(itemView);
    }

    public abstract void updateView(Cart cart);

    public abstract void setMoreInfoListener(View.OnClickListener listener);
}
