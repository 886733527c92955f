/*
 * Checks adding a dish to the cart end to end: required and maximum option counts, quantity,
 * comment and price, quantity options with a cap across the whole list, taps made before the dish
 * has loaded, and option lists without a maximum rendered straight from a view holder.
 */
package com.garvetia.cart;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.garvetia.views.cart.AddToCartFragment;
import com.garvetia.views.cart.CartItemViewHolder;
import com.parse.ParseObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J6: a dish with its options, quantity and comment goes into the cart; the option lists' limits hold. */
public class AddToCartTest extends ShoppingTestBase {

    @Test
    public void addsItemWithOptionsQuantityAndCommentToCart() {
        start();
        openMenu();
        AddToCartFragment add = tapDish("Sushi de Salmão", "8 peças");
        View screen = add.getView();

        pressAdd(add); // Tamanho (min 1) not chosen yet
        assertEquals(activity.getString(R.string.toast_less_than_min_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(Cart.cartHasItems());
        assertTrue(top(AddToCartFragment.class).isAdded());

        find(screen, "16 peças").performClick();   // +18
        find(screen, "Tarê").performClick();       // +1.5
        find(screen, "Teriyaki").performClick();   // +2
        click(screen, R.id.button_add);            // quantity 2
        ((EditText) screen.findViewById(com.garvetia.florianopolis.muramaki.R.id.comment_edit_text)).setText("sem wasabi");
        // The add button's label carries the running price.
        assertTrue(shows(screen, "Adicionar R$"));
        pressAdd(add);

        Cart cart = Cart.getCurrentCart();
        assertEquals(1, cart.getCartItems().size());
        CartItem item = cart.getCartItems().get(0);
        assertEquals("Sushi de Salmão", item.getMenuItem().getName());
        assertEquals("placeCentro", cart.getPlace().getObjectId());
        assertEquals(2, item.getQuantity());
        assertEquals("sem wasabi", item.getComment());
        assertEquals(Collections.singletonList("16 peças"), item.getOptions().get(0).getSelections());
        assertEquals(Arrays.asList("Tarê", "Teriyaki"), item.getOptions().get(1).getSelections());
        // 2 × (24.9 + 18 + 1.5 + 2) = 2 × 46.4 = 92.8; the cart total equals the item's subtotal
        // because it is the only item.
        assertEquals(2 * (24.9f + 18f + 1.5f + 2f), item.getSubtotal(), 0.001);
        assertEquals(2 * (24.9f + 18f + 1.5f + 2f), cart.getTotal(), 0.001);
        assertNull(top(AddToCartFragment.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_button_cart).getVisibility());
    }

    @Test
    public void enforcesOptionListLimits() {
        start();
        openMenu();
        AddToCartFragment add = tapDish("Sushi de Salmão", "8 peças");
        View screen = add.getView();
        find(screen, "8 peças").performClick();
        find(screen, "16 peças").performClick(); // radio: one choice only
        // The sauce list allows at most 3, so the fourth tap, on Gengibre, is refused with a toast
        // and its box stays unchecked, while the three earlier sauces stay in tap order.
        for (String sauce : new String[]{"Shoyu", "Tarê", "Teriyaki", "Gengibre"}) find(screen, sauce).performClick();
        assertEquals("Selecione no máximo 3", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckBox) find(screen, "Gengibre")).isChecked());
        pressAdd(add);
        CartItem salmao = Cart.getCurrentCart().getCartItems().get(0);
        assertEquals(Collections.singletonList("16 peças"), salmao.getOptions().get(0).getSelections());
        assertEquals(Arrays.asList("Shoyu", "Tarê", "Teriyaki"), salmao.getOptions().get(1).getSelections());

        // quantities: the list's total may not pass its max (4)
        add = tapDish("Hot Roll", "Cream cheese");
        screen = add.getView();
        // Three Cream cheese and one Cebolinha reach the list's maximum of 4, so the fifth unit,
        // on Gergelim, is refused and its count stays 0.
        for (int i = 0; i < 3; i++) plus(screen, "Cream cheese");
        plus(screen, "Cebolinha");
        plus(screen, "Gergelim"); // fifth: refused
        assertEquals("0", quantity(screen, "Gergelim"));
        pressAdd(add);
        Cart cart = Cart.getCurrentCart();
        assertEquals(2, cart.getCartItems().size()); // same place: no "other place" question
        CartItem hotRoll = cart.getCartItems().get(1);
        // Quantities are in the list's option order: Cream cheese 3, Cebolinha 1, Gergelim 0.
        assertEquals(Arrays.asList(3, 1, 0), hotRoll.getOptions().get(0).getQuantities());
        // The base price of 19.9, plus 3 × 3 for Cream cheese and 1 × 1 for Cebolinha, gives 29.9.
        assertEquals(19.9f + 3 * 3f + 1f, hotRoll.getSubtotal(), 0.001);
    }

    @Test
    public void ignoresQuantityTapsWhileTheDishIsStillLoading() {
        start();
        // A pointer without data, so the screen must fetch the dish before it can show it.
        activity.navigateTo(AddToCartFragment.getInstance(ParseObject.createWithoutData(MenuItem.class, "menuRefri")));
        // Runs the transaction at once, so the fragment's view exists before the fetch returns.
        activity.getSupportFragmentManager().executePendingTransactions();
        View screen = top(AddToCartFragment.class).getView();
        screen.findViewById(R.id.button_add).performClick(); // the dish's fetch has not come back yet
        waitFor(() -> shows(screen, "Refrigerante lata"));
        pressAdd(top(AddToCartFragment.class));
        // Quantity 1 shows that the early tap on the add button was dropped rather than applied.
        assertEquals(1, Cart.getCurrentCart().getCartItems().get(0).getQuantity());
    }

    @Test
    public void listsWithoutMaxShowOnceAndTakeAnyNumber() {
        // Builds the dish in memory and renders it through the view holder alone, without starting
        // an activity.
        MenuItem dish = new MenuItem();
        dish.put(MenuItem.KEY_PRICE, 10f);
        dish.put(MenuItem.KEY_OPTION_LISTS, new ArrayList<>(Arrays.asList(anyNumberOf(false, "Shoyu", "Tarê"), anyNumberOf(true, "Gergelim"))));
        CartItem item = new CartItem();
        item.setMenuItem(dish);
        item.setQuantity(1);
        // The layout is inflated with the app theme wrapped around the application context, so
        // theme attributes in the layout resolve.
        View screen = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Base_Theme_GarveTia))
                .inflate(R.layout.fragment_add_to_cart, null);
        CartItemViewHolder holder = new CartItemViewHolder(screen, false);
        holder.updateView(screen.getContext(), item);
        holder.updateView(screen.getContext(), item); // again, before the first has shown its options
        waitFor(() -> find(screen, "Gergelim") != null);
        // Extra idling gives a late second rendering pass time to add views, so the count below
        // would catch duplicates: two lists must give exactly two rows.
        idle(300);
        assertEquals(2, ((ViewGroup) screen.findViewById(R.id.list_view_option_lists)).getChildCount());

        find(screen, "Shoyu").performClick();
        find(screen, "Tarê").performClick();
        // With no maximum, both checkboxes stay checked.
        assertEquals(Arrays.asList("Shoyu", "Tarê"), item.getOptions().get(0).getSelections());
        plus(screen, "Gergelim");
        plus(screen, "Gergelim");
        // Quantities have no cap either: two taps give 2.
        assertEquals(Collections.singletonList(2), item.getOptions().get(1).getQuantities());
    }

    /** An option list with no max (0), shown as "choose any number", its options free. */
    private static MenuItemOptionList anyNumberOf(boolean quantities, String... names) {
        MenuItemOptionList list = new MenuItemOptionList();
        list.put(MenuItemOptionList.KEY_OPTIONS_NAMES, new ArrayList<>(Arrays.asList(names)));
        // One zero price per name, so prices and names have the same length.
        list.put(MenuItemOptionList.KEY_OPTIONS_PRICES, new ArrayList<>(Collections.nCopies(names.length, 0)));
        // Chooses between checkbox options and per-option quantity counters, as the use of plus on
        // Gergelim shows.
        list.put(MenuItemOptionList.KEY_QUANTITY_ENABLED, quantities);
        return list;
    }

    /**
     * Steps from the view showing the option's name up to its row and taps that row's add button.
     */
    private static void plus(View screen, String option) {
        ((View) find(screen, option).getParent()).findViewById(com.garvetia.florianopolis.muramaki.R.id.addButton).performClick();
    }

    /**
     * Reads the count text in the same row as the option's name.
     */
    private static String quantity(View screen, String option) {
        return ((TextView) ((View) find(screen, option).getParent()).findViewById(R.id.quantityTextView)).getText().toString();
    }
}
