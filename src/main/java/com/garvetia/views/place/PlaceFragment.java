/*
 * Shows the detail screen for one place. The factory stores the place id in the arguments,
 * createPresenter reads it back to build a PlacePresenter, and once the layout is inflated and its
 * views bound, the presenter is asked to load content. The presenter answers through the PlaceView
 * methods: it fills text views from a State, or sends map and dial intents when the address or
 * phone button is tapped. Failures end as a toast built by ExceptionHandler.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.presenters.PlacePresenter;
import com.garvetia.utils.DateTimeUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.exceptions.Exceptions;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.viewModels.OpeningTime;
import com.garvetia.views.viewModels.PaymentOption;
import com.garvetia.views.widget.LoadingLayout;

import java.util.List;

public class PlaceFragment extends BaseMvpFragment<PlaceView, PlacePresenter>
        implements PlaceView {

    /**
     * Argument key shared by getInstance and createPresenter; both must use the same key or the
     * presenter gets no id.
     */
    private static final String PLACE_ID_KEY = "placeId";

    @BindView(R.id.description_text_view)   TextView descriptionTextView;
    @BindView(R.id.address_text_view)       TextView addressTextView;
    @BindView(R.id.opening_time_text_view)  TextView openingTimeTextView;
    @BindView(R.id.payment_forms_text_view) TextView paymentFormsTextView;
    @BindView(R.id.delivery_time_text_view) TextView deliveryTimeTextView;
    @BindView(R.id.delivery_time_layout)    View     deliveryTimeLayout;
    @BindView(R.id.phone_text_view)         TextView phoneTextView;
    @BindView(R.id.place_phone_layout)      View     phoneLayout;
    @BindView(R.id.loading_layout)         LoadingLayout loadingLayout;


    /**
     * Only the place's object id goes into the arguments, so the fragment can be rebuilt from the
     * Bundle alone without the Place object.
     */
    public static Fragment getInstance(Place place) {
        Bundle args = new Bundle();
        args.putString(PLACE_ID_KEY, place.getObjectId());

        PlaceFragment placeFragment = new PlaceFragment();
        placeFragment.setArguments(args);

        return placeFragment;
    }

    @Override @NonNull
    public PlacePresenter createPresenter() {
        // With no arguments the presenter gets an empty id; a Bundle without the key would yield
        // null from getString instead.
        Bundle args = getArguments();
        String placeId = "";
        if (args != null) {
            placeId = args.getString(PLACE_ID_KEY);
        }
        return new PlacePresenter(placeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_place, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before loadContent is requested, because the PlaceView callbacks
        // write straight into these fields.
        ButterKnife.bind(this, view);
        presenter.loadContent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the screen is tracked each time the fragment becomes visible
        // again, not only when it is first created.
        Analytics.getInstance().trackScreen("Place Detail");
    }

    @OnClick(R.id.address_button)
    void openAddress() {
        presenter.tryOpenAddress();
        Analytics.getInstance().trackPlaceDetailLocation();
    }

    @OnClick(R.id.phone_button)
    void openPhone() {
        presenter.tryOpenPhone();
    }

    @Override
    public void loadContent(State state) {
        descriptionTextView.setText(state.description);
        addressTextView.setText(state.address);
        updateOpeningTime(state.openingTimes);
        updatePaymentForms(state.paymentForms);

        // Zero or negative counts as unknown, and this picks one of four outcomes. Min 20 and max
        // 40 gives the between text, min 20 with max 0 gives the min-only text, min 0 with max 40
        // gives the max-only text, and both 0 hides the whole row.
        if (state.minDeliveryTime > 0 && state.maxDeliveryTime > 0) {
            deliveryTimeTextView.setText(getString(
                    R.string.text_delivery_time_between_min_max,
                    state.minDeliveryTime,
                    state.maxDeliveryTime)
            );
        } else if (state.minDeliveryTime > 0) {
            deliveryTimeTextView.setText(getString(
                    R.string.text_delivery_time_mix,
                    state.minDeliveryTime)
            );
        } else if (state.maxDeliveryTime > 0) {
            deliveryTimeTextView.setText(getString(
                    R.string.text_delivery_time_max,
                    state.maxDeliveryTime)
            );
        } else {
            deliveryTimeLayout.setVisibility(View.GONE);
        }

        // An empty phone string hides the row; phone must not be null, since isEmpty is called on
        // it.
        if (!state.phone.isEmpty()) {
            phoneTextView.setText(state.phone);
            phoneLayout.setVisibility(View.VISIBLE);
        } else {
            phoneLayout.setVisibility(View.GONE);
        }

        // The loading overlay is hidden only after every field has been filled.
        loadingLayout.hide();
    }

    @Override
    public void navigateToMaps(Uri uri) {
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is limited to the Maps app package. If that app is missing, resolveActivity
        // returns null and a long toast is shown rather than offering another handler.
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(mapIntent);
        } else {
            Toast.makeText(
                    getContext(),
                    R.string.toast_google_maps_not_available,
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    @Override
    public void navigateToCall(Uri phoneUri) {
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call; when
        // nothing can handle it, the generic error goes through showError.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, phoneUri);
        if (callIntent.resolveActivity(getContext().getPackageManager()) != null) {
            startActivity(callIntent);
        } else {
            showError(Exceptions.SOMETHING_IS_WRONG);
        }
    }

    private void updateOpeningTime(List<OpeningTime> openingTimes) {
        Context context = getContext();
        String openingTimeStr = "";
        // Entries are joined one per line. The newline is added only once text exists, so two
        // entries give A, newline, B with no trailing break, and an empty list leaves the text
        // empty. Start and end are millisecond values formatted by DateTimeUtils.
        for (OpeningTime openingTime : openingTimes) {
            if (openingTimeStr.length() > 0) {
                openingTimeStr += "\n";
            }
            openingTimeStr += context.getString(
                    R.string.text_open_range_string,
                    openingTime.weekday,
                    DateTimeUtils.timeForMilliseconds(context, openingTime.startTime),
                    DateTimeUtils.timeForMilliseconds(context, openingTime.endTime)
            );
        }
        openingTimeTextView.setText(openingTimeStr);
    }

    private void updatePaymentForms(List<PaymentOption> paymentForms) {
        String paymentFormsText = "";
        for (PaymentOption paymentOption : paymentForms) {
            if (paymentFormsText.length() > 0) {
                paymentFormsText += "\n";
            }
            // Each option carries a string resource id, resolved here and joined with newlines the
            // same way as the opening times.
            paymentFormsText += getString(paymentOption.optionStringResource);
        }
        paymentFormsTextView.setText(paymentFormsText);
    }

    @Override
    public void showError(Throwable t) {
        // A new ExceptionHandler turns the throwable into the user-facing message, which is shown
        // in a short toast.
        Toast.makeText(
                getContext(),
                new ExceptionHandler().getMessageForException(t),
                Toast.LENGTH_SHORT
        ).show();
    }
}
