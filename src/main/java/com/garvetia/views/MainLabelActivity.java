/*
 * Main activity that hosts the app's screens through fragments and an MVP presenter. onCreate
 * shows a placeholder fragment and asks the presenter to load content, and the presenter calls
 * back loadContent, which swaps in either the places list or one place's menu. Later screens are
 * layered over the main one with navigateTo and the back stack, and a loading overlay is handled
 * the same way. Each resume checks the remote rules, refreshes the cart button's visibility and
 * logs an app open. A Google API client, built only when location permission exists, records the
 * last known location.
 */
package com.garvetia.views;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.transition.Slide;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import bolts.Task;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.hannesdorfmann.mosby.mvp.MvpActivity;
import com.garvetia.GarveTia;
import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.CartPresenter;
import com.garvetia.presenters.MainViewPresenter;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.LocationUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.utils.rules.Rules;
import com.garvetia.views.cart.OngoingCartsFragment;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.login.review.LoginReviewFragment;
import com.garvetia.views.menu.MenuFragment;
import com.garvetia.views.place.BlankFragment;
import com.garvetia.views.place.PlacesFragment;
import com.garvetia.views.profile.CreditCardsFragment;
import com.garvetia.views.viewModels.MainView;
import com.garvetia.views.widget.LoadingFragment;
import com.garvetia.views.widget.RulesAlert;
import com.parse.ParseFacebookUtils;
import com.parse.ParseGeoPoint;
import com.parse.ParseInstallation;
import com.parse.ParsePush;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainLabelActivity extends MvpActivity<MainLabelView, MainViewPresenter> implements MainLabelView, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Kept so hideLoading pops the back stack only while an overlay it added is showing.
     */
    LoadingFragment loadingFragment;
    /**
     * Looked up lazily with findViewById; it can stay null, so showFabButton checks it before use.
     */
    private FloatingActionButton mFabButtonCart;

    private GarveTia mGarveTia;
    private GoogleApiClient mGoogleApiClient;
    private ShoppingStore mShoppingStore;
    private AccessStore accessStore = new AccessStore();


    @NonNull
    @Override
    public MainViewPresenter createPresenter() {
        return new MainViewPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Placeholder content for the main container until the presenter's loadContent replaces
        // it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_frame_container, new BlankFragment()).commit();
        mGarveTia = ((GarveTia) getApplicationContext());
        mShoppingStore = new ShoppingStore(this);

        presenter.loadContent(this);

        User.fetchCurrentUser(this, null);

        // Without permission the client is not built here; onRequestPermissionsResult builds it
        // later.
        if (LocationUtils.hasLocationPermission(this))
            startGoogleApiClient();

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * A tap outside the focused EditText's on-screen bounds clears its focus and hides the
     * keyboard; the event is then dispatched normally either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                Rect outRect = new Rect();
                v.getGlobalVisibleRect(outRect);
                if (!outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) {
                    v.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        }

        return super.dispatchTouchEvent( ev );
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGarveTia.setCurrentActivity(this);

        // Shows the update prompt only when the rules task resolves true.
        Rules.getInstance().shouldUpdate().onSuccess(task -> {
            if(task.getResult())
                RulesAlert.showUserShouldUpdate(MainLabelActivity.this);
            return null;
        });

        // A true result means Payleven-only cards were just removed, so the user is offered to add
        // a new card.
        Rules.getInstance().verifyAndDeletePaylevenOnlyCreditCard(hasCards -> {
            if(hasCards){
                showCreditCardDialog();
            }
        });

        showFabButtonIfNeeded();

        Analytics.getInstance().trackOpenApp(User.getCurrentUser());
    }

    @Override
    protected void onStart() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.connect();

        super.onStart();

        User user = User.getCurrentUser();
        // A user who still needs review is sent to the review screen each time the activity
        // starts.
        if (user != null && user.needsReview()) {
            showReviewFragment();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        showFabButton(false);
    }

    @Override
    protected void onStop() {
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        super.onStop();

        User user = User.getCurrentUser();
        // Leaving the activity while the review is still pending ends the session, logging out
        // both the Parse user and the access store.
        if (user != null && user.needsReview()) {
            User.logOut();
            accessStore.logout(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Runs whatever the grant results are; onConnected checks the permission again, so a
        // denial just leaves the last location unset.
        startGoogleApiClient();
        mGoogleApiClient.connect();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The last entry in the fragment list is taken as the visible one; a review screen there
        // turns back into dismiss plus logout instead of normal navigation.
        Fragment fragment = fragmentManager.getFragments().get(fragmentManager.getFragments().size() - 1);
        if(fragment instanceof LoginReviewFragment){
            ((LoginReviewFragment) fragment).dismissAll();

            User.logOut();
            accessStore.logout(this);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The later button just dismisses the dialog; the positive button opens the credit card screen
     * as an overlay.
     */
    public void showCreditCardDialog(){

        View view = this.getLayoutInflater().inflate(R.layout.dialog_invalid_credit_card, null);

        new AlertDialog.Builder(this)
                .setView(view)
                .setNegativeButton(R.string.button_later, null)
                .setPositiveButton(R.string.button_add_credit_card, (dialog, which) -> {
                    navigateTo(new CreditCardsFragment());
                })
                .create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the Parse Facebook login flow can complete with the returned result.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    private void startView(){
        startView(new PlacesFragment());
    }

    /**
     * Replaces the main content, then wires the cart button: logged-in users open ongoing carts
     * and others get the login screen.
     */
    private void startView(Fragment  fragment){
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_frame_container, fragment).commit();

        findCartFabButton();
        if (mFabButtonCart != null)
            mFabButtonCart.setOnClickListener(v -> {
                if(User.getCurrentUser() != null){
                    navigateToOnGoingCarts();
                } else {
                    navigateTo(new LoginFragment());
                }
            });

        showFabButtonIfNeeded();
    }

    private void startGoogleApiClient() {
        // Built once; later calls reuse the existing client.
        if (mGoogleApiClient == null)
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API).build();
    }

    private void navigateToOnGoingCarts() {
        navigateTo(new OngoingCartsFragment());
    }

    private void findCartFabButton() {
        mFabButtonCart = (FloatingActionButton) findViewById(R.id.fab_button_cart);
    }

    /**
     * Overlays are added rather than replaced and pushed on the back stack, so Back removes them
     * and shows the screen below again.
     */
    public void navigateTo(Fragment fragment){
        // Slide-from-bottom transitions need API 21 and later; older devices show the overlay
        // without animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            fragment.setReenterTransition(new Slide(Gravity.BOTTOM));
            fragment.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragment.setAllowEnterTransitionOverlap(true);
            fragment.setAllowReturnTransitionOverlap(true);
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.popup_overlay_container, fragment)
                .addToBackStack(null)
                .commit();
    }

    public void showLoading() {
        loadingFragment = new LoadingFragment();
        // commitAllowingStateLoss lets the overlay be shown even after the activity state has been
        // saved.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.overlay_container, loadingFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void hideLoading(){
        if(!this.isFinishing() && loadingFragment != null){
            // Pops the most recent back-stack entry; nothing is popped while finishing or when no
            // overlay was added.
            getSupportFragmentManager().popBackStack();

            loadingFragment = null;
        }
    }

    public void showFabButton(boolean shouldAppear){

        if (mFabButtonCart == null) {
            findCartFabButton();
            if (mFabButtonCart == null)
                return;
        }

        if (shouldAppear)
            mFabButtonCart.show();
        else
            mFabButtonCart.hide();
    }

    /**
     * Uses cached ongoing carts when there are any; otherwise fetches them first and decides once
     * the fetch returns, whether or not it failed.
     */
    public void showFabButtonIfNeeded() {
        if (Store.getOngoingCarts().size() > 0)
            actuallyShowCartsFabIfNeeded();
        else {
            mShoppingStore.fetchOngoingCarts(e -> {
                actuallyShowCartsFabIfNeeded();
            });
        }
    }

    public void actuallyShowCartsFabIfNeeded() {

        CartPresenter cartPresenter = new CartPresenter(this, Cart.getCurrentCart());
        // A favorite current cart with no ongoing carts hides the button; otherwise it appears
        // when there is any ongoing cart or the current cart has items, e.g. 0 ongoing carts and a
        // non-favorite cart with 2 items shows it.
        if (cartPresenter.isFavorite() && Store.getOngoingCarts().size() == 0) {
            showFabButton(false);
            return;
        }

        if (Store.getOngoingCarts().size() > 0 || Cart.cartHasItems())
            showFabButton(true);
        else
            showFabButton(false);
    }

    private void associateUserWithInstallation(){
        ParseInstallation installation = ParseInstallation.getCurrentInstallation();
        // Links this device's installation to the logged-in user and subscribes it to the
        // CartUpdate push channel.
        installation.put("user", User.getCurrentUser());
        installation.saveEventually();
        ParsePush.subscribeInBackground("CartUpdate");
    }

    /**
     * Only reloads any PlacesFragment currently in the fragment manager; other fragments are left
     * as they are.
     */
    public void logOut(){
        for (Fragment fragment : getSupportFragmentManager().getFragments()){
            if (fragment instanceof PlacesFragment){
                ((PlacesFragment) fragment).loadContent();
            }
        }
    }

    /**
     * Refreshes the user, registers the device for pushes and re-evaluates the cart button after a
     * login.
     */
    public void loginSuccessfully(){
        User.fetchCurrentUser(this, null);

        associateUserWithInstallation();

        showFabButtonIfNeeded();
    }


    @Override
    public void showError(Throwable error) {
        Toast.makeText(this, (new ExceptionHandler()).getMessageForException(error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void loadContent(MainView mainView) {
        // With a single place the app skips the places list and opens the first label place's menu
        // directly.
        if (mainView.multiplePlaces)
            startView();
        else {
            Place place = Store.getLabelPlaces().get(0);
            startView(MenuFragment.getInstance(place));
        }
    }

    @Override
    public void showReviewFragment() {
        navigateTo(new LoginReviewFragment());
    }

    @Override
    public void askForLocationPermission() {
        LocationUtils.askLocationPermission(this);
    }


    //GOOGLE GAPI
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        ParseGeoPoint parseLocation = new ParseGeoPoint();
        // Either fine or coarse permission is enough; a null last location leaves the stored
        // location unchanged.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if (location != null) {
                parseLocation.setLatitude(location.getLatitude());
                parseLocation.setLongitude(location.getLongitude());
                LocationUtils.setLastLocation(parseLocation);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }
}
