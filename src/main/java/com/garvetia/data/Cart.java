/*
 * Parse model for an order, plus the static holder of the single cart being built in the app. Line
 * items, coupon, prize discount and delivery fee feed a private updateTotal that writes the total
 * field, but only while the cart has no objectId; after the cart is saved, the stored total is
 * read as is. The CartItem listeners attached in setCartItems call back into updateTotal, so
 * quantity or option changes on an item reprice the cart. Payment and address selection are
 * tracked in plain Java flags rather than Parse fields.
 */
package com.garvetia.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.garvetia.stores.Store;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@ParseClassName("Cart")
public class Cart extends ParseObject {

    public static final String PARSE_CLASS_NAME = "Cart";

    public static final String KEY_USER = "user";
    public static final String KEY_CART_ITEMS = "cartItems";
    public static final String KEY_STATUS = "status";
    public static final String KEY_DUE = "due";
    public static final String KEY_CREDIT_CARD = "creditCard";
    public static final String KEY_PLACE = "place";
    public static final String KEY_RATING = "rating";
    public static final String KEY_COUPON = "coupon";
    public static final String KEY_GEOLOCATION = "geolocation";
    public static final String KEY_CANCELLATION_REASON = "cancellationReason";
    public static final String KEY_RATE_COMMENT = "rateComment";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_DELIVERY_FEE = "deliveryFee";
    public static final String KEY_LABEL = "label";
    public static final String KEY_PAYMENT_FORM = "paymentForm";
    public static final String KEY_CHANGE_FOR = "changeFor";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_PRIZES = "prizes";
    public static final String KEY_PRIZE_DISCOUNT = "prizeDiscount";
    public static final String KEY_CREATED_AT = "createdAt";

    /**
     * These three flags live only on this Java object: they are never put into Parse fields, and a
     * cart fetched again starts with all of them false.
     */
    private boolean hasSelectedPayment = false;
    private boolean hasSelectedAddress = false;
    private boolean mFavorite = false;

    /**
     * Each constant keeps its lowercase string, which is what setStatus stores and fromString
     * reads back.
     */
    public enum Status{
        OPEN ("open"),
        RECEIVED("received"),
        ACCEPTED("accepted"),
        PRODUCTION("production"),
        READY("ready"),
        DELIVERED("delivered"),
        CANCELED("canceled"),
        ERROR("error");

        /**
         * Built with an anonymous subclass initializer; it holds the stored string forms of
         * CANCELED and ERROR.
         */
        public static final List<String> HISTORIC_STATUS = new ArrayList<String>() {
            {
                add(CANCELED.toString());
                add(ERROR.toString());
            }
        };

        /**
         * Holds the stored strings of the other six statuses, including DELIVERED, so together the
         * two lists cover every constant.
         */
        public static final List<String> RECENT_STATUS = new ArrayList<String>() {
            {
                add(OPEN.toString());
                add(RECEIVED.toString());
                add(PRODUCTION.toString());
                add(ACCEPTED.toString());
                add(READY.toString());
                add(DELIVERED.toString());
            }
        };

        private final String mStatus;

        Status(String status){
            mStatus = status;
        }

        /**
         * Matches ignoring case, so "READY" gives READY. A null or unknown string gives null,
         * which getStatus passes on.
         */
        public static Status fromString(String statusString){
            if (statusString != null){
                for(Status status : Status.values()){
                    if (statusString.equalsIgnoreCase(status.mStatus)){
                        return status;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return mStatus;
        }
    }

    /**
     * Shared by every caller of getCurrentCart until resetCurrentCart clears it.
     */
    private static Cart sCurrentCart;

    /**
     * Creates an OPEN cart on the first call, then re-applies place and user on every call. When
     * the label has exactly one place, that place is set on the cart. If that place does not
     * deliver, the address is cleared and the pickup fee becomes the delivery fee, which reprices
     * the cart. A user is filled in only when none is set and someone is logged in.
     */
    public static Cart getCurrentCart(){
        if (sCurrentCart == null) {
            sCurrentCart = new Cart();
            sCurrentCart.setStatus(Status.OPEN);
        }

        if (Store.getLabelPlaces().size() == 1) {
            Place place = Store.getLabelPlaces().get(0);
            sCurrentCart.setPlace(place);

            if (!place.isDeliveryEnabled()) {
                // setAddress(null) also marks the address as selected, even though it is now
                // empty.
                sCurrentCart.setAddress(null);
                sCurrentCart.setDeliveryFee(place.getPickupFee());
            }
        }

        if (sCurrentCart.getUser() == null && User.getCurrentUser() != null) {
            sCurrentCart.setUser(User.getCurrentUser());
        }

        return sCurrentCart;
    }

    /**
     * The next getCurrentCart call builds a fresh OPEN cart.
     */
    public static void resetCurrentCart(){
        sCurrentCart = null;
    }

    /**
     * Unlike getCurrentCart, this never creates a cart, so it returns false before the first cart
     * exists.
     */
    public static boolean cartHasItems(){

        return sCurrentCart != null && sCurrentCart.getCartItems().size() > 0;
    }

    public Cart(){

    }

    @Nullable
    public Place getPlace(){
        return (Place)getParseObject(KEY_PLACE);
    }

    public void setPlace(Place place){
        put(KEY_PLACE, place);
    }

    public User getUser(){
        return (User)getParseUser(KEY_USER);
    }

    public void setUser(User user){
        put(KEY_USER, user);
    }

    public void updateItems() {
        updateTotal();
    }

    /**
     * Returns the stored list, or a new empty list when none is stored. That empty list is not put
     * back, so adding to it does not change the cart.
     */
    public ArrayList<CartItem> getCartItems(){
        ArrayList<CartItem> cartItems = (ArrayList<CartItem>) get(KEY_CART_ITEMS);
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        return cartItems;
    }

    /**
     * Stores the list and points each item's total listener at this cart, replacing any listener
     * the item had, then reprices once.
     */
    public void setCartItems(ArrayList<CartItem> cartItems){
        put(KEY_CART_ITEMS, cartItems);
        for (CartItem cartItem : cartItems) {
            cartItem.setOnTotalChangeListener(new CartItem.OnTotalChangeListener() {
                @Override
                public void onTotalChange() {
                    updateTotal();
                }
            });
        }
        updateTotal();
    }

    /**
     * Returns false as soon as any item's menu item is disabled. Items with no menu item are
     * skipped, and an empty cart gives true.
     */
    public boolean isCartItemAvailable(){
        for (CartItem cartItem : getCartItems()){
            if (cartItem.getMenuItem() != null && !cartItem.getMenuItem().isMenuItemEnabled()){
                return false;
            }
        }
        return true;
    }

    /**
     * Worked example: items of 30 and 20 sum to 50, a coupon real discount of 10 leaves 40, a
     * prize discount of 5 leaves 35, and a delivery fee of 4 stores 39. Each discount is clamped
     * at 0 before the fee is added, so a subtotal of 8 with a coupon discount of 10 stores just
     * the fee.
     */
    private void updateTotal(){
        // Only carts not yet saved recompute their total locally
        if (getObjectId() == null){
            float cartTotal = 0;
            for (CartItem cartItem : getCartItems()){
                cartTotal += cartItem.getSubtotal();
            }
            if (getCoupon() != null) {
                Coupon coupon = getCoupon();
                // getRealDiscount receives the running item sum, so the coupon sees the amount
                // before the prize discount and the delivery fee.
                cartTotal = Math.max(0, cartTotal - coupon.getRealDiscount(cartTotal));
            }
            cartTotal = Math.max(0, cartTotal - getPrizeDiscount());
            put(KEY_TOTAL, cartTotal + getDeliveryFee());
        }
    }

    /**
     * Recomputes first, so values set without repricing, such as the prize discount, are included
     * for unsaved carts. A saved cart returns its stored total unchanged.
     */
    public float getTotal(){
        updateTotal();
        return getNumber(KEY_TOTAL).floatValue();
    }

    /**
     * Sums the item subtotals only, with no coupon, prize discount or fee, and computes it whether
     * or not the cart is saved.
     */
    public float getSubTotal(){
        float cartTotal = 0;
        for (CartItem cartItem : getCartItems()){
            cartTotal += cartItem.getSubtotal();
        }
        return cartTotal;
    }

    public Date getDue(){
        return getDate(KEY_DUE);
    }

    public void setDue(Date due){
        if (due == null) {
            remove(KEY_DUE);
        } else {
            put(KEY_DUE, due);
        }
    }

    /**
     * Returns null when no status is stored or when the stored string matches no constant.
     */
    public Status getStatus(){
        return Status.fromString(getString(KEY_STATUS));
    }

    public void setStatus(Status status){
        put(KEY_STATUS, status.toString());
    }

    public CreditCard getCreditCard(){
        return (CreditCard) getParseObject(KEY_CREDIT_CARD);
    }

    /**
     * Marks payment as selected even when clearing the card, so callers that want a cleared state
     * must reset the flag afterwards, as deselectPayment does.
     */
    public void setCreditCard(CreditCard creditCard){
        if (creditCard == null) {
            remove(KEY_CREDIT_CARD);
        } else {
            put(KEY_CREDIT_CARD, creditCard);
        }
        hasSelectedPayment = true;
    }

    public void setHasSelectedPayment(boolean selectedPayment){
        hasSelectedPayment = selectedPayment;
    }

    public boolean hasSelectedPayment(){
        return hasSelectedPayment;
    }

    /**
     * Swaps the item in place at the same index, so item order is kept. If indexOf finds no match
     * for the old item, nothing changes.
     */
    public void replaceCartItem(CartItem oldCartItem, CartItem newCartItem){
        ArrayList<CartItem> cartItems = getCartItems();
        int cartItemIndex = cartItems.indexOf(oldCartItem);
        if (cartItemIndex >= 0){
            cartItems.remove(cartItemIndex);
            cartItems.add(cartItemIndex, newCartItem);
        }
    }

    public int getRating(){
        return getInt(KEY_RATING);
    }

    public void setRating(int rating){
        put(KEY_RATING, rating);
    }

    /**
     * The favorite state is local only; nothing here stores it in Parse.
     */
    public boolean isFavorite(){
        return mFavorite;
    }

    public void setFavorite(boolean favorite){
        mFavorite = favorite;
    }

    @Nullable
    public Coupon getCoupon(){
        return (Coupon)getParseObject(KEY_COUPON);
    }

    public void setCoupon(Coupon coupon){
        if (coupon == null){
            remove(KEY_COUPON);
        } else {
            put(KEY_COUPON, coupon);
        }
        updateTotal();
    }

    public void setGeolocation(ParseGeoPoint parseGeoPoint) {
        if (parseGeoPoint == null) {
            remove(KEY_GEOLOCATION);
        } else {
            put(KEY_GEOLOCATION, parseGeoPoint);
        }
    }

    public String getRateComment(){
        String rateComment = getString(KEY_RATE_COMMENT);
        return rateComment == null ? "" : rateComment;
    }

    /**
     * A null argument leaves any existing comment in place rather than clearing it.
     */
    public void setRateComment(String rateComment){
        if (rateComment != null) {
            put(KEY_RATE_COMMENT, rateComment);
        }
    }

    /**
     * Returns null when no address is set or when the stored object is not an Address.
     */
    public Address getAddress(){
        ParseObject address = getParseObject(KEY_ADDRESS);
        return address instanceof Address ? (Address) address : null;
    }

    public void setAddress(Address address){
        if (address == null) {
            remove(KEY_ADDRESS);
        } else {
            put(KEY_ADDRESS, address);
        }
        hasSelectedAddress = true;
    }

    /**
     * A missing fee reads as 0, so updateTotal can always add it.
     */
    public float getDeliveryFee(){
        Number number = getNumber(KEY_DELIVERY_FEE);
        return  number == null ? 0 : number.floatValue();
    }

    public void setDeliveryFee(float deliveryFee){
        put(KEY_DELIVERY_FEE, deliveryFee);
        updateTotal();
    }

    public void setLabel(Label label){
        put(KEY_LABEL, label);
    }

    public String getPaymentForm(){
        return getString(KEY_PAYMENT_FORM);
    }

    /**
     * Null and empty both remove the field. Like setCreditCard, it sets the payment flag to true
     * either way.
     */
    public void setPaymentForm(String form){
        if (form == null || form.isEmpty()) {
            remove(KEY_PAYMENT_FORM);
        } else {
            put(KEY_PAYMENT_FORM, form);
        }
        hasSelectedPayment = true;
    }

    public float getChangeFor(){
        Number number = getNumber(KEY_CHANGE_FOR);
        return  number == null ? 0 : number.floatValue();
    }

    public void setChangeFor(float changeFor){
        put(KEY_CHANGE_FOR, changeFor);
    }

    public boolean hasSelectedAddress(){
        return hasSelectedAddress;
    }

    public void setSelectedAddress(boolean selectedAddress){
        hasSelectedAddress = selectedAddress;
    }

    /**
     * Never null: a missing or non-list value yields a new empty list, which is not stored.
     */
    @NonNull
    public List<CartItem> getPrizes() {
        Object value = get(KEY_PRIZES);
        return value instanceof List ? (List<CartItem>)value : new ArrayList<>();
    }

    public void setPrizes(List<CartItem> prizes) {
        if (prizes == null) {
            remove(KEY_PRIZES);
        } else {
            put(KEY_PRIZES, prizes);
        }
    }

    public float getPrizeDiscount() {
        Number number = getNumber(KEY_PRIZE_DISCOUNT);
        return number != null ? number.floatValue() : 0;
    }

    public void setPrizeDiscount(float prizeDiscount) {
        put(KEY_PRIZE_DISCOUNT, prizeDiscount);
    }

    @NonNull
    public String getCancellationReason() {
        String reason = getString(KEY_CANCELLATION_REASON);
        return reason == null ? "" : reason;
    }

    /**
     * Maps the status to a number: open 0, received 1, accepted 2, production 3, ready 4.
     * Delivered, canceled, error, and a missing or unknown status all give 5; for example, a
     * stored "ready" yields 4.
     */
    public int getIntForStatus(){
        int status = 0;
        if (getStatus() == null) {
            status = 5;
        } else {
            switch (getStatus().toString()) {
                case "open": {
                    status = 0;
                    break;
                }
                case "received": {
                    status = 1;
                    break;
                }
                case "accepted": {
                    status = 2;
                    break;
                }
                case "production": {
                    status = 3;
                    break;
                }
                case "ready": {
                    status = 4;
                    break;
                }
                default: {
                    status = 5;
                    break;
                }
            }
        }
        return status;
    }

    /**
     * setAddress sets the selected flag to true, so the flag must be reset after that call;
     * swapping these two lines would leave the cart marked as having an address.
     */
    public void deselectAddress(){
        setAddress(null);
        hasSelectedAddress = false;
    }

    /**
     * Clears the card, form and change amount, then drops the flag last, because setCreditCard and
     * setPaymentForm both set it to true.
     */
    public void deselectPayment(){
        setCreditCard(null);
        setPaymentForm(null);
        setChangeFor(0f);
        hasSelectedPayment = false;
    }
}
