package org.cyririo.eshterakyar.Util;

import java.util.Calendar;
import java.util.Locale;

/**
 * Today's date in the Solar Hijri (Shamsi) calendar, converted from the device's Gregorian date
 * with the 33-year leap cycle.
 */
public class ShamsiDateUtil {
    private static final int[] GREGORIAN_DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    /**
     * Today as "yyyy/MM/dd" with Latin digits, for example "1403/01/05".
     */
    public static String getCurrentShamsiDate() {
        Calendar calendar = Calendar.getInstance();
        return toShamsiDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static int GetCurrentShamsiYear() {
        return Integer.parseInt(getCurrentShamsiDate().split("/")[0]);
    }

    /**
     * Converts a Gregorian date (month 1-12) to "yyyy/MM/dd" in the Solar Hijri calendar.
     */
    static String toShamsiDate(int gregorianYear, int gregorianMonth, int gregorianDay) {
        int yearForLeapDays = gregorianMonth > 2 ? gregorianYear + 1 : gregorianYear;
        // Days counted from a fixed epoch, so that the Shamsi year and day can be read off the
        // 33-year cycles (12053 days), the 4-year groups (1461 days) and the single years.
        long days = 355666 + 365L * gregorianYear + (yearForLeapDays + 3) / 4 - (yearForLeapDays + 99) / 100
                + (yearForLeapDays + 399) / 400 + gregorianDay + GREGORIAN_DAYS_BEFORE_MONTH[gregorianMonth - 1];
        long year = -1595 + 33 * (days / 12053);
        days %= 12053;
        year += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            year += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // The first six months have 31 days, the next five 30, and Esfand 29 or 30.
        long month = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long day = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format(Locale.US, "%04d/%02d/%02d", year, month, day);
    }
}
