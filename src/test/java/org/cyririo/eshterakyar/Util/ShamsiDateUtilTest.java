/*
 * Pins ShamsiDateUtil.toShamsiDate, which turns a Gregorian year, month and day into zero-padded
 * yyyy/MM/dd Solar Hijri text. It covers year ends, Nowruz in a common and a leap year, the change
 * from month six to month seven and the Gregorian new year. It then checks that the current date
 * text and the current year method agree.
 */
package org.cyririo.eshterakyar.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShamsiDateUtilTest {

    @Test
    public void convertsAcrossYearBoundaries() {
        // 1402 is a common year: Esfand ends on the 29th.
        assertEquals("1402/12/29", ShamsiDateUtil.toShamsiDate(2024, 3, 19));
        assertEquals("1403/01/01", ShamsiDateUtil.toShamsiDate(2024, 3, 20));
        // 1403 is a leap year: Esfand has a 30th day before Nowruz 1404.
        assertEquals("1403/12/29", ShamsiDateUtil.toShamsiDate(2025, 3, 19));
        assertEquals("1403/12/30", ShamsiDateUtil.toShamsiDate(2025, 3, 20));
        assertEquals("1404/01/01", ShamsiDateUtil.toShamsiDate(2025, 3, 21));
    }

    @Test
    public void convertsWithinTheYear() {
        // The Gregorian leap day, 29 February 2024, must land on day 10 of month 12 of 1402.
        assertEquals("1402/12/10", ShamsiDateUtil.toShamsiDate(2024, 2, 29));
        assertEquals("1402/06/31", ShamsiDateUtil.toShamsiDate(2023, 9, 22));
        // Month 7 starts the day after the 31st of month 6, because each of the first six months
        // has 31 days.
        assertEquals("1402/07/01", ShamsiDateUtil.toShamsiDate(2023, 9, 23));
        assertEquals("1403/10/11", ShamsiDateUtil.toShamsiDate(2024, 12, 31));
        assertEquals("1403/10/12", ShamsiDateUtil.toShamsiDate(2025, 1, 1));
    }

    @Test
    public void currentDateIsPaddedWithLatinDigits() {
        String today = ShamsiDateUtil.getCurrentShamsiDate();
        assertTrue(today, today.matches("\\d{4}/\\d{2}/\\d{2}"));
        assertEquals(Integer.parseInt(today.split("/")[0]), ShamsiDateUtil.GetCurrentShamsiYear());
    }
}
