/*
 * Shows the signed-in user's profile, opens the edit, credit card, cart history and address
 * screens, and can log out. onCreate starts a background fetch of the current user, and
 * onCreateView binds the views and builds the UserViewHolder. Both paths call updateView, which
 * draws only when the holder and the user both exist, so whichever finishes last renders the data.
 * Button visibility depends on the Store label and its places.
 */
package com.garvetia.views.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Place;
import com.garvetia.data.User;
import com.garvetia.stores.AccessStore;
import com.garvetia.stores.Store;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.utils.analytics.AnalyticsFragment;
import com.garvetia.views.address.AddressesFragment;
import com.garvetia.views.cart.HistoricCartsFragment;
import com.garvetia.views.common.BaseFragment;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public class ProfileFragment extends BaseFragment implements AnalyticsFragment {

    @BindView(R.id.profile_edit_button) View editButton;
    @BindView(R.id.button_credit_cards) View creditCards;
    @BindView(R.id.button_carts_history) View history;
    @BindView(R.id.address_text_view) View address;
    @BindView(R.id.button_logout) View logout;

    /**
     * Set in onCreate from User.getCurrentUser(); this is the same object the background fetch
     * refreshes.
     */
    private User mUser;
    private UserViewHolder mViewHolder;
    private AccessStore mAccessStore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Analytics.getInstance().trackScreen("Profile");

        // Captured here so that the fetch callback uses the Context the fragment had at creation.
        final Context context = getContext();

        mAccessStore = new AccessStore();

        mUser = User.getCurrentUser();
        mUser.fetchInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // If onCreateView has not built the view holder yet, updateView returns here, and
                // the later call in onCreateView does the drawing.
                updateView(context);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile,
                container, false);
        ButterKnife.bind(this, rootView);

        mViewHolder = new UserViewHolder(rootView);

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackProfileEdit();
                openEdit();
            }
        });

        // The credit card entry is shown only when the store's label accepts credit cards.
        if(!Store.getLabel().acceptsCreditCards())
            creditCards.setVisibility(View.GONE);
        else
            creditCards.setVisibility(View.VISIBLE);

        creditCards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.getInstance().trackProfileCreditCard();
                openCreditCards();
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCartsHistory();
            }
        });

        // Hidden only when there is exactly one place and that place has delivery disabled. With
        // one delivery-enabled place the layout's own visibility is kept, and with zero places or
        // two or more it is made visible.
        if (Store.getLabelPlaces().size() == 1) {
            Place place = Store.getLabelPlaces().get(0);
            if (!place.isDeliveryEnabled()) address.setVisibility(View.GONE);
        } else {
            address.setVisibility(View.VISIBLE);
        }

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddress();
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // Draws the user data at once, since mUser was set in onCreate; the fetch callback redraws
        // when the fetch completes.
        updateView(getContext());

        return rootView;
    }

    private void logout() {
        // Logs out through the access store before the fragment is dismissed.
        mAccessStore.logout(getContext());
        dismiss();
    }

    private void showAddress() {
        navigateTo(new AddressesFragment());
    }

    private void updateView(Context context) {
        // The holder is absent before onCreateView, and the user is absent if getCurrentUser
        // returned null.
        if(mViewHolder == null || mUser == null)
            return;

        mViewHolder.updateView(context, mUser);
    }

    private void openEdit() {
        navigateTo(new ProfileEditFragment());
    }

    public void openCreditCards() {
        navigateTo(new CreditCardsFragment());
    }

    public void openCartsHistory() {
        navigateTo(new HistoricCartsFragment());
    }

    @Override
    public String getScreenName() {
        // Matches the name passed to trackScreen in onCreate.
        return "Profile";
    }
}
