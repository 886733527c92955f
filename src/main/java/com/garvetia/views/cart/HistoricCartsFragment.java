/*
 * Shows the list of historic carts, with a loading, empty or offline message in front of it.
 * onCreate builds the store and the adapter and starts the fetch. onCreateView binds the views and
 * attaches the adapter built earlier. updateView picks what the loading layout shows from the
 * connection state, the loading flag and the store's historic list. Tapping a row's info control
 * opens that cart's detail screen.
 */
package com.garvetia.views.cart;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.ViewUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.LoadingLayout;

public class HistoricCartsFragment extends BaseFragment implements AnalyticsFragment {
	@BindView(R.id.historic_recycler_view)
	RecyclerView recyclerView;
	@BindView(R.id.loading_layout)
	LoadingLayout mLoadingLayout;
	private CartsAdapter mAdapter;
	/**
	 * True from the start of the fetch until its callback runs, and read only by updateView.
	 */
	private boolean mLoading = false;
	private ShoppingStore mShoppingStore;

	@Override
	public
	void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().trackScreen("History Orders");
		mShoppingStore = new ShoppingStore(getContext());
		mAdapter = new CartsAdapter(getContext());
		mAdapter.setItemInfoListener(this::onItemClick);
		// The views are not bound yet at this point, so this updateView call returns at its null
		// check. onCreateView repeats the call once the views exist.
		mLoading = true;
		updateView();
		// Whatever the callback receives, it clears the loading flag and fills the adapter from
		// the store's current historic list. If it arrives before onCreateView, updateView skips
		// the views, and the list set here is shown once the adapter is attached.
		mShoppingStore.fetchHistoricCarts(error -> {
			mLoading = false;
			mAdapter.setCarts(Store.getHistoricCarts());
			updateView();
		});

	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_historic_carts, container, false);
		ButterKnife.bind(this, rootView);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		recyclerView.setAdapter(mAdapter);
		updateView();
		return rootView;
	}

	void updateView() {
		// Null until ButterKnife has bound the layout, which guards calls made from onCreate or
		// from the fetch callback.
		if (mLoadingLayout != null) {
			// Having no connection outranks the other states, so an offline device shows the
			// connection message even while loading.
			if (InternetUtils.isConnected(getContext())) {
				if (mLoading) {
					mLoadingLayout.setText(R.string.text_loading_historic_carts);
					mLoadingLayout.start();
				} else if (Store.getHistoricCarts().size() == 0) {
					mLoadingLayout.empty(R.string.text_empty_historic_carts);
				} else {
					mLoadingLayout.hide();
					ViewUtils.fadeShowView(recyclerView);
				}
			} else {
				mLoadingLayout.empty(R.string.toast_connection_failed);
			}
		}
	}

	void onItemClick(Cart cart) {
		showCartDetail(cart);
	}

	void showCartDetail(Cart cart) {
		navigateTo(CartFragment.getInstance(cart));
	}

	@Override
	public String getScreenName() {
		return "History Orders";
	}
}
