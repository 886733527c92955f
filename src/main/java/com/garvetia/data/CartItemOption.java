/*
 * Wraps a stored record of which options a shopper picked from one menu item option list, and how
 * many of each. Selections hold option names, while quantities are indexed by each option's
 * position in the list, not by selection order. Both setters notify the single registered
 * listener. getQuantities can call both setters the first time it runs on a quantity-enabled list,
 * so even reading quantities or the price may fire the listener.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

@ParseClassName("CartItemOption")
public class CartItemOption extends ParseObject {

    public static final String PARSE_CLASS_NAME = "CartItemOption";

    public static final String KEY_SELECTIONS = "selections";
    public static final String KEY_QUANTITIES = "quantities";
    public static final String KEY_MENU_ITEM_OPTION_LIST = "menuItemOptionList";

    /**
     * At most one listener is held; setOnSelectionsChange replaces it, and null turns
     * notifications off.
     */
    private OnSelectionsChangeListener mOnSelectionsChangeListener;

    public List<String> getSelections() {
        List<String> selections = (List<String>) get(KEY_SELECTIONS);
        // When nothing is stored, an empty list is returned but not saved, so adding to it changes
        // nothing on the object.
        if (selections == null) {
            selections = new ArrayList<>();
        }
        return selections;
    }

    public void setSelections(List<String> selections) {
        put(KEY_SELECTIONS, selections);
        if (mOnSelectionsChangeListener != null) {
            mOnSelectionsChangeListener.onSelectionsChange();
        }
    }

    public MenuItemOptionList getMenuItemOptionList() {
        return (MenuItemOptionList) getParseObject(KEY_MENU_ITEM_OPTION_LIST);
    }

    public void setMenuItemOptionList(MenuItemOptionList menuItemOptionList) {
        put(KEY_MENU_ITEM_OPTION_LIST, menuItemOptionList);
    }

    /**
     * Sums quantity times price for each selection, finding the price by the name's index in the
     * option list. For example, names [A,B], prices [2,3], selections [B] and quantities [0,4]
     * give 4 × 3 = 12. A selection with no quantity at its position counts as 1, and names not in
     * the list are skipped.
     */
    public float getSelectionsPrice() {
        float price = 0;
        MenuItemOptionList menuItemOptionList = getMenuItemOptionList();
        ArrayList<String> optionsNames = menuItemOptionList.getOptionsNames();
        ArrayList<Number> optionsPrices = menuItemOptionList.getOptionsPrices();
        for (String selection : getSelections()) {
            int quantity = 1;
            int selectionPosition = optionsNames.indexOf(selection);
            if (selectionPosition < 0) {
                continue; // no longer among the list's options: no price
            }
            if (selectionPosition < getQuantities().size()) {
                quantity = getQuantities().get(selectionPosition).intValue();
            }
            price += quantity * optionsPrices.get(optionsNames.indexOf(selection)).floatValue();
        }
        return price;
    }

    public List<Number> getQuantities() {
        List<Number> quantities = (List<Number>) get(KEY_QUANTITIES);
        if (quantities == null) {
            MenuItemOptionList menuItemOptionList = getMenuItemOptionList();
            // With nothing stored on a quantity-enabled list, a zero is saved for every option,
            // and an empty selection becomes all options. Each option therefore starts at quantity
            // 0, and the price stays 0 until quantities are set.
            if (menuItemOptionList.isQuantityEnabled()) {
                List<String> optionsNames = menuItemOptionList.getOptionsNames();
                quantities = new ArrayList<>(optionsNames.size());
                if (getSelections().size() == 0) {
                    setSelections(optionsNames);
                }
                for (String selection : optionsNames) {
                    quantities.add(0);
                }
                setQuantities(quantities);
            } else {
                // Lists without quantities get an unsaved empty list, which makes
                // getSelectionsPrice count 1 for each selection.
                quantities = new ArrayList<>();
            }
        }
        return quantities;
    }

    public void setQuantities(List<Number> quantities) {
        // Null clears the field, so the next getQuantities builds it again.
        if (quantities == null) {
            remove(KEY_QUANTITIES);
        } else {
            put(KEY_QUANTITIES, quantities);
        }
        if (mOnSelectionsChangeListener != null) {
            mOnSelectionsChangeListener.onSelectionsChange();
        }
    }

    public void setOnSelectionsChange(OnSelectionsChangeListener onSelectionsChangeListener) {
        mOnSelectionsChangeListener = onSelectionsChangeListener;
    }

    public static abstract class OnSelectionsChangeListener {
        public abstract void onSelectionsChange();
    }
}
