/*
 * Shows the details of one cart. getInstance stores only the cart id in the fragment arguments,
 * and createPresenter reads it back to build the presenter. onViewCreated binds the views, wraps
 * the root view in a CartViewImpl and asks the presenter to load. The presenter answers through
 * the CartView callbacks: the main content and errors go to the wrapped view, and this fragment
 * fills in the phone and loyalty rows. onViewCreated has to run before any callback arrives,
 * because the callbacks use the bound fields and cartView.
 */
package com.garvetia.views.cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.CartDetailPresenter;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.viewModels.LoyaltyOption;
import com.garvetia.views.widget.LoadingLayout;

public class CartFragment extends BaseMvpFragment<CartView, CartDetailPresenter> implements CartView {

    /**
     * Argument key that getInstance writes the cart id under and createPresenter reads it from.
     */
    private static final String CART_ID_KEY = "cartId";

    @BindView(R.id.loading_layout)
    LoadingLayout mLoadingLayout;
    @BindView(R.id.phone_text_view)
    TextView phoneTextView;
    @BindView(R.id.phone_layout)
    View phoneLayout;
    @BindView(R.id.loyaltyTextView)
    TextView loyaltyTextView;
    @BindView(R.id.loyaltyLayout)
    View loyaltyLayout;

    private CartView cartView;

    public static Fragment getInstance(Cart cart) {
        Bundle arguments = new Bundle();

        // Only the object id goes into the bundle, not the Cart itself, so the presenter must find
        // the cart again from this id.
        arguments.putString(CART_ID_KEY, cart.getObjectId());

        Fragment fragment = new CartFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @NonNull
    @Override
    public CartDetailPresenter createPresenter() {
        Bundle arguments = getArguments();
        // If there are no arguments or the key is missing, the presenter is built with an empty id
        // instead of null.
        String cartId = "";
        if (arguments != null) {
            cartId = arguments.getString(CART_ID_KEY, "");
        }
        return new CartDetailPresenter(cartId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cart, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to finish before the presenter is asked to load, since loadContent writes to
        // the bound fields.
        ButterKnife.bind(CartFragment.this, view);
        // The fragment implements CartView itself but passes content and error display on to this
        // wrapper around the inflated layout.
        cartView = new CartViewImpl(getView());
        presenter.loadContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("Order Detail");
    }

    @OnClick(R.id.phone_layout)
    void openPhone() {
        presenter.tryOpenPhone();
    }

    @Override
    public void loadContent(CartView.State state) {
        mLoadingLayout.hide();
        cartView.loadContent(state);

        // state.phone must not be null here; an empty string hides the whole tappable row.
        if (state.phone.isEmpty()) {
            phoneLayout.setVisibility(View.GONE);
        } else {
            phoneTextView.setText(state.phone);
            phoneLayout.setVisibility(View.VISIBLE);
        }

        configureLoyaltyView(state);
    }

    @Override
    public void navigateToCall(@NonNull Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        // ACTION_DIAL opens a dialer filled in with the number without placing the call. If no app
        // handles it, startActivity would throw ActivityNotFoundException, so an error is shown
        // instead.
        if (intent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(intent);
        } else
            showError(Exceptions.SOMETHING_IS_WRONG);
    }

    @Override
    public void showError(Throwable err) {
        cartView.showError(err);
    }

    private void configureLoyaltyView(CartView.State state) {
        LoyaltyOption loyaltyOption = state.loyaltyOption;
        // The row is hidden when there is no option, or when it has no prizes and a discount of
        // zero or less. For example, no prizes with discount 5 shows the row with the text
        // formatted with 5.
        if (loyaltyOption == null || (loyaltyOption.prizes.size() == 0 && loyaltyOption.discount <= 0)) {
            loyaltyLayout.setVisibility(View.GONE);
        } else {
            loyaltyLayout.setVisibility(View.VISIBLE);
            // Prizes take priority over the discount, and only the name of the first prize's menu
            // item fills the text's format argument.
            if (loyaltyOption.prizes.size() > 0) {
                loyaltyTextView.setText(
                        getContext().getString(loyaltyOption.text, loyaltyOption.prizes.get(0).getMenuItem().getName())
                );
            } else if (loyaltyOption.discount > 0) {
                loyaltyTextView.setText(
                        getContext().getString(loyaltyOption.text, loyaltyOption.discount)
                );
            }
        }
    }
}
