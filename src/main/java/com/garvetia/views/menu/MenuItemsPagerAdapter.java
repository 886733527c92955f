/*
 * Turns a flat menu list into one tab per category, each backed by a MenuItemsFragment listing
 * that category's items. The fragments and titles are built once in the constructor and served by
 * position.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.garvetia.R;
import com.garvetia.data.MenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MenuItemsPagerAdapter extends FragmentStatePagerAdapter {

    private final String[] mCategoriesNames;
    private final Fragment[] mCategoriesFragments;

    public MenuItemsPagerAdapter(FragmentManager fragmentManager, Context context, List<MenuItem> menuItems) {
        super(fragmentManager);

        // Groups items by category in input order; for example, Tea, Burger and Coffee in
        // categories Drinks, Food and Drinks give Drinks=[Tea, Coffee] and Food=[Burger].
        Map<String, ArrayList<MenuItem>> categories = new HashMap<>();
        for (MenuItem menuItem : menuItems) {
            ArrayList<MenuItem> categoryItems = categories.get(menuItem.getCategory());
            if (categoryItems == null) {
                categoryItems = new ArrayList<>();
                categories.put(menuItem.getCategory(), categoryItems);
            }
            categoryItems.add(menuItem);
        }

        // The TreeMap orders tabs by category name, so the example yields Drinks then Food
        // whatever the input order.
        Map<String, Fragment> menuItemsFragments = new TreeMap<>();
        for (String categoryName : categories.keySet()) {
            // Items in the category named by the unavailable-category string get no tab at all.
            if (! categoryName.equals(context.getString(R.string.unavailable_menu_item_category))) {
                MenuItemsAdapter listAdapter = new MenuItemsAdapter(context, categories.get(categoryName));
                MenuItemsFragment menuItemsFragment = new MenuItemsFragment();
                menuItemsFragment.setListAdapter(listAdapter);
                menuItemsFragments.put(categoryName, menuItemsFragment);
            }
        }

        // Names and fragments come from the same TreeMap in key order, so index i of both arrays
        // belongs to the same category.
        mCategoriesNames = new String[menuItemsFragments.size()];
        menuItemsFragments.keySet().toArray(mCategoriesNames);

        mCategoriesFragments = new Fragment[menuItemsFragments.size()];
        menuItemsFragments.values().toArray(mCategoriesFragments);
    }

    @Override
    public int getCount() {
        return mCategoriesFragments.length;
    }

    @Override
    public Fragment getItem(int position) {
        return mCategoriesFragments[position];
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mCategoriesNames[position];
    }
}
