/*
 * The first checkout page. It lists the items of the shared current cart in a swipeable list and
 * shows the cart totals through a CartViewHolder. From here the user can edit or remove items,
 * remove the coupon, or discard the whole cart. Changes are written through ShoppingStore and then
 * read back through the presenter or Cart.getCurrentCart(), so every change ends with updateView
 * and, where items changed, a full adapter reset. The host must set nextListener before the next
 * button is tapped; finishCheckoutListener may stay null.
 */
package com.garvetia.views.checkout;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.cart.CartItemsAdapter;
import com.garvetia.views.cart.CartViewHolder;
import com.garvetia.views.checkout.review.FinishCheckoutListener;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.MenuItemDivider;

public class CheckoutFragment extends BaseFragment implements CartItemsAdapter.CartItemCallback,
		AddToCartFragment.AddToCartListener {

	private CheckoutNextScreenListener nextListener;
	private FinishCheckoutListener finishCheckoutListener;

	private CartItemsAdapter mAdapter;
	private ShoppingPresenter mShoppingPresenter;
	private ShoppingStore mShoppingStore;
	private CartViewHolder mViewHolder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShoppingStore = new ShoppingStore(getContext());
		mShoppingPresenter = new ShoppingPresenter(getContext(), Cart.getCurrentCart());
		mAdapter = new CartItemsAdapter(getActivity(), Cart.getCurrentCart().getCartItems(), true);
		// Multiple mode of the swipe library lets several rows stay swiped open at once.
		mAdapter.setMode(Attributes.Mode.Multiple);
		// This fragment receives the adapter's edit and remove callbacks.
		mAdapter.setCallback(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_checkout, container, false);

		ButterKnife.bind(this, rootView);

		rootView.findViewById(R.id.next_view_button).setOnClickListener(view -> nextListener.goToNextScreen());
		rootView.findViewById(R.id.remove_cart_button).setOnClickListener(view -> showRemoveAlert());

		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.cart_items_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.addItemDecoration(new MenuItemDivider(getActivity(), 0.0F));
		recyclerView.setAdapter(mAdapter);
		// The holder must exist before updateView, which dereferences it straight away.
		createViewHolder(rootView);
		updateView();
		return rootView;
	}

	private void createViewHolder(View rootView) {
		mViewHolder = new CartViewHolder(rootView);
		// The holder's listener routes the coupon removal tap to a confirmation dialog instead of
		// removing the coupon at once.
		mViewHolder.setListener(() -> showRemoveCouponAlert());
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.getInstance().trackScreen("Checkout");
		// If the holder is missing, it is rebuilt from the current root view before updateView
		// uses it. Refreshing on resume also picks up cart changes made on other screens, such as
		// after editing an item.
		if (mViewHolder == null) {
			createViewHolder(getView());
		}
		updateView();
	}

	private void updateView() {
		// Totals are read from the presenter's cart, not from Cart.getCurrentCart() directly.
		Cart cart = mShoppingPresenter.getCartPresenter().getItem();
		mViewHolder.updateView(getContext(), cart);
	}

	@Override
	public void onEditSelected(CartItem item) {
		// This fragment is passed as the listener, so onFinishAdding runs when the edit screen is
		// done.
		AddToCartFragment addToCartFragment = AddToCartFragment.getInstance(item, this);
		((MainLabelActivity) getActivity()).navigateTo(addToCartFragment);
		Analytics.getInstance().trackCheckOutEditItem();
	}

	@Override
	public void onRemoveSelected(CartItem item) {
		// Removing the last item would empty the cart, so the user is asked to discard the whole
		// cart instead. Analytics is tracked in both branches, even if that dialog is later
		// cancelled.
		if (mShoppingPresenter.isRemovingLastItem()) {
			showRemoveLastItemAlert();
		} else {
			mShoppingStore.removeCartItem(item);
			updateView();
			// The adapter list is taken again from the current cart after the store change, and
			// notifyDataSetChanged redraws every row.
			mAdapter.setItems(Cart.getCurrentCart().getCartItems());
			mAdapter.notifyDataSetChanged();
		}
		Analytics.getInstance().trackCheckoutRemoveItem();
	}

	public void showRemoveLastItemAlert() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_checkout_last_item_delete_title)
				.setMessage(getString(R.string.dialog_checkout_last_item_delete_message))
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_confirm,
						(dialog, which) -> removeCart())
				.create().show();
	}

	private void showRemoveAlert() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_remove_cart_title)
				.setMessage(getString(R.string.dialog_remove_cart_message))
				.setNegativeButton(R.string.button_cancel, null)
				.setPositiveButton(R.string.button_confirm,
						(dialog, which) -> removeCart())
				.create().show();
	}

	final void showRemoveCouponAlert() {
		new AlertDialog.Builder(getActivity())
				.setTitle(R.string.dialog_remove_coupon_title)
				.setMessage(R.string.dialog_remove_coupon_message)
				.setNegativeButton(R.string.dialog_remove_coupon_cancel, null)
				.setPositiveButton(R.string.dialog_remove_coupon_confirm,
						(dialog, which) -> {
							mShoppingStore.removeCouponFromOpenCart();
							// Only the totals are refreshed; the item list is left as is.
							updateView();
						})
				.create().show();
	}

	private void removeCart() {
		mShoppingStore.removeOpenCart();
		// The count is checked after removeOpenCart. For example, with one other ongoing cart
		// left, size is 1, so only dismiss runs and the finish listener is told; with none left,
		// dismissAll runs instead.
		if (Store.getOngoingCarts().size() > 0) {
			dismiss();
			if (finishCheckoutListener != null) {
				finishCheckoutListener.onCheckoutFinished();
			}
		} else {
			dismissAll();
		}
		Analytics.getInstance().trackCheckoutRemoveCart();
	}

	@Override
	public void onFinishAdding() {
		// updateItems runs on the presenter's cart before its items are handed to the adapter, so
		// the edited item is reflected in both the totals and the list.
		mShoppingPresenter.getCartPresenter().getItem().updateItems();
		updateView();
		mAdapter.setItems(mShoppingPresenter.getCartPresenter().getItem().getCartItems());
		mAdapter.notifyDataSetChanged();
	}

	public void setNextListener(CheckoutNextScreenListener nextListener) {
		this.nextListener = nextListener;
	}

	public void setFinishCheckoutListener(FinishCheckoutListener finishCheckoutListener) {
		this.finishCheckoutListener = finishCheckoutListener;
	}
}
