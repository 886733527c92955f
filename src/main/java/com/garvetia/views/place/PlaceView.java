/*
 * Contract between the place presenter and the screen: the presenter pushes a State to display,
 * map or dial URIs to open, and errors to report.
 */
package com.garvetia.views.place;

import android.net.Uri;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.List;

public interface PlaceView extends MvpView {

    void loadContent(State state);

    void navigateToMaps(Uri geo);

    void navigateToCall(Uri phoneUri);

    void showError(Throwable t);

    /**
     * Plain data holder; the fragment treats delivery times at or below zero as absent.
     */
    class State {
        public String description;
        public String address;
        public List<OpeningTime> openingTimes;
        public List<PaymentOption> paymentForms;
        public int minDeliveryTime;
        public int maxDeliveryTime;
        public String phone;
    }
}
