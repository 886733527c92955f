/*
 * Shows one place's menu as tabbed category pages below a place header. The menu is driven by a
 * MenuPresenter built from the place ID stored in the fragment arguments. The presenter loads
 * content when the view is created and reloads it on each start, pushing a MenuView.State into
 * loadContent. loadContent rebuilds the pager adapter, the header's place presenter, the toolbar
 * navigation and the loyalty button. Place details and the profile open on top of this fragment
 * with a slide-in transition.
 */
package com.garvetia.views.menu;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.transition.Slide;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.astuetz.PagerSlidingTabStrip;
import com.garvetia.R;
import com.garvetia.data.MenuItem;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.presenters.MenuPresenter;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.InternetUtils;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseMvpFragment;
import com.garvetia.views.login.LoginFragment;
import com.garvetia.views.loyalty.LoyaltyProgramFragment;
import com.garvetia.views.place.PlaceFragment;
import com.garvetia.views.place.PlaceViewHolder;
import com.garvetia.views.profile.ProfileFragment;
import com.garvetia.views.widget.LoadingLayout;

import java.util.List;

public class MenuFragment extends BaseMvpFragment<MenuView, MenuPresenter>
        implements ViewPager.OnPageChangeListener, MenuView {

    /**
     * Argument key under which getInstance stores the place's object ID and createPresenter reads
     * it back.
     */
    private static final String PLACE_ID_KEY = "placeId";

    @BindView(R.id.categories_view_pager)
    ViewPager menuItemsViewPager;

    @BindView(R.id.pager_sliding_tab_strip)
    PagerSlidingTabStrip pagerTabs;

    @BindView(R.id.loading_layout)
    LoadingLayout loadingLayout;

    @BindView(R.id.button_loyalty)
    View loyaltyButton;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private PlaceViewHolder mPlaceViewHolder;

    private MenuItemsPagerAdapter mMenuItemsPagerAdapter;
    /**
     * Set only when a State carries a place; until then the header is not drawn and the details
     * button only tracks analytics.
     */
    private OldPlacePresenter mPlacePresenter;

    /**
     * The place must be non-null because its object ID is read here; only that ID is kept in the
     * arguments.
     */
    public static MenuFragment getInstance(Place place) {
        Bundle args = new Bundle();
        args.putString(PLACE_ID_KEY, place.getObjectId());

        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public MenuPresenter createPresenter() {
        // With no arguments, the presenter is built with a null place ID.
        String placeId = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            placeId = bundle.getString(PLACE_ID_KEY);
        }
        return new MenuPresenter(placeId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        presenter.loadContent();

        mPlaceViewHolder = new PlaceViewHolder(view.findViewById(R.id.header));

        // When offline, the loading layout switches to its empty state with a connection-failed
        // message.
        if (!InternetUtils.isConnected(getActivity())) {
            loadingLayout.empty(R.string.toast_connection_failed);
        }
        // Draws the header if a place was already delivered; otherwise updatePlace draws it when
        // one arrives.
        updatePlaceView(getContext());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the first display triggers both the load from onViewCreated and
        // this reload.
        presenter.reloadContent();
        Analytics.getInstance().trackScreen("Place Menu");
    }

    /**
     * Details open only once a place is known; the detail event is tracked on every click, the
     * menu-info event only when navigation happens.
     */
    @OnClick(R.id.button_detail)
    void openPlaceDetails() {
        if (mPlacePresenter != null && mPlacePresenter.getItem() != null) {
            Fragment fragment = PlaceFragment.getInstance(mPlacePresenter.getItem());
            navigateToSlidingLeft(fragment);

            Analytics.getInstance().trackPlacesMenuInfo();
        }
        Analytics.getInstance().trackPlacesDetail();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Analytics.getInstance().trackPlacesMenuChangeTab();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Needs both the holder and a place presenter with an item; it is called from onViewCreated
     * and from updatePlace, so whichever comes last draws the header.
     */
    private void updatePlaceView(Context context) {
        if (mPlaceViewHolder != null && mPlacePresenter != null && mPlacePresenter.getItem() != null) {
            mPlaceViewHolder.updateView(context, mPlacePresenter);
        }
    }

    /**
     * Attaches the latest pager adapter when one exists, then hides the loading layout or shows
     * the no-items message; with no adapter yet, only the message changes.
     */
    private void updateMenuItemCategoriesView(boolean isMenuAvailable) {
        if (mMenuItemsPagerAdapter != null && menuItemsViewPager != null) {
            pagerTabs.setVisibility(View.VISIBLE);
            menuItemsViewPager.setVisibility(View.VISIBLE);

            menuItemsViewPager.setAdapter(mMenuItemsPagerAdapter);
            menuItemsViewPager.addOnPageChangeListener(this);
            pagerTabs.setViewPager(menuItemsViewPager);
        }
        if (isMenuAvailable) {
            loadingLayout.hide();
        } else {
            loadingLayout.empty(R.string.text_no_menu_item_available);
        }
    }

    @Override
    public void showError(Throwable throwable) {
        Toast.makeText(getContext(), new ExceptionHandler().getMessageForException(throwable),
                Toast.LENGTH_SHORT).show();

    }

    @Override
    public void loadContent(State state) {
        updateMenuItems(state.menuItems);
        updatePlace(state.place);
        // With several places the toolbar acts as a back button that dismisses this menu;
        // otherwise it opens the profile, or the login screen when no user is signed in.
        if (state.multiplePlaces) {
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationContentDescription(R.string.button_back);
            toolbar.setNavigationOnClickListener((view) -> {
                dismiss();
            });
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_person_white_24dp);
            toolbar.setNavigationContentDescription(R.string.button_profile);
            toolbar.setNavigationOnClickListener((view) -> {
                if(User.getCurrentUser() != null) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    navigateToSlidingLeft(profileFragment);
                } else {
                    Fragment loginFragment = new LoginFragment();
                    navigateTo(loginFragment);
                }
            });
        }
        if (state.loyaltyAvailable) {
            loyaltyButton.setVisibility(View.VISIBLE);
        } else {
            loyaltyButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is GONE, which keeps it from being clicked.
        loyaltyButton.setOnClickListener((view) -> {
            LoyaltyProgramFragment loyaltyFragment = new LoyaltyProgramFragment();
            navigateTo(loyaltyFragment);
        });
    }

    private void updatePlace(Place place) {
        if (place != null) {
            mPlacePresenter = new OldPlacePresenter(getContext(), place);
            updatePlaceView(getContext());
        }
    }

    private void updateMenuItems(List<MenuItem> menuItems) {
        // An empty list keeps any previous adapter but still reports the menu as unavailable.
        if (menuItems != null) {
            if (menuItems.size() > 0) {
                mMenuItemsPagerAdapter = new MenuItemsPagerAdapter(getChildFragmentManager(), getContext(), menuItems);
            }
            updateMenuItemCategoriesView(menuItems.size() > 0);
        }
    }

    /**
     * Adds the fragment to the main container rather than replacing anything, and puts it on the
     * back stack so Back removes it and reveals this menu again.
     */
    private void navigateToSlidingLeft(Fragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // END is resolved against the layout direction, so the screen slides in from the right
            // in left-to-right layouts and from the left in right-to-left ones.
            int absoluteEndGravity = GravityCompat.getAbsoluteGravity(Gravity.END, getResources().getConfiguration().getLayoutDirection());
            fragment.setReenterTransition(new Slide(absoluteEndGravity));
            fragment.setEnterTransition(new Slide(absoluteEndGravity));
            fragment.setAllowEnterTransitionOverlap(true);
            fragment.setAllowReturnTransitionOverlap(true);
        }

        getFragmentManager().beginTransaction()
                .add(R.id.main_frame_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
