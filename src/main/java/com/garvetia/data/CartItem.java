/*
 * Parse model for one line of a cart: a menu item, a quantity, and one option entry per option
 * list of that menu item. Setting the quantity, setting the options, or changing any option's
 * selections runs updateTotal. That method writes the line total and then notifies the single
 * registered total listener, through which Cart reprices itself.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.io.Serializable;
import java.util.ArrayList;

@ParseClassName("CartItem")
public class CartItem extends ParseObject implements Serializable{

    public static final String PARSE_CLASS_NAME = "CartItem";

    public static final String KEY_MENU_ITEM = "menuItem";
    public static final String KEY_OPTIONS = "cartItemOptions";
    public static final String KEY_QUANTITY = "quantity";
    public static final String KEY_COMMENT = "comment";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_PRICE = "price";

    /**
     * Only one listener is held; setOnTotalChangeListener replaces any earlier one.
     */
    public static abstract class OnTotalChangeListener{
        public abstract void onTotalChange();
    }

    private OnTotalChangeListener mOnTotalChangeListener;

    public CartItem(){

    }

    public MenuItem getMenuItem(){
        return (MenuItem)getParseObject(KEY_MENU_ITEM);
    }

    public void setMenuItem(MenuItem menuItem){
        put(KEY_MENU_ITEM, menuItem);
    }

    public int getQuantity(){
        return getInt(KEY_QUANTITY);
    }

    public void setQuantity(int quantity){
        put(KEY_QUANTITY, quantity);
        updateTotal();
    }

    public String getComment(){
        return getString(KEY_COMMENT);
    }

    public void setComment(String comment){
        put(KEY_COMMENT, comment);
    }

    /**
     * When no options are stored, builds one empty CartItemOption per option list of the menu item
     * and stores them through setOptions. Otherwise it re-hooks the stored options so that their
     * selection changes reprice this item.
     */
    public ArrayList<CartItemOption> getOptions(){
        ArrayList<CartItemOption> options = (ArrayList<CartItemOption>) get(KEY_OPTIONS);
        if (options == null) {
            options = new ArrayList<>();
            for (MenuItemOptionList optionList : getMenuItem().getOptionLists()){
                CartItemOption option = new CartItemOption();
                option.setMenuItemOptionList(optionList);
                options.add(option);
            }
            setOptions(options);
        } else {
            // Options loaded with the item: their changes must update its total too
            listenToSelections(options);
        }
        return options;
    }

    /**
     * Stores the list, hooks every option to this item, then reprices once.
     */
    public void setOptions(ArrayList<CartItemOption> options){
        put(KEY_OPTIONS, options);
        listenToSelections(options);
        updateTotal();
    }

    private void listenToSelections(ArrayList<CartItemOption> options){
        for (CartItemOption option : options) {
            option.setOnSelectionsChange(new CartItemOption.OnSelectionsChangeListener() {
                @Override
                public void onSelectionsChange() {
                    updateTotal();
                }
            });
        }
    }

    /**
     * Worked example: a price of 12 plus option selections of 3 and 1.5 gives 16.5, and a quantity
     * of 2 stores 33 under both total and price. The listener is notified even when no menu item
     * is set and nothing was rewritten.
     */
    private void updateTotal(){
        MenuItem menuItem = getMenuItem();
        if (menuItem != null){
            float total = menuItem.getPrice();
            for (CartItemOption option : getOptions()) {
                total += option.getSelectionsPrice();
            }
            put(KEY_TOTAL, getQuantity() * total);
            put(KEY_PRICE, getQuantity() * total); // Old Value
        }
        if (mOnTotalChangeListener != null) {
            mOnTotalChangeListener.onTotalChange();
        }
    }

    /**
     * Reads the total field first and falls back to the price field for items that were written
     * with only that key.
     */
    public float getSubtotal(){
        Number total = getNumber(KEY_TOTAL);
        if (total == null) {
            total = getNumber(KEY_PRICE); // Old Value
        }
        return total.floatValue();
    }

    public void setOnTotalChangeListener(OnTotalChangeListener onTotalChangeListener){
        mOnTotalChangeListener = onTotalChangeListener;
    }
}
