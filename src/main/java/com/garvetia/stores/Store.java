/*
 * Holds process-wide, in-memory caches shared by the stores: the user's carts, addresses and
 * loyalty stamps, plus the label, its places and its loyalty program. Getters return the stored
 * list itself, so changes made by callers are seen everywhere. For example, ShoppingStore removes
 * a rated cart directly from the ongoing list.
 */
package com.garvetia.stores;

import com.garvetia.data.Address;
import com.garvetia.data.Cart;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.LoyaltyStamp;
import com.garvetia.data.Place;

import java.util.ArrayList;
import java.util.List;

public class Store {

    /**
     * Setters replace the reference without copying the list. Only the historic-cart setter turns
     * null into an empty list.
     */
    private static List<Cart> ongoingCarts = new ArrayList<Cart>();
    private static List<Cart> historicCarts = new ArrayList<Cart>();
    /**
     * Public, like loyaltyProgram, so callers can also replace it without using its setter.
     */
    public static List<Address> userAddresses = new ArrayList<Address>();
    private static List<Place> labelPlaces = new ArrayList<Place>();

    private static List<LoyaltyStamp> userStamps = new ArrayList<LoyaltyStamp>();

    private static Label label;
    public static LoyaltyProgram loyaltyProgram;

    public static List<Cart> getOngoingCarts() {
        return ongoingCarts;
    }

    public static void setOngoingCarts(List<Cart> ongoingCarts) {
        Store.ongoingCarts = ongoingCarts;
    }

    public static List<Cart> getHistoricCarts() {
        return historicCarts;
    }

    public static void setHistoricCarts(List<Cart> historicCarts) {

        if (historicCarts == null) {
            Store.historicCarts = new ArrayList<>();
        } else {
            Store.historicCarts = historicCarts;
        }
    }

    public static List<Address> getUserAddresses() {
        return userAddresses;
    }

    public static void setUserAddresses(List<Address> userAddresses) {
        Store.userAddresses = userAddresses;
    }

    public static List<Place> getLabelPlaces() {
        return labelPlaces;
    }

    /**
     * The ongoing and historic cart queries restrict their results to the places in this list.
     */
    public static void setLabelPlaces(List<Place> labelPlaces) {
        Store.labelPlaces = labelPlaces;
    }

    public static Label getLabel() {
        return label;
    }

    public static void setLabel(Label label) {
        Store.label = label;
    }

    public static LoyaltyProgram getLoyaltyProgram() {
        return loyaltyProgram;
    }

    public static void setLoyaltyProgram(LoyaltyProgram loyaltyProgram) {
        Store.loyaltyProgram = loyaltyProgram;
    }

    public static List<LoyaltyStamp> getUserStamps() {
        return userStamps;
    }

    public static void setUserStamps(List<LoyaltyStamp> userStamps) {
        Store.userStamps = userStamps;
    }

}
