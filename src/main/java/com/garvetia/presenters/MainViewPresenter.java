/*
 * Loads the app's label at start-up and passes it to the main screen. loadContent checks
 * connectivity, fetches the Parse config, then fetches the label whose id comes from resources. It
 * caches the label and its places in Store and links the label to this device's installation
 * before rejecting a label with no places. Later steps on the UI thread show any fault, then ask
 * for location permission whatever the outcome.
 */
package com.garvetia.presenters;

import android.content.Context;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.R;
import com.garvetia.data.Label;
import com.garvetia.interactors.LabelInteractor;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.MainLabelView;
import com.garvetia.views.viewModels.MainView;
import com.parse.ParseConfig;
import com.parse.ParseInstallation;

public class MainViewPresenter extends MvpBasePresenter<MainLabelView> {

    private final LabelInteractor interactor;

    public MainViewPresenter() {
        interactor = new LabelInteractor();
    }

    public void loadContent(Context context) {
        // getView() is called here without a check, so the view must be attached when loadContent
        // is called.
        if (!InternetUtils.isConnected(context)) {
            getView().showError(Exceptions.NO_INTERNET_AVAILABLE);
            return;
        }

        String labelId = context.getString(R.string.label_id);

        // continueWithTask fetches the label whether or not the config fetch succeeded.
        ParseConfig.getInBackground()
            .continueWithTask(task -> interactor.getLabel(labelId))
            .onSuccess(task -> {

                final Label label = task.getResult();
                Store.setLabelPlaces(label.getPlaces());
                Store.setLabel(label);

                // This runs before the empty-places check, so a label with no places is still
                // stored and linked.
                associateLabelToInstallation(label);

                if (label.getPlaces().size() == 0) {
                    // Throwing faults the task, and the next step shows the error.
                    throw Exceptions.NO_PLACE_FOUND_FOR_LABEL;
                }

                if (isViewAttached()) {
                    getView().loadContent(new MainView() {{
                        // For example, two places set multiplePlaces to true and one place sets it
                        // to false.
                        multiplePlaces = label.getPlaces().size() > 1;
                        appLabel = label;
                    }});
                }

                return null;
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(task -> {
                if (isViewAttached() && task.isFaulted()) {
                    getView().showError(task.getError());
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR)
            .continueWith(task -> {
                // Runs after the error step whatever the outcome of the load.
                if (!LocationUtils.hasLocationPermission(context) && isViewAttached()) {
                    getView().askForLocationPermission();
                }
                return null;
            }, Task.UI_THREAD_EXECUTOR);
    }

    private void associateLabelToInstallation(Label label) {
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        installation.put("label", label);
        // saveEventually does not block and lets the save complete later, when the network allows.
        installation.saveEventually();
    }
}
