/*
 * Navigation helpers for the checkout tests that work directly on the pager's ViewPager and
 * FragmentStatePagerAdapter, plus REST helpers that read backend rows for assertions. Pages are
 * reached in order with next, which waits for the pager to move. toReview chains next from cart to
 * review and answers the change-for dialog when a payment opens one. rowWith matches only direct
 * children of a RecyclerView or ListView, so it finds only rows that have been laid out.
 */
package com.garvetia.checkout;

import android.app.Dialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.User;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.loyalty.reward.AddPrizeToCartFragment;
import com.garvetia.views.loyalty.reward.LoyaltyRewardFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlacesFragment;

import org.json.JSONArray;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URLEncoder;
import java.text.NumberFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


/**
 * Checkout navigation shared by the checkout tests: a cart filled through the menu, the checkout pager's pages
 * (on a tall screen, so that every row of the pages' lists is laid out).
 */
@Config(qualifiers = "w360dp-h1600dp")
abstract class CheckoutTestBase extends GarveTiaTestBase {

    /** Places list -> place -> menu item -> "add" (the item must have no required options). */
    protected void addToCart(String placeName, String itemName) {
        // Waits for the places screen, finds the place's row and selects it through the list.
        PlacesFragment places = waitForFragment(PlacesFragment.class);
        ListView list = places.getListView();
        waitFor(() -> rowWith(list, placeName) != null);
        View row = rowWith(list, placeName);
        int position = list.getPositionForView(row);
        // ListView rows report clicks through the list's item-click listener, so the row is
        // clicked with performItemClick rather than its own performClick.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        MenuFragment menu = waitForFragment(MenuFragment.class);
        waitFor(() -> rowWith(menu.getView(), itemName) != null);
        rowWith(menu.getView(), itemName).performClick();
        AddToCartFragment addToCart = waitForFragment(AddToCartFragment.class);
        // Waits until the add screen shows the item's name, so its data is bound before "add" is
        // tapped.
        waitFor(() -> shows(addToCart.getView(), itemName));
        addToCart.getView().findViewById(com.garvetia.florianopolis.muramaki.R.id.button_add_to_cart_subtotal).performClick();
        // The add is confirmed through the static Cart state, not the screen.
        waitFor(Cart::cartHasItems);
    }

    /** The cart FAB -> current orders -> the checkout pager, loaded. */
    protected ViewPager openCheckout() {
        activity.findViewById(R.id.fab_button_cart).performClick();
        CheckoutPagerFragment pager = waitForFragment(CheckoutPagerFragment.class);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.checkout_view_pager);
        // Returns only once all four pages are in the adapter and page 0 has a view.
        waitFor(() -> viewPager.getAdapter().getCount() == 4 && page(viewPager, 0) != null);
        return viewPager;
    }

    /** Page 0 "next", tap the delivery option with the text, "next", tap the payment with the text, "next". */
    protected CheckoutReviewFragment toReview(ViewPager pager, String deliveryOption, String paymentOption) {
        next(pager, 0);
        // Page views are created lazily, so both the page and its row are awaited before tapping.
        waitFor(() -> page(pager, 1) != null && rowWith(page(pager, 1), deliveryOption) != null);
        rowWith(page(pager, 1), deliveryOption).performClick();
        waitFor(() -> page(pager, 1).findViewById(R.id.next_view_button).isEnabled());
        next(pager, 1);
        waitFor(() -> page(pager, 2) != null && rowWith(page(pager, 2), paymentOption) != null);
        rowWith(page(pager, 2), paymentOption).performClick();
        // Some payments open a change-for dialog, answered here with 50. getLatestDialog may
        // return an older dialog, hence the isShowing check.
        Dialog changeFor = ShadowAlertDialog.getLatestDialog();
        if (changeFor != null && changeFor.isShowing()) {
            ((EditText) changeFor.findViewById(R.id.edit_text_input)).setText("50");
            ((AlertDialog) changeFor).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // "next" on the payment page enables only once a payment is recorded.
        waitFor(() -> page(pager, 2).findViewById(R.id.next_view_button).isEnabled());
        next(pager, 2);
        return review(pager);
    }

    protected CheckoutReviewFragment review(ViewPager pager) {
        // After moving to page 3, idling 100 ms lets the review page bind before its fragment is
        // returned.
        waitFor(() -> pager.getCurrentItem() == 3 && page(pager, 3) != null);
        idle(100);
        return top(CheckoutReviewFragment.class);
    }

    protected void next(ViewPager pager, int index) {
        page(pager, index).findViewById(R.id.next_view_button).performClick();
        // Returns once the pager sits on the following page.
        waitFor(() -> pager.getCurrentItem() == index + 1);
    }

    /** The view of the pager's page at the index, or null while it is not created. */
    protected View page(ViewPager pager, int index) {
        // Relies on the adapter's getItem handing back the fragment the pager shows; its view
        // stays null until that page is created.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    protected LoyaltyRewardFragment openReward(CheckoutReviewFragment review) {
        // Tapping the loyalty text opens the rewards screen, awaited until its title text is
        // shown.
        click(review, R.id.loyaltyTextView);
        LoyaltyRewardFragment reward = waitForFragment(LoyaltyRewardFragment.class);
        waitFor(() -> shows(reward.getView(), "Cartão Fidelidade"));
        return reward;
    }

    /** AddPrizeToCartFragment shows the prize; "add" puts it into the cart and the review page names it. */
    protected void confirmPrize(CheckoutReviewFragment review, String name) {
        AddPrizeToCartFragment addPrize = waitForFragment(AddPrizeToCartFragment.class);
        assertTrue(shows(addPrize.getView(), name));
        click(addPrize, R.id.addPrizeButton);
        TextView loyalty = (TextView) review.getView().findViewById(R.id.loyaltyTextView);
        waitFor(() -> name.equals(loyalty.getText().toString()));
        // The cart's first prize must be the menu item just added.
        assertEquals(name, Cart.getCurrentCart().getPrizes().get(0).getMenuItem().getName());
    }

    protected static void click(android.support.v4.app.Fragment fragment, int id) {
        // Clicks without idling the looper; callers follow it with a wait.
        fragment.getView().findViewById(id).performClick();
    }

    /** Taps "place order" and confirms the dialog, which shows the total. */
    protected void confirmOrder(CheckoutReviewFragment review, double total) {
        View button = review.getView().findViewById(R.id.checkout_button);
        assertTrue(button.isEnabled());
        button.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The message embeds the total in the default locale's currency format. On failure the
        // assertion message lists every text the dialog shows.
        assertTrue(texts(confirm.getWindow().getDecorView()).toString(), shows(confirm.getWindow().getDecorView(), text(R.string.dialog_checkout_confirmation_message, NumberFormat.getCurrencyInstance().format(total))));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static JSONArray cartsOf(User user) throws Exception {
        // Every cart of the user, whatever its status.
        return query("Cart", "{\"user\":" + pointer("_User", user.getObjectId()) + "}");
    }

    protected static JSONArray query(String className, String where) throws Exception {
        // The where JSON is URL-encoded as UTF-8, and only the response's "results" array is
        // returned.
        return rest("GET", "classes/" + className + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    /** The clickable row (a direct child of a list) under the view that shows the text, or null. */
    protected static View rowWith(View view, String text) {
        // Inside a list only its direct children are tested, each with its whole subtree. The list
        // is checked regardless of its own visibility, and null is returned if no child matches.
        if (view instanceof RecyclerView || view instanceof ListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            return null;
        }
        // A ViewGroup that is not visible is skipped with all its children.
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    protected static String text(int resId, Object... args) {
        // Resolves and formats the string through the application's resources, so no activity is
        // needed.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId, args);
    }
}
