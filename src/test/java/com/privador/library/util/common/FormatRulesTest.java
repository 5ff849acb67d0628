/*
 * Pins the display rules of NumberFormatUtil.formatThousands and DateUtil.getChatDate with fixed
 * inputs and expected strings.
 */
package com.privador.library.util.common;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

    @Test
    public void countsShortenToThousandsMillionsBillions() {
        assertEquals("999", NumberFormatUtil.INSTANCE.formatThousands(999, true));
        assertEquals("1.5K", NumberFormatUtil.INSTANCE.formatThousands(1500, true));
        assertEquals("1M", NumberFormatUtil.INSTANCE.formatThousands(999_999, true));   // not "1000K"
        // 1,234,567 / 1,000,000 = 1.234567, shown with two decimals as 1.23M; the 1M and 2B cases
        // show that trailing zeros are dropped.
        assertEquals("1.23M", NumberFormatUtil.INSTANCE.formatThousands(1234567, true));
        assertEquals("2B", NumberFormatUtil.INSTANCE.formatThousands(2_000_000_000d, true));
    }

    @Test
    public void chatTimesShowMoreAsTheyAge() {
        long now = at(2024, 3, 10, 18, 30);
        // Same day as now: only hour and minute, zero-padded (9:05 gives "09:05").
        assertEquals("09:05", DateUtil.getChatDate(now, at(2024, 3, 10, 9, 5)));
        // An earlier day of the same year adds month and day; a date in a previous year adds the
        // full year.
        assertEquals("02-28 23:59", DateUtil.getChatDate(now, at(2024, 2, 28, 23, 59)));
        assertEquals("2023-12-31 23:59", DateUtil.getChatDate(now, at(2023, 12, 31, 23, 59)));
    }

    /**
     * Builds local-time epoch millis from a 1-based month; clear() zeroes the seconds and
     * milliseconds, so results never depend on when the test runs.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }
}
