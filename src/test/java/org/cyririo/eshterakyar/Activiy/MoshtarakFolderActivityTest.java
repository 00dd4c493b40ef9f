/*
 * Tests the subscriber folder screen: MoshtarakFolderActivity hosts the info fragment, whose views
 * and ids are static fields of MoshtarakFolderEshterakInfo read directly here, and a second tab
 * that lists bills page by page with a year filter. setUp starts an AppServer seeded for an
 * officer, and every test must assign `controller`, because tearDown takes that activity through
 * pause, stop and destroy before stopping the servers. Tests that need bill rows the AppServer
 * cannot hold call serveBills, which repoints Master.API_HOST_NAME at a local server answering
 * only the bill-list path. Helper methods build folder intents, bill rows and reads of stored
 * records, and the rest come from TestSupport.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.cyririo.eshterakyar.Frgment.MoshtarakFolderEshterakInfo;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonMobileViewModel;
import org.cyririo.eshterakyar.Model.PersonTellViewModel;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.function.Function;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The subscriber's folder: opened from the list; its info and bill pages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MoshtarakFolderActivityTest {

    private AppServer server;
    /**
     * Set by openInfo or by a test directly; tearDown dereferences it unconditionally.
     */
    private ActivityController<? extends BaseActivity> controller;
    /** Answers the folder's bill pages in place of the server stand-in, where a test needs rows it can't hold. */
    private HttpServer bills;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
    }

    @After
    public void tearDown() {
        // The activity is destroyed first, so it stops before the servers it calls go away.
        controller.pause().stop().destroy();
        server.stop();
        // Only tests that called serveBills have this server.
        if (bills != null)
            bills.stop(0);
    }

    /** Points the bill pages at a local server that answers each query with page(query). */
    private void serveBills(Function<String, JSONArray> page) throws Exception {
        bills = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each exchange on its own thread, so a handler blocked on a latch does
        // not hold back later requests.
        bills.setExecutor(Executors.newCachedThreadPool());
        bills.createContext("/api/EshterakGhabzApi/GetAllByEshterakId", exchange -> {
            // The raw query string is handed to `page`, so tests pick answers by substrings such
            // as "year=1402" or "currentPage=1".
            byte[] body = page.apply(exchange.getRequestURI().getQuery()).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bills.start();
        // From here on, every API call this test makes goes to the bill server instead of the
        // AppServer.
        Master.API_HOST_NAME = "http://127.0.0.1:" + bills.getAddress().getPort();
    }

    /** n bill rows of subscription 1 from id first on; the last one lacks the field missing, if one is named. */
    private static JSONArray billRows(int first, int n, String missing) {
        try {
            JSONArray rows = new JSONArray();
            for (int id = first; id < first + n; id++) {
                // Radif takes the same value as the id, and every row belongs to subscription 1
                // and person 1.
                rows.put(new JSONObject().put("EshterakGhabzId", id).put("PersonId", 1).put("EshterakId", 1).put("Radif", id)
                        .put("GhabzTypeName", "ماهانه").put("MonthTypeName", "فروردین").put("EshterakGhabzStateId", 1)
                        .put("GhabzStateName", "صادر شده").put("Ehdakonandeh", "محمد حسینی").put("Amount", 5000).put("StreetId", 1)
                        .put("StreetRadif", 1).put("Tell", "").put("Mobile", "").put("Address", "").put("Babat", "").put("Year", 1403));
            }
            if (missing != null)
                rows.getJSONObject(n - 1).remove(missing);
            return rows;
        } catch (Exception e) {
            // JSON's checked exception is wrapped so the helper can be used inside the lambdas
            // passed to serveBills.
            throw new AssertionError(e);
        }
    }

    /**
     * Both extras are longs, matching the getLongExtra reads in assertFolderOf, where 0 is the
     * default for a missing extra.
     */
    private static Intent folder(long eshterakId, long personId) {
        return new Intent(RuntimeEnvironment.getApplication(), MoshtarakFolderActivity.class)
                .putExtra("EshterakId", eshterakId).putExtra("PersonId", personId);
    }

    private static Intent nextStarted() {
        // Read from the application's shadow, so launches made by any activity are seen.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertFolderOf(long eshterakId, long personId, Intent intent) {
        assertEquals(MoshtarakFolderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(eshterakId, intent.getLongExtra("EshterakId", 0));
        assertEquals(personId, intent.getLongExtra("PersonId", 0));
    }

    private MoshtarakFolderActivity openInfo(long eshterakId, long personId) {
        // setup() runs create, start and resume, so the fragment begins loading at once.
        controller = Robolectric.buildActivity(MoshtarakFolderActivity.class, folder(eshterakId, personId)).setup();
        // The info page loads asynchronously; it is ready once the id text matches and both phone
        // spinners have entries.
        await(() -> String.valueOf(eshterakId).equals(MoshtarakFolderEshterakInfo.TxtEshterakId.getText().toString())
                && MoshtarakFolderEshterakInfo.SpinnerTell.getCount() > 0 && MoshtarakFolderEshterakInfo.SpinnerMobile.getCount() > 0);
        return (MoshtarakFolderActivity) controller.get();
    }

    /**
     * Reads the server's own record through AppServer.call, bypassing the app.
     */
    private JSONObject stored(String path) throws Exception {
        return new JSONObject(server.call("GET", path, null));
    }

    @Test
    public void opensFromAListRow() {
        controller = Robolectric.buildActivity(MyEshterakActivity.class).setup();
        RecyclerView rows = controller.get().findViewById(R.id.recyclerView_a_myEshterak);
        // Waits for the list's first 30 rows.
        await(() -> count(rows) == 30);
        // The fifth row, index 4, must open subscription 5 of person 5.
        row(rows, 4).findViewById(R.id.btn_moshtarakFolder).performClick();
        assertFolderOf(5, 5, nextStarted());
    }

    @Test
    public void infoPageLoadsSavesAndKeepsItsIdsAcrossARestart() throws Exception {
        MoshtarakFolderActivity activity = openInfo(1, 1);
        assertEquals("محمد", MoshtarakFolderEshterakInfo.TxtName.getText().toString());
        assertEquals("به نیت پدر محمد حسینی", MoshtarakFolderEshterakInfo.EdtEhdakonandeh.getText().toString());
        // The amount 100000 is shown with grouping commas.
        assertEquals("100,000", MoshtarakFolderEshterakInfo.EdtEshterakAmount.getText().toString());
        // The person's two phones, the subscription's own one selected and not listed twice.
        assertEquals(2, MoshtarakFolderEshterakInfo.SpinnerTell.getCount());
        // The selected phone is held in Persian digits; the save below stores it in Latin digits.
        assertEquals("۰۲۱۳۳۵۵۰۰۰۱", ((PersonTellViewModel) MoshtarakFolderEshterakInfo.SpinnerTell.getSelectedItem()).Tell);

        // A stop and restart must not reset the fragment's static ids to anything other than 1 and
        // 1.
        controller.pause().stop();
        controller.restart().resume();
        await(() -> MoshtarakFolderEshterakInfo.EshterakId == 1 && MoshtarakFolderEshterakInfo.PersonId == 1);

        MoshtarakFolderEshterakInfo.EdtEhdakonandeh.setText("خانواده حسینی");
        MoshtarakFolderEshterakInfo.EdtEshterakAmount.setText("250000");
        ((Spinner) activity.findViewById(R.id.spinner_ghabzType)).setSelection(3);
        // Saves the changed values through the fragment's save button.
        activity.findViewById(R.id.f_btn_save).performClick();
        await(() -> showsSnackbar(activity, "اطلاعات با موفقیت ذخیره شد"));
        JSONObject saved = stored("/api/EshterakApi/Get/1");
        assertEquals("خانواده حسینی", saved.getString("EhdaKonandeh"));
        // The typed "250000" is stored as the number 250000, and spinner position 3 is expected to
        // be stored as type id 3.
        assertEquals(250000, saved.getLong("Amount"));
        assertEquals(3, saved.getInt("GhabzTypeId"));
        assertEquals("02133550001", saved.getString("Phone"));
    }

    @Test
    public void aDeletedRecordHidesTheButtonsAndTheNextRecordShowsThem() {
        // Subscription 34 of person 10 is the deleted record, so the action buttons are hidden.
        MoshtarakFolderActivity activity = openInfo(34, 10);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_buttons).getVisibility());
        ((MoshtarakFolderEshterakInfo) activity.getSupportFragmentManager().findFragmentByTag("MoshtarakFolder-EshterakInfo")).setParams(1, 1);
        // setParams on the same fragment instance loads subscription 1 in place, and the buttons
        // must come back.
        await(() -> "1".equals(MoshtarakFolderEshterakInfo.TxtEshterakId.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_buttons).getVisibility());
    }

    @Test
    public void aSaveOnATakenStreetRowIsRefused() throws Exception {
        MoshtarakFolderActivity activity = openInfo(1, 1);
        // Row 2 on this street is taken, so the server refuses the save and the stored row stays
        // 1.
        MoshtarakFolderEshterakInfo.EdtStreetRadif.setText("2");
        activity.findViewById(R.id.f_btn_save).performClick();
        await(() -> showsSnackbar(activity, "ردیف در خیابان، تکراری است"));
        assertEquals(1, stored("/api/EshterakApi/Get/1").getInt("StreetRadif"));
    }

    @Test
    public void contactSheetSavesThePhonesAndTheAddressSheetPicksAnAddress() throws Exception {
        MoshtarakFolderActivity activity = openInfo(1, 1);
        // Before the edit, the person has one mobile.
        assertEquals(1, MoshtarakFolderEshterakInfo.SpinnerMobile.getCount());

        activity.findViewById(R.id.f_btn_edit_personContactInfo).performClick();
        // The contact sheet is a dialog found by its fragment tag; its fields fill in from the
        // server after it opens.
        Dialog contact = sheet(activity.getSupportFragmentManager(), "FragmentMoshtarakInfo-EditPersonContactInfo");
        EditText mobile2 = contact.findViewById(R.id.bts_edt_mobile2);
        await(() -> "09121001111".equals(((EditText) contact.findViewById(R.id.bts_edt_mobile)).getText().toString()));
        assertEquals("02144660001", ((EditText) contact.findViewById(R.id.bts_edt_homeTell)).getText().toString());
        mobile2.setText("09351112233");
        contact.findViewById(R.id.bts_btn_submit).performClick();
        await(() -> "اطلاعات با موفقیت ذخیره شد".equals(ShadowToast.getTextOfLatestToast()));
        // The second mobile is stored on the person record.
        assertEquals("09351112233", stored("/api/PersonApi/GetPersonContactInfo/1").getString("Mobile2"));
        // The info page reloads and offers the new mobile.
        await(() -> MoshtarakFolderEshterakInfo.SpinnerMobile.getCount() == 2);
        // The new mobile is added after the existing one, at position 1.
        assertEquals("09351112233", ((PersonMobileViewModel) MoshtarakFolderEshterakInfo.SpinnerMobile.getItemAtPosition(1)).Mobile);

        activity.findViewById(R.id.frg_btn_selectAddress).performClick();
        Dialog addresses = sheet(activity.getSupportFragmentManager(), "FragmentMoshtarakInfo-SelectAddress");
        RecyclerView addressList = addresses.findViewById(R.id.recyclerView_bts_selectAddress);
        // The person has two addresses; the second one is picked.
        await(() -> count(addressList) == 2);
        row(addressList, 1).performClick();
        // Picking an address fills the info page at once, with no wait, and the save below stores
        // it.
        assertEquals("تهران، خیابان آزادی، کوچه ۱، پلاک ۵", MoshtarakFolderEshterakInfo.TxtAddress.getText().toString());
        activity.findViewById(R.id.f_btn_save).performClick();
        await(() -> showsSnackbar(activity, "اطلاعات با موفقیت ذخیره شد"));
        assertEquals("تهران، خیابان آزادی، کوچه ۱، پلاک ۵", stored("/api/EshterakApi/Get/1").getString("Address"));
    }

    @Test
    public void billPageListsTheYearsBillsPagedAndOpensOne() throws Exception {
        // 29 more bills of this year for subscription 1, which has two of this year and one of last year.
        for (int i = 0; i < 29; i++)
            server.call("POST", "/api/EshterakGhabzApi/CreateGhabzMoredi", "{\"MamorId\":1,\"EshterakId\":1,\"Amount\":5000,\"Babat\":\"کمک\"}");
        // Subscription 1 now has 31 bills this year: the 29 just created plus its two.
        MoshtarakFolderActivity activity = openInfo(1, 1);
        ((TabLayout) activity.findViewById(R.id.tab_moshtarakFolder)).getTabAt(1).select();
        RecyclerView bills = activity.findViewById(R.id.recyclerView_f_moshtarakGahbzList);
        // The first page holds 30 rows, and scrolling to the last one loads a page that adds the
        // 31st.
        await(() -> count(bills) == 30);
        bills.scrollToPosition(29);
        await(() -> count(bills) == 31);

        EditText year = activity.findViewById(R.id.edt_year);
        // Filtering on the previous Shamsi year leaves only last year's bill, id 1.
        year.setText(String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear() - 1));
        activity.findViewById(R.id.btn_filter).performClick();
        await(() -> count(bills) == 1);
        row(bills, 0).findViewById(R.id.layout_lItem_ghabzDetail).performClick();
        Intent detail = nextStarted();
        assertEquals(GhabzDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the bill's id as a long extra.
        assertEquals(1, detail.getLongExtra("EshterakGhabzId", 0));

        // A year with no bills shows the empty message and clears the list to 0.
        year.setText("1300");
        activity.findViewById(R.id.btn_filter).performClick();
        TextView message = activity.findViewById(R.id.frg_txt_message);
        await(() -> "هیچ اطلاعاتی یافت نشد".equals(message.getText().toString()));
        assertEquals(0, count(bills));
    }

    @Test
    public void aFilterPressedWhileAPageIsPendingListsOnlyTheNewYear() throws Exception {
        MoshtarakFolderActivity activity = openInfo(1, 1);
        CountDownLatch held = new CountDownLatch(1);
        // The answer for year 1402 blocks until the latch opens, then returns rows 1 to 3; any
        // other year returns only row 10 at once.
        serveBills(query -> {
            if (query.contains("year=1402")) {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                return billRows(1, 3, null);
            }
            return billRows(10, 1, null);
        });
        EditText year = activity.findViewById(R.id.edt_year);
        year.setText("1402");
        activity.findViewById(R.id.btn_filter).performClick();
        // The second filter is pressed while the 1402 request is still held.
        year.setText("1403");
        activity.findViewById(R.id.btn_filter).performClick();
        RecyclerView list = activity.findViewById(R.id.recyclerView_f_moshtarakGahbzList);
        // Only the 1403 answer has arrived, so the list shows its single row.
        await(() -> count(list) == 1);
        // Releases the older 1402 answer after the newer one is shown.
        held.countDown();
        Thread.sleep(500);
        // The sleep lets the released answer reach the app, and idling runs its main-thread work;
        // the count must still be 1, so the late page is neither added nor shown.
        idle(500);
        assertEquals(1, count(list));
    }

    @Test
    public void billPageTakesARowWithNoStreetRowAndLeavesOutAPageWithABrokenRow() throws Exception {
        MoshtarakFolderActivity activity = openInfo(1, 1);
        // Page 1 gives rows 1 to 30, with row 30 lacking StreetRadif; any other page gives rows 31
        // and 32, with row 32 lacking Amount.
        serveBills(query -> query.contains("currentPage=1") ? billRows(1, 30, "StreetRadif") : billRows(31, 2, "Amount"));
        // The filter is pressed first, so the bill list is fetched from the bill server before the
        // tab is shown.
        activity.findViewById(R.id.btn_filter).performClick();
        ((TabLayout) activity.findViewById(R.id.tab_moshtarakFolder)).getTabAt(1).select();
        RecyclerView list = activity.findViewById(R.id.recyclerView_f_moshtarakGahbzList);
        // All 30 rows of page 1 are listed, including the one with no StreetRadif.
        await(() -> count(list) == 30);

        // Scrolling to the last row asks for page 2, whose broken row makes the whole page left
        // out: the message shows, the count stays 30 and the load-more footer is hidden.
        list.scrollToPosition(29);
        TextView message = activity.findViewById(R.id.frg_txt_message);
        await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("هیچ اطلاعاتی یافت نشد", message.getText().toString());
        assertEquals(30, count(list));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_f_laodMore).getVisibility());
    }
}
