/*
 * Checks under Robolectric that Lib.formatAmount regroups amount text with commas whatever
 * separators or digit script it gets, and that Lib's digit converters swap Latin and Persian
 * digits while leaving other characters as they are.
 */
package org.cyririo.eshterakyar;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LibTest {

    @Test
    public void formatAmountGroupsPlainAndAlreadySeparatedText() {
        assertEquals("1,234,567", Lib.formatAmount("1234567"));
        assertEquals("1,234,567", Lib.formatAmount("1,234,567"));
        // A digit typed after "1,234" regroups the whole number.
        assertEquals("12,345", Lib.formatAmount("1,2345"));
        assertEquals("999", Lib.formatAmount("999"));
        // Persian-digit input comes back grouped in Latin digits, and a trailing ".0" is dropped
        // before grouping.
        assertEquals("1,500", Lib.formatAmount("۱۵۰۰"));
        assertEquals("1,200", Lib.formatAmount("1200.0"));
    }

    @Test
    public void convertsDigitsBothWays() {
        assertEquals("۱۴۰۳/۰۱/۲۵ ریال", Lib.persianNumber("1403/01/25 ریال"));
        assertEquals("09123456780", Lib.englishNumber("۰۹۱۲۳۴۵٦٧٨0"));
    }
}
