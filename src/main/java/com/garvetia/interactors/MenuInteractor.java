/*
 * Queries the enabled menu items of one place in the background, returning at most 1000 of them as
 * a list.
 */
package com.garvetia.interactors;

import bolts.Task;

import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.parse.ParseQuery;

import java.util.List;

public class MenuInteractor {
    public Task<List<MenuItem>> getMenuItems(Place place){
        return ParseQuery.getQuery(MenuItem.class)
                .whereEqualTo("place", place)
                .whereEqualTo("enabled", true)
                .setLimit(1000)
                .findInBackground();
    }
}
