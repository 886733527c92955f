/*
 * Shows one saved credit card as a page. The card's object id travels in the fragment arguments,
 * onCreate fetches the card from Parse in the background, and onCreateView builds a
 * CreditCardViewHolder over the inflated layout. The fetch result and the view can arrive in
 * either order, so each of the callers of updateView (fetch callback, view creation, becoming
 * visible, button clicks) redraws only once both exist. The owner must set both click listeners
 * before the buttons are tapped, because the click handlers call them without a null check.
 */
package com.garvetia.views.profile;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.data.CreditCard;
import com.garvetia.utils.analytics.Analytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

public class CreditCardFragment extends Fragment {

    private static final String CREDIT_CARD_ID_KEY = "creditCardId";

    /**
     * Only the object id goes into the arguments, so creditCard must be non-null; onCreate uses
     * the id to fetch the card again.
     */
    public static Fragment getInstance(CreditCard creditCard) {
        Bundle args = new Bundle();
        args.putString(CREDIT_CARD_ID_KEY, creditCard.getObjectId());
        CreditCardFragment fragment = new CreditCardFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private OnDefaultClickListener mOnDefaultClickListener;
    private OnRemoveDefaultClickListener mOnRemoveDefaultClickListener;

    private CreditCard mCreditCard;

    private CreditCardViewHolder mViewHolder;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured before the background query so the callback has an Activity for the toast and
        // for updateView.
        final Activity activity = getActivity();

        Bundle args = getArguments();
        if (args != null) {
            // The callback may run before or after onCreateView, which is why updateView checks
            // both the holder and the card.
            ParseQuery.getQuery("CreditCard").getInBackground(args.getString(CREDIT_CARD_ID_KEY), (object, e) -> {
                if (e == null) {
                    mCreditCard = (CreditCard) object;
                    updateView(activity);
                } else {
                    Toast.makeText(activity, R.string.toast_unexpected_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_credit_card, container,
                false);

        rootView.findViewById(R.id.button_default).setOnClickListener(v -> {
            // The view is redrawn right after the listener runs, so it reflects the card's state
            // as the listener leaves it.
            mOnDefaultClickListener.onDefaultClickListener(mCreditCard);
            updateView(getActivity());
            Analytics.getInstance().trackCreditCardSetDefault();
        });

        rootView.findViewById(R.id.button_remove_default).setOnClickListener(v -> {
            mOnRemoveDefaultClickListener.onRemoveDefaultClickListener(mCreditCard);
            updateView(getActivity());
            Analytics.getInstance().trackCreditCardRemove();
        });

        mViewHolder = new CreditCardViewHolder(rootView);

        updateView(getActivity());

        return rootView;
    }

    /**
     * Refreshes when this page becomes the visible one, so it shows the card's state at that
     * moment rather than when it was first drawn.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            updateView(getActivity());
        }
    }

    private void updateView(Context context) {
        if (mViewHolder != null && mCreditCard != null) {
            // isSelected is always false here, so the root view is never marked selected by this
            // fragment.
            mViewHolder.updateView(context, mCreditCard, false);
        }
    }

    public void setOnDefaultClickListener(OnDefaultClickListener onDefaultClickListener) {
        mOnDefaultClickListener = onDefaultClickListener;
    }

    public void setOnRemoveDefaultClickListener(OnRemoveDefaultClickListener onRemoveDefaultClickListener) {
        mOnRemoveDefaultClickListener = onRemoveDefaultClickListener;
    }

    public interface OnDefaultClickListener {
        void onDefaultClickListener(CreditCard creditCard);
    }

    public interface OnRemoveDefaultClickListener {
        void onRemoveDefaultClickListener(CreditCard creditCard);
    }
}
