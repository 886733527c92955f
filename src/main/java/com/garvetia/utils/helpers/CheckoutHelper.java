/*
 * Helpers for checkout: choosing the payment-method list a place offers for a cart, mapping the
 * cart's chosen payment to online or offline, and testing whether a cart triggers a loyalty
 * program by category or by menu item.
 */
package com.garvetia.utils.helpers;

import android.support.annotation.Nullable;

import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.Place;

import java.util.List;

public class CheckoutHelper {
    /**
     * When the delivery and in-store lists are equal either one is returned; otherwise a cart with
     * no address gets the in-store list and a cart with an address gets the delivery list.
     */
    public List<Place.PaymentMethod> getPaymentMethods(Place place, Cart cart){
        if(place.getPaymentOnDelivery().equals(place.getPaymentOnStore())){
            return place.getPaymentOnDelivery();
        } else if(cart.getAddress() == null){
            return place.getPaymentOnStore();
        }
        return place.getPaymentOnDelivery();
    }

    /**
     * Returns null when no payment has been selected; a selected payment counts as ONLINE only if
     * the cart holds a credit card.
     */
    @Nullable
    public Place.PaymentMethod getSelectedPaymentMethod(Cart cart){
        if(cart.hasSelectedPayment()){
            return cart.getCreditCard() != null ? Place.PaymentMethod.ONLINE : Place.PaymentMethod.OFFLINE;
        }
        return null;
    }

    /**
     * Stops at the first cart item whose menu item's category is among the program's trigger
     * categories; an empty cart gives false.
     */
    public boolean cartContainsLoyaltyCategory(Cart cart, LoyaltyProgram item){
        boolean contains = false;
        for(CartItem cartItem : cart.getCartItems()){
            if(item.getTriggerCategories().contains(cartItem.getMenuItem().getCategory())){
                contains = true;
                break;
            }
        }
        return contains;
    }

    /**
     * Same scan as the category check, but matches each item's menu item against the program's
     * trigger menu items.
     */
    public boolean cartContainsLoyaltyMenuItems(Cart cart, LoyaltyProgram item){
        boolean contains = false;
        for(CartItem cartItem : cart.getCartItems()){
            if(item.getTriggerMenuItems().contains(cartItem.getMenuItem())){
                contains = true;
                break;
            }
        }
        return contains;
    }
}
