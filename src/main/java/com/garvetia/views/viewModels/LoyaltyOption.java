/*
 * View model for one loyalty choice; prizes starts as an empty list rather than null.
 */
package com.garvetia.views.viewModels;

import com.garvetia.data.CartItem;

import java.util.ArrayList;
import java.util.List;

public class LoyaltyOption {
    public int text;
    public float discount;
    public List<CartItem> prizes = new ArrayList<>();
    public boolean available;
    public boolean clickAvailable;
    public boolean canRemove;
}
