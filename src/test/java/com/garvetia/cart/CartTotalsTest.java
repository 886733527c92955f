/*
 * Checks the price arithmetic of CartItem and Cart with no screen involved. A CartItem's subtotal
 * is its menu item's price plus the selected option prices and per-option quantities, times its
 * quantity. A Cart's total is its items' subtotals less the coupon and the prize discount, plus
 * the delivery fee. The private helpers build unsaved Parse objects by putting values under the
 * model's keys directly, so each test controls exactly the fields the totals read.
 */
package com.garvetia.cart;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.CartItemOption;
import com.garvetia.data.Coupon;
import com.garvetia.data.MenuItem;
import com.garvetia.data.MenuItemOptionList;
import com.parse.ParseObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Cart and item totals: option prices and quantities, coupons (percentage, fixed), loyalty discount, delivery fee. */
public class CartTotalsTest extends GarveTiaTestBase {

    @Test
    public void itemTotalCountsOptionPricesAndQuantities() {
        // The item costs 10 and has two option lists: a single-choice list "a"/"b" priced 0 and 2,
        // and a quantity-enabled list "a"/"b" priced 1 and 0.5.
        CartItem item = item(10f, list(false, 0, 2), list(true, 1, 0.5));
        item.setQuantity(3);
        // Selecting "b" in the first list adds its price of 2 to each unit.
        item.getOptions().get(0).setSelections(new ArrayList<>(Arrays.asList("b")));
        CartItemOption extras = item.getOptions().get(1);
        List<Number> quantities = extras.getQuantities(); // as the screen does: all options listed, at 0
        // With every extra at quantity 0 the extras add nothing: 3 × (10 + 2) = 36.
        assertEquals(3 * (10f + 2f), item.getSubtotal(), 0.001);
        quantities.set(0, 2);
        quantities.set(1, 1);
        extras.setQuantities(quantities);
        // Two of "a" at 1 and one of "b" at 0.5 add 2.5 per unit: 3 × (12 + 2.5) = 43.5.
        assertEquals(3 * (10f + 2f + 2 * 1f + 0.5f), item.getSubtotal(), 0.001);

        CartItem loaded = item(10f, list(false, 0, 2));   // its options stored with it, as the backend gives them
        CartItemOption stored = new CartItemOption();
        stored.setMenuItemOptionList(loaded.getMenuItem().getOptionLists().get(0));
        // Unlike the first item, which got its options from getOptions alone, this one already
        // carries a stored option under KEY_OPTIONS with only its list set. getOptions must use
        // that stored option and still price selection "b": 2 × 12 = 24.
        loaded.put(CartItem.KEY_OPTIONS, new ArrayList<>(Collections.singletonList(stored)));
        loaded.setQuantity(2);
        loaded.getOptions().get(0).setSelections(new ArrayList<>(Arrays.asList("b")));
        assertEquals(2 * (10f + 2f), loaded.getSubtotal(), 0.001);
    }

    @Test
    public void cartTotalAppliesCouponLoyaltyDiscountAndDeliveryFee() {
        Cart cart = new Cart();
        CartItem a = item(20f);
        a.setQuantity(2);
        CartItem b = item(10f);
        b.setQuantity(1);
        cart.setCartItems(new ArrayList<>(Arrays.asList(a, b)));
        cart.setDeliveryFee(5f);
        // Items give 2 × 20 + 1 × 10 = 50; the fee of 5 appears only in the total, 55.
        assertEquals(50f, cart.getSubTotal(), 0.001);
        assertEquals(55f, cart.getTotal(), 0.001);

        cart.setCoupon(coupon(Coupon.KEY_DISCOUNT_PERCENTAGE, 0.1));   // 10% of the items, not of the fee
        // 50 less 10% is 45, and the fee is added untouched.
        assertEquals(45f + 5f, cart.getTotal(), 0.001);
        cart.setCoupon(coupon(Coupon.KEY_MAX_VALUE, 8));               // fixed value
        // The fixed coupon takes 8: 50 − 8 = 42, plus the fee.
        assertEquals(42f + 5f, cart.getTotal(), 0.001);
        cart.setPrizeDiscount(2f);                                      // loyalty discount after the coupon
        // The prize discount applies to the discounted items: 42 − 2 = 40.
        assertEquals(40f + 5f, cart.getTotal(), 0.001);
        cart.setCoupon(coupon(Coupon.KEY_MAX_VALUE, 80));              // never below zero: only the fee
        // 50 − 80 − 2 would be −32; the items' part is floored at 0, leaving only the fee of 5.
        assertEquals(5f, cart.getTotal(), 0.001);
        b.setQuantity(3);                                              // items keep the cart's total in step
        cart.setCoupon(null);
        cart.setPrizeDiscount(0f);
        // b's new quantity gives 40 + 3 × 10 = 70, plus the fee, with no further setCartItems
        // call.
        assertEquals(70f + 5f, cart.getTotal(), 0.001);
    }

    /**
     * Builds a MenuItem with the price and option lists and a CartItem pointing at it; the
     * quantity is left for the caller to set.
     */
    private static CartItem item(float price, MenuItemOptionList... lists) {
        MenuItem menuItem = new MenuItem();
        menuItem.put(MenuItem.KEY_PRICE, price);
        menuItem.put(MenuItem.KEY_OPTION_LISTS, new ArrayList<>(Arrays.asList(lists)));
        CartItem item = new CartItem();
        item.setMenuItem(menuItem);
        return item;
    }

    /**
     * Option names are "a", "b", "c" cut to the number of prices, so a list holds at most three
     * options; KEY_MAX is fixed at 4, and the flag turns on per-option quantities.
     */
    private static MenuItemOptionList list(boolean quantities, Number... prices) {
        MenuItemOptionList list = new MenuItemOptionList();
        list.put(MenuItemOptionList.KEY_OPTIONS_NAMES, new ArrayList<>(Arrays.asList("a", "b", "c").subList(0, prices.length)));
        list.put(MenuItemOptionList.KEY_OPTIONS_PRICES, new ArrayList<>(Arrays.asList(prices)));
        list.put(MenuItemOptionList.KEY_QUANTITY_ENABLED, quantities);
        list.put(MenuItemOptionList.KEY_MAX, 4);
        return list;
    }

    private static Coupon coupon(String key, Number value) {
        // ParseObject.create yields the registered Coupon subclass; only the one key is set, so
        // each coupon here carries either a percentage or a fixed value.
        Coupon coupon = ParseObject.create(Coupon.class);
        coupon.put(key, value);
        return coupon;
    }
}
