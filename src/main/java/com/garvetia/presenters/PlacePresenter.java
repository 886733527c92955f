/*
 * Loads one place by id through the interactor and turns it into view state, map links and phone
 * intents for a Mosby place view. Each public action goes through getPlaceTask, which hands back
 * the cached place once one has been stored, then runs its success step and its error step on the
 * UI thread. The cached place is shared state: loadContent and tryOpenPhone store it. The view is
 * called only while it is still attached, because results arrive asynchronously.
 */
package com.garvetia.presenters;

import android.net.Uri;
import android.support.annotation.Nullable;

import bolts.Task;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.interactors.PlaceInteractor;
import com.garvetia.views.place.PlaceView;
import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacePresenter extends MvpBasePresenter<PlaceView> {
    private final PlaceInteractor placeInteractor = new PlaceInteractor();

    /**
     * Null until a successful load or phone lookup stores the result, so the first action always
     * fetches by id.
     */
    @Nullable private Place place;
    private final String placeId;

    public PlacePresenter(String placeId) {
        this.placeId = placeId;
    }

    public void loadContent() {
        getPlaceTask()
                .onSuccess(task -> {
                    place = task.getResult();
                    if (isViewAttached()) {
                        // Double-brace initialisation: an anonymous State subclass whose
                        // initializer block fills its fields from the loaded place.
                        getView().loadContent(new PlaceView.State() {{
                            Place p = task.getResult();
                            description = p.getDescription();
                            phone = placeInteractor.getFormattedNumber(p);
                            address = p.getAddress();
                            minDeliveryTime = p.getMinDeliveryTime();
                            maxDeliveryTime = p.getMaxDeliveryTime();
                            paymentForms = getPaymentForms(p);
                            openingTimes = getOpeningTimes(p);
                        }});
                    }
                    return task;
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(task -> {
                    if (task.isFaulted() && isViewAttached())
                        getView().showError(task.getError());
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }

    public void tryOpenAddress() {
        getPlaceTask()
                .onSuccess(task -> {
                    // This local variable shadows the field, so this path does not store the
                    // cached place.
                    Place place = task.getResult();
                    double lat = place.getGeolocation().getLatitude();
                    double lon = place.getGeolocation().getLongitude();
                    // Builds a geo URI centred on the coordinates with the encoded address as
                    // query, e.g. 40.5, -3.7 and "Main St 1" give geo:40.5,-3.7?q=Main%20St%201.
                    Uri gmmIntentUri = Uri.parse("geo:" + lat + "," + lon + "?q=" + Uri.encode(place.getAddress()));

                    if (isViewAttached())
                        getView().navigateToMaps(gmmIntentUri);
                    return task;
                }, Task.UI_THREAD_EXECUTOR)
                .continueWith(task -> {
                    if (task.isFaulted() && isViewAttached())
                        getView().showError(task.getError());
                    return null;
                }, Task.UI_THREAD_EXECUTOR);
    }
    public void tryOpenPhone() {
        getPlaceTask().onSuccess(task -> {
            place = task.getResult();
            Uri call = placeInteractor.getPhoneUri(place);
            if (isViewAttached())
                getView().navigateToCall(call);
            return null;
        }, Task.UI_THREAD_EXECUTOR).continueWith(task -> {
            if (task.isFaulted() && isViewAttached())
                getView().showError(task.getError());
            return null;
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The interactor is always asked for the id, but a cached place, when present, replaces that
     * task with one that has already completed.
     */
    private Task<Place> getPlaceTask() {
        Task<Place> placeTask = placeInteractor.getFetchedPlace(placeId);
        if (place != null)
            placeTask = Task.forResult(place);
        return placeTask;
    }

    private List<PaymentOption> getPaymentForms(Place place) {
        List<String> paymentForms = place.getPaymentForms();
        List<PaymentOption> options = new ArrayList<>(paymentForms.size());
        for (String payform : paymentForms) {
            // Forms the interactor does not support are dropped, so the result can be shorter than
            // the place's list, or empty.
            if (placeInteractor.appSupportPaymentForm(payform)) {
                options.add(new PaymentOption() {{
                    optionStringResource = placeInteractor.getStringResource(payform);
                }});
            }
        }
        return options;
    }
    private List<OpeningTime> getOpeningTimes(Place place) {
        // Copies the list so that sorting does not reorder the place's own ranges.
        List<OpenRange> openRanges = new ArrayList<>(place.getOpenRanges());
        List<OpeningTime> openingTimes = new ArrayList<>();

        // Ranges on the same day are ordered by start, otherwise the larger day sorts later, e.g.
        // (day 2, 900), (day 1, 1200), (day 2, 600) sort to (1, 1200), (2, 600), (2, 900).
        Comparator<OpenRange> orComparator = (lhs, rhs) -> {
            int result = -1;
            if (lhs.getDay() == rhs.getDay()) {
                result = Integer.compare(lhs.getStart(), rhs.getStart());
            } else if (lhs.getDay() >= rhs.getDay())
                result = 1;
            return result;
        };
        //sort the opening time ranges by day, then by start time, in ascending order
        Collections.sort(openRanges, orComparator);

        for (OpenRange openRange : openRanges) {
            // Ranges missing any of the three keys, or with a day outside 1 to 7, are skipped. 1
            // to 7 are the valid indexes of getWeekdays, where index 0 is unused and 1 is Sunday
            // in Calendar numbering.
            if (openRange.has("day") && openRange.has("end") && openRange.has("start")) {
                if (openRange.getDay() > 0 && openRange.getDay() <= 7) {
                    openingTimes.add(new OpeningTime() {{
                        weekday = DateFormatSymbols.getInstance().getWeekdays()[openRange.getDay()];
                        startTime = openRange.getStart();
                        endTime = openRange.getEnd();
                    }});
                }
            }
        }
        return openingTimes;
    }
}
