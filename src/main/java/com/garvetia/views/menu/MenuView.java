/*
 * Contract for the menu screen: the presenter delivers errors and whole State snapshots, and in
 * MenuFragment a null menu list or place leaves that part unchanged.
 */
package com.garvetia.views.menu;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;

import java.util.List;

public interface MenuView extends MvpView {

    void showError(Throwable throwable);

    void loadContent(State state);

    class State {
        public List<MenuItem> menuItems;
        public Place place;
        public boolean loyaltyAvailable;
        public boolean multiplePlaces;
    }
}
