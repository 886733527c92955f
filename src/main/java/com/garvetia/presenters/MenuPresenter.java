/*
 * Loads a place's menu items, the place itself and the current label's loyalty program, and pushes
 * them to the attached MenuView as they arrive. Each of the three queries is an independent Bolts
 * task whose continuations run on the UI thread. A successful result is stored in a field or in
 * Store, and then updateView is called again with everything gathered so far. So the view is
 * redrawn up to three times, with null parts until their queries succeed. currentTimestamp marks
 * the last successful place fetch, and reloadContent uses it to rerun the queries at most once
 * every ten minutes.
 */
package com.garvetia.presenters;

import bolts.Continuation;
import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.Label;
import com.garvetia.data.LoyaltyProgram;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.garvetia.interactors.LoyaltyProgramInteractor;
import com.garvetia.interactors.MenuInteractor;
import com.garvetia.interactors.PlaceInteractor;
import com.garvetia.stores.Store;
import com.garvetia.views.menu.MenuView;
import com.parse.ParseException;

import java.util.List;

/**
 * Holds the loaded place and menu items between calls, so reloadContent can refresh them without
 * rebuilding the presenter.
 */
public class MenuPresenter extends MvpBasePresenter<MenuView> {

    private final PlaceInteractor placeInteractor = new PlaceInteractor();
    private final MenuInteractor menuInteractor = new MenuInteractor();
    private final LoyaltyProgramInteractor loyaltyProgramInteractor = new LoyaltyProgramInteractor();

    private final String placeId;
    /**
     * Null until the place query succeeds; updateView passes it to the view either way.
     */
    private Place fetchedPlace;
    private List<MenuItem> fetchedMenuItems;
    /**
     * Starts at construction time, so reloadContent does nothing for the first ten minutes unless
     * a place fetch resets it sooner.
     */
    private long currentTimestamp;

    public MenuPresenter(final String placeId) {
        currentTimestamp = System.currentTimeMillis();
        this.placeId = placeId;
    }

    public void loadContent() {
        // Needs an attached view and a non-blank place id; updateView runs first, so the view gets
        // an initial state with null menu items and place before any query returns.
        if (isViewAttached() && this.placeId != null && !this.placeId.trim().isEmpty()) {
            this.updateView();
            this.executeQueries();
        }
    }

    public void reloadContent() {
        // Unlike loadContent, this does not check the view or the place id before querying.
        if (this.hasPassed10min()) {
            this.executeQueries();
        }
    }

    private void updateView() {
        MenuView view = getView();
        if (isViewAttached() && view != null) {
            // Double-brace initialisation builds an anonymous State subclass whose initializer
            // reads the presenter's current fields.
            view.loadContent(new MenuView.State() {{
                // True only when the label has two or more places; a single place gives false.
                this.multiplePlaces = Store.getLabelPlaces().size() > 1;
                this.loyaltyAvailable = Store.getLoyaltyProgram() != null;
                this.menuItems = fetchedMenuItems;
                this.place = fetchedPlace;
            }});
        }
    }

    private void executeQueries() {

        // createWithoutData makes a Place pointer from the id alone, without fetching it, which is
        // enough for the menu query.
        this.menuInteractor.getMenuItems(Place.createWithoutData(Place.class, placeId))
            .onSuccess(new Continuation<List<MenuItem>, Task<List<MenuItem>>>() {
                @Override
                public Task<List<MenuItem>> then(Task<List<MenuItem>> task) throws Exception {

                    fetchedMenuItems = task.getResult();
                    updateView();
                    return task;
                }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(new Continuation<Task<List<MenuItem>>, Void>() {
                @Override
                public Void then(Task<Task<List<MenuItem>>> task) throws Exception {

                    if (task.isFaulted()) {
                        MenuPresenter.this.getView().showError(task.getError());
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);


        this.placeInteractor.getFetchedPlace(placeId)
            .onSuccessTask(new Continuation<Place, Task<Place>>() {
                @Override
                public Task<Place> then(Task<Place> task) throws Exception {

                    fetchedPlace = task.getResult();
                    updateView();

                    // The ten-minute reload window is measured from here, so it is reset only when
                    // the place fetch succeeds.
                    currentTimestamp = System.currentTimeMillis();

                    return task;
                }
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(new Continuation<Place, Void>() {
                @Override
                public Void then(Task<Place> task) throws Exception {

                    if (task.isFaulted()) {
                        MenuPresenter.this.getView().showError(task.getError());
                    }

                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);


        // The loyalty program is queried only when Store holds a label; otherwise loyaltyAvailable
        // keeps whatever Store already had.
        Label label = Store.getLabel();
        if (label != null) {
            String labelId = label.getObjectId();
            this.loyaltyProgramInteractor.getLoyaltyProgram(labelId)
                .onSuccessTask(new Continuation<LoyaltyProgram, Task<LoyaltyProgram>>() {
                    @Override
                    public Task<LoyaltyProgram> then(Task<LoyaltyProgram> task) throws Exception {

                        LoyaltyProgram loyaltyProgram = task.getResult();

                        // Stored in Store rather than in a field, because updateView derives
                        // loyaltyAvailable from Store.getLoyaltyProgram().
                        Store.setLoyaltyProgram(loyaltyProgram);

                        updateView();

                        return task;
                    }
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(new Continuation<LoyaltyProgram, Void>() {
                    @Override
                    public Void then(Task<LoyaltyProgram> task) throws Exception {

                        if (task.isFaulted()) {
                            Exception error = task.getError();

                            boolean isParseNotFound = false;
                            if (error instanceof ParseException) {
                                ParseException parseException = (ParseException) error;

                                // An OBJECT_NOT_FOUND result is treated as "no loyalty program".
                                // The stored program is cleared and no error is shown; any other
                                // failure is reported to the view.
                                if (parseException.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    isParseNotFound = true;
                                    Store.setLoyaltyProgram(null);
                                }
                            }

                            if (!isParseNotFound && MenuPresenter.this.getView() != null) {
                                MenuPresenter.this.getView().showError(error);
                            }
                        }

                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
        }
    }

    private boolean hasPassed10min() {
        // 600000 ms is ten minutes; Math.abs makes a clock that moved backwards by more than that
        // also count as expired.
        return Math.abs(this.currentTimestamp - System.currentTimeMillis()) > 600000L;
    }
}
