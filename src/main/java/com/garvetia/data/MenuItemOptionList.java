/*
 * Describes one option list of a menu item: its name, selection bounds, option names and prices,
 * and whether per-option quantities are allowed. Names and prices are parallel lists matched by
 * index, which CartItemOption relies on when pricing selections.
 */
package com.garvetia.data;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("MenuItemOptionList")
public class MenuItemOptionList extends ParseObject {

	public static final String PARSE_CLASS_NAME = "MenuItemOptionList";
	public static final String KEY_NAME = "name";
	public static final String KEY_MIN = "min";
	public static final String KEY_MAX = "max";
	public static final String KEY_OPTIONS_NAMES = "optionsNames";
	public static final String KEY_OPTIONS_PRICES = "optionsPrices";
	public static final String KEY_QUANTITY_ENABLED = "quantityEnabled";

	public String getName() {
		return getString(KEY_NAME);
	}

	/**
	 * getInt gives 0 for a missing min or max.
	 */
	public int getMin() {
		return getInt(KEY_MIN);
	}

	public int getMax() {
		return getInt(KEY_MAX);
	}

	public ArrayList<String> getOptionsNames() {
		// Both lists must be stored as ArrayList for these casts to work; a missing one gives an
		// empty list that is not saved.
		ArrayList<String> optionsNames = (ArrayList<String>) get(KEY_OPTIONS_NAMES);
		if (optionsNames == null) {
			optionsNames = new ArrayList<>();
		}

		return optionsNames;
	}

	public ArrayList<Number> getOptionsPrices() {
		ArrayList<Number> optionsPrices =(ArrayList<Number>) get(KEY_OPTIONS_PRICES);
		if (optionsPrices == null) {
			optionsPrices = new ArrayList<>();
		}

		return optionsPrices;
	}

	public boolean isQuantityEnabled() {
		return getBoolean(KEY_QUANTITY_ENABLED);
	}
}
