/*
 * Adapts a list of CartItems to swipeable cart rows, binding each row through CartItemViewHolder.
 * Taps on a row's edit and delete views reach a CartItemCallback if one is set. Swiping right is
 * enabled only when the adapter was built as editable.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.garvetia.R;
import com.garvetia.data.CartItem;

import java.util.List;

public class CartItemsAdapter extends RecyclerSwipeAdapter<CartItemViewHolder> {

    // The Context
    private final Context mContext;

    // The CartItems
    private List<CartItem> mCartItems;

    // Editable
    private final boolean mEditable;

    // Callback
    private CartItemCallback mCallback;

    /**
     * CartItemsAdapter Init
     * @param context The Context
     * @param cartItems The CartItems
     */
    public CartItemsAdapter(Context context, List<CartItem> cartItems) {
        // Defaults to a read-only adapter, with right swipe disabled.
        this(context, cartItems, false);
    }

    /**
     * CartItemsAdapter Init
     * @param context The Context
     * @param cartItems The CartItems
     * @param editable If CartItems can be edited
     */
    public CartItemsAdapter(Context context, List<CartItem> cartItems, boolean editable) {
        mContext = context;
        mCartItems = cartItems;
        mEditable = editable;
    }

    /**
     * Implemented Callback Setter
     * @param callback The implemented Callback
     */
    public void setCallback(CartItemCallback callback) {
        mCallback = callback;
    }

    /**
     * Replaces only the list reference; the RecyclerView shows the new items after the adapter is
     * notified of the change.
     */
    public void setItems(List<CartItem> cartItems) {
        mCartItems = cartItems;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return mCartItems.size();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout id.
        return R.id.swipe;
    }

    @Override
    public CartItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_cart_item, parent, false);
        return new CartItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CartItemViewHolder viewHolder, int position) {
        final CartItem cartItem = mCartItems.get(position);
        viewHolder.updateView(mContext, cartItem);

        // Rebinding a reused row sets its swipe state and listeners again, so the lambdas below
        // act on the item bound at this position.
        SwipeLayout swipeLayout = (SwipeLayout) viewHolder.itemView.findViewById(R.id.swipe);
        swipeLayout.setRightSwipeEnabled(mEditable);

        viewHolder.itemView.findViewById(R.id.edit_item_image_view).setOnClickListener(v -> {
            // Taps that come before setCallback is called are ignored.
            if (mCallback != null) { mCallback.onEditSelected(cartItem); }
        });

        viewHolder.itemView.findViewById(R.id.delete_item_image_view).setOnClickListener(v -> {
            if (mCallback != null) { mCallback.onRemoveSelected(cartItem); }
        });
    }

    public interface CartItemCallback {
        void onEditSelected(CartItem cartItem);
        void onRemoveSelected(CartItem cartItem);
    }
}
