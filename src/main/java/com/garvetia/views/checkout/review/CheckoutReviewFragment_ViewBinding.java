/*
 * Connects CheckoutReviewFragment's annotated view fields and click methods to the views in its
 * inflated layout, and later releases them. The constructor looks up each view by id, and each
 * lookup is required, so a missing id throws with the description string as its message. Where the
 * fragment keeps a field, the view is cast to the field's type. Each clickable view is stored here
 * and given a debouncing listener that calls the fragment method of the same role. unbind first
 * runs the superclass, then nulls the fragment's four view fields, and detaches and forgets each
 * stored view. A second unbind would dereference the already-nulled fields.
 */
package com.garvetia.views.checkout.review;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.views.common.BaseMvpFragment_ViewBinding;

public class CheckoutReviewFragment_ViewBinding<T extends CheckoutReviewFragment> extends BaseMvpFragment_ViewBinding<T> {
    /**
     * The clickable views are kept only so unbind can remove their listeners.
     */
    private View checkoutButtonView;
    private View changeAddressView;
    private View changePaymentView;
    private View couponCodeView;
    private View deleteCouponView;
    private View deleteLoyaltyView;

    @UiThread
    public CheckoutReviewFragment_ViewBinding(final T target, View source) {
        super(target, source);

        target.minOrderTextView = Utils.findRequiredViewAsType(source, R.id.min_order_time_text_view, "field 'minOrderTextView'", TextView.class);
        target.loyaltySwipeLayout = Utils.findRequiredViewAsType(source, R.id.loyaltyProgramSwipe, "field 'loyaltySwipeLayout'", SwipeLayout.class);
        target.loyaltyTextView = Utils.findRequiredViewAsType(source, R.id.loyaltyTextView, "field 'loyaltyTextView'", TextView.class);
        // The checkout button is both a field and a click target. It is looked up once as a plain
        // View, cast to Button for the field, and that same view gets the listener.
        View buttonView = Utils.findRequiredView(source, R.id.checkout_button, "field 'checkoutButton' and method 'checkout'");
        target.checkoutButton = Utils.castView(buttonView, R.id.checkout_button, "field 'checkoutButton'", Button.class);
        checkoutButtonView = buttonView;
        // DebouncingOnClickListener filters repeated rapid clicks, so a quick double tap does not
        // start checkout twice.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.checkout();
            }
        });

        // The local view is reused for each of the following lookups; only the copy stored in a
        // field is kept for unbind.
        View view = Utils.findRequiredView(source, R.id.change_address_button, "method 'changeAddress'");
        changeAddressView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeAddress();
            }
        });

        view = Utils.findRequiredView(source, R.id.change_payment_button, "method 'changePayment'");
        changePaymentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changePayment();
            }
        });

        view = Utils.findRequiredView(source, R.id.coupon_code_text_view, "method 'showCoupon'");
        couponCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showCoupon();
            }
        });

        view = Utils.findRequiredView(source, R.id.delete_coupon_image_view, "method 'removeCoupon'");
        deleteCouponView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.removeCoupon();
            }
        });

        view = Utils.findRequiredView(source, R.id.deleteLoyaltyImageView, "method 'removeAnyPrize'");
        deleteLoyaltyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.removeAnyPrize();
            }
        });
    }

    @Override
    public void unbind() {
        // The target is kept in a local before super.unbind runs, so the clearing below does not
        // depend on what the superclass leaves in the field.
        T target = this.target;

        super.unbind();

        target.minOrderTextView = null;
        target.loyaltySwipeLayout = null;
        target.loyaltyTextView = null;
        target.checkoutButton = null;

        // Removing each listener drops that view's reference back to the fragment through the
        // anonymous listener.
        checkoutButtonView.setOnClickListener(null);
        checkoutButtonView = null;
        changeAddressView.setOnClickListener(null);
        changeAddressView = null;
        changePaymentView.setOnClickListener(null);
        changePaymentView = null;
        couponCodeView.setOnClickListener(null);
        couponCodeView = null;
        deleteCouponView.setOnClickListener(null);
        deleteCouponView = null;
        deleteLoyaltyView.setOnClickListener(null);
        deleteLoyaltyView = null;
    }
}
