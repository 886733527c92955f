/*
 * Shows the places from Store.getLabelPlaces() as a list, loaded through a PresenterQuery that
 * filters them by object id and, when the user has typed something, by search text. The list
 * supports swipe to refresh and a search bar whose queries wait briefly after typing, and tapping
 * a row opens that place's menu screen. onStart either loads the list at once or first connects
 * the Google API client, so that onConnected can store the device's last location before
 * loadContent runs. mSearchRunnable holds the current search text, which onTextChange,
 * onCloseSearchBar, onResume and loadContent all read or write. mLoading ties each query to the
 * empty-view text and the refresh spinner through updateView.
 */
package com.garvetia.views.place;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.stores.Store;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.utils.data.PresenterQuery;
import com.garvetia.views.MainLabelActivity;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.profile.ProfileFragment;
import com.garvetia.views.widget.MultiSwipeRefreshLayout;
import com.garvetia.views.widget.SearchBar;
import com.parse.ParseGeoPoint;

import java.util.ArrayList;
import java.util.List;

public class PlacesFragment extends ListFragment implements AnalyticsFragment,
        SearchBar.SearchBarListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    private GoogleApiClient mGoogleApiClient;
    private Handler mHandler;
    private LocationRequest mLocationRequest;
    private PlacesAdapter mAdapter;
    /**
     * True from the start of loadContent until its query callback runs; updateView reads it to
     * drive both the empty text and the refresh spinner.
     */
    private boolean mLoading = false;
    private MenuItem mSearchMenuItem;
    private MultiSwipeRefreshLayout mSwipeRefresh;
    private SearchBar mSearchBar;
    /**
     * The same instance is always posted to and removed from mHandler, so removeCallbacks cancels
     * any search still waiting to run; its text lives in the fragment and so outlives view
     * recreation.
     */
    private SearchRunnable mSearchRunnable;
    private TextView mEmptyTextView;
    private TextView mEmptySearchTextView;
    private TextView mTitleTextView;


    ///////////////////////////////////////////////////////////////////////////
    // Contract Methods
    ///////////////////////////////////////////////////////////////////////////

    class SearchRunnable implements Runnable{
        /**
         * Starts empty, so loadContent applies no text filter and hasSearchText reports false
         * until the user types at least three characters.
         */
        String searchText = "";

        @Override
        public void run() {
            // Runs on the thread whose looper the Handler was created with in onCreate, and is
            // also called directly by onCloseSearchBar for an immediate reload.
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view may never have been created, so the field can still be null here; stopping the
        // spinner keeps a stale refresh animation from showing when the screen returns.
        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(false);
            mSwipeRefresh.destroyDrawingCache();
            mSwipeRefresh.clearAnimation();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().trackScreen(getScreenName());

        // Created once per fragment instance rather than per view, so loaded rows survive the view
        // being destroyed and rebuilt.
        mAdapter = new PlacesAdapter(getActivity());
        mHandler = new Handler();
        mSearchRunnable = new SearchRunnable();
        setListAdapter(mAdapter);

        if (mGoogleApiClient == null) {
            // Create an instance of GoogleAPIClient.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_places, container, false);

        mSearchBar = (SearchBar) rootView.findViewById(R.id.search_bar);

        // Toolbar
        mTitleTextView = (TextView) rootView.findViewById(R.id.toolbar_title_text_view);
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.menu_places);

        // Falls back to the places string resource when the label has no title.
        String title = Store.getLabel().getTitle() != null ? Store.getLabel().getTitle() : getString(R.string.title_places);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title_text_view);
        titleTextView.setText(title);


        // Must run after mSearchBar is assigned above, because it registers this fragment as the
        // search bar's listener.
        configureSearchBar(toolbar);

        ImageButton profileButton = (ImageButton) rootView.findViewById(R.id.button_profile);
        // A logged-in user gets the profile through this fragment's navigateTo, with its slide
        // transitions; otherwise the login screen is pushed through the activity's own navigateTo.
        profileButton.setOnClickListener((view) -> {

            // Check if logged user, push a new fragment
            MainLabelActivity activity = (MainLabelActivity) getActivity();
            if(User.getCurrentUser() != null) {
                // Navigate to Profile
                Fragment  fragment = new ProfileFragment();
                navigateTo(fragment);
            } else {
                // Forces login
                Fragment  fragment = new LoginFragment();
                activity.navigateTo(fragment);
            }
        });

        // Swipe to refresh
        mSwipeRefresh = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        // Depends on mSwipeRefresh being found on the previous line.
        configureSwipeRefresh();

        // Empty View
        mEmptyTextView = (TextView) rootView.findViewById(R.id.text_view_empty);
        mEmptySearchTextView = (TextView) rootView.findViewById(R.id.text_view_empty_search);
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);

        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the search bar after the view is rebuilt, using the text kept in
        // mSearchRunnable rather than the view's state.
        if(hasSearchText()){
            showSearchBar();
        }else{
            hideSearchBar();
        }
    }

    public boolean hasSearchText(){
        return mSearchRunnable != null && mSearchRunnable.searchText != null && !mSearchRunnable.searchText.isEmpty();
    }

    ///////////////////////////////////////////////////////////////////////////
    // Aux Methods
    ///////////////////////////////////////////////////////////////////////////

    private void updateView() {
        // updateView is also called from the asynchronous query callback, which can arrive after
        // the fragment has been detached.
        if(getContext() == null){
            return;
        }
        if(mEmptyTextView != null) {
            if(InternetUtils.isConnected(getActivity())) {
                // Blanks the empty text while loading so the no-places message does not flash
                // before results arrive; when not loading and the list has rows, the previous text
                // is left unchanged.
                if(mLoading) {
                    mEmptyTextView.setText("");
                } else {
                    if (mAdapter.getCount() == 0) {
                        mEmptyTextView.setText(R.string.text_empty_places);
                    }
                }
                mEmptyTextView.setTextColor(getResources().getColor(R.color.grey_darker));
            } else {
                mEmptyTextView.setTextColor(getResources().getColor(R.color.grey_dark));
                mEmptyTextView.setText(R.string.toast_connection_failed);
            }
        }
        if(mSwipeRefresh != null) {
            mSwipeRefresh.setRefreshing(mLoading);
        }

    }

    public void configureSearchBar(Toolbar toolbar){
        mSearchMenuItem = toolbar.getMenu().findItem(R.id.button_search);
        mSearchBar.setListener(this);
        // Only the search item is handled; any other item returns false so the toolbar can process
        // it.
        toolbar.setOnMenuItemClickListener(item -> {

            boolean handled = false;
            switch (item.getItemId()) {
                case R.id.button_search:
                    showSearchBar();
                    handled = true;
                    break;
            }
            return handled;
        });
    }

    public void configureSwipeRefresh(){
        // Both the list and the empty view are registered, so the pull gesture works whether or
        // not there are rows.
        mSwipeRefresh.setSwipeableChildren(android.R.id.list, android.R.id.empty);
        mSwipeRefresh.setColorSchemeResources(R.color.primaryColor);
        mSwipeRefresh.setOnRefreshListener(() -> loadContent());
    }

    public void loadContent() {

        // Set before the query starts; the callback clears it on both success and error.
        mLoading = true;
        updateView();

        // Prepare list of id's
        List<String> ids = new ArrayList<>(Store.getLabelPlaces().size());
        for(Place place: Store.getLabelPlaces()){
            ids.add(place.getObjectId());
        }
        String text = mSearchRunnable.searchText;

        PresenterQuery<Place, OldPlacePresenter> query = new PresenterQuery<Place, OldPlacePresenter>(getActivity(), Place.class, OldPlacePresenter.class);
        // Restricts results to the label's places, e.g. three stored places give three ids and at
        // most three rows.
        query.whereContainedIn("objectId", ids);
        // Asks for each place's openRanges to be fetched along with it.
        query.include("openRanges");

        // With searchText "piz", only places whose searchable field contains "piz" come back; with
        // empty text the whole set is returned.
        if (!text.isEmpty()){
            query.whereContains("searchable", text);
        }
        query.findInBackground((PresenterQuery.FindCallback<OldPlacePresenter>) (placePresenters, e) -> {

            if (e == null) {
                // Success replaces the adapter's data as a whole rather than appending to it.
                mAdapter.setPlacePresenters(placePresenters);
                mAdapter.notifyDataSetChanged();
            } else {
                ParseErrorHandlingController.handleParseError(getContext(), e);
                // The toast needs an attached activity, which may be gone by the time the callback
                // fires.
                Context context = getActivity();
                if(context != null) {
                    Toast.makeText(context, R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
                }
            }
            mLoading = false;
            updateView();
        });
    }

    public void showSearchBar(){
        mTitleTextView.setVisibility(View.GONE);
        mSearchMenuItem.setVisible(false);
        mSearchBar.setVisibility(View.VISIBLE);
    }

    public void hideSearchBar(){
        mTitleTextView.setVisibility(View.VISIBLE);
        mSearchMenuItem.setVisible(true);
        mSearchBar.setVisibility(View.GONE);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Aux Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();

        // With location on and permitted, loading is deferred to onConnected or onConnectionFailed
        // so the query runs after the last location is stored; otherwise the list loads straight
        // away.
        if (LocationUtils.isLocationAvailable(getActivity()) && LocationUtils.hasLocationPermission(getActivity())) {
            mGoogleApiClient.connect();
        } else {
            loadContent();
        }

        // connect() returns before onConnected fires, so the request is built before
        // startLocationUpdates uses it.
        createLocationRequest();
    }

    @Override
    public void onStop() {

        mHandler.removeCallbacks(mSearchRunnable); // onStart loads again with the search text
        // Paired with connect() in onStart, so each return to the screen reconnects and reloads.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Each adapter row holds a presenter, and getItem() on it gives the underlying Place.
        Place place = mAdapter.getItem(position).getItem();

        MenuFragment fragment = MenuFragment.getInstance(place);
        navigateTo(fragment);

        Analytics.getInstance().trackPlacesSelect();
        Analytics.getInstance().trackPlacesSelected(place.getName());
        Analytics.getInstance().trackUserViewPlace(User.getCurrentUser(), place);
    }

    /**
     * Adds the screen on top of this one and puts it on the back stack, so Back returns to this
     * list without rebuilding it.
     */
    void navigateTo(Fragment fragment){
        // Pushes destinations to fragments
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // END is turned into an absolute side: RIGHT in left-to-right layouts and LEFT in
            // right-to-left ones, so screens slide in from the trailing edge.
            int gravity = GravityCompat.getAbsoluteGravity(Gravity.END, getResources().getConfiguration().getLayoutDirection());
            fragment.setReenterTransition(new Slide(gravity));
            fragment.setEnterTransition(new Slide(gravity));
            fragment.setAllowEnterTransitionOverlap(true);
            fragment.setAllowReturnTransitionOverlap(true);
        }

        getFragmentManager().beginTransaction()
                .add(R.id.main_frame_container, fragment)
                .addToBackStack(null)
                .commit();
    };

    ///////////////////////////////////////////////////////////////////////////
    // Contract Methods
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public String getScreenName() {
        return "Places";
    }

    @Override
    public void onShowSearchBar() {
        Analytics.getInstance().trackPlacesSearchStart();
    }

    @Override
    public void onCloseSearchBar(){
        hideSearchBar();
        // Cancels any pending search, clears the text and reloads the unfiltered list
        // synchronously.
        mHandler.removeCallbacks(mSearchRunnable);
        mSearchRunnable.searchText = "";
        mSearchRunnable.run();
        Analytics.getInstance().trackPlacesSearchCancel();
    }

    @Override
    public void onTextChange(String searchText){
        // Each keystroke cancels the search still waiting, so only the last text typed within 500
        // ms is queried.
        mHandler.removeCallbacks(mSearchRunnable);

        // Non-empty text under three characters, or text equal to the current one, is dropped. For
        // example, "pi" is ignored and the previous text stays in place, "piz" is scheduled, and
        // clearing the box schedules an unfiltered reload.
        if(!searchText.isEmpty() && (searchText.length() < 3 || searchText.equals(mSearchRunnable.searchText)))
            return;

        mSearchRunnable.searchText = searchText;
        mHandler.postDelayed(mSearchRunnable, 500);
    }

    @Override
    public void onConnected(Bundle connectionHint) {

        // Starts updates before reading the last known location.
        startLocationUpdates();

        ParseGeoPoint parseLocation = new ParseGeoPoint();

        // May be null, for example when no fix is known yet; the stored location then stays
        // unchanged, but the list still loads.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if(location != null) {
            parseLocation.setLatitude(location.getLatitude());
            parseLocation.setLongitude(location.getLongitude());
            LocationUtils.setLastLocation(parseLocation);
        }

        loadContent();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Stops the periodic updates while the connection is suspended.
        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Loads the list without a location when the client cannot connect.
        loadContent();
    }

    protected void startLocationUpdates() {
        // Permission is checked again here because it can change between onStart and the
        // connection completing.
        if(LocationUtils.hasLocationPermission(getActivity())) {

            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient, mLocationRequest, this);
        }
    }

    protected void stopLocationUpdates() {
        // A suspended client has dropped the updates already and refuses calls until it reconnects (onConnected)
        if(mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(
                    mGoogleApiClient, this);
        }
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Asks for a fix about every 10000 ms, accepts them as often as every 5000 ms, and favours
        // battery over precision.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update only overwrites the shared last location and does not reload the list.
        ParseGeoPoint parseLocation = new ParseGeoPoint();
        parseLocation.setLatitude(location.getLatitude());
        parseLocation.setLongitude(location.getLongitude());
        LocationUtils.setLastLocation(parseLocation);
    }
}
