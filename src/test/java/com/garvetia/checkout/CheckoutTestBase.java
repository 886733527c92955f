package com.garvetia.checkout;

import android.app.Dialog;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.checkout.review.CheckoutReviewFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlacesFragment;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;


/**
 * Checkout navigation shared by the checkout tests: a cart filled through the menu, the checkout pager's pages
 * (on a tall screen, so that every row of the pages' lists is laid out).
 */
@Config(qualifiers = "w360dp-h1600dp")
abstract class CheckoutTestBase extends GarveTiaTestBase {

    /** Places list -> place -> menu item -> "add" (the item must have no required options). */
    protected void addToCart(String placeName, String itemName) {
        PlacesFragment places = waitForFragment(PlacesFragment.class);
        ListView list = places.getListView();
        waitFor(() -> rowWith(list, placeName) != null);
        View row = rowWith(list, placeName);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        MenuFragment menu = waitForFragment(MenuFragment.class);
        waitFor(() -> rowWith(menu.getView(), itemName) != null);
        rowWith(menu.getView(), itemName).performClick();
        AddToCartFragment addToCart = waitForFragment(AddToCartFragment.class);
        waitFor(() -> shows(addToCart.getView(), itemName));
        addToCart.getView().findViewById(com.garvetia.florianopolis.muramaki.R.id.button_add_to_cart_subtotal).performClick();
        waitFor(Cart::cartHasItems);
    }

    /** The cart FAB -> current orders -> the checkout pager, loaded. */
    protected ViewPager openCheckout() {
        activity.findViewById(R.id.fab_button_cart).performClick();
        CheckoutPagerFragment pager = waitForFragment(CheckoutPagerFragment.class);
        ViewPager viewPager = (ViewPager) pager.getView().findViewById(R.id.checkout_view_pager);
        waitFor(() -> viewPager.getAdapter().getCount() == 4 && page(viewPager, 0) != null);
        return viewPager;
    }

    /** Page 0 "next", tap the delivery option with the text, "next", tap the payment with the text, "next". */
    protected CheckoutReviewFragment toReview(ViewPager pager, String deliveryOption, String paymentOption) {
        next(pager, 0);
        waitFor(() -> page(pager, 1) != null && rowWith(page(pager, 1), deliveryOption) != null);
        rowWith(page(pager, 1), deliveryOption).performClick();
        waitFor(() -> page(pager, 1).findViewById(R.id.next_view_button).isEnabled());
        next(pager, 1);
        waitFor(() -> page(pager, 2) != null && rowWith(page(pager, 2), paymentOption) != null);
        rowWith(page(pager, 2), paymentOption).performClick();
        Dialog changeFor = ShadowAlertDialog.getLatestDialog();
        if (changeFor != null && changeFor.isShowing()) {
            ((EditText) changeFor.findViewById(R.id.edit_text_input)).setText("50");
            ((AlertDialog) changeFor).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        waitFor(() -> page(pager, 2).findViewById(R.id.next_view_button).isEnabled());
        next(pager, 2);
        return review(pager);
    }

    protected CheckoutReviewFragment review(ViewPager pager) {
        waitFor(() -> pager.getCurrentItem() == 3 && page(pager, 3) != null);
        idle(100);
        return top(CheckoutReviewFragment.class);
    }

    protected void next(ViewPager pager, int index) {
        page(pager, index).findViewById(R.id.next_view_button).performClick();
        waitFor(() -> pager.getCurrentItem() == index + 1);
    }

    /** The view of the pager's page at the index, or null while it is not created. */
    protected View page(ViewPager pager, int index) {
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The clickable row (a direct child of a list) under the view that shows the text, or null. */
    protected static View rowWith(View view, String text) {
        if (view instanceof RecyclerView || view instanceof ListView) {
            ViewGroup list = (ViewGroup) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
            }
            return null;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View row = rowWith(((ViewGroup) view).getChildAt(i), text);
                if (row != null) return row;
            }
        }
        return null;
    }

    protected static String text(int resId, Object... args) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(resId, args);
    }
}
