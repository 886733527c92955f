/*
 * Derives the labels a shopping screen shows for delivery scheduling and payment from a cart,
 * handing order times and date formatting to a CartPresenter built over that cart. Schedule
 * options pair each available order time with a text holding its minutes ahead and its formatted
 * time. The status methods return a closed text when no order times exist, an uppercased select
 * text when nothing is chosen yet, or otherwise the chosen value. The selection and last-item
 * checks read the global current cart, while the status methods read the presenter's own cart.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ShoppingPresenter {
    private Context mContext;
    private CartPresenter mCartPresenter;

    public ShoppingPresenter(Context context, Cart cart) {
        mContext = context;
        mCartPresenter = new CartPresenter(context, cart);
    }

    public CartPresenter getCartPresenter() {
        return mCartPresenter;
    }
    public List<ScheduleOption> getScheduleOptions() {
        List<Calendar> orderTimes = mCartPresenter.getAvailableOrderTimes();
        List<ScheduleOption> options = new ArrayList<>(orderTimes.size());
        for (Calendar orderTime : orderTimes) {
            // Taken anew for each option, so each label counts minutes from the moment it is
            // built.
            Calendar now = Calendar.getInstance();
            int diff = DateTimeUtils.minutesDiff(now, orderTime);
            options.add(new ScheduleOption(orderTime, mContext.getString(
                    R.string.text_available_ahead_time,
                    diff, mCartPresenter.getFormattedDate(orderTime.getTime()))));
        }
        return options;
    }
    public boolean isScheduleOptionSelected(ScheduleOption option) {
        boolean selected = false;
        Cart cart = Cart.getCurrentCart();
        if (cart != null && cart.getDue() != null) {
            Calendar due = Calendar.getInstance();
            due.setTime(cart.getDue());
            // Only hour and minute are compared, so a due time of 18:30 on one day matches an
            // option at 18:30 on another.
            if (due.get(Calendar.HOUR_OF_DAY) == option.date.get(Calendar.HOUR_OF_DAY)
                    && due.get(Calendar.MINUTE) == option.date.get(Calendar.MINUTE))
                selected = true;
        }
        return selected;
    }
    public String scheduleStatus() {
        String value;
        List<Calendar> scheduleOpts = mCartPresenter.getAvailableOrderTimes();
        if (scheduleOpts.size() == 0) { //closed
            value = mContext.getString(R.string.text_place_closed);
        } else {
            Date due = mCartPresenter.getItem().getDue();
            if (due == null) {
                value = mContext.getString(R.string.button_select).toUpperCase();
            } else {
                int diff = DateTimeUtils.minutesDiff(Calendar.getInstance().getTime(), due);
                value = mContext.getString(R.string.text_available_ahead_time,
                        diff, mCartPresenter.getFormattedDate(due));
            }
        }
        return value;
    }
    public boolean isRemovingLastItem() {
        // Assumes a current cart exists, and returns true only when exactly one item remains in
        // it.
        return Cart.getCurrentCart().getCartItems().size() == 1;
    }
    public String paymentStatus() {
        String value;
        // Builds the full option list just to learn whether the place is closed.
        if (getScheduleOptions().size() == 0) { //closed
            value = mContext.getString(R.string.text_place_closed);
        } else {
            Cart cart = getCartPresenter().getItem();
            // An open, unsaved cart with no payment chosen is the one still being filled, so the
            // label asks for a selection.
            if (cart.getStatus() == Cart.Status.OPEN
                    && cart.getObjectId() == null
                    && !cart.hasSelectedPayment()) { //current cart
                value = mContext.getString(R.string.button_select).toUpperCase();
            } else {
                if (cart.getCreditCard() == null) //payment with money
                    value = mContext.getString(R.string.text_payment_money);
                else //payment with credit card
                    value = mContext.getString(R.string.text_payment_credit_card,
                            cart.getCreditCard().getLastDigits());
            }
        }
        return value;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing ShoppingPresenter.
     */
    public class ScheduleOption {
        public Calendar date;
        public String formatted;

        public ScheduleOption(Calendar date, String formatted) {
            this.date = date;
            this.formatted = formatted;
        }
    }
}
