package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** Collected bills: the paged list with its count and sum, and the date filter. */
@RunWith(RobolectricTestRunner.class)
public class VosooliActivityTest {
    /**
     * Fragment tag of the filter sheet; TestSupport.sheet waits for it in the fragment manager.
     */
    private static final String SHEET = "VosooliActivity-FilterGhabz";
    private AppServer server;
    /**
     * Current Shamsi year, used in payment dates and filter fields so the tests follow the year
     * they run in.
     */
    private final int year = ShamsiDateUtil.GetCurrentShamsiYear();

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        // The list lives in statics, which outlive a test.
        VosooliActivity.CurrentPage = 1;
        VosooliActivity.GhabzList.clear();
        VosooliActivity.AdapterGhabzList = null;
        VosooliActivity.FilteredVosoolDateFrom = "";
        VosooliActivity.FilteredVosoolDateTo = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Builds the expected sum text as the screen shows it: the server's raw sum for the range,
     * formatted by Lib.formatAmount and then turned into Persian digits; empty from and to mean no
     * date filter.
     */
    private String sum(String from, String to) {
        return Lib.persianNumber(Lib.formatAmount(server.call("GET", "/api/EshterakGhabzApi/GetVosooliSum?mamorId=1&filterVosoolDateFrom="
                + from + "&filterVosoolDateTo=" + to, null)));
    }

    /** Scrolls to the last row, which asks for the next page. */
    private static void scrollToEnd(RecyclerView list) {
        // The short idle lets the scroll and its callback run; callers then await the new count
        // because the page arrives asynchronously.
        list.scrollToPosition(count(list) - 1);
        idle(50);
    }

    private static void filter(Dialog sheet, String... fromAndTo) {
        // Fields in order from-year, from-month, from-day, to-year, to-month, to-day; fromAndTo
        // needs six values in that order, or the loop throws ArrayIndexOutOfBoundsException.
        int[] ids = {R.id.edt_bts_vosooli_filterVosoolDateFrom_year, R.id.edt_bts_vosooli_filterVosoolDateFrom_month,
                R.id.edt_bts_vosooli_filterVosoolDateFrom_day, R.id.edt_bts_vosooli_filterVosoolDateTo_year,
                R.id.edt_bts_vosooli_filterVosoolDateTo_month, R.id.edt_bts_vosooli_filterVosoolDateTo_day};
        for (int i = 0; i < ids.length; i++)
            ((EditText) sheet.findViewById(ids[i])).setText(fromAndTo[i]);
        sheet.findViewById(R.id.btn_bts_filter).performClick();
    }

    @Test
    public void pagesTheCollectedBillsAndFiltersThemByDate() {
        // The officer's 32 open bills (of 1-48 and 55) collected on the 15th of the first month: 42
        // collected in all, two pages.
        int paid = 0;
        // Visits ids 1 to 48, then jumps to 55 because the update turns 48 into 55, and ends after
        // 55 becomes 56: 49 ids in all. A payment counts when the answer text contains 1.
        for (int id = 1; id <= 55; id = id == 48 ? 55 : id + 1)
            if (server.call("POST", "/api/EshterakGhabzApi/PayGhabz?mamorId=1&ghabzId=" + id + "&vosoolType=-1&vosoolDate="
                    + year + "/01/15", null).contains("1"))
                paid++;
        // So 17 of the 49 tried ids are refused.
        assertEquals(32, paid);

        VosooliActivity activity = Robolectric.buildActivity(VosooliActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_a_vosooli);
        TextView count = activity.findViewById(R.id.txt_showNum);
        TextView sum = activity.findViewById(R.id.txt_sumAmount);
        // First page of 30 rows, and the shown sum must match the server's unfiltered sum.
        await(() -> count(list) == 30);
        await(() -> sum("", "").equals(sum.getText().toString()));
        scrollToEnd(list);
        // 42 = 30 from page one plus 12 from page two.
        await(() -> count(list) == 42);
        assertEquals("تعداد: 42", count.getText().toString());
        // Scrolls once more past the last page; the filtered count of 30 below shows the list was
        // rebuilt, not appended to.
        scrollToEnd(list);

        activity.findViewById(R.id.txt_showFilter).performClick();
        Dialog sheet = sheet(activity.getSupportFragmentManager(), SHEET);
        // Days 1 to 31 of the first month cover the 15th on which the 32 were paid; the 10 earlier
        // bills fall outside, so 32 remain, 30 on page one and 2 on page two.
        filter(sheet, String.valueOf(year), "1", "1", String.valueOf(year), "1", "31");
        await(() -> count(list) == 30);
        // The expected sum uses zero-padded dates for the same range the sheet was given.
        await(() -> sum(year + "/01/01", year + "/01/31").equals(sum.getText().toString()));
        scrollToEnd(list);
        await(() -> count(list) == 32);
        assertEquals("تعداد: 32", count.getText().toString());
    }

    @Test
    public void aRangeWithoutCollectedBillsShowsNoData() {
        VosooliActivity activity = Robolectric.buildActivity(VosooliActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_a_vosooli);
        await(() -> count(list) == 10);
        activity.findViewById(R.id.txt_showFilter).performClick();
        // The second month has no collected bills, so the list empties, the no-data snackbar shows
        // and the sum drops to a Persian zero.
        filter(sheet(activity.getSupportFragmentManager(), SHEET), String.valueOf(year), "2", "1", String.valueOf(year), "2", "31");
        await(() -> showsSnackbar(activity, "هیچ اطلاعاتی یافت نشد"));
        assertEquals(0, count(list));
        await(() -> Lib.persianNumber("0").equals(((TextView) activity.findViewById(R.id.txt_sumAmount)).getText().toString()));
    }

    @Test
    public void aFilterOfOnlyAYearShowsAgainInTheSheet() {
        VosooliActivity activity = Robolectric.buildActivity(VosooliActivity.class).setup().get();
        activity.findViewById(R.id.txt_showFilter).performClick();
        // Only the from-year is given; every other field stays empty.
        filter(sheet(activity.getSupportFragmentManager(), SHEET), String.valueOf(year), "", "", "", "", "");
        // Waiting for the tag to leave the fragment manager makes the next click open a new sheet,
        // not the closing one.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(SHEET) == null);
        activity.findViewById(R.id.txt_showFilter).performClick();
        Dialog sheet = sheet(activity.getSupportFragmentManager(), SHEET);
        // The reopened sheet shows the year again while the month stays empty, so a partial filter
        // is kept as entered.
        assertEquals(String.valueOf(year), ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_year)).getText().toString());
        assertEquals("", ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_month)).getText().toString());
    }

    @Test
    public void theListStaysWhenTheOfficerComesBack() {
        ActivityController<VosooliActivity> controller = Robolectric.buildActivity(VosooliActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView_a_vosooli);
        await(() -> count(list) == 10);
        // After a full pause, stop, restart and resume the list must still hold the same 10 rows
        // and count text, neither reloading nor losing them.
        controller.pause().stop().restart().start().resume();
        await(() -> count(list) == 10);
        assertEquals("تعداد: 10", ((TextView) controller.get().findViewById(R.id.txt_showNum)).getText().toString());
    }
}
