/*
 * Works out a place's opening state from its weekly OpenRange list, relative to the device's
 * current time and weekday. loadOpenRangesIfNeeded records the milliseconds elapsed since midnight
 * and, when the weekday has changed, sorts the ranges into today, tomorrow and later-days buckets.
 * The status, next open/close time and order-ahead methods read those buckets and that cached
 * time. isNotOpenYet and isOpenNow also store the matched range in mNextOpenRange or
 * mCurrentRangeOpen, so callers use those fields right after the check that set them. Range start
 * and end values are milliseconds since the start of the day, and day values use
 * Calendar.DAY_OF_WEEK numbering.
 */
package com.garvetia.presenters;

import android.content.Context;

import com.garvetia.R;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.utils.DateTimeUtils;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OldPlacePresenter extends Presenter<Place> {

    /**
     * The three buckets are filled only by loadOpenRanges, and each is sorted with mComparator.
     */
    private List<OpenRange> mRangesForToday = new ArrayList<>();
    private List<OpenRange> mRangesForTomorrow = new ArrayList<>();
    private List<OpenRange> mRangesDaysAhead = new ArrayList<>();
    /**
     * Refreshed on every loadOpenRangesIfNeeded call; isOpenNow and isOpenForOrder read whatever
     * value the last call left.
     */
    private long mMillisecondsSinceDayBegan;
    private OpenRange mCurrentRangeOpen;
    private OpenRange mNextOpenRange;
    /**
     * Zero until the first load, which can never equal a DAY_OF_WEEK value, so the first
     * loadOpenRangesIfNeeded always fills the buckets.
     */
    private int mLastWeekDay;

    /**
     * Orders ranges starting from today. Days earlier than mLastWeekDay are moved a week ahead.
     * For example, on Friday (6) a Sunday range (1) counts as 8 and sorts after Saturday (7);
     * ranges on the same day sort by start time.
     */
    Comparator<OpenRange> mComparator = (lhs, rhs) -> {
        int sort = -1;
        int lhsDay = (lhs.getDay() < mLastWeekDay) ? lhs.getDay() + 7 : lhs.getDay();
        int rhsDay = (rhs.getDay() < mLastWeekDay) ? rhs.getDay() + 7 : rhs.getDay();
        if (lhsDay == rhsDay) {
            sort = Integer.compare(lhs.getStart(), rhs.getStart());
        } else {
            sort = lhsDay >= rhsDay ? 1 : -1;
        }
        return sort;
    };


    public OldPlacePresenter(Context context, Place item) {
        super(context, item);

        // Buckets are filled at construction, so the query methods work before any explicit load.
        loadOpenRangesIfNeeded();
    }

    public static String weekdayName(int weekday) {
        DateFormatSymbols symbols = DateFormatSymbols.getInstance();
        String[] dayNames = symbols.getWeekdays();
        // getWeekdays() indexes names from 1 (Sunday) to 7 (Saturday), so weekday must be a
        // DAY_OF_WEEK value.
        String weekdayName = dayNames[weekday];

        return replaceUnnecessaryStrings(weekdayName);
    }

    public static String replaceUnnecessaryStrings(String weekDay) {
        // Removes the "-feira" suffix some locales give weekday names, for example "segunda-feira"
        // becomes "segunda".
        return weekDay.replace("-feira", "");
    }

    public String getPlaceOpenStatus() {
        loadOpenRangesIfNeeded();

        String stringToReturn = mContext.getString(R.string.text_place_closed);

        ArrayList<OpenRange> openRanges = getItem().getOpenRanges();
        if (openRanges.size() > 0) {

            // isNotOpenYet is checked before isOpenNow, and each fills the range field used on the
            // lines right after it. When today's ranges are all over, the status falls through to
            // tomorrow, then to later days, and finally to the plain closed text.
            if (isNotOpenYet()) {
                OpenRange range = mNextOpenRange;
                String openingHour = DateTimeUtils.timeForMilliseconds(mContext, range.getStart());
                stringToReturn = mContext.getString(R.string.text_place_closed_until_hour, openingHour);

            } else if (isOpenNow()) {
                String startTime = DateTimeUtils.timeForMilliseconds(mContext, mCurrentRangeOpen.getStart());
                String endTime = DateTimeUtils.timeForMilliseconds(mContext, mCurrentRangeOpen.getEnd());

                stringToReturn = mContext.getString(R.string.text_place_open, startTime, endTime);

            } else if (willOpenTomorrow()) {
                stringToReturn = mContext.getString(R.string.text_place_closed_until_day,
                        mContext.getString(R.string.text_tomorrow));

            } else if (willOpenThisWeek()) {
                // The later-days bucket is sorted, so index 0 is the nearest upcoming day's
                // earliest range.
                OpenRange range = mRangesDaysAhead.get(0);
                stringToReturn = mContext.getString(R.string.text_place_closed_until_day, weekdayName(range.getDay()));
            }
        }

        return stringToReturn;
    }

    public void loadOpenRangesIfNeeded() {
        Calendar calendar = Calendar.getInstance();
        Date today = calendar.getTime();
        Calendar startOfDay = DateTimeUtils.getStartOfTheDay(today);
        mMillisecondsSinceDayBegan = calendar.getTimeInMillis() - startOfDay.getTimeInMillis();

        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Buckets are rebuilt only when the weekday differs from the last load; a change to the
        // place's ranges on the same day is not picked up here.
        if (currentWeekDay != mLastWeekDay) {
            mLastWeekDay = currentWeekDay;

            loadOpenRanges();
        }
    }

    public void loadOpenRanges() {
        mRangesForToday.clear();
        mRangesForTomorrow.clear();
        mRangesDaysAhead.clear();

        ArrayList<OpenRange> openRanges = getItem().getOpenRanges();
        for (OpenRange openRange: openRanges) {
            // Shifting earlier weekdays by 7 lets "tomorrow" wrap the week. For example, on
            // Saturday (7) a Sunday range (1) becomes 8 = 7 + 1 and lands in the tomorrow bucket.
            int day = (openRange.getDay() < mLastWeekDay) ? openRange.getDay() + 7 : openRange.getDay();
            if (day == mLastWeekDay) {
                mRangesForToday.add(openRange);

            } else if (day == (mLastWeekDay + 1)) {
                mRangesForTomorrow.add(openRange);

            } else {
                mRangesDaysAhead.add(openRange);
            }
        }

        Collections.sort(mRangesForToday, mComparator);
        Collections.sort(mRangesForTomorrow, mComparator);
        Collections.sort(mRangesDaysAhead, mComparator);
    }

    private boolean isNotOpenYet() {
        if (mRangesForToday.size() > 0) {
            // end holds the previous range's closing time, starting at 0, so "not open yet" means
            // between the last range's close and the next range's start.
            long end = 0;
            for (OpenRange range: mRangesForToday) {
                // With ranges 9–12 and 14–18, at 13:00 the first range has already started, end
                // becomes 12:00, and the second passes because 13:00 is before 14:00 and at or
                // after 12:00.
                if ((mMillisecondsSinceDayBegan < range.getStart())
                        && (mMillisecondsSinceDayBegan >= end)) {
                    mNextOpenRange = range;
                    return true;
                }
                end = range.getEnd();
            }
        }
        return false;
    }

    public boolean isOpenNow() {
        // Cleared first so a false result never leaves a stale range for getPlaceOpenStatus or
        // getNextOpenTime.
        mCurrentRangeOpen = null;

        if (mRangesForToday.size() > 0) {
            for (OpenRange range: mRangesForToday) {
                // Both bounds are strict, so the exact start or end millisecond counts as not
                // open.
                if ((mMillisecondsSinceDayBegan > range.getStart())
                        && (mMillisecondsSinceDayBegan < range.getEnd())) {
                    mCurrentRangeOpen = range;
                    return true;
                }
            }
        }
        return false;
    }

    private boolean wasOpenToday() {
        if (mRangesForToday.size() > 0) {
            OpenRange range = mRangesForToday.get(mRangesForToday.size() - 1);
            if (mMillisecondsSinceDayBegan > range.getEnd()) {
                return true;
            }
        }
        return false;
    }

    private boolean willOpenTomorrow() {
        return (mRangesForTomorrow.size() > 0);
    }

    private boolean willOpenThisWeek() {
        return (mRangesDaysAhead.size() > 0);
    }

    public boolean isOpenForOrder(int minTimeToOrderInMinutes) {
        if (mRangesForToday.size() > 0) {
            for (OpenRange range: mRangesForToday) {
                // The order window opens one hour before the range start plus the minimum order
                // time. For example, a 9:00 start (32,400,000 ms) with 30 minutes gives 8:30. A
                // day's milliseconds (at most 86,400,000) fit in an int.
                int orderStart = (int)(range.getStart() - TimeUnit.HOURS.toMillis(1)
                        + TimeUnit.MINUTES.toMillis(minTimeToOrderInMinutes));
                if ((mMillisecondsSinceDayBegan > orderStart)
                        && (mMillisecondsSinceDayBegan < range.getEnd())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Calendar getNextOpenTime() {
        loadOpenRangesIfNeeded();

        Calendar calendar;
        Date today = new Date();
        calendar = DateTimeUtils.getStartOfTheDay(today);

        // Same branch order as getPlaceOpenStatus. When the place is open now, the result is
        // today's start of the current range, not a future time.
        if (isNotOpenYet()) {
            OpenRange range = mNextOpenRange;
            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            // The range start offset is added to the millisecond field of the day's start
            // calendar; the int cast holds because a day is at most 86,400,000 ms.
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) range.getStart());

        } else if (isOpenNow()) {
            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) mCurrentRangeOpen.getStart());

        } else if (mRangesForTomorrow.size() == 0 && mRangesDaysAhead.size() == 0) {
            calendar = null;

        } else {
            // Tomorrow's earliest range takes priority over later days; both buckets are already
            // sorted.
            OpenRange range = willOpenTomorrow() ? mRangesForTomorrow.get(0) : mRangesDaysAhead.get(0);
            int day = getNextDayOfMonth(calendar, range);

            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) range.getStart());

            // The day of month is set after the time, using the date computed from the weekday
            // distance.
            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        return calendar;
    }

    public Calendar getNextCloseTime() {
        loadOpenRangesIfNeeded();

        Calendar calendar;
        Date today = new Date();
        calendar = DateTimeUtils.getStartOfTheDay(today);

        // When the place has not opened yet, this returns the end of the upcoming range, not a
        // closing time that has already passed.
        if (isNotOpenYet()) {
            OpenRange range = mNextOpenRange;
            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) range.getEnd());

        } else if (isOpenNow()) {
            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) mCurrentRangeOpen.getEnd());

        } else if (mRangesForTomorrow.size() == 0 && mRangesDaysAhead.size() == 0) {
            calendar = null;

        } else {
            OpenRange range = willOpenTomorrow() ? mRangesForTomorrow.get(0) : mRangesDaysAhead.get(0);
            int day = getNextDayOfMonth(calendar, range);

            int currentMilliseconds = calendar.get(Calendar.MILLISECOND);
            calendar.set(Calendar.MILLISECOND, currentMilliseconds + (int) range.getEnd());

            calendar.set(Calendar.DAY_OF_MONTH, day);
        }

        return calendar;
    }

    /**
     * Adds the number of days from today's weekday to the range's weekday, wrapping past Saturday.
     * For example, on Friday (6) the 10th, a Monday range (2) becomes 9, and 9 − 6 + 10 gives 13.
     */
    public int getNextDayOfMonth(Calendar calendar, OpenRange range) {
        int currentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int day = range.getDay();
        if (day < currentWeekDay) {
            day += 7;
        }

        day = (day - currentWeekDay) + currentDay;

        return day;
    }

    public Calendar getDateToOrderAhead() {
        Calendar calendar = null;
        // Uses the current time if open now, otherwise the next opening time, then adds the
        // place's minimum order-ahead minutes; it stays null when getNextOpenTime finds no
        // upcoming range.
        if (isOpenNow()) {
            calendar = Calendar.getInstance();

        } else {
            calendar = getNextOpenTime();
        }

        if (calendar != null) {
            int currentMin = calendar.get(Calendar.MINUTE);
            calendar.set(Calendar.MINUTE, currentMin + getItem().getMinTimeToOrderAhead());
        }

        return calendar;
    }
}
