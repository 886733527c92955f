/*
 * Lets the user type a coupon code, asks ShoppingStore to validate it and reports the outcome. A
 * tap on the add button sets mLoading, and updateView turns that flag into showing or hiding the
 * loading layout. When validateCoupon's callback arrives, didValidateCoupon clears the flag. It
 * then toasts the error, or notifies the optional listener and dismisses the fragment.
 */
package com.garvetia.views.coupon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.garvetia.R;
import com.garvetia.stores.ShoppingStore;
import com.garvetia.utils.OnRequestFinish;
import com.garvetia.utils.ViewUtils;
import com.garvetia.utils.exceptions.ExceptionHandler;
import com.garvetia.views.common.BaseFragment;

public class CouponFragment extends BaseFragment {

    /**
     * Optional; when null, a successful validation only dismisses the fragment.
     */
    private DidAddCouponListener addCouponListener;

    private ExceptionHandler mExceptionHandler;

    private ShoppingStore mShoppingStore;

    private View mLoadingLayout;
    /**
     * True from the button tap until the validation callback runs; updateView is the only reader.
     */
    private boolean mLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the click handler below always
        // has a store to call.
        mShoppingStore = new ShoppingStore(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_coupon, container, false);
        mExceptionHandler = new ExceptionHandler();
        mLoadingLayout = view.findViewById(R.id.loading_layout);
        // A clickable view consumes touches, so taps on the overlay stop there while it is shown.
        mLoadingLayout.setClickable(true);
        final EditText couponCodeEditText = (EditText) view.findViewById(R.id.coupon_code_edit_text);
        view.findViewById(R.id.add_coupon_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set and the overlay shown before the request starts, so the overlay
                // appears at once, even if the request returns quickly.
                mLoading = true;
                updateView();
                String couponCode = String.valueOf(couponCodeEditText.getText());
                mShoppingStore.validateCoupon(couponCode, new OnRequestFinish() {
                    @Override
                    public void onFinish(Exception e) {
                        didValidateCoupon(e);
                    }
                });
            }
        });
        // Syncs the overlay with the current flag when the view is built; with mLoading still
        // false this hides it.
        updateView();
        return view;
    }

    /**
     * A null exception means the coupon was accepted. The overlay is hidden first in both
     * outcomes. The context check skips the toast when the callback arrives after the fragment has
     * lost its context. On success the listener is told before dismiss runs.
     */
    final void didValidateCoupon(Exception e) {
        mLoading = false;
        updateView();
        if (e != null) {
            if (getContext() != null) {
                Toast.makeText(getContext(), mExceptionHandler.getMessageForException(e), Toast.LENGTH_LONG).show();
            }
        } else {
            if (addCouponListener != null) {
                addCouponListener.onAddCoupon();
            }
            dismiss();
        }
    }

    //////////
    //region UI Helpers
    //////////

    private void updateView() {
        if (mLoading) {
            ViewUtils.fadeShowView(mLoadingLayout);
        } else {
            ViewUtils.fadeHideView(mLoadingLayout);
        }
    }

    //endregion

    //////////
    //region Listener
    //////////

    public void setAddCouponListener(DidAddCouponListener addCouponListener) {
        this.addCouponListener = addCouponListener;
    }

    //endregion

    //////////
    //region Classes & Interfaces
    //////////

    public interface DidAddCouponListener {
        void onAddCoupon();
    }

    //endregion
}
