/*
 * Reads a menu item's place, category, text, pictures, prices, option lists and counters, treating
 * a missing number as 0. Favorites are kept as a counter on the server, which the client
 * increments and saves lazily. Items compare and hash by object id, so separately fetched copies
 * of the same item match in sets and maps.
 */
package com.garvetia.data;

import android.support.annotation.Nullable;

import com.parse.ParseClassName;
import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.ArrayList;

@ParseClassName("MenuItem")
public class MenuItem extends ParseObject {

    public static final String PARSE_CLASS_NAME = "MenuItem";

    public static final String KEY_PLACE = "place";
    public static final String KEY_ENABLED = "enabled";
    public static final String KEY_CATEGORY = "category";
    public static final String KEY_NAME = "name";
    public static final String KEY_PICTURE = "picture";
    public static final String KEY_PICTURE_THUMBNAIL = "pictureThumbnail";
    public static final String KEY_PRICE = "price";
    public static final String KEY_MIN_PRICE = "minPrice";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_PREPARATION_MINUTES = "preparationMinutes";
    public static final String KEY_OLD_PRICE = "oldPrice";
    public static final String KEY_OPTION_LISTS = "optionLists";
    public static final String KEY_NUMBER_OF_FAVORITES = "numberOfFavorites";

    public Place getPlace() {
        return (Place) getParseObject(KEY_PLACE);
    }

    public String getCategory() {
        return getString(KEY_CATEGORY);
    }

    public String getName() {
        return getString(KEY_NAME);
    }

    public ParseFile getPicture() {
        return getParseFile(KEY_PICTURE);
    }

    /**
     * May be null when no thumbnail is stored.
     */
    @Nullable
    public ParseFile getPictureThumbnail() {
        return getParseFile(KEY_PICTURE_THUMBNAIL);
    }

    public float getPrice() {
        Number price = getNumber(KEY_PRICE);
        return price == null ? 0f : price.floatValue();
    }

    public float getMinPrice() {
        Number minPrice = getNumber(KEY_MIN_PRICE);
        return minPrice == null ? 0f : minPrice.floatValue();
    }

    public String getDescription() {
        return getString(KEY_DESCRIPTION);
    }

    public ArrayList<MenuItemOptionList> getOptionLists() {
        // The stored list must be an ArrayList for this cast to work. A missing list gives a new
        // empty one that is not saved.
        ArrayList<MenuItemOptionList> optionLists = (ArrayList<MenuItemOptionList>) get(KEY_OPTION_LISTS);
        if (optionLists == null) {
            optionLists = new ArrayList<>();
        }

        return optionLists;
    }

    public void updateNumberOfFavorites(boolean favorite) {
        // increment records an atomic add instead of an overwrite, so favorites from several
        // clients add up. saveEventually queues the save and retries it while the device is
        // offline.
        increment(KEY_NUMBER_OF_FAVORITES, favorite ? 1 : -1);
        saveEventually();
    }

    public float getOldPrice() {
        Number oldPrice = getNumber(KEY_OLD_PRICE);
        return oldPrice == null ? 0f : oldPrice.floatValue();
    }

    public int getNumberOfFavorites() {
        Number numberOfFavorites = getNumber(KEY_NUMBER_OF_FAVORITES);
        return numberOfFavorites == null ? 0 : numberOfFavorites.intValue();
    }

    public int getPreparationMinutes() {
        Number preparationMinutes = getNumber(KEY_PREPARATION_MINUTES);
        return preparationMinutes == null ? 0 : preparationMinutes.intValue();
    }

    public boolean isMenuItemEnabled() {
        // getBoolean gives false when the field is missing, so an unset item counts as disabled.
        return getBoolean(KEY_ENABLED);
    }

    @Override
    public boolean equals(Object o) {
        // Equality needs o to have an object id. When this item has none, the result is false as
        // well, because a non-null id never equals null.
        if (o instanceof MenuItem && ((MenuItem) o).getObjectId() != null) {
            return ((MenuItem) o).getObjectId().equals(this.getObjectId());
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Keeps hashing in step with equals: a saved item hashes by object id, an unsaved one by
        // identity.
        return getObjectId() != null ? getObjectId().hashCode() : super.hashCode();
    }
}
