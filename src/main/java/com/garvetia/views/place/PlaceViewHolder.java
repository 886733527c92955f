/*
 * Fills one place row from an OldPlacePresenter and its Place: dimming, picture, name, distance,
 * open status, description, address and brand logo. The holder lives in the row's tag and
 * updateView runs again on each recycle, so every branch sets or clears its view rather than
 * assuming a fresh row. Optional views stay null in layouts that lack them and are skipped. The
 * distance arrives later through a listener, and the distanceListener field lets only the latest
 * bind's result reach the views.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.views.widget.BezelImageView;
import com.parse.ParseFile;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PlaceViewHolder {

    private final View mainView;
    // The latest distance asked for this row, kept while it waits for a location
    private LocationUtils.LocationLoadListener distanceListener;

    @BindView(R.id.distance_image_view)
    ImageView distanceImageView;
    @BindView(R.id.name_text_view)
    TextView  nameView;
    @BindView(R.id.distance_text_view)
    TextView  distanceView;

    @BindView(R.id.secondary_info_view)
    View secondaryInfoView;

    @BindView(R.id.picture_parse_image_view)
    BezelImageView pictureView;

    @Nullable @BindView(R.id.place_brand_image_view)
    ImageView  placeBrandImageView;
    @Nullable @BindView(R.id.open_text_view)
    TextView   openView;
    @Nullable @BindView(R.id.open_image_view)
    ImageView  openImageView;
    @Nullable @BindView(R.id.description_text_view)
    TextView   descriptionView;
    @Nullable @BindView(R.id.address_text_view)
    TextView   addressView;

    public PlaceViewHolder(View view) {
        mainView = view;
        ButterKnife.bind(this, mainView);
    }

    public void updateView(Context context, OldPlacePresenter presenter) {
        updateView(context, presenter, false);
    }

    public void updateView(final Context context, OldPlacePresenter presenter, boolean isList) {
        // The row is dimmed to half opacity when the place is not open now and
        // Store.getLabelPlaces() holds more than one entry. Otherwise it is reset to full opacity,
        // which a recycled row needs.
        if (!presenter.isOpenNow() &&
                Store.getLabelPlaces().size() > 1) {
            mainView.setAlpha(0.5f);
        } else {
            mainView.setAlpha(1F);
        }
        Place place = presenter.getItem();
        if (pictureView != null) {
            ParseFile picture = place.getPicture();
            if (isList) {
                // Rounded corners are applied only for list rows, which is the path PlacesAdapter
                // uses.
                setRoundedCorner(context);
            }
            if (picture != null) {
                Picasso.with(context)
                        .load(picture.getUrl())
                        .into(pictureView);
            } else {
                // With no picture, the pending request is cancelled and the image cleared, so a
                // recycled row neither keeps nor later receives the previous place's picture.
                Picasso.with(context).cancelRequest(pictureView);
                pictureView.setImageDrawable(null);
            }
        }

        nameView.setText(place.getName());

        distanceListener = null; // this bind drops the distance asked by the last one
        if(place.getGeolocation() == null) {
            distanceImageView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
        } else if(distanceView != null) {
            distanceImageView.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
            distanceListener = new LocationUtils.LocationLoadListener() {
                @Override
                public void onLoaded(double loadedDistance) {
                    if (this != distanceListener) return; // asked before the row was bound again
                    String distanceString;
                    // Distances below Place.MAX_DISPLAY_DISTANCE are formatted with the number;
                    // anything at or above it shows the fixed over-limit text.
                    if(loadedDistance < Place.MAX_DISPLAY_DISTANCE) {
                        distanceString = context.getString(R.string.text_place_distance, loadedDistance);
                    } else {
                        distanceString = context.getString(R.string.text_distance_over_hundred);
                    }
                    distanceView.setText(distanceString);
                    distanceImageView.setVisibility(View.VISIBLE);
                    distanceView.setVisibility(View.VISIBLE);
                }
            };
            LocationUtils.getDistanceInKmTo(place.getGeolocation(), distanceListener);
        }

        // The open icon follows place.isOpen(), while the dimming above follows
        // presenter.isOpenNow().
        boolean isOpen = place.isOpen();

        if (openView != null) {
            openView.setText(presenter.getPlaceOpenStatus());
        }

        if (openImageView != null) {
            openImageView.setImageResource(isOpen ? R.drawable.ic_circle_green_16dp : R.drawable.ic_circle_yellow_16dp);
        }

        if (descriptionView != null) {
            descriptionView.setText(place.getDescription());
        }

        if (addressView != null) {
            addressView.setText(place.getAddress());
        }

        if (placeBrandImageView != null) {
            // Each bind first resets to name shown and logo hidden; the logo replaces the name
            // only when its load succeeds.
            placeBrandImageView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            if (place.getAppLogoPicture() != null) {
                Picasso.with(context)
                        .load(place.getAppLogoPicture().getUrl())
                        .into(placeBrandImageView, new Callback.EmptyCallback() {
                            @Override
                            public void onSuccess() {
                                // Logo loaded: show it in place of the name text
                                placeBrandImageView.setVisibility(View.VISIBLE);
                                nameView.setVisibility(View.GONE);
                            }
                        });
            } else {
                // Cancelling keeps a logo request from the previous bind from landing in this
                // recycled row.
                Picasso.with(context).cancelRequest(placeBrandImageView);
            }
        }
    }

    private void setRoundedCorner(Context context) {
        secondaryInfoView.setBackgroundResource(R.drawable.rounded_corner_text_over_image_background);
        GradientDrawable gradientDrawableImage;
        // From API 21 the drawable is loaded with the context theme, and older versions use the
        // unthemed overload. The cast assumes the resource is a shape drawable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gradientDrawableImage = (GradientDrawable)
                    context.getResources().getDrawable(R.drawable.rounded_corner_item_list, context.getTheme());
        } else {
            gradientDrawableImage = (GradientDrawable)
                    context.getResources().getDrawable(R.drawable.rounded_corner_item_list);
        }
        // The rounded shape becomes the mask of the picture, so the picture's corners are clipped
        // to it.
        pictureView.setMaskDrawable(gradientDrawableImage);
    }
}
