/*
 * Shows the user's ongoing carts in a pull-to-refresh list: the local current cart, when it has
 * items, followed by the carts held by Store. Becoming visible, resuming, pull-to-refresh and
 * finishing checkout all go through loadCarts, which shows local data at once and then asks
 * ShoppingStore to fetch; the callback rebuilds the list and its empty or loading text. The
 * adapter is created in onCreate and attached in onCreateView, so updateCarts relies on onCreate
 * having run first.
 */
package com.garvetia.views.cart;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.common.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class OngoingCartsFragment extends BaseFragment implements AnalyticsFragment {



    private ShoppingStore mShoppingStore;
    private CartsAdapter mAdapter;
    @BindView(android.R.id.empty)
    TextView mEmptyTextView;
    @BindView(android.R.id.list)
    RecyclerView mRecyclerView;
    private boolean mLoading = false;
    private boolean mFirstLoad = true;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;


    /**
     * Limits the automatic jump to checkout to once per fragment instance, even across repeated
     * onResume calls.
     */
    private boolean hasShownCheckoutAutomatically = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackScreen("Current Orders");
        mShoppingStore = new ShoppingStore(getContext());
        // mFirstLoad is true for a new instance, so the adapter and its listeners are built here
        // once.
        if( mFirstLoad) {
            mAdapter = new CartsAdapter(getActivity());
            mAdapter.setItemInfoListener((cart) -> {
                showCartDetail(cart);
            });
            mAdapter.setItemRateListener((cart, rate, comment) -> {
                mShoppingStore.rateCart(cart, rate, comment);
                // With a single item, the rated cart was the last one, so the screen is dismissed
                // instead of refreshed.
                if (mAdapter.getItemCount() == 1) {
                    dismiss();
                    return;
                }
                Handler handler = new Handler();
                // After 150 ms the list is rebuilt from local data only, with no network fetch.
                handler.postDelayed(() -> {
                    updateCarts();
                    updateView();
                }, 150);
            });
            updateCarts();
            mLoading = false;
            // The views are not bound until onCreateView, so updateView changes nothing at this
            // point.
            updateView();
        }
    }

    final void showCartDetail(Cart cart){
        // An open cart with no objectId goes to checkout instead of the detail screen.
        if (cart.getStatus() == Cart.Status.OPEN && cart.getObjectId() == null) {
            navigateToCheckout();
        }else{
            navigateTo(CartFragment.getInstance(cart));
            Analytics.getInstance().trackOrdersVisualize();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View rootView =  inflater.inflate(R.layout.fragment_ongoing_carts, container, false);
        ButterKnife.bind(this,rootView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mSwipeContainer.setOnRefreshListener(this::loadCarts);
        mSwipeContainer.setColorSchemeResources(R.color.primaryColor, R.color.primaryColor_dark, R.color.primaryColor_light);
        updateView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        navigateToCheckoutAutomaticallyIfNeeded();
        loadCarts();
    }

    private void navigateToCheckoutAutomaticallyIfNeeded() {
        if(Cart.cartHasItems() && !hasShownCheckoutAutomatically){
            // Navigation is posted with a 10 ms delay so it runs after onResume returns, and the
            // flag is set at once so a second resume posts nothing.
            new Handler().postDelayed(this::navigateToCheckout,10);
            hasShownCheckoutAutomatically = true;
        }
    }

    final void navigateToCheckout() {
        CheckoutPagerFragment fragment = new CheckoutPagerFragment();
        fragment.setFinishCheckoutListener(this::loadCarts);
        navigateTo(fragment);
    }


    final void loadCarts(){
        // The list is refilled from local data and put in the loading state before the fetch. The
        // callback then clears mLoading and rebuilds the list only on success, so an error leaves
        // the local list in place.
        mLoading = true;
        updateCarts();
        updateView();
        mShoppingStore.fetchOngoingCarts(e -> {
            mLoading = false;
            if (e != null) {
                ParseErrorHandlingController.handleParseError(getContext(),e);
                updateView();
            }else{
                updateCarts();
                updateView();
            }
        });
    }
    private void updateCarts(){
        List<Cart> carts = new ArrayList<>();
        if(Cart.cartHasItems()){
            // When the current cart has items, it always comes first, ahead of the ongoing carts.
            carts.add(Cart.getCurrentCart());
        }
        carts.addAll(Store.getOngoingCarts());
        mAdapter.setCarts(carts);
    }

    private void updateView() {
        // This is null before onCreateView binds the views and after unbinding, and in that case
        // nothing changes.
        if(mEmptyTextView != null) {
            if (InternetUtils.isConnected(getActivity())) {
                if (!mLoading) {
                    // Once connected and not loading, the first load counts as done and the
                    // refresh spinner stops.
                    mFirstLoad = false;
                    if (mSwipeContainer != null) {
                        mSwipeContainer.setRefreshing(false);
                    }
                }
                if (!mLoading && mAdapter != null && mAdapter.getItemCount() > 0) {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setVisibility(View.GONE);
                } else if(mFirstLoad) {
                    mRecyclerView.setVisibility(View.GONE);
                    mEmptyTextView.setVisibility(View.VISIBLE);
                    mEmptyTextView.setText(mLoading ? R.string.text_loading_ongoing_carts : R.string.text_empty_ongoing_carts);
                }
            }else{
                // When offline, the connection message replaces the list whatever the loading
                // state.
                mRecyclerView.setVisibility(View.GONE);
                mEmptyTextView.setVisibility(View.VISIBLE);
                mSwipeContainer.setRefreshing(false);
                mEmptyTextView.setText(R.string.toast_connection_failed);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // super is called only once the fragment is added.
        if(isAdded()) {
            super.setUserVisibleHint(isVisibleToUser);
        }
        // mAdapter is non-null only after onCreate, so a fragment that has not been created yet
        // loads nothing.
        if (isVisibleToUser && mAdapter != null) {
            loadCarts();
        }
    }

    @Override
    public String getScreenName() {
        // This is the same name that onCreate tracks.
        return "Current Orders";
    }
}
