/*
 * Runs MyStreetsActivity and StreetEshterakReportActivity under Robolectric against an AppServer
 * started for an officer. The first test follows a street from the list to its report: the report
 * button's intent is captured and used to build the report activity. Rows are read through
 * TestSupport helpers, and amounts are compared with Lib's own formatting, so the checks follow
 * the screen's digit style.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** My streets: the officer's streets, the name search, and a street's subscription report. */
@RunWith(RobolectricTestRunner.class)
public class MyStreetsActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test is stopped in tearDown.
        server = startServerForOfficer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchesStreetsAndOpensAStreetsReport() {
        MyStreetsActivity activity = Robolectric.buildActivity(MyStreetsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_a_myStreets);
        // The officer has 4 streets.
        await(() -> count(list) == 4);
        View inactive = row(list, 3);
        assertEquals("خیابان لاله", text(inactive, R.id.txt_lItem_streetName));
        assertEquals("غیر فعال", text(inactive, R.id.txt_lItem_streetState));
        // An inactive street's report button is INVISIBLE, so it keeps its space in the row.
        assertEquals(View.INVISIBLE, inactive.findViewById(R.id.btn_lItem_streetEshterakReport).getVisibility());

        ((EditText) activity.findViewById(R.id.edt_search_streetName)).setText("آزاد");
        activity.findViewById(R.id.layout_search_street).performClick();
        // The search sends the typed text, and one street matches.
        await(() -> count(list) == 1);
        View street = row(list, 0);
        assertEquals("خیابان آزادی", text(street, R.id.txt_lItem_streetName));
        assertEquals("فعال", text(street, R.id.txt_lItem_streetState));

        street.findViewById(R.id.btn_lItem_streetEshterakReport).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StreetEshterakReportActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent carries the street's extras into the report.
        StreetEshterakReportActivity report = Robolectric.buildActivity(StreetEshterakReportActivity.class, intent).setup().get();
        RecyclerView rows = report.findViewById(R.id.recyclerView_a_streetEshterakReport);
        // Street 1 holds 11 subscriptions of bill types 1 (7), 2, 3, 4 and 5, then the total row.
        await(() -> count(rows) == 6);
        View first = row(rows, 0);
        assertEquals("یک ماهه", text(first, R.id.txt_lItem_ghabzTypeName));
        // Type 1 accounts for 7 of the street's 11 subscriptions.
        assertEquals(Lib.persianNumber("7"), text(first, R.id.txt_lItem_eshterakCount));
        assertEquals(Lib.persianNumber(Lib.formatAmount("2400000")) + " ریال", text(first, R.id.txt_lItem_sumAmount));
        // The total row comes last, at index 5 after the five type rows.
        View total = row(rows, 5);
        assertEquals("جمع کل", text(total, R.id.txt_lItem_ghabzTypeName));
        assertEquals(Lib.persianNumber("11"), text(total, R.id.txt_lItem_eshterakCount));
        assertEquals(Lib.persianNumber(Lib.formatAmount("3250000")) + " ریال", text(total, R.id.txt_lItem_sumAmount));
    }

    @Test
    public void aSearchWithoutMatchShowsNoStreet() {
        MyStreetsActivity activity = Robolectric.buildActivity(MyStreetsActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView_a_myStreets);
        await(() -> count(list) == 4);
        ((EditText) activity.findViewById(R.id.edt_search_streetName)).setText("ناموجود");
        activity.findViewById(R.id.layout_search_street).performClick();
        await(() -> showsSnackbar(activity, "هیچ خیابانی یافت نشد"));
        // With no match the screen removes the adapter instead of showing an empty one.
        assertNull(list.getAdapter());
    }

    @Test
    public void aStreetWithoutSubscriptionsReportsNoData() {
        // Street 4 is the officer's, inactive and empty.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StreetEshterakReportActivity.class).putExtra("StreetId", 4);
        StreetEshterakReportActivity report = Robolectric.buildActivity(StreetEshterakReportActivity.class, intent).setup().get();
        await(() -> showsSnackbar(report, "هیچ اطلاعاتی یافت نشد"));
        // A report with no data also leaves the list without an adapter.
        assertNull(((RecyclerView) report.findViewById(R.id.recyclerView_a_streetEshterakReport)).getAdapter());
    }
}
