/*
 * Opens the review page, then the coupon form, and enters two codes in turn. The expired code must
 * show the not-available toast and leave the cart without a coupon. The valid one must set the
 * cart's coupon, close the form and show its code on the review page.
 */
package com.garvetia.checkout;

import android.view.View;
import android.widget.EditText;

import com.garvetia.R;
import com.garvetia.cart.ShoppingTestBase;
import com.garvetia.data.Cart;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.coupon.CouponFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J10: a valid coupon is applied to the total; an expired one is refused with its message. */
public class CouponTest extends ShoppingTestBase {

    @Test
    public void appliesValidCouponAndRefusesExpiredOne() throws Exception {
        login();
        start();
        addSalmao();
        // Page 3 of the checkout pager is the review page.
        page(openCheckout(), 3);
        View review = waitForFragment(CheckoutReviewFragment.class).getView();
        click(review, R.id.coupon_code_text_view);
        View form = waitForFragment(CouponFragment.class).getView();
        Cart cart = Cart.getCurrentCart();

        enter(form, "EXPIRADO");
        waitFor(() -> activity.getString(R.string.error_coupon_not_available).equals(ShadowToast.getTextOfLatestToast()));
        // Checked once the toast has appeared.
        assertNull(cart.getCoupon());

        enter(form, "DESCONTO10");
        waitFor(() -> cart.getCoupon() != null);
        // Lets the delayed posts that close the form run.
        later(600);
        assertEquals("DESCONTO10", cart.getCoupon().getCode());
        // 24.90 less 10% is 22.41.
        assertEquals(24.9f * 0.9f, cart.getTotal(), 0.001);
        assertNull(top(CouponFragment.class));
        waitFor(() -> shows(review, "DESCONTO10"));
    }

    private static void enter(View form, String code) {
        ((EditText) form.findViewById(R.id.coupon_code_edit_text)).setText(code);
        // Returns at once; callers wait for the toast or the coupon themselves.
        form.findViewById(R.id.add_coupon_button).performClick();
    }
}
