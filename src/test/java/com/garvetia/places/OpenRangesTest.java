/*
 * Checks a Place's open state, the presenter's status text and the next open and close times. The
 * open ranges are built in memory, each from a Calendar weekday plus start and end hours. Before
 * each test, the default time zone is replaced by a fixed-offset zone in which the current moment
 * is noon. This keeps ranges such as 11 to 13 today open whenever the suite runs. The original
 * zone is restored after each test.
 */
package com.garvetia.places;

import com.garvetia.GarveTiaTestBase;
import com.garvetia.data.OpenRange;
import com.garvetia.data.Place;
import com.garvetia.presenters.OldPlacePresenter;
import com.garvetia.utils.DateTimeUtils;
import com.parse.ParseObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Place.isOpen, the status text of the places list and the next opening and closing, for ranges around "now" (noon in a chosen time zone). */
public class OpenRangesTest extends GarveTiaTestBase {

    /**
     * Range hours are stored multiplied by this, as milliseconds.
     */
    private static final int HOUR = 3600000;
    private TimeZone zone;
    private int today;

    @Before
    public void makeItNoon() {
        // Saved so restoreZone can put it back, because the default zone is process-wide and would
        // otherwise carry into later tests.
        zone = TimeZone.getDefault();
        // With m the minutes since UTC midnight, the offset is 720 - m wrapped into -720..719.
        // Example: at 15:30 UTC, m is 930; floorMod(720 - 930 + 720, 1440) = 510, and 510 - 720 =
        // -210. That gives GMT-03:30, where local time is noon.
        long offsetMinutes = Math.floorMod(12 * 60 - (System.currentTimeMillis() / 60000) % (24 * 60) + 12 * 60, 24 * 60) - 12 * 60;
        // Builds a custom GMT zone id from the sign and the zero-padded hours and minutes of the
        // offset.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offsetMinutes < 0 ? "-" : "+", Math.abs(offsetMinutes) / 60, Math.abs(offsetMinutes) % 60)));
        // Read after setDefault, so today is the weekday at local noon in the new zone.
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static int day(int daysFromToday, int today) {
        // Wraps Calendar weekdays 1 to 7. Example: with today Saturday (7) and one day ahead, (7 -
        // 1 + 1) % 7 + 1 = 1, Sunday.
        return (today - 1 + daysFromToday) % 7 + 1;
    }

    private static Place place(int[]... ranges) {
        ArrayList<OpenRange> openRanges = new ArrayList<>();
        for (int[] range : ranges) {
            OpenRange openRange = ParseObject.create(OpenRange.class);
            openRange.put("day", range[0]);
            openRange.put("start", range[1] * HOUR);
            openRange.put("end", range[2] * HOUR);
            openRanges.add(openRange);
        }
        Place place = ParseObject.create(Place.class);
        place.put("openRanges", openRanges);
        return place;
    }

    private static String status(Place place) {
        // A fresh presenter is built per call over the application context; only its status text
        // is read.
        return new OldPlacePresenter(RuntimeEnvironment.getApplication(), place).getPlaceOpenStatus();
    }

    @Test
    public void tellsWhetherAPlaceIsOpenNowOrClosed() {
        Place openNow = place(new int[]{today, 11, 13});
        assertTrue(openNow.isOpen());
        assertTrue(new OldPlacePresenter(RuntimeEnvironment.getApplication(), openNow).isOpenNow());
        assertEquals("Aberto das 11:00 AM às 01:00 PM", status(openNow));

        // With no ranges at all, the place reads as plain Fechado, with no reopening time.
        Place noRanges = place();
        assertFalse(noRanges.isOpen());
        assertEquals("Fechado", status(noRanges));

        Place sameHoursTomorrow = place(new int[]{day(1, today), 11, 13});
        assertFalse(sameHoursTomorrow.isOpen());
        // A range on the next day gives the "until tomorrow" text instead of an hour.
        assertEquals("Fechado até amanhã", status(sameHoursTomorrow));
    }

    @Test
    public void tellsWhenAClosedPlaceOpens() {
        // One of today's ranges is over and the other is still ahead. The status names the later
        // range's start even though that range is listed first.
        Place laterToday = place(new int[]{today, 14, 15}, new int[]{today, 8, 10});
        assertFalse(laterToday.isOpen());
        assertEquals("Fechado até 02:00 PM", status(laterToday));

        // With nothing today or tomorrow, the status names the weekday of the nearest range, two
        // days ahead.
        Place otherDays = place(new int[]{day(2, today), 11, 13}, new int[]{day(3, today), 11, 13},
                new int[]{day(4, today), 11, 13}, new int[]{day(5, today), 11, 13}, new int[]{day(6, today), 11, 13});
        assertFalse(otherDays.isOpen());
        assertEquals("Fechado até " + OldPlacePresenter.weekdayName(day(2, today)), status(otherDays));

        // A range that ended earlier today is skipped, so the next opening is the one three days
        // ahead.
        Place closedForTheRestOfToday = place(new int[]{today, 8, 10}, new int[]{day(3, today), 11, 13});
        assertEquals("Fechado até " + OldPlacePresenter.weekdayName(day(3, today)), status(closedForTheRestOfToday));
    }

    @Test
    public void givesTomorrowsHoursAsTheNextOpeningAfterTodaysHaveEnded() {
        OldPlacePresenter presenter = new OldPlacePresenter(RuntimeEnvironment.getApplication(),
                place(new int[]{today, 8, 10}, new int[]{day(1, today), 11, 13}, new int[]{day(3, today), 14, 15}));
        // Today's 8 to 10 range has ended by noon, so the next opening is tomorrow at 11, ahead of
        // the range three days away.
        assertEquals(at(1, 11), presenter.getNextOpenTime().getTime());
        assertEquals(at(1, 13), presenter.getNextCloseTime().getTime());
    }

    private static Date at(int daysFromToday, int hour) {
        // Counts from the start of today in the noon zone, so at(1, 11) is 11:00 tomorrow in local
        // time.
        Calendar calendar = DateTimeUtils.getStartOfTheDay(new Date());
        calendar.add(Calendar.DAY_OF_MONTH, daysFromToday);
        calendar.add(Calendar.HOUR_OF_DAY, hour);
        return calendar.getTime();
    }
}
