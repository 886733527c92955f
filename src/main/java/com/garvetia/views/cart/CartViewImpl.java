package com.garvetia.views.cart;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.daimajia.swipe.util.Attributes;
import com.garvetia.R;
import com.garvetia.data.Address;
import com.garvetia.data.Coupon;
import com.garvetia.data.CreditCard;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.viewModels.AddressOption;
import com.garvetia.views.viewModels.PaymentOption;
import com.garvetia.views.widget.MenuItemDivider;

/**
 * Fills the cart screen from a State. It can be loaded again, so every branch writes each of its
 * views.
 */
public class CartViewImpl implements CartView {
    private final Context context;

    @BindView(R.id.items_subtotal_text_view)
    TextView itemsSubtotalTextView;

    @BindView(R.id.delivery_fee_text_view)
    TextView deliveryFeeTextView;

    @BindView(R.id.cart_discount_text_view)
    TextView cartDiscountTextView;

    @BindView(R.id.total_text_view)
    TextView totalTextView;

    @BindView(R.id.cart_items_recycler_view)
    RecyclerView cartItemsRecyclerView;

    @BindView(R.id.place_name_text_view)
    TextView placeNameTextView;

    @BindView(R.id.subtitle_text_view)
    TextView subtitleTextView;

    @BindView(R.id.payment_option_image_view)
    AppCompatImageView paymentOptionImageView;

    @BindView(R.id.payment_option_text_view)
    TextView paymentOptionTextView;

    @BindView(R.id.payment_type_option_text_view)
    TextView paymentTypeOptionTextView;

    @BindView(R.id.address_option_image_view)
    AppCompatImageView addressOptionImageView;

    @BindView(R.id.address_line1_option_text_view)
    TextView addressLine1TextView;

    @BindView(R.id.address_line2_option_text_view)
    TextView addressLine2TextView;

    @BindView(R.id.address_city_state_option_text_view)
    TextView addressCityStateTextView;

    @BindView(R.id.coupon_code_text_view)
    TextView couponCodeTextView;

    @BindView(R.id.discount_text_view)
    TextView discountTextView;

    public CartViewImpl(View view) {
        this.context = view.getContext();
        ButterKnife.bind(this, view);

        cartItemsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        cartItemsRecyclerView.addItemDecoration(new MenuItemDivider(context, 0f));
    }

    @Override
    public void loadContent(State state) {

        placeNameTextView.setText(state.placeName);

        // A non-empty cancel reason takes the subtitle's place instead of the delivery time.
        if (state.cancelledReason != null && !state.cancelledReason.isEmpty()) {
            subtitleTextView.setText(context.getString(R.string.text_cancelled_reason, state.cancelledReason));
        } else {
            updateMinMaxDeliveryTime(state);
        }

        itemsSubtotalTextView.setText(context.getString(R.string.text_price, state.subtotal));
        deliveryFeeTextView.setText(context.getString(R.string.text_price, state.deliveryFee));

        // An exact zero shows a dash instead of a zero amount.
        if (state.discount == 0) {
            cartDiscountTextView.setText(R.string.text_dash);
        } else {
            cartDiscountTextView.setText(context.getString(R.string.text_price_discount, state.discount));
        }

        // Exact float comparison: only a fee of exactly 0 shows the free label. This replaces the
        // fee text set above.
        if (state.deliveryFee == 0) {
            deliveryFeeTextView.setText(R.string.text_free);
        } else {
            deliveryFeeTextView.setText(context.getString(R.string.text_price, state.deliveryFee));
        }

        totalTextView.setText(context.getString(R.string.text_price, state.total));

        // A new adapter is created on every load. Multiple mode lets several rows stay swiped open
        // at once.
        CartItemsAdapter cartItemsAdapter = new CartItemsAdapter(context, state.cartItems, false);
        cartItemsAdapter.setMode(Attributes.Mode.Multiple);
        cartItemsRecyclerView.setAdapter(cartItemsAdapter);

        updatePaymentOption(state.paymentOption);
        updateAddressOption(state.addressOption);

        updateCouponView(state.coupon, state.emptyCouponMsg);
    }

    /**
     * With min 30 and max 45 the range text is shown. With only one of them set, its single-value
     * text is used. With neither, the not-informed text is shown.
     */
    private void updateMinMaxDeliveryTime(State state) {
        if (state.minDeliveryTime > 0 && state.maxDeliveryTime > 0) {
            subtitleTextView.setText(context.getString(R.string.text_delivery_time_between_min_max,
                    state.minDeliveryTime, state.maxDeliveryTime));

        } else if (state.minDeliveryTime > 0) {
            subtitleTextView.setText(context.getString(R.string.text_delivery_time_mix, state.minDeliveryTime));

        } else if (state.maxDeliveryTime > 0) {
            subtitleTextView.setText(context.getString(R.string.text_delivery_time_max, state.maxDeliveryTime));
        } else {
            subtitleTextView.setText(R.string.text_delivery_time_not_informed);
        }
    }

    @Override
    public void navigateToCall(@NonNull Uri uri) {
        Log.d("CartViewImpl", "navigateToCall: NOT IMPLEMENTE, SHOULD IMPLEMENT ON THE FRAGMENT");
    }

    @Override
    public void showError(Throwable err) {
        // Shows a short toast with the message that ExceptionHandler maps from the error.
        Toast.makeText(context, new ExceptionHandler().getMessageForException(err), Toast.LENGTH_SHORT).show();
    }

    /**
     * A saved card wins over the generic option. paymentOption must not be null.
     */
    private void updatePaymentOption(PaymentOption paymentOption) {

        CreditCard creditCard = paymentOption.creditCard;
        if (creditCard != null) {
            paymentOptionTextView.setText(creditCard.getBrand().toString());
            paymentOptionImageView.setImageResource(creditCard.getBrand().imageResource);
            paymentTypeOptionTextView.setText(context.getString(R.string.text_credit_card_last_digits, creditCard.getLastDigits()));
        } else {
            paymentOptionTextView.setText(paymentOption.optionStringResource);
            paymentOptionImageView.setImageResource(paymentOption.optionImageResource);

            // "money" is matched ignoring case and shows the change-for value. Every other form
            // shows pay at delivery.
            if ("money".equalsIgnoreCase(paymentOption.paymentForm)) {
                paymentTypeOptionTextView.setText(context.getString(R.string.text_change_for_value, paymentOption.changeFor));
            } else {
                paymentTypeOptionTextView.setText(R.string.text_pay_at_delivery);
            }
        }
    }

    private void updateAddressOption(AddressOption addressOption) {

        Address address = addressOption.address;
        if (address != null) {
            String line1 = address.getLine1();

            // A non-empty number is appended, giving "line1, number".
            if (address.getNumber() != null && !address.getNumber().isEmpty()) {
                line1 = line1 + ", " + address.getNumber();
            }
            addressLine1TextView.setText(line1);

            String line2 = address.getLine2();

            if (address.getDistrict() != null && !address.getDistrict().isEmpty()) {
                // The separator is added only when line2 has text, so an empty line2 shows just
                // the district.
                line2 = !line2.isEmpty() ? line2 + " - " : line2;
                line2 += address.getDistrict();
            }
            addressLine2TextView.setText(line2);
            addressCityStateTextView.setText(address.getCity() + " - " + address.getState());
        } else {
            addressLine2TextView.setText(R.string.text_restaurant_pick_up);
            addressLine1TextView.setText("");
            addressCityStateTextView.setText("");
        }
    }

    private void updateCouponView(final Coupon coupon, int placeholder) {
        if (coupon == null) {
            // The placeholder is a string resource id. The discount text is cleared.
            couponCodeTextView.setText(placeholder);
            discountTextView.setText("");
        } else {
            couponCodeTextView.setText(coupon.getCode());

            String discount;
            if (coupon.getDiscountPercentage() > 0) {
                // The percentage is stored as a fraction: 0.15 * 100 shows 15, with "%" passed as
                // its own argument.
                discount = context.getString(R.string.text_discount_percentage, coupon.getDiscountPercentage() * 100, "%");
            } else {
                // With no percentage, the coupon's max value is shown as a fixed discount.
                discount = context.getString(R.string.text_discount_value, coupon.getMaxValue());
            }
            discountTextView.setText(discount);
        }
    }
}
