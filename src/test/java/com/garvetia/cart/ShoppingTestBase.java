package com.garvetia.cart;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.checkout.CheckoutFragment;
import com.garvetia.views.checkout.CheckoutPagerFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.PlacesFragment;

import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The shopping path as the user walks it: place list -> menu -> dish -> options -> cart -> checkout (on a tall phone). */
@Config(qualifiers = "w360dp-h1400dp")
public abstract class ShoppingTestBase extends GarveTiaTestBase {

    /** The first view under root showing this text (an option also with its " +price"), or tagged with it, or null. */
    protected static View find(View root, String text) {
        // A null root or a hidden subtree never matches, so hidden views are not tapped.
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (text.equals(root.getTag())) return root;
        if (root instanceof TextView) {
            String shown = ((TextView) root).getText().toString();
            // Option rows show "name +price". Matching on text + " +" accepts that form and still
            // refuses other names that merely start with the text.
            if (shown.equals(text) || shown.startsWith(text + " +")) return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the app's delayed posts (postDelayed) run: the test clock only moves when told. */
    protected static void later(long millis) {
        // The main looper is paused, so delayed runnables due within millis run only here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the list row (RecyclerView or ListView) of root that shows the text. */
    protected void tapRow(View root, String text) {
        // Lists fill asynchronously. Without the wait, rowOf would get null and fail.
        waitFor(() -> find(root, text) != null);
        View row = rowOf(root, text);
        // A ListView row's click goes through the list's item click, with its position and id.
        // Other rows handle performClick themselves.
        if (row.getParent() instanceof ListView) {
            ListView list = (ListView) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
        idle(50);
    }

    /** The list row (child of a RecyclerView/ListView) under root that shows the text. */
    protected static View rowOf(View root, String text) {
        View row = find(root, text);
        // Climbs to the list's direct child. The text must sit inside a RecyclerView or ListView,
        // or the climb fails.
        while (!(row.getParent() instanceof RecyclerView) && !(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Confirms the latest dialog (its positive button). */
    protected static void confirmDialog() {
        ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(50);
    }

    /** A price as the app shows it (R.string.text_price). */
    protected String price(float value) {
        // Uses the app's own format string, so expected prices match the shown formatting.
        return activity.getString(R.string.text_price, value);
    }

    protected void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(50);
    }

    /** Opens GarveTia Centro's menu from the place list. */
    protected MenuFragment openMenu() {
        waitForFragment(PlacesFragment.class);
        tapRow(top(PlacesFragment.class).getView(), "GarveTia Centro");
        return waitForFragment(MenuFragment.class);
    }

    /** Taps a dish of the open menu: its AddToCartFragment, once its options (if any) are shown. */
    protected AddToCartFragment tapDish(String dish, String firstOption) {
        tapRow(top(MenuFragment.class).getView(), dish);
        AddToCartFragment add = waitForFragment(AddToCartFragment.class);
        waitFor(() -> firstOption == null || find(add.getView(), firstOption) != null);
        return add;
    }

    protected void pressAdd(AddToCartFragment add) {
        click(add.getView(), com.garvetia.florianopolis.muramaki.R.id.button_add_to_cart_subtotal);
        // The add finishes through delayed posts. 600 ms of test clock lets them run before the
        // next step.
        later(600);
    }

    /** Adds one Sushi de Salmão (8 peças, Shoyu) to the cart, through its screen. */
    protected void addSalmao() {
        // Opens the menu only when it is not already on top, so repeated calls add from the same
        // menu.
        if (top(MenuFragment.class) == null) openMenu();
        AddToCartFragment add = tapDish("Sushi de Salmão", "8 peças");
        find(add.getView(), "8 peças").performClick();
        find(add.getView(), "Shoyu").performClick();
        pressAdd(add);
    }

    /** Logged in, with an item in the cart: taps the cart FAB, which opens the checkout on its first page. */
    protected CheckoutPagerFragment openCheckout() {
        click(activity.getWindow().getDecorView(), R.id.fab_button_cart);
        // The clock moves 20 ms per check, as the pager appears only after delayed posts run.
        waitFor(() -> { later(20); return top(CheckoutPagerFragment.class) != null; });
        CheckoutPagerFragment pager = waitForFragment(CheckoutPagerFragment.class);
        // Callers read CheckoutFragment's view right away, so the view must exist, not only the
        // fragment.
        waitFor(() -> top(CheckoutFragment.class) != null && top(CheckoutFragment.class).getView() != null);
        return pager;
    }

    /** Shows the checkout's page (0 cart, 1 address, 2 payment, 3 review) as a swipe does. */
    protected void page(CheckoutPagerFragment pager, int page) {
        ((android.support.v4.view.ViewPager) pager.getView().findViewById(R.id.checkout_view_pager)).setCurrentItem(page, false);
        // Lets the shown page create and fill its view.
        idle(100);
    }
}
