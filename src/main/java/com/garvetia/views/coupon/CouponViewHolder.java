/*
 * Fills a coupon row: the row is hidden when there is no coupon. Otherwise it shows the code, plus
 * either a percentage discount or a fixed maximum value.
 */
package com.garvetia.views.coupon;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Coupon;

public class CouponViewHolder {
    private final View mCouponLayout;
    private final TextView mCouponCodeTextView;
    private final TextView mDiscountTextView;

    public CouponViewHolder(View view) {
        mCouponLayout = view.findViewById(R.id.swipe_layout);
        mCouponCodeTextView = (TextView) view.findViewById(R.id.coupon_code_text_view);
        mDiscountTextView = (TextView) view.findViewById(R.id.discount_text_view);
    }

    public void updateView(Context context, Coupon coupon) {
        // Only VISIBLE and GONE are switched; a layout that is INVISIBLE is left unchanged in both
        // branches.
        if (coupon == null && mCouponLayout.getVisibility() == View.VISIBLE) {
            mCouponLayout.setVisibility(View.GONE);
        } else if (coupon != null && mCouponLayout.getVisibility() == View.GONE) {
            mCouponLayout.setVisibility(View.VISIBLE);
        }
        if (coupon != null) {
            mCouponCodeTextView.setText(coupon.getCode());
            // The percentage is multiplied by 100 before formatting, so 0.25 is passed as 25 along
            // with a separate "%" argument.
            if (coupon.getDiscountPercentage() > 0) {
                mDiscountTextView.setText(context.getString(R.string.text_discount_percentage,
                        coupon.getDiscountPercentage() * 100, "%"));
            } else {
                // A zero or negative percentage falls back to showing the coupon's maximum value
                // instead.
                mDiscountTextView.setText(context.getString(R.string.text_discount_value,
                        coupon.getMaxValue()));
            }
        }
    }
}
