/*
 * Fills a cart summary row from a Cart: coupon, place name, semicolon-joined item names, total and
 * due timing. Each optional view is looked up once, and updateView skips any the layout lacks. The
 * delete-coupon tap goes to the RemoveCouponListener set through setListener and is ignored until
 * one is set. A fresh ShoppingPresenter is built on each update to produce the timing string.
 */
package com.garvetia.views.cart;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.Place;
import com.garvetia.presenters.ShoppingPresenter;
import com.garvetia.views.checkout.RemoveCouponListener;
import com.garvetia.views.coupon.CouponViewHolder;

import java.text.NumberFormat;

public class CartViewHolder {
    private final TextView mPlaceNameView;
    private final TextView mDescriptionView;
    private final TextView mTotalView;
    private final TextView mTimeView;
    private final SwipeLayout mSwipeLayout;
    private ShoppingPresenter shoppingPresenter;

    private RemoveCouponListener mListener;
    private final CouponViewHolder mCouponHolder;

    public CartViewHolder(View view) {
        mPlaceNameView = (TextView) view.findViewById(R.id.place_name_text_view);
        mDescriptionView = (TextView) view.findViewById(R.id.description_text_view);
        mTotalView = (TextView) view.findViewById(R.id.total_text_view);
        mTimeView = (TextView) view.findViewById(R.id.time_text_view);
        mSwipeLayout = (SwipeLayout) view.findViewById(R.id.swipe_layout);
        mCouponHolder = new CouponViewHolder(view);

        // Unlike the other views, this lookup is used without a null check, so the layout must
        // contain the delete-coupon view.
        view.findViewById(R.id.delete_coupon_image_view).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.didTapRemoveCoupon();
            }
        });
    }

    public void updateView(Context context, Cart cart) {
        // A null context leaves every view untouched, including the coupon holder.
        if (context == null) return;

        mCouponHolder.updateView(context, cart.getCoupon());

        shoppingPresenter = new ShoppingPresenter(context, cart);

        if (mPlaceNameView != null) {
            Place place = cart.getPlace();
            if (place != null) mPlaceNameView.setText(place.getName());
        }

        if (mDescriptionView != null) {
            String itemNames = "";

            // For example, items Tea and Cake build "Tea; Cake; ", and the trim below cuts it to
            // "Tea; Cake". An empty cart keeps "" and skips the substring.
            for (CartItem cartItem : cart.getCartItems()) {
                itemNames += cartItem.getMenuItem().getName() + "; ";
            }
            //remove last '; '
            if (!itemNames.isEmpty()) {
                itemNames = itemNames.substring(0, itemNames.length() - 2);
            }
            mDescriptionView.setText(itemNames);
        }

        if (mTotalView != null) {
            mTotalView.setText(NumberFormat.getCurrencyInstance().format(cart.getTotal()));

        }

        // Timing text is set only when the cart has a due value; otherwise the view keeps whatever
        // it showed before.
        if (mTimeView != null && cart.getDue() != null) {
            mTimeView.setText(shoppingPresenter.getCartPresenter().getTimingString(), TextView.BufferType.SPANNABLE);
        }

        if (mTotalView != null) {
            // Overwrites the currency-formatted total set above with the total minus the delivery
            // fee, formatted by text_price. For example, a total of 25 with a fee of 5 shows 20.
            mTotalView.setText(context.getString(R.string.text_price, cart.getTotal() - cart.getDeliveryFee()));
        }

        if (mSwipeLayout != null) {
            // Right swipe is enabled only for carts without an objectId.
            mSwipeLayout.setRightSwipeEnabled(cart.getObjectId() == null);
        }

    }

    public void setListener(RemoveCouponListener listener) {
        mListener = listener;
    }
}
