/*
 * Presents a cart for display: it turns the cart's place, items, due and creation dates, status,
 * favorite flag and payment choice into pickup time slots, timing and date strings, a progress
 * fraction and validity checks. The extended Presenter supplies the cart through getItem() and the
 * Android context through mContext. getAvailableOrderTimes asks an OldPlacePresenter for the
 * place's order-ahead, opening and closing times and combines them with the longest item
 * preparation time.
 */
package com.garvetia.presenters;

import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;

import com.garvetia.R;
import com.garvetia.data.Cart;
import com.garvetia.data.CartItem;
import com.garvetia.data.User;
import com.garvetia.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CartPresenter extends Presenter<Cart> {

    public CartPresenter(Context context, Cart item) {
        super(context, item);
    }

    /**
     * Builds up to twelve five-minute pickup slots within one hour, starting at the earliest
     * order-ahead time plus the longest preparation time; an empty list means no time is known.
     */
    public List<Calendar> getAvailableOrderTimes() {
        int maxPreparationTime = getMaxPreparationTime();
        OldPlacePresenter placePresenter = new OldPlacePresenter(mContext, getItem().getPlace());
        Calendar minTimeToOrder = placePresenter.getDateToOrderAhead();

        List<Calendar> aheadTimesCalendars;

        if (minTimeToOrder == null) {
            aheadTimesCalendars = new ArrayList<>();
        } else {
            // Adding to the MINUTE field can go past 59, e.g. minute 50 plus 12 gives 62; a
            // lenient Calendar carries the excess into the next hour when set.
            int minTimeMinutes = minTimeToOrder.get(Calendar.MINUTE) + maxPreparationTime;
            // Round to the nearest multiple of five minutes
            int differenceFromFive = minTimeMinutes % 5;
            // Remainders 3 and 4 round up, 0 to 2 round down: 62 has remainder 2 and becomes 60,
            // 63 has remainder 3 and becomes 65.
            if (differenceFromFive > 2) {
                minTimeMinutes +=  (5 - differenceFromFive);
            } else {
                minTimeMinutes -=  differenceFromFive;
            }
            minTimeToOrder.set(Calendar.MINUTE, minTimeMinutes);

            Calendar closingTime = placePresenter.getNextCloseTime();
            Calendar openingTime = placePresenter.getNextOpenTime();

            if (closingTime != null && openingTime != null) {
                int aheadMinutes = minTimeMinutes + 60;
                aheadTimesCalendars = new ArrayList<>();

                // Tries minTimeMinutes, +5, ... +55, and keeps only slots strictly after opening
                // and strictly before closing, so slots outside those hours are dropped.
                for (int i = minTimeMinutes; i < aheadMinutes; i = i + 5) {
                    Calendar aheadTimeCalendar = (Calendar) minTimeToOrder.clone();
                    aheadTimeCalendar.set(Calendar.MINUTE, i);
                    if (aheadTimeCalendar.before(closingTime) && aheadTimeCalendar.after(openingTime)) {
                        aheadTimesCalendars.add(aheadTimeCalendar);
                    }
                }
            } else {
                aheadTimesCalendars = new ArrayList<>();
            }
        }

        return aheadTimesCalendars;
    }

    /**
     * Returns the largest preparation time among items that have a menu item, or 0 when the cart
     * is empty or no item has one.
     */
    public int getMaxPreparationTime() {
        int maxMinutes = 0;
        List<CartItem> cartItems = getItem().getCartItems();

        for (CartItem cartItem : cartItems) {
            if (cartItem.getMenuItem() != null) {
                maxMinutes = Math.max(maxMinutes, cartItem.getMenuItem().getPreparationMinutes());
            }
        }

        return maxMinutes;
    }

    public boolean hasValidDue() {
        return getItem().getDue() != null;
    }

    /**
     * A READY cart shows its order number, a DELIVERED cart shows the due day and time, and any
     * other status shows only the due time.
     */
    public CharSequence getTimingString() {
        return getItem().getStatus() == Cart.Status.READY ?
                getFormattedOrderNumber() :
                getItem().getStatus() == Cart.Status.DELIVERED ?
                        mContext.getString(R.string.text_order_schedule_day_and_hour, getFormattedDayOfDue(), getFormattedDue()):
                        mContext.getString(R.string.text_order_schedule_to_hour, getFormattedDue());
    }

    public CharSequence getFormattedOrderNumber() {
        SpannableStringBuilder string = new SpannableStringBuilder();
        String orderNumber = mContext.getString(R.string.text_order_number_display, getItem().getObjectId());
        // Styles only the trailing characters, as many as the object id has, so this relies on the
        // id coming last in the formatted string.
        int start = orderNumber.length() - getItem().getObjectId().length();
        int end = orderNumber.length();
        TextAppearanceSpan what = new TextAppearanceSpan(mContext, R.style.TextAppearance_GarveTia_Small_Orders_Bold_Orange);
        string.append(orderNumber);
        string.setSpan(what, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    public String getFormattedDue() {
        return getFormattedDate(getItem().getDue());
    }

    public String getFormattedDayOfDue() {
        Date date = getItem().getDue();
        return date == null ? "" : String.valueOf(DateFormat.format("dd.MM", date));
    }

    public String getFormattedDayOfCreation() {
        return String.valueOf(DateFormat.format("dd.MM.yyyy", getItem().getCreatedAt()));
    }

    /**
     * Returns an empty string for a null date and otherwise follows the device's 24-hour setting,
     * e.g. 14:05 or 02:05 PM.
     */
    public String getFormattedDate(Date date) {
        return date == null ?
                "" :
                String.valueOf(DateFormat.format(DateFormat.is24HourFormat(mContext) ?
                                "HH:mm" :
                                "hh:mm a",
                        date));
    }

    /**
     * A cart counts as a favorite if it is flagged itself or if its object id matches the current
     * user's favorite cart; with no user or no favorite cart it does not.
     */
    public boolean isFavorite() {
        if (getItem().isFavorite()) {
            return true;
        } else {
            User user = User.getCurrentUser();
            return user == null ? false : user.getFavoriteCart() == null ? false : user.getFavoriteCart().getObjectId().equals(getItem().getObjectId());
        }
    }

    /**
     * Maps status to a fraction of 1: OPEN 0.1, RECEIVED 0.4, READY 1.0, and any other status
     * except ACCEPTED 0.0.
     */
    public double getProgressPercentage() {
        if (getItem().getStatus() == Cart.Status.OPEN) {
            return 0.1d;
        } else if (getItem().getStatus() == Cart.Status.RECEIVED) {
            return 0.4d;
        } else if (getItem().getStatus() == Cart.Status.ACCEPTED) {
            // Progress from 40% towards 98% as the due time approaches
            long timeDifference = (getItem().getDue().getTime() - getItem().getCreatedAt().getTime()) / 1000;
            long secondsUntil = DateTimeUtils.secondsUntil(getItem().getDue());
            // With 1000 seconds from creation to due and a secondsUntil result of 250, this gives
            // 750 * 0.58 / 1000 + 0.40 = 0.835.
            return (timeDifference - secondsUntil) * 0.58d / timeDifference + 0.40d;
        } else {
            return getItem().getStatus() == Cart.Status.READY ? 1.0d : 0.0d;
        }
    }

    /**
     * With a selected payment, a card on the cart needs the place to accept in-app payment, and no
     * card needs it to accept in-store payment; with no payment selected this is false.
     */
    public boolean hasValidPayment() {
        if (getItem().hasSelectedPayment()) {
            return getItem().getCreditCard() != null ?
                    getItem().getPlace().paymentInApp() :
                    getItem().getCreditCard() == null ?
                            getItem().getPlace().paymentInStore() : false;
        } else {
            return false;
        }
    }
}
