/*
 * Contract the payment presenter drives: loadContent applies a whole screen State, and
 * showChangeForDialog asks the user for a change amount.
 */
package com.garvetia.views.checkout.payment;

import com.hannesdorfmann.mosby.mvp.MvpView;
import com.garvetia.views.viewModels.PaymentOption;

import java.util.List;

public interface PaymentOptionView extends MvpView {

    void loadContent(State state);
    void showChangeForDialog();

    /**
     * Plain data holder. options must be non-null whenever hasSelectAddress is true, because the
     * adapter calls size() on it.
     */
    class State {
        public boolean hasSelectAddress;
        public boolean paymentInApp;
        public List<PaymentOption> options;
    }
}
