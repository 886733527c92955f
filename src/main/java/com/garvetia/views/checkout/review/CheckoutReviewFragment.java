/*
 * Runs the checkout review screen: it draws the cart state the presenter pushes in, shows or hides
 * the minimum-order text, the checkout button's enabled state and the loyalty row, and sends taps
 * either to the presenter or to listeners set by the host. onCreate creates the AccessStore.
 * onViewCreated binds the views, wraps them in a CartViewImpl and asks the presenter for content,
 * which comes back through loadContent. The CheckoutReviewView methods below are how the presenter
 * reports confirmation, phone checks, errors, closed places and success. The loading listeners
 * control a loading indicator owned by the host. Every listener field is optional, and a call to
 * it is skipped when it is null.
 */
package com.garvetia.views.checkout.review;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.presenters.CheckoutReviewPresenter;
import com.garvetia.stores.AccessStore;
import com.garvetia.utils.DialogUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.cart.CartView;
import com.garvetia.views.cart.CartViewImpl;
import com.garvetia.views.checkout.HideLoadingListener;
import com.garvetia.views.checkout.ShowLoadingListener;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.coupon.CouponFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;
import com.garvetia.views.viewModels.LoyaltyOption;

import java.text.NumberFormat;

public class CheckoutReviewFragment extends BaseMvpFragment<CheckoutReviewView, CheckoutReviewPresenter> implements CheckoutReviewView {
    /**
     * These four views are filled when the fragment's view is bound in onViewCreated and set back
     * to null when the binding is released, so they can only be used while the view exists.
     */
    @BindView(R.id.min_order_time_text_view) TextView minOrderTextView;
    @BindView(R.id.loyaltyProgramSwipe) SwipeLayout loyaltySwipeLayout;
    @BindView(R.id.loyaltyTextView) TextView loyaltyTextView;
    @BindView(R.id.checkout_button) Button checkoutButton;

    /**
     * Created in onViewCreated. loadContent dereferences it without a check, so content must not
     * arrive before the view is created.
     */
    private CartView cartView;
    private AccessStore accessStore;
    /**
     * These listeners are supplied by the hosting code through the setters at the bottom, and any
     * of them may stay null.
     */
    private ChangeAddressListener changeAddressListener;
    private ChangePaymentListener changePaymentListener;
    private ShowLoadingListener showLoadingListener;
    private HideLoadingListener hideLoadingListener;
    private FinishCheckoutListener finishCheckoutListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_checkout_review, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and used only when the user accepts the
        // phone-verification dialog.
        accessStore = new AccessStore();
    }

    @NonNull
    @Override
    public CheckoutReviewPresenter createPresenter() {
        return new CheckoutReviewPresenter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding and creating cartView come before update, so the views and cartView already
        // exist when the presenter answers through loadContent.
        ButterKnife.bind(this, view);

        cartView = new CartViewImpl(view);

        update();
    }

    @OnClick(R.id.change_address_button)
    void changeAddress() {
        if (changeAddressListener != null) {
            changeAddressListener.onChangeAddressClick();
        }
    }

    @OnClick(R.id.change_payment_button)
    void changePayment() {
        if (changePaymentListener != null) {
            changePaymentListener.onChangePaymentClick();
        }
    }

    @OnClick(R.id.coupon_code_text_view)
    void showCoupon() {
        CouponFragment couponFragment = new CouponFragment();
        // The callback handed to the coupon screen reloads this screen's content through the
        // presenter, so an added coupon shows up on return.
        final CheckoutReviewPresenter presenter = this.presenter;
        //noinspection Convert2MethodRef
        couponFragment.setAddCouponListener(() -> presenter.loadContent());
        navigateTo(couponFragment);
    }

    @OnClick(R.id.delete_coupon_image_view)
    void removeCoupon() {
        presenter.removeCoupon();
    }

    @OnClick(R.id.deleteLoyaltyImageView)
    void removeAnyPrize() {
        presenter.removeAnyPrize();
    }

    @OnClick(R.id.checkout_button)
    void checkout() {
        presenter.checkout();
    }

    public void update() {
        presenter.loadContent();
    }

    @Override
    public void loadContent(CartView.State state) {
        this.cartView.loadContent(state);

        // A positive minimum is filled into the format string and shown; zero or a negative value
        // hides the text with GONE, so it takes no space.
        if (state.minOrder > 0) {
            minOrderTextView.setText(this.getString(R.string.text_min_order, state.minOrder));
            minOrderTextView.setVisibility(View.VISIBLE);
        } else {
            minOrderTextView.setVisibility(View.GONE);
        }

        // The button's enabled state comes only from the state, so the presenter alone decides
        // when checkout can be tapped.
        checkoutButton.setEnabled(state.enableCheckout);

        configureLoyaltyView(state);
    }

    /**
     * Loyalty text is chosen in a fixed order: prizes win over a discount, and a discount wins
     * over plain text. loyaltyOption.text is used as a string resource id. For example, one prize
     * fills the format with the name of its menu item. No prizes and a discount of 5 fill it with
     * 5. No prizes and a discount of 0 show the resource as it stands.
     */
    private void configureLoyaltyView(CartView.State state) {
        LoyaltyOption loyaltyOption = state.loyaltyOption;
        if (!loyaltyOption.available) {
            loyaltySwipeLayout.setVisibility(View.GONE);
        } else {
            loyaltySwipeLayout.setVisibility(View.VISIBLE);

            // Only the first prize is named, even when the list holds several.
            if (loyaltyOption.prizes.size() > 0) {
                loyaltyTextView.setText(getContext().getString(loyaltyOption.text, loyaltyOption.prizes.get(0).getMenuItem().getName()));
            } else if (loyaltyOption.discount > 0) {
                loyaltyTextView.setText(getContext().getString(loyaltyOption.text, loyaltyOption.discount));
            } else {
                loyaltyTextView.setText(loyaltyOption.text);
            }

            // The same view is reused on every loadContent, so the click listener is cleared when
            // clicks are not allowed. Otherwise the listener from an earlier state would stay
            // attached.
            if (loyaltyOption.clickAvailable) {
                loyaltyTextView.setOnClickListener(view -> {
                    LoyaltyRewardFragment newFragment = new LoyaltyRewardFragment();
                    final CheckoutReviewPresenter presenter = this.presenter;
                    //noinspection Convert2MethodRef
                    newFragment.setAddPrizeListener(() -> presenter.loadContent());
                    navigateTo(newFragment);
                });
            } else {
                loyaltyTextView.setOnClickListener(null);
            }

            // Swiping on the loyalty row is allowed only when the option says the reward can be
            // removed.
            loyaltySwipeLayout.setSwipeEnabled(loyaltyOption.canRemove);
        }
    }

    @Override
    public void confirmCheckout() {
        // The total comes from the current Cart, not from the state last passed to loadContent. It
        // is formatted as currency in the device's default locale. "Yes" calls
        // presenter.actuallyOrder; "No" just closes the dialog.
        Cart cart = Cart.getCurrentCart();
        String message = this.getString(R.string.dialog_checkout_confirmation_message, NumberFormat.getCurrencyInstance().format(cart.getTotal()));
        new AlertDialog.Builder(this.getContext())
                .setTitle(R.string.dialog_checkout_confirmation_title)
                .setMessage(message)
                .setNegativeButton(R.string.button_no, null)
                .setPositiveButton(R.string.button_yes, (dialog, which) -> presenter.actuallyOrder())
                .create()
                .show();
    }

    @Override
    public void showError(Throwable err) {
        // The throwable is turned into user text by ExceptionHandler. Loading is then hidden, so
        // the indicator does not stay on after a failure.
        Toast.makeText(this.getContext(), new ExceptionHandler().getMessageForException(err), Toast.LENGTH_SHORT).show();
        hideLoading();
    }

    /**
     * Does nothing: a request to place a call has no effect on this screen.
     */
    @Override
    public void navigateToCall(@NonNull Uri uri) {
        /* IGNORED */
    }

    @Override
    public void verifyPhone() {
        // "OK" asks the AccessStore to verify the phone number if that is needed; "Cancel" only
        // closes the dialog.
        new AlertDialog.Builder(this.getActivity())
                .setTitle(R.string.dialog_confirm_phone_title)
                .setMessage(R.string.dialog_confirm_phone_message)
                .setPositiveButton(R.string.button_ok, (dialogInterface, i) -> accessStore.verifyPhoneNumberIfNeeded())
                .setNegativeButton(R.string.button_cancel, null)
                .create()
                .show();
    }

    @Override
    public void checkoutSuccessful() {
        // Order of steps: the toast, then the finish listener, then hiding the loading indicator,
        // and dismiss comes last, after the host has been told.
        Toast.makeText(this.getContext(), R.string.toast_order_sent, Toast.LENGTH_LONG).show();

        if (finishCheckoutListener != null) {
            finishCheckoutListener.onCheckoutFinished();
        }
        hideLoading();
        dismiss();
    }

    @Override
    public void showPaymentError() {
        // Shows a payment-failure toast and hides the loading indicator; nothing else happens
        // here, and the screen stays open.
        Toast.makeText(this.getContext(), R.string.toast_payment_failed, Toast.LENGTH_LONG).show();
        hideLoading();
    }

    @Override
    public void askPhone() {
        // The fragment's root view is cast to ViewGroup to host the phone prompt, and the number
        // the user enters is passed to presenter.setUserPhone.
        DialogUtils.askUserPhoneNumber((ViewGroup) getView(), phone -> presenter.setUserPhone(phone));
    }

    /**
     * There is no matching hide call from the presenter: hiding happens inside showError,
     * checkoutSuccessful and showPaymentError through the private hideLoading.
     */
    @Override
    public void showLoading() {
        if (showLoadingListener != null) {
            showLoadingListener.showLoading();
        }
    }

    @Override
    public void showClosedPlace() {
        //noinspection ConstantConditions
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_cart_title)
                .setMessage(R.string.dialog_closed_for_order_message)
                .setPositiveButton(R.string.button_ok, null)
                .create()
                .show();
    }

    private void hideLoading() {
        if (hideLoadingListener != null) {
            hideLoadingListener.hideLoading();
        }
    }

    /**
     * Each setter replaces the previous listener. Passing null turns the matching callback off.
     */
    public void setChangeAddressListener(ChangeAddressListener changeAddressListener) {
        this.changeAddressListener = changeAddressListener;
    }

    public void setChangePaymentListener(ChangePaymentListener changePaymentListener) {
        this.changePaymentListener = changePaymentListener;
    }

    public void setShowLoadingListener(ShowLoadingListener showLoadingListener) {
        this.showLoadingListener = showLoadingListener;
    }

    public void setHideLoadingListener(HideLoadingListener hideLoadingListener) {
        this.hideLoadingListener = hideLoadingListener;
    }

    public void setFinishCheckoutListener(FinishCheckoutListener finishCheckoutListener) {
        this.finishCheckoutListener = finishCheckoutListener;
    }
}
