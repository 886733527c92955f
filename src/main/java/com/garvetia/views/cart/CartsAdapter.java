/*
 * Feeds a list of carts to a RecyclerView and chooses a plain layout or a rating layout for each
 * row. getItemViewType picks the type and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills the holder and hooks its clicks to the info and rate listeners held by
 * the adapter. Those listeners are read only when a click happens, so they can be set before or
 * after the list is shown.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvetia.R;
import com.garvetia.data.Cart;

import java.util.ArrayList;
import java.util.List;

class CartsAdapter extends RecyclerView.Adapter<CartListItemViewHolderContract> {
	/**
	 * View-type codes returned by getItemViewType and matched in onCreateViewHolder; the two
	 * values must stay distinct.
	 */
	static final int NORMAL = 0;
	static final int RATE = 1;
	/**
	 * Starts empty, so getItemCount returns 0 before setCarts. setCarts keeps the caller's list
	 * reference, so later changes the caller makes to that list show up only after another notify.
	 */
	private List<Cart> mCarts = new ArrayList<>();
	private final Context mContext;
	private OnItemRateListener mItemRateListener;
	private OnItemInfoListener mItemInfoListener;

	interface OnItemInfoListener {
		void onInfoClick(Cart cart);
	}

	interface OnItemRateListener {
		void onRate(Cart cart, int rate, String comment);
	}

	CartsAdapter(Context context) {
		mContext = context;
	}

	void setCarts(List<Cart> carts) {
		mCarts = carts;
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// For example, a DELIVERED cart with rating 0 gets RATE (1). Once it is rated, say 4, it
		// gets NORMAL (0).
		Cart cart = mCarts.get(position);
		// Delivered carts that have not been rated yet show the rating layout
		if (cart.getStatus() == Cart.Status.DELIVERED && cart.getRating() == 0) {
			return RATE;
		}
		return NORMAL;
	}

	@Override
	public CartListItemViewHolderContract onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == RATE) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_rating_cart, parent, false);
			return new CartListItemRatingViewHolder(view);
		} else {
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_view_cart, parent, false);
			return new CartListItemViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(CartListItemViewHolderContract holder, int position) {
		final Cart cart = mCarts.get(position);
		holder.updateView(cart);
		// The listener captures this row's cart and a recycled holder gets a fresh listener on
		// every bind, so a click never reports the cart that used the holder before.
		holder.setMoreInfoListener(view -> {
			if (mItemInfoListener != null) {
				mItemInfoListener.onInfoClick(cart);
			}
		});
		// Only rating holders get a rate callback, and the rate value is cast to int before it
		// reaches onRate.
		if (holder instanceof CartListItemRatingViewHolder) {
			((CartListItemRatingViewHolder) holder).setListener((rate, comment) -> {
				if (mItemRateListener != null) {
					mItemRateListener.onRate(cart, ((int) rate), comment);
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mCarts.size();
	}

	void setItemRateListener(OnItemRateListener listener) {
		mItemRateListener = listener;
	}

	void setItemInfoListener(OnItemInfoListener listener) {
		mItemInfoListener = listener;
	}

	/**
	 * Throws for a position outside the current list, as List.get does.
	 */
	public Cart getItem(int position) {
		return mCarts.get(position);
	}

}
