package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** The collection report: the officer's figures, the filter sheet and clearing it. */
@RunWith(RobolectricTestRunner.class)
public class VosooliReportActivityTest {
    /**
     * Fragment tag of the report's filter sheet; the street search uses a second tag.
     */
    private static final String SHEET = "VosooliReportActivity_Takhlie-FilterGhabz";
    private AppServer server;
    private VosooliReportActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        // The name in mamoor_name is read from this preference.
        Master.PREFERENCES.edit().putString("MAMOR_FULL_NAME", "علی رضایی").commit();
        // The filter lives in statics, which outlive a test.
        VosooliReportActivity.FilteredVosoolDateFrom = "";
        VosooliReportActivity.FilteredVosoolDateTo = "";
        activity = Robolectric.buildActivity(VosooliReportActivity.class).setup().get();
        awaitTotal("40");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls the total text until it equals count, failing after await's 10 s.
     */
    private void awaitTotal(String count) {
        await(() -> count.equals(text(R.id.total)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Expected money text: the formatted amount, two spaces and the rial word, as the screen shows
     * it.
     */
    private static String rial(String amount) {
        return Lib.formatAmount(amount) + "  ریال";
    }

    /** Opens the filter sheet and returns its dialog. */
    private Dialog openFilter() {
        // A dismissed sheet stays in the fragment manager for a moment.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(SHEET) == null);
        // Each call opens a new sheet, so a returned dialog is used only for the step that
        // follows.
        activity.findViewById(R.id.txt_showFilter).performClick();
        return sheet(activity.getSupportFragmentManager(), SHEET);
    }

    /** Picks a spinner item and closes the drop-down, as a tap on it does. */
    private static void choose(Dialog sheet, int spinnerId, int position) {
        // performClick opens the drop-down and the focus-regained call plays the part of its
        // closing; idle then runs what that posts.
        CustomSpinner spinner = sheet.findViewById(spinnerId);
        spinner.setSelection(position);
        spinner.performClick();
        spinner.onWindowFocusChanged(true);
        idle(50);
    }

    @Test
    public void showsTheOfficersFiguresAndFiltersByTypeAndStreet() {
        assertEquals("علی رضایی", text(R.id.mamoor_name));
        assertEquals(rial("14350000"), text(R.id.sum_total));
        assertEquals("3", text(R.id.posnum));
        assertEquals(rial("700000"), text(R.id.possum));
        // Delivered (tahvil) is printed plus issued: 5 + 22.
        assertEquals("27", text(R.id.tahvilnum));
        assertEquals(rial("9550000"), text(R.id.tahvilsum));

        Dialog sheet = openFilter();
        // Type item 1 narrows the report to 26 bills.
        choose(sheet, R.id.spinner_bts_a_vosooli_filter_ghabzType, 1);
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("26");

        sheet = openFilter();
        // Clearing brings back the full 40.
        sheet.findViewById(R.id.btn_bts_clear_filter_vosooli).performClick();
        awaitTotal("40");

        sheet = openFilter();
        // The street row opens a second sheet listing 4 streets; tapping row 1 copies its name
        // into the filter sheet, and filtering by it gives 13 bills totalling 5,100,000.
        sheet.findViewById(R.id.layout_search_street).performClick();
        Dialog streets = sheet(activity.getSupportFragmentManager(), "VosooliReportActivity_Takhlie-SearchStreet");
        RecyclerView list = streets.findViewById(R.id.recyclerView_bts_searchStreet);
        await(() -> count(list) == 4);
        row(list, 1).performClick();
        assertEquals("خیابان بهار", ((TextView) sheet.findViewById(R.id.txt_bts_streetName)).getText().toString());
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("13");
        assertEquals(rial("5100000"), text(R.id.sum_total));
    }

    @Test
    public void filtersTheYearlyMonthOfYearlyBills() {
        Dialog sheet = openFilter();
        // Type item 6 gives 2 bills; adding month type item 1 keeps the same 2 with a 700,000 sum.
        choose(sheet, R.id.spinner_bts_a_vosooli_filter_ghabzType, 6);
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("2");
        sheet = openFilter();
        choose(sheet, R.id.spinner_bts_a_vosooli_filter_MonthType, 1);
        ((TextView) activity.findViewById(R.id.total)).setText("");
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("2");
        assertEquals(rial("700000"), text(R.id.sum_total));
    }

    @Test
    public void theChosenYearStaysWhenTheSheetIsOpenedAgain() {
        Dialog sheet = openFilter();
        // Year item 1 gives 9 bills.
        choose(sheet, R.id.spinner_bts_a_vosooli_filter_year, 1);
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("9");
        // The bills screen's year spinner, set back to this year there.
        Master.PREFERENCES.edit().putInt("LastYearSelected", 0).commit();
        sheet = openFilter();
        idle(50);
        // The sheet's year spinner must show item 1 again though LastYearSelected was set to 0, so
        // the sheet keeps its own chosen year.
        assertEquals(1, ((CustomSpinner) sheet.findViewById(R.id.spinner_bts_a_vosooli_filter_year)).getSelectedItemPosition());
        ((TextView) activity.findViewById(R.id.total)).setText("");
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("9");
    }

    @Test
    public void aRangeWithoutBillsGivesAnEmptyReportAndClearingTheDateRestoresIt() {
        Dialog sheet = openFilter();
        // todays_date fills both ends with today's Shamsi date, compared here after splitting
        // year/month/day on slashes.
        sheet.findViewById(R.id.todays_date).performClick();
        String[] today = ShamsiDateUtil.getCurrentShamsiDate().split("/");
        assertEquals(today[1], field(sheet, R.id.edt_bts_vosooli_filterVosoolDateFrom_month));
        assertEquals(today[2], field(sheet, R.id.edt_bts_vosooli_filterVosoolDateTo_day));
        // delete_date empties the date fields again.
        sheet.findViewById(R.id.delete_date).performClick();
        assertEquals("", field(sheet, R.id.edt_bts_vosooli_filterVosoolDateFrom_month));
        // No bill changed state in the second month.
        ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_month)).setText("2");
        ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_day)).setText("1");
        ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_month)).setText("2");
        ((EditText) sheet.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_day)).setText("31");
        // That range gives a total of 0 and a zero sum.
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("0");
        assertEquals(rial("0"), text(R.id.sum_total));

        sheet = openFilter();
        // The reopened sheet shows the typed 2 as the zero-padded 02.
        assertEquals("02", field(sheet, R.id.edt_bts_vosooli_filterVosoolDateFrom_month));
        sheet.findViewById(R.id.delete_date).performClick();
        // Clearing the date and filtering again brings back the unfiltered 40.
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        awaitTotal("40");
    }

    private static String field(Dialog sheet, int id) {
        return ((EditText) sheet.findViewById(id)).getText().toString();
    }
}
