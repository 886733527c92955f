/*
 * Checkout screen where the user picks a delivery address or restaurant pick-up, sees the delivery
 * fee and moves on. The presenter loads the options and reports back through the
 * AddressOptionsView callbacks. setData fills the adapter, startLoadingDeliveryFee shows a spinner
 * and disables Next, and selectAddress, showContent and showError rebuild the fee text, the Next
 * button and the add-address button from the current Cart and Store. The adapter is created in
 * onCreate, before any view exists, and is attached in onViewCreated once ButterKnife has bound
 * the views. Loading starts at that point.
 */
package com.garvetia.views.checkout.address;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bartoszlipinski.recyclerviewheader.RecyclerViewHeader;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.AddressOptionPresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.address.detail.AddressFragment;
import com.garvetia.views.checkout.CheckoutNextScreenListener;
import com.garvetia.views.common.BaseMvpLceFragment;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.widget.MenuItemDivider;

import java.util.List;

public class AddressOptionsFragment
extends BaseMvpLceFragment<AddressOptionsView, AddressOptionPresenter>
implements AddressOptionsView {

    public static AddressOptionsFragment getInstance() {
        return new AddressOptionsFragment();
    }

    // Layout views
    @BindView(R.id.address_options_recycler_view) RecyclerView addressRecyclerView;
    @BindView(R.id.address_options_header) RecyclerViewHeader recyclerViewHeader;

    @BindView(R.id.delivery_fee_text_view) TextView deliveryFeeTextView;
    @BindView(R.id.add_address_button) AppCompatButton addAddressButton;
    @BindView(R.id.next_view_button) Button nextViewButton;
    @BindView(R.id.loading_progress_bar) ProgressBar loadingDeliveryFee;

    // Variables
    private AddressOptionsAdapter adapter;
    private CheckoutNextScreenListener nextScreenListener;
    private ExceptionHandler exceptionHandler;

    @NonNull
    @Override
    public AddressOptionPresenter createPresenter() {
        return new AddressOptionPresenter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Creating the adapter here, not in onViewCreated, keeps the same adapter and list when
        // only the fragment's view is recreated.
        adapter = new AddressOptionsAdapter(getContext());
        adapter.setAddressOptionItemClickListener(this::onSelectAddressOption);

        exceptionHandler = new ExceptionHandler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_options, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every bound view field is null until this runs, so it must come before the setup below.
        ButterKnife.bind(this, view);

        addressRecyclerView.addItemDecoration(new MenuItemDivider(getActivity(), 0.0f));
        addressRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        addressRecyclerView.setAdapter(adapter);
        recyclerViewHeader.attachTo(addressRecyclerView, true);

        // pullToRefresh is ignored; loadData always asks the presenter for the options.
        loadData(false);
    }

    @OnClick(R.id.add_address_button) void showAddAddress() {
        AddressFragment fragment = AddressFragment.Companion.getInstance();
        // After a new address is saved, the options are reloaded. The listener must return a
        // value, so the lambda returns null.
        fragment.setSaveListener(() -> {
            presenter.loadAddressOptions();
            return null;
        });
        navigateTo(fragment);
    }

    @OnClick(R.id.next_view_button) void nextScreenButton() {
        // Tapping Next does nothing until a listener is set.
        if (nextScreenListener != null) {
            nextScreenListener.goToNextScreen();
        }
    }

    private void enableNextButtonIfNeeded() {
        Cart cart = Cart.getCurrentCart();
        // Next is enabled only while the current cart has a selected address.
        if (cart.hasSelectedAddress()) {
            nextViewButton.setEnabled(true);
        } else {
            nextViewButton.setEnabled(false);
        }
    }

    /**
     * Has three outcomes. With no selection it shows a dash in dark grey, a fee of 0 shows "free"
     * in green, and otherwise it shows the formatted price. It also hides the spinner started by
     * startLoadingDeliveryFee.
     */
    private void updateDeliveryFeeView() {
        Cart cart = Cart.getCurrentCart();
        loadingDeliveryFee.setVisibility(View.GONE);
        deliveryFeeTextView.setVisibility(View.VISIBLE);
        if (!cart.hasSelectedAddress()) {
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
            deliveryFeeTextView.setText(R.string.text_dash);
        } else if (cart.getDeliveryFee() == 0) {
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.green));
            deliveryFeeTextView.setText(R.string.text_free);
        } else {
            // The colour is set again because the same text view may still be green from an
            // earlier free fee.
            deliveryFeeTextView.setText(getString(R.string.text_price, cart.getDeliveryFee()));
            deliveryFeeTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
        }
    }

    private void updateView() {
        updateDeliveryFeeView();
        enableNextButtonIfNeeded();
        // Redrawing every row moves the radio check to the newly selected option.
        adapter.notifyDataSetChanged();
        updateAddAddressButton();
    }

    private void updateAddAddressButton() {
        // The add-address text is black when the user has no saved addresses and dark grey
        // otherwise.
        if (Store.getUserAddresses().size() == 0) {
            addAddressButton.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        } else {
            addAddressButton.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_darker));
        }
    }

    public void setNextScreenListener(CheckoutNextScreenListener nextScreenListener) {
        this.nextScreenListener = nextScreenListener;
    }

    /**
     * The fragment does not change the selection itself; the presenter decides and then calls
     * back.
     */
    void onSelectAddressOption(AddressOption addressOption) {
        presenter.selectAddressOption(addressOption);
    }

    @Override
    public void selectAddress() {
        updateView();
    }

    @Override
    public void startLoadingDeliveryFee() {
        loadingDeliveryFee.setVisibility(View.VISIBLE);
        deliveryFeeTextView.setVisibility(View.GONE);
        // Next stays disabled until a later updateDeliveryFeeView pass through showContent,
        // selectAddress or showError enables it again.
        nextViewButton.setEnabled(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading(boolean pullToRefresh) { }

    @Override
    public void showContent() {
        // Unlike updateView, this does not redraw the rows.
        updateDeliveryFeeView();
        enableNextButtonIfNeeded();
        updateAddAddressButton();
    }

    @Override
    public void showError(Throwable e, boolean pullToRefresh) {
        // The error is shown as a short toast. The view is then rebuilt from the cart so the fee
        // spinner does not stay visible.
        Toast.makeText(getContext(), exceptionHandler.getMessageForException(e), Toast.LENGTH_SHORT).show();
        updateView();
    }

    @Override
    public void setData(List<AddressOption> data) {
        adapter.setAddressList(data);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showAddAddressButton() {
        addAddressButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideAddAddressButton() {
        addAddressButton.setVisibility(View.GONE);
    }

    @Override
    public void loadData(boolean pullToRefresh) {
        presenter.loadAddressOptions();
    }
}
