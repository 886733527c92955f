/*
 * View model for one payment choice: a CreditCard or a cashier payment with its form and change
 * amount, plus display resource ids and a selected flag.
 */
package com.garvetia.views.viewModels;

import com.garvetia.data.CreditCard;

public class PaymentOption {

    public CreditCard creditCard;
    public boolean cashier;
    public String paymentForm;
    public float changeFor;
    public int optionStringResource;
    public int optionImageResource;
    public boolean selected;

    public PaymentOption() {
        this.cashier = false;
    }

    public PaymentOption(CreditCard creditCard) {
        this.creditCard = creditCard;
    }
}
