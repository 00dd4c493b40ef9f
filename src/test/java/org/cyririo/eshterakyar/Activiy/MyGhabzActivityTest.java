/*
 * Runs MyGhabzActivity (the bills list) under Robolectric, opened from MainActivity's bills
 * button. It uses an AppServer together with the PaymentTerminal and Printer stubs and a fed
 * location fix. The screen keeps its list, views and flags in statics, so setUp resets them by
 * reflection, and the tests read and drive those statics directly. A payment runs in this order:
 * tap a row's pay button, choose card or transfer in a dialog, supply a location fix, then for a
 * card take and answer the terminal's intent and resume the activity through comeBack. After that
 * the tests check the server's bill state, the printer's output and the list reloading. Long idle
 * calls move Robolectric's clock past the screen's delayed reloads.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import stubs.pos.PaymentTerminal;
import stubs.printer.Printer;
import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bills list (MyGhabzActivity) against the server, terminal, printer and location stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyGhabzActivityTest {

    private AppServer server;
    /**
     * Built fresh by open in each test; tearDown does not destroy it.
     */
    private ActivityController<MyGhabzActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        // The screen keeps its state in statics, which outlive a test.
        for (Class<?> c : new Class<?>[]{MyGhabzActivity.class, MyGhabzActivity.FilterGhabzBottomSheet.class}) {
            // Only non-final static fields of the two classes are touched; instance fields and
            // constants are skipped.
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                // Each field gets a value by its type: "" for String, false, 0 or 0L for
                // primitives, a new ArrayList for an ArrayList, and a HashSet for any other
                // Collection type. Everything else, views included, becomes null.
                f.set(null, t == String.class ? "" : t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L
                        : Collection.class.isAssignableFrom(t) ? (t == ArrayList.class ? new ArrayList<>() : new HashSet<>()) : null);
            }
        }
        // The sweep set CurrentPage to 0, so paging is put back to start at page 1, with
        // previousPage at -1.
        MyGhabzActivity.CurrentPage = 1;
        set("previousPage", -1);
        // Group-pay state lives on Master, outside the two classes swept above, so it is reset by
        // hand.
        Master.GroupPay = false;
        Master.GroupEshterakGhabzIdToPay = null;
        resetPaymentStandIns();
    }

    @After
    public void tearDown() {
        // Answers still on their way must not reach the next test's screen.
        Master.REQUEST_QUEUE.cancelAll(request -> true);
        // Pending requests are cancelled before the server stops.
        server.stop();
    }

    @Test
    public void listsTheOfficersBillsPageByPage() {
        open();
        // 30 of the officer's 40 bills arrive on the first page.
        assertEquals(30, shown());
        assertEquals("تعداد: 40", MyGhabzActivity.TxtCount.getText().toString());
        MyGhabzActivity.RecyclerView.scrollToPosition(29);
        // Scrolling to the last row loads page two, bringing the count to 40.
        await(() -> shown() == 40);
        // Numbering runs on across pages.
        assertEquals(40, MyGhabzActivity.GhabzList.get(39).GhabzRadif);
        click(R.id.layout_refresh);
        // Refresh reloads from page one, leaving 30 rows again.
        await(() -> shown() == 30);
        click(R.id.layout_arrow_down);
        await(() -> shown() == 40);
        click(R.id.layout_back);
        // The back button finishes the activity.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyListSaysSo() {
        // apply updates the in-memory preferences at once, so open already reads officer 3, who
        // has no bills.
        Master.PREFERENCES.edit().putString("MAMOR_ID", "3").apply();
        open();
        assertEquals(0, shown());
        assertShown("هیچ اطلاعاتی یافت نشد");
    }

    @Test
    public void filterNarrowsTheListAndClearingRestoresIt() {
        open();
        click(R.id.txt_showFilter);
        Dialog sheet = MyGhabzActivity.FilterGhabzBottomSheet.dialog;
        sheet.findViewById(R.id.layout_search_street).performClick();
        // idle(0) runs the posted work that shows the street picker, so BtsSearchStreet.BtsDialog
        // exists for the next line.
        idle(0);
        RecyclerView streets = BtsSearchStreet.BtsDialog.findViewById(R.id.recyclerView_bts_searchStreet);
        await(() -> streets.getAdapter().getItemCount() == 4);
        row(streets, 1).performClick();
        assertEquals("خیابان بهار", MyGhabzActivity.FilterGhabzBottomSheet.TxtStreetName.getText().toString());
        ((CheckBox) sheet.findViewById(R.id.checkBoxSader)).setChecked(true);
        ((Spinner) sheet.findViewById(R.id.spinner_bts_a_myghabz_filter_ghabzType)).setSelection(1);
        ((EditText) sheet.findViewById(R.id.edt_bts_filterEhdakonandeh)).setText("رضا کریمی");
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        // The filtered count is not fixed in advance, so the wait is on the loading flag rather
        // than on a row count.
        await(() -> !MyGhabzActivity.isGettingFromServer);
        List<GhabzListVeiwModel> list = MyGhabzActivity.GhabzList;
        assertFalse(list.isEmpty());
        // Every returned bill must satisfy all four criteria at once: street 2, state 1, the
        // chosen type, and the typed payer name.
        for (GhabzListVeiwModel g : list) {
            assertEquals(2, g.StreetId);
            assertEquals(1, g.EshterakGhabzStateId);
            assertEquals("یک ماهه", g.GhabzTypeName);
            assertEquals("رضا کریمی", g.Ehdakonandeh);
        }
        click(R.id.txt_showFilter);
        MyGhabzActivity.FilterGhabzBottomSheet.dialog.findViewById(R.id.btn_bts_clear_filter).performClick();
        // Clearing returns to the unfiltered first page and the full total.
        await(() -> shown() == 30);
        assertEquals("تعداد: 40", MyGhabzActivity.TxtCount.getText().toString());
    }

    @Test
    public void theReportsYearChoiceLeavesTheBillsYearAlone() {
        // The collection report's year spinner, set to last year there.
        Master.PREFERENCES.edit().putInt("LastYearSelected", 1).commit();
        open();
        click(R.id.txt_showFilter);
        idle(50);
        Spinner year = MyGhabzActivity.FilterGhabzBottomSheet.dialog.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
        // Position 0 of the year spinner is where the bills sheet starts, and the LastYear flag
        // stays unset.
        assertEquals(0, year.getSelectedItemPosition());
        assertFalse(Master.PREFERENCES.getBoolean("LastYear", false));
    }

    @Test
    public void dateFieldTakesAMonthTypedOverTheOld() {
        open();
        click(R.id.txt_showFilter);
        EditText month = MyGhabzActivity.FilterGhabzBottomSheet.dialog.findViewById(R.id.edt_bts_filterVosoolDateFrom_month);
        month.setText("5");
        // The user selects the month and types another over it.
        month.getText().replace(0, 1, "6");
        assertEquals("6", month.getText().toString());
    }

    @Test
    public void rowOpensTheBillsDetails() {
        open();
        GhabzListVeiwModel bill = MyGhabzActivity.GhabzList.get(3);
        // rowOf binds a new holder with the screen's adapter, so this click runs the adapter's
        // real listener for bill 3.
        rowOf(bill).findViewById(R.id.layout_lItem_ghabzDetail).performClick();
        // getNextStartedActivity removes the intent from the queue, so later checks see only newer
        // starts.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GhabzDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(bill.EshterakGhabzId, started.getLongExtra("EshterakGhabzId", 0));
    }

    @Test
    public void paysOneBillByCardAndPrintsTheReceipt() throws Exception {
        open();
        // The test picks a bill in state 1; after payment the server reports state 4.
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1);
        payByCard(bill);
        // takePayment returns the intent the screen sent to the terminal, and approve answers it
        // as the terminal would.
        PaymentTerminal.approve(PaymentTerminal.takePayment());
        comeBack();
        // The receipt is checked by text lines the Printer stub recorded.
        await(() -> printed("شماره قبض: " + bill.EshterakGhabzId));
        assertTrue(printed("ردیف قبض: " + bill.Radif));
        JSONObject paid = bill(server, bill.EshterakGhabzId);
        assertEquals(4, paid.getInt("EshterakGhabzStateId"));
        // A card payment is recorded with PardakhtTypeId 0; a transfer is recorded with -1.
        assertEquals(0, paid.getInt("PardakhtTypeId"));
        // The list reloads 5 s after.
        idle(5000);
        // After the 5 s delay the reload shows the first page again, with the paid bill in state 4
        // there.
        await(() -> shown() == 30 && rowBill(bill.EshterakGhabzId).EshterakGhabzStateId == 4);
        // IN_PROGRESS must be cleared, or later payments would be blocked.
        assertFalse(MyGhabzActivity.IN_PROGRESS);
    }

    @Test
    public void declinedCardRecordsNothing() throws Exception {
        open();
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1);
        payByCard(bill);
        PaymentTerminal.decline(PaymentTerminal.takePayment());
        comeBack();
        assertShown("عملیات پرداخت انجام نشد\nخطا در دریافت کد رهگیری");
        // The bill stays in state 1 on the server after a decline.
        assertEquals(1, bill(server, bill.EshterakGhabzId).getInt("EshterakGhabzStateId"));
        assertTrue(Printer.printed().isEmpty());
        assertFalse(MyGhabzActivity.IN_PROGRESS);
    }

    @Test
    public void refusedPaymentAnswerPrintsNothing() throws Exception {
        open();
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1);
        payByCard(bill);
        PaymentTerminal.approve(PaymentTerminal.takePayment());
        // Meanwhile the bill was paid elsewhere: the server refuses to record it again.
        server.call("POST", "/api/EshterakGhabzApi/PayGhabz?mamorId=1&ghabzId=" + bill.EshterakGhabzId + "&vosoolType=-1&vosoolDate=", null);
        comeBack();
        await(() -> !MyGhabzActivity.IN_PROGRESS);
        assertShown("در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید4");
        assertTrue(Printer.printed().isEmpty());
        // PayGhabzInList must also be reset after the failure.
        assertFalse(MyGhabzActivity.PayGhabzInList);
    }

    @Test
    public void paysOneBillByTransferAndPrintsTheReceiptOnRequest() throws Exception {
        open();
        // Skipping a bill whose Radif equals the static ghabzRadif means the receipt check cannot
        // pass on that static's value alone.
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1 && g.Radif != MyGhabzActivity.ghabzRadif);
        payByTransfer(bill);
        // A transfer asks for the location first; feedFix supplies the device fix the screen is
        // waiting for.
        feedFix(35.7, 51.4);
        // Answering yes to the receipt dialog prints at once, so the asserts below need no wait.
        dialogButton(R.id.btn_dialog_resid_yes);
        // The receipt carries the bill's own row.
        assertTrue(printed("ردیف قبض: " + bill.Radif));
        assertTrue(printed("شماره اشتراک: " + bill.EshterakId));
        assertEquals(4, bill(server, bill.EshterakGhabzId).getInt("EshterakGhabzStateId"));
        assertEquals(-1, bill(server, bill.EshterakGhabzId).getInt("PardakhtTypeId"));
    }

    @Test
    public void groupPaymentByCardAndByTransfer() throws Exception {
        open();
        List<GhabzListVeiwModel> bills = new ArrayList<>();
        // One bill per subscription, all in state 1. The group steps below need at least six of
        // them.
        for (GhabzListVeiwModel g : MyGhabzActivity.GhabzList)
            if (g.EshterakGhabzStateId == 1 && bills.stream().noneMatch(b -> b.EshterakId == g.EshterakId)) bills.add(g);
        // Add two, and cancel.
        addToGroup(bills.get(0));
        addToGroup(bills.get(1));
        assertEquals("تعداد تجمیعی اضافه شده : 2", MyGhabzActivity.TxtGroupPayNumber.getText().toString());
        assertTrue(MyGhabzActivity.TxtTotalPrice.getText().toString().endsWith("ریال "));
        // Cancelling hides the group bar and removes the stored set of selected bill ids.
        click(R.id.enseraf);
        assertEquals(View.GONE, MyGhabzActivity.LayoutGroupPayInfo.getVisibility());
        assertNull(Master.PREFERENCES.getStringSet("UniqueEshterakGhabzIds", null));

        // By card: one payment for the group's total, then each bill recorded and printed.
        addToGroup(bills.get(0));
        addToGroup(bills.get(1));
        // The group card dialog starts the terminal's payment app; the wait lets that start happen
        // before the fix is fed.
        groupDialogButton(R.id.btn_dialog_grouppay);
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        feedFix(35.7, 51.4);
        Intent payment = PaymentTerminal.takePayment();
        // The terminal is charged once for the sum, as a string such as "150000" for bills of
        // 100000 and 50000.
        assertEquals(String.valueOf(bills.get(0).Amount + bills.get(1).Amount), payment.getStringExtra("amount"));
        PaymentTerminal.approve(payment);
        comeBack();
        // 11 s of idle lets each bill of the group be recorded and printed in turn.
        idle(11000);
        for (GhabzListVeiwModel g : bills.subList(0, 2)) {
            await(() -> printed("شماره قبض: " + g.EshterakGhabzId));
            assertEquals(4, state(g));
        }
        await(() -> shown() == 30);

        // By transfer, with receipts and without.
        for (int i = 2; i < 6; i += 2) {
            Printer.clear();
            // The list was reloaded, so the bills are taken from the current GhabzList by id.
            GhabzListVeiwModel a = rowBill(bills.get(i).EshterakGhabzId), b = rowBill(bills.get(i + 1).EshterakGhabzId);
            addToGroup(a);
            addToGroup(b);
            int at = MyGhabzActivity.GhabzList.indexOf(a);
            // Scrolling keeps the row laid out, so its holder can be read at position at further
            // down.
            MyGhabzActivity.RecyclerView.scrollToPosition(at);
            groupDialogButton(R.id.btn_dialog_variz);
            dialogButton(i == 2 ? R.id.btn_dialog_resid_yes : R.id.btn_dialog_resid_no);
            feedFix(35.7, 51.4);
            if (i == 4) {
                // Without receipts the row shows the bill paid at once, before the list reloads.
                await(() -> a.EshterakGhabzStateId == 4);
                idle(400);
                assertEquals("پرداخت شده", text(MyGhabzActivity.RecyclerView.findViewHolderForAdapterPosition(at).itemView, R.id.txt_ghabzStateName));
            }
            // 7 s covers the delayed reload after a group transfer.
            idle(7000);
            await(() -> state(a) == 4 && state(b) == 4);
            idle(500);
            for (GhabzListVeiwModel g : new GhabzListVeiwModel[]{a, b})
                assertEquals(i == 2, printed("شماره قبض: " + g.EshterakGhabzId));
            await(() -> shown() == 30);
        }
    }

    @Test
    public void locationIsStoredFromTheDeviceOrReplacedOnConsent() throws Exception {
        open();
        GhabzListVeiwModel without = first(g -> g.EshterakGhabzStateId == 1);
        payByTransfer(without);
        feedFix(35.7, 51.4);
        // With no location stored, the device fix is saved for the subscription without a
        // question.
        await(() -> !location(server, without.EshterakId).isNull("X"));
        assertEquals("35.7", location(server, without.EshterakId).optString("X"));
        assertEquals("51.4", location(server, without.EshterakId).optString("Y"));
        dialogButton(R.id.btn_dialog_resid_no);
        await(() -> shown() == 30);

        GhabzListVeiwModel with = first(g -> g.EshterakGhabzStateId == 1 && g.EshterakId != without.EshterakId);
        // Presetting x=1, y=2 makes payByTransfer ask whether to replace the stored location.
        server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=" + with.EshterakId + "&x=1&y=2", null);
        payByTransfer(with);
        // Nothing is replaced before the user answers.
        assertEquals("1", location(server, with.EshterakId).getString("X"));
        dialogButton(R.id.btn_dialog_resid_yes);
        feedFix(36.1, 52.2);
        // After yes, the next fix, 36.1, replaces the stored location.
        await(() -> location(server, with.EshterakId).optString("X").equals("36.1"));
        idle(400);
        // This answers the receipt dialog that follows, and the bill is then paid.
        dialogButton(R.id.btn_dialog_resid_no);
        assertEquals(4, bill(server, with.EshterakGhabzId).getInt("EshterakGhabzStateId"));
    }

    @Test
    public void refusingToReplaceOneLocationStillAsksForTheNext() throws Exception {
        open();
        List<GhabzListVeiwModel> bills = new ArrayList<>();
        for (GhabzListVeiwModel g : MyGhabzActivity.GhabzList)
            if (g.EshterakGhabzStateId == 1 && bills.stream().noneMatch(b -> b.EshterakId == g.EshterakId)) bills.add(g);
        // Both subscriptions already have a location, so each raises its own replace question.
        for (GhabzListVeiwModel g : bills.subList(0, 2)) {
            server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=" + g.EshterakId + "&x=1&y=2", null);
            addToGroup(g);
        }
        groupDialogButton(R.id.btn_dialog_variz);
        dialogButton(R.id.btn_dialog_resid_no);
        // The wait ends on either a shown dialog or a GPS request. The assertion then requires
        // that no GPS request was made, meaning a question was asked.
        await(() -> ShadowDialog.getLatestDialog().isShowing() || !shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        // Two noes: one for the first bill's replace question and one for the second's, which must
        // still be asked.
        dialogButton(R.id.btn_dialog_resid_no);
        dialogButton(R.id.btn_dialog_resid_no);
        await(() -> state(bills.get(0)) == 4 && state(bills.get(1)) == 4);
        for (GhabzListVeiwModel g : bills.subList(0, 2))
            assertEquals("1", location(server, g.EshterakId).getString("X"));
    }

    @Test
    public void aSecondQuickTapOnNoStartsOnePayment() {
        open();
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1);
        // A stored location makes the screen ask before paying, which gives the no button to tap
        // twice.
        server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=" + bill.EshterakId + "&x=1&y=2", null);
        rowOf(bill).findViewById(R.id.layout_lItem_pay).performClick();
        dialogButton(R.id.btn_pay);
        tapTwice(R.id.btn_dialog_resid_no);
        assertNotNull(PaymentTerminal.takePayment());
        // A second takePayment finds nothing, so only one payment intent was sent.
        assertNull(PaymentTerminal.takePayment());
    }

    // ---- helpers

    /** From the main menu's bills button. */
    private void open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_a_main_myGhabz).performClick();
        // The intent MainActivity started is used, so the activity gets the same extras as from
        // the menu.
        controller = Robolectric.buildActivity(MyGhabzActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // isLoading is private, so it is read by reflection. Both flags must be false before the
        // first page counts as loaded.
        await(() -> !MyGhabzActivity.isGettingFromServer && !(boolean) get("isLoading"));
    }

    /** Leaving for the terminal's payment app, and coming back to the list. */
    private void comeBack() {
        controller.pause().stop();
        // start rather than restart: the screen's resume path is what handles the terminal's
        // answer.
        controller.start().resume();
        // idle(0) runs what resume posts.
        idle(0);
    }

    private void payByCard(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.layout_lItem_pay).performClick();
        dialogButton(R.id.btn_pay);
        // The card path saves the location before the payment starts; the snackbar confirms it was
        // saved.
        feedFix(35.7, 51.4);
        assertShown("مکان با موفقیت ذخیره شد");
    }

    private void payByTransfer(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.layout_lItem_pay).performClick();
        dialogButton(R.id.btn_varizPayment);
    }

    private void addToGroup(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.group_Pay).performClick();
        // Adding any bill shows the group bar.
        assertEquals(View.VISIBLE, MyGhabzActivity.LayoutGroupPayInfo.getVisibility());
    }

    private void groupDialogButton(int id) {
        click(R.id.btn_payCumulative);
        dialogButton(id);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        // 500 ms lets the click's posted work and short animations finish.
        idle(500);
    }

    private int shown() {
        return count(MyGhabzActivity.RecyclerView);
    }

    private GhabzListVeiwModel first(Predicate<GhabzListVeiwModel> which) {
        // get() throws if nothing matches, which fails the test.
        return MyGhabzActivity.GhabzList.stream().filter(which).findFirst().get();
    }

    private GhabzListVeiwModel rowBill(long id) {
        return first(g -> g.EshterakGhabzId == id);
    }

    /** The list's own row for a bill, bound by the screen's adapter. */
    private View rowOf(GhabzListVeiwModel bill) {
        return row(MyGhabzActivity.RecyclerView, MyGhabzActivity.GhabzList.indexOf(bill));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        // This replaces TestSupport's row for this class. It creates and binds a holder outside
        // the layout, so positions off screen work too, though the view is not attached to the
        // list.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private int state(GhabzListVeiwModel g) {
        try {
            // A checked failure is rethrown as AssertionError so state can be called inside
            // await's lambdas.
            return bill(server, g.EshterakGhabzId).getInt("EshterakGhabzStateId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a snackbar with that text: the screen's messages queue up behind each other. */
    private void assertShown(String message) {
        await(() -> showsSnackbar(controller.get(), message));
    }

    private static Object get(String field) {
        try {
            // Static fields only: f.get is called with a null receiver.
            Field f = MyGhabzActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(String field, Object value) throws Exception {
        Field f = MyGhabzActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
