/*
 * Runs the screen that lists the current user's saved cards. onCreate fetches the user with their
 * credit cards included and builds mCreditCards, where position 0 holds null and the cards follow;
 * that one list feeds both a horizontal RecyclerView strip and a ViewPager, so an index means the
 * same entry in both. Tapping the strip moves the pager, turning the pager scrolls the strip, and
 * the remove button is hidden on page 0. Add, remove, set-default and remove-default events from
 * the pager adapter change the user through saveEventually and push the list to both adapters
 * again.
 */
package com.garvetia.views.profile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CreditCard;
import com.garvetia.data.User;
import com.garvetia.utils.ParseErrorHandlingController;
import com.garvetia.utils.RecyclerItemClickListener;
import com.garvetia.utils.analytics.Analytics;
import com.garvetia.views.common.BaseFragment;
import com.garvetia.views.widget.LoadingLayout;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;

public class CreditCardsFragment extends BaseFragment {

    @BindView(R.id.credit_card_recycler_view) RecyclerView mListView;
    @BindView(R.id.loading_layout) LoadingLayout mLinearLayoutLoading;
    @BindView(R.id.credit_cards_view_pager) ViewPager mCreditCardsViewPager;
    @BindView(R.id.remove_card_button) ImageButton mRemoveImageButton;

    private CreditCardsListAdapter mListAdapter;
    private CreditCardsPagerAdapter mPagerAdapter;

    /**
     * Shared by both adapters; index 0 is null and card indices start at 1.
     */
    private ArrayList<CreditCard> mCreditCards;

    /**
     * Told when the fragment pauses.
     */
    private OnFinishListener listener;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mListAdapter = new CreditCardsListAdapter(getContext());
        mPagerAdapter = new CreditCardsPagerAdapter(getChildFragmentManager());

        // Callbacks are wired before the data arrives, so they can only fire once pages exist.
        mPagerAdapter.setOnAddedListener((card) -> onAdded(card));
        mPagerAdapter.setOnDefaultClickListener((card) -> makeDefault(card));
        mPagerAdapter.setOnRemoveDefaultClickListener((card) -> removeDefault());

        // include makes Parse return the creditCards objects with the user, so their fields can be
        // read without another fetch.
        ParseQuery<User> query = new ParseQuery<>("_User");
        //noinspection ConstantConditions
        query.whereEqualTo("objectId", User.getCurrentUser().getObjectId());
        query.include("creditCards");

        // The callback hides the loading layout bound in onCreateView, so it relies on the view
        // existing by then.
        query.getFirstInBackground((user, e) -> {
            if (e != null) {
                ParseErrorHandlingController.handleParseError(getContext(), e);
            } else {
                mCreditCards = new ArrayList<>();
                // The leading null fills position 0; with cards A and B the list is [null, A, B]
                // and the cards sit on pages 1 and 2.
                mCreditCards.add(null);
                mCreditCards.addAll(user.getCreditCards());
                mListAdapter.setCreditCards(mCreditCards);
                mPagerAdapter.setCreditCards(mCreditCards);
                mLinearLayoutLoading.hide();
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_credit_cards, container,
                false);

        ButterKnife.bind(this, rootView);

        // The pager position indexes mCreditCards directly; position 0 is null, and the button is
        // hidden while page 0 is shown.
        mRemoveImageButton.setOnClickListener(view -> {
            int position = mCreditCardsViewPager.getCurrentItem();
            remove(mCreditCards.get(position));
        });

        mListView.setHasFixedSize(true);
        mListView.setAdapter(mListAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // A tap moves the pager, marks the item selected in the strip and scrolls it into view.
        mListView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), (view, position) -> {
            mCreditCardsViewPager.setCurrentItem(position);
            mListAdapter.selectItem(position);
            mListView.scrollToPosition(position);
        }));

        mCreditCardsViewPager.setAdapter(mPagerAdapter);

        mCreditCardsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Fades to alpha 0 and only then sets GONE; the listener removes itself so later
                // animations of this button do not hide it again.
                if (position == 0) {
                    mRemoveImageButton.animate()
                            .alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                public void onAnimationEnd(Animator anim) {
                                    mRemoveImageButton.setVisibility(View.GONE);
                                    mRemoveImageButton.animate().setListener(null);
                                }
                            });
                } else {
                    // Also while a fade-out still runs: its listener must not hide the button at its end
                    mRemoveImageButton.setVisibility(View.VISIBLE);
                    mRemoveImageButton.animate().setListener(null).alpha(1);
                }

                // Keeps the strip in step with the pager on every page change, including swipes.
                mListView.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Analytics.getInstance().trackScreen("Credit Card");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fires on every pause, not only when the screen is closed.
        if (listener != null)
            listener.onFinish();
    }

    /**
     * The new card is appended, so its index is size - 1: adding B to [null, A] selects index 2 in
     * the strip and the pager. The count sent to analytics includes the null slot, so it is 3
     * there.
     */
    final void onAdded(CreditCard creditCard) {
        mCreditCards.add(creditCard);
        mListAdapter.setCreditCards(mCreditCards);
        mListAdapter.selectItem(mCreditCards.size() - 1);
        mListView.scrollToPosition(mCreditCards.size() - 1);
        mPagerAdapter.setCreditCards(mCreditCards);
        mCreditCardsViewPager.setCurrentItem(mCreditCards.size() - 1);
        Analytics.getInstance().trackCreditCardNew(mCreditCards.size());
    }

    /**
     * Nothing is removed until the positive button is pressed.
     */
    private void remove(CreditCard creditCard) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_remove_credit_card_title)
                .setMessage(R.string.dialog_remove_credit_card_message)
                .setPositiveButton(R.string.button_remove, (dialog, id) -> {
                    actuallyRemove(creditCard);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.button_cancel, (dialog, id) -> {
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * Membership is checked with indexOf (equals), but the default card and the cart's card are
     * compared with ==, so they are cleared only when they are the same object instance.
     */
    private void actuallyRemove(CreditCard creditCard) {
        User currentUser = User.getCurrentUser();
        ArrayList<CreditCard> creditCards = currentUser.getCreditCards();
        if (creditCards.indexOf(creditCard) >= 0) {
            // Remove
            creditCards.remove(creditCard);
            currentUser.setCreditCards(creditCards);
            if (currentUser.getDefaultCreditCard() == creditCard)
                currentUser.setDefaultCreditCard(null);
            // saveEventually and deleteEventually queue the changes with Parse, so the screen
            // updates without waiting for the server.
            currentUser.saveEventually();
            creditCard.deleteEventually();
            // Remove from current cart
            if (Cart.cartHasItems()) {
                Cart cart = Cart.getCurrentCart();
                if (cart.getCreditCard() == creditCard) {
                    cart.setCreditCard(null);
                    cart.setHasSelectedPayment(false);
                }
            }
            // Reset
            mCreditCards.remove(creditCard);
            mListAdapter.setCreditCards(mCreditCards);
            mListAdapter.selectItem(0);
            mListView.scrollToPosition(0);
            mPagerAdapter.setCreditCards(mCreditCards);
            mCreditCardsViewPager.setCurrentItem(0);
        }
    }

    /**
     * Only the user's default pointer changes; CreditCardFragment redraws its own page after
     * calling its listener.
     */
    final void makeDefault(CreditCard creditCard) {
        User currentUser = User.getCurrentUser();
        currentUser.setDefaultCreditCard(creditCard);
        currentUser.saveEventually();
    }

    /**
     * Clears whichever card is the default; the clicked card is not needed, so the lambda that
     * calls this drops it.
     */
    private void removeDefault() {
        User currentUser = User.getCurrentUser();
        currentUser.setDefaultCreditCard(null);
        currentUser.saveEventually();
    }

    public void setListener(OnFinishListener listener) {
        this.listener = listener;
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
