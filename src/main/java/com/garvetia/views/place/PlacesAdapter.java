/*
 * Supplies place rows to a list view. setPlacePresenters replaces the content with a reordered
 * copy: favourite open places first, then other open places, then favourite closed, then other
 * closed, each group sorted by distance. getView reuses recycled row views, keeping their
 * PlaceViewHolder in the view tag and rebinding it in list mode.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garvetia.R;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.LocationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlacesAdapter extends BaseAdapter {

    private final Context mContext;

    private List<OldPlacePresenter> mPlacePresenters;

    /**
     * Orders presenters by ascending distance to their place's geolocation; the distance is
     * computed again on each comparison.
     */
    Comparator<OldPlacePresenter> mComparator = (itemOne, itemTwo) -> {
        return Double.compare(LocationUtils.getDistanceInKmTo(itemOne.getItem().getGeolocation()),
                LocationUtils.getDistanceInKmTo(itemTwo.getItem().getGeolocation()));
    };


    public PlacesAdapter(Context context) {
        super();
        this.mContext = context;
        mPlacePresenters = new ArrayList<>();
    }

    public void setPlacePresenters(List<OldPlacePresenter> places) {
        mPlacePresenters = sortPlacesByOpenStatusAndDistance(places);
    }

    /**
     * Returns a new list and leaves the input untouched. For example, with open favourite F, open
     * places A at 3 km and B at 1 km, and closed place C, the result is F, B, A, C.
     */
    public List<OldPlacePresenter> sortPlacesByOpenStatusAndDistance(List<OldPlacePresenter> list) {

        List<OldPlacePresenter> mPlacePresentersTemp = new ArrayList<>();
        List<OldPlacePresenter> mFavoriteOpenedPlaces = new ArrayList<>();
        List<OldPlacePresenter> mFavoriteClosedPlaces = new ArrayList<>();
        List<OldPlacePresenter> mOpenedPlaces = new ArrayList<>();
        List<OldPlacePresenter> mClosedPlaces = new ArrayList<>();

        for (OldPlacePresenter place : list) {
            // With no current user, no place counts as a favourite, so only the open and closed
            // groups fill up.
            User currentUser = User.getCurrentUser();
            if (place.isOpenNow()) {
                if (currentUser != null && currentUser.getFavoritePlaces().contains(place.getItem())) {
                    mFavoriteOpenedPlaces.add(place);
                } else {
                    mOpenedPlaces.add(place);
                }
            } else {
                if (currentUser != null && currentUser.getFavoritePlaces().contains(place.getItem())) {
                    mFavoriteClosedPlaces.add(place);
                } else {
                    mClosedPlaces.add(place);
                }
            }
        }

        //Sort by distance
        if (mFavoriteOpenedPlaces.size() > 0) Collections.sort(mFavoriteOpenedPlaces, mComparator);
        if (mFavoriteClosedPlaces.size() > 0) Collections.sort(mFavoriteClosedPlaces, mComparator);
        // Collections.sort is stable, so places at equal distance keep their input order.
        Collections.sort(mOpenedPlaces, mComparator);
        Collections.sort(mClosedPlaces, mComparator);

        //Join all the list by order
        mPlacePresentersTemp.addAll(mFavoriteOpenedPlaces);
        mPlacePresentersTemp.addAll(mOpenedPlaces);
        mPlacePresentersTemp.addAll(mFavoriteClosedPlaces);
        mPlacePresentersTemp.addAll(mClosedPlaces);

        return mPlacePresentersTemp;
    }


    @Override
    public int getCount() {
        return mPlacePresenters.size();
    }

    @Override
    public OldPlacePresenter getItem(int position) {
        return mPlacePresenters.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever the order does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlaceViewHolder holder;
        View view = convertView;
        // A fresh row gets a new holder stored in its tag; a recycled row reuses the one it
        // already carries.
        if (view == null) {
            view = LayoutInflater
                    .from(mContext)
                    .inflate(R.layout.list_item_view_place, parent, false);
            holder = new PlaceViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (PlaceViewHolder) view.getTag();
        }

        holder.updateView(mContext, getItem(position), true);

        return view;
    }


}
