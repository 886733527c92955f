/*
 * Mosby MVP view contract through which a presenter pushes content, errors, a permission request
 * and a review prompt.
 */
package com.garvetia.views;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.views.viewModels.MainView;

public interface MainLabelView extends MvpView {

    void loadContent(MainView mainView);

    void showError(Throwable e);

    void askForLocationPermission();

    void showReviewFragment();

}
