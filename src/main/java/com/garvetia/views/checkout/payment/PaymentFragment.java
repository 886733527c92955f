/*
 * Shows the checkout step where the user picks a payment option, keeping an option list, an
 * add-card link and a next button in step with a presenter. After the layout is inflated and
 * bound, a RecyclerView adapter is set up whose row taps go straight to the presenter, and
 * update() asks the presenter to load. loadContent(State) applies a State: it shows an empty-state
 * message while no delivery address is chosen, or fills the list and enables the next button from
 * the current cart. The next button forwards to a listener that the host sets, and
 * showChangeForDialog collects a change amount as text for the presenter.
 */
package com.garvetia.views.checkout.payment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.presenters.PaymentOptionPresenter;
import com.garvetia.views.checkout.CheckoutNextScreenListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.widget.LoadingLayout;
import com.garvetia.views.widget.MenuItemDivider;

public class PaymentFragment extends BaseMvpFragment<PaymentOptionView, PaymentOptionPresenter> implements PaymentOptionView {

    @BindView(R.id.payment_options_recycler_view)
    RecyclerView optionsRecyclerView;

    @BindView(R.id.next_view_button)
    Button nextViewButton;

    @BindView(R.id.add_payment_button)
    TextView addPaymentView;

    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;

    private PaymentOptionsAdapter adapter;

    /**
     * Set by the host through setNextScreenListener. It stays null until then, and while it is
     * null the next button does nothing.
     */
    private CheckoutNextScreenListener nextScreenListener;

    public PaymentFragment() { }

    /**
     * Plain factory: it takes no arguments and puts nothing in the fragment's arguments bundle.
     */
    public static PaymentFragment getInstance() {
        return new PaymentFragment();
    }

    @NonNull
    @Override
    public PaymentOptionPresenter createPresenter() {
        return new PaymentOptionPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding has to come before any of the bound fields below are used.
        ButterKnife.bind(this, view);

        adapter = new PaymentOptionsAdapter(getContext());
        // Row taps go straight to the presenter, so the adapter keeps no selection state of its
        // own.
        adapter.setPaymentOptionListener(this.presenter::didSelectPaymentOption);

        optionsRecyclerView.setAdapter(adapter);
        optionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // getDimension returns pixels, so the divider is inset from the left by this many pixels.
        float leftMargin = getResources().getDimension(R.dimen.payment_option_divider_left_margin);
        MenuItemDivider itemDecoration = new MenuItemDivider(getContext(), leftMargin);
        optionsRecyclerView.addItemDecoration(itemDecoration);

        // The screen starts with the loading layout hidden. loadContent later either keeps it
        // hidden or switches it to an empty message.
        loadingLayout.hide();

        this.update();
    }

    @OnClick(R.id.next_view_button)
    void nextScreen() {

        if (nextScreenListener != null) {
            nextScreenListener.goToNextScreen();
        }
    }

    public void update() {

        this.presenter.loadContent();
    }

    /**
     * strong is the State's paymentInApp flag. When it is true, the text invites adding a card.
     * The text is black if the signed-in user has no cards yet, and dark grey otherwise, including
     * when no user is signed in. A tap opens CreditCardsFragment, whose listener reloads this
     * screen through the presenter. When it is false, the text says the place takes no in-app
     * payment, and the tap handler is removed.
     */
    private void updatePaymentTextView(boolean strong) {

        if (strong) {

            this.addPaymentView.setText(R.string.button_add_credit_card_text);

            User currentUser = User.getCurrentUser();

            if (currentUser != null && currentUser.getCreditCards().size() == 0) {

                this.addPaymentView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.black));
            } else {
                this.addPaymentView.setTextColor(ContextCompat.getColor(this.getContext(), R.color.grey_darker));
            }

            this.addPaymentView.setOnClickListener(view -> {

                CreditCardsFragment fragment = new CreditCardsFragment();
                fragment.setListener(this.presenter::loadContent);

                this.navigateTo(fragment);
            });
        } else {

            this.addPaymentView.setText(R.string.text_place_doesnt_accept_payment_in_app);
            this.addPaymentView.setOnClickListener(null);
        }
    }

    private void updateNextViewButton() {

        // The cart, not the adapter, decides whether a payment counts as selected.
        boolean hasSelectPaymentOption = Cart.getCurrentCart().hasSelectedPayment();
        this.nextViewButton.setEnabled(hasSelectPaymentOption);
    }

    public void setNextScreenListener(CheckoutNextScreenListener listener) {
        this.nextScreenListener = listener;
    }

    @Override
    public void loadContent(PaymentOptionView.State state) {

        this.updatePaymentTextView(state.paymentInApp);

        // Without a delivery address, the adapter is not touched and an empty message is shown
        // instead. The next button also keeps whatever enabled state it already had.
        if (!state.hasSelectAddress) {

            this.loadingLayout.empty(R.string.text_select_delivery_address_before_payment);
        } else {

            this.loadingLayout.hide();

            // The adapter only stores the list reference, so the full refresh right after this is
            // what makes the RecyclerView redraw.
            adapter.setOptions(state.options);
            adapter.notifyDataSetChanged();

            this.updateNextViewButton();
        }
    }

    @Override
    public void showChangeForDialog() {

        // The view is inflated against the fragment's root only to get layout params. attachToRoot
        // is false because the dialog takes ownership of the view.
        View changeForDialogView = LayoutInflater.from(this.getContext())
                .inflate(R.layout.dialog_change_for, (ViewGroup) this.getView(), false);

        EditText changeForEditText = (EditText)changeForDialogView.findViewById(R.id.edit_text_input);
        changeForEditText.requestFocus();

        AlertDialog dialog = new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.title_change)
                .setView(changeForDialogView)
                .setPositiveButton(android.R.string.ok, (DialogInterface dialog1, int which) -> {

                    dialog1.dismiss();

                    // The raw text goes to the presenter without parsing, so it may be empty or
                    // non-numeric.
                    String changeForString = changeForEditText.getText().toString();
                    this.presenter.didSelectChange(changeForString);
                })
                .create();

        // Requests the soft keyboard together with the dialog, so the focused field is ready for
        // typing.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }
}
