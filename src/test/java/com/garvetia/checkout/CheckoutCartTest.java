/*
 * Walks the checkout's first page with a fresh user's cart of two dishes and a coupon fetched from
 * the backend. It checks that the total label follows each edit, removal, coupon deletion and,
 * finally, the discarding of the cart. Two other tests recreate the activity mid-flow: one while
 * an item's edit screen is open, the other while the schedule sheet is shown with a lambda
 * listener. The recreated sheet, lacking that listener, must be closed.
 */
package com.garvetia.checkout;

import android.view.View;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.cart.ShoppingTestBase;
import com.garvetia.data.Cart;
import com.garvetia.data.Coupon;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.cart.OngoingCartsFragment;
import com.garvetia.views.checkout.CheckoutFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.checkout.schedule.ScheduleFragment;
import com.garvetia.views.place.PlacesFragment;
import com.parse.ParseQuery;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J7: the cart's first checkout page: change and remove an item, remove the coupon, discard the cart; J12's schedule sheet. */
public class CheckoutCartTest extends ShoppingTestBase {

    @Test
    public void editsRemovesItemsCouponAndDiscardsCart() throws Exception {
        signUpFreshUser(null); // no current orders: discarding the cart closes every screen above the places
        start();
        addSalmao();                                                     // 24.90
        pressAdd(tapDish("Refrigerante lata", null));                    // 6.00
        // The coupon is fetched by object ID with a blocking get before the checkout opens.
        Cart.getCurrentCart().setCoupon(ParseQuery.getQuery(Coupon.class).get("couponDesconto10"));
        openCheckout();
        View page = top(CheckoutFragment.class).getView();
        waitFor(() -> find(page, "Refrigerante lata") != null);
        TextView total = page.findViewById(R.id.total_text_view);
        // 30.90 × 0.9 = 27.81.
        assertEquals(price(30.9f * 0.9f), total.getText().toString()); // (24.90 + 6) - 10%

        // The edit icon in the drink's row reopens AddToCartFragment for that same cart item.
        rowOf(page, "Refrigerante lata").findViewById(R.id.edit_item_image_view).performClick();
        idle(50);
        AddToCartFragment edit = waitForFragment(AddToCartFragment.class);
        // button_add raises the quantity from 1 to 2 before pressAdd saves it.
        click(edit.getView(), R.id.button_add);
        pressAdd(edit);
        assertNull(top(AddToCartFragment.class));
        // Index 1 is the drink, added second; editing must keep its place rather than append a new
        // item.
        assertEquals(2, Cart.getCurrentCart().getCartItems().get(1).getQuantity());
        assertEquals(price(36.9f * 0.9f), total.getText().toString()); // (24.90 + 12) - 10%

        // Deleting the dish leaves two drinks at 6: 12 × 0.9 = 10.80.
        rowOf(page, "Sushi de Salmão").findViewById(R.id.delete_item_image_view).performClick();
        idle(50);
        assertEquals(1, Cart.getCurrentCart().getCartItems().size());
        assertEquals(price(12f * 0.9f), total.getText().toString());

        // Coupon removal takes effect only once its dialog is confirmed.
        click(page, R.id.delete_coupon_image_view);
        confirmDialog();
        assertNull(Cart.getCurrentCart().getCoupon());
        assertEquals(price(12f), total.getText().toString());

        click(page, R.id.remove_cart_button);
        confirmDialog();
        // Lets the delayed posts that close the checkout run.
        later(600);
        assertFalse(Cart.cartHasItems());
        assertNull(top(CheckoutPagerFragment.class));
        View cartButton = activity.findViewById(R.id.fab_button_cart);
        // The FAB is hidden through delayed posts, so each poll moves the test clock on by 100 ms.
        waitFor(() -> { later(100); return cartButton.getVisibility() != View.VISIBLE; });
        idle(300);
        assertNull(top(OngoingCartsFragment.class));
        // The fresh user has no current orders, so the places list is the screen left on top.
        assertTrue(top(PlacesFragment.class).isVisible());
    }

    @Test
    public void editsAnItemAfterTheScreenIsRecreated() throws Exception {
        signUpFreshUser(null);
        start();
        addSalmao();                                                     // 24.90
        // Opened directly, so recreation below must rebuild the checkout with nothing beneath it.
        activity.navigateTo(new CheckoutPagerFragment());                // the checkout alone, without the orders list under it
        View page = waitForFragment(CheckoutFragment.class).getView();
        waitFor(() -> find(page, "Sushi de Salmão") != null);
        rowOf(page, "Sushi de Salmão").findViewById(R.id.edit_item_image_view).performClick();
        idle(50);
        waitForFragment(AddToCartFragment.class);

        // The old activity is destroyed; the field is reassigned so the rest of the test works on
        // the new instance.
        controller.recreate();                                           // e.g. the phone turned
        activity = controller.get();
        AddToCartFragment edit = waitForFragment(AddToCartFragment.class);
        // The option text showing means the recreated edit screen has reloaded the item.
        waitFor(() -> find(edit.getView(), "8 peças") != null);
        click(edit.getView(), R.id.button_add);
        pressAdd(edit);
        assertNull(top(AddToCartFragment.class));
        assertEquals(1, Cart.getCurrentCart().getCartItems().size());
        // The edit still updates the existing item: one item, quantity 2, total 2 × 24.90 = 49.80.
        assertEquals(2, Cart.getCurrentCart().getCartItems().get(0).getQuantity());
        TextView total = top(CheckoutFragment.class).getView().findViewById(R.id.total_text_view);
        assertEquals(price(2 * 24.9f), total.getText().toString());
    }

    @Test
    public void scheduleSheetClosesWhenRecreatedWithoutItsListener() {
        start();
        addSalmao();
        // The listener is a lambda held only by the sheet shown here.
        ScheduleFragment.getInstance(option -> { }).show(activity.getSupportFragmentManager(), "schedule");
        idle(100);
        controller.recreate();
        activity = controller.get();
        idle(200);
        // The sheet must not come back under its tag after recreation.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("schedule"));
    }
}
