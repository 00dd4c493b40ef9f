package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubs.pos.PaymentTerminal;
import stubs.printer.Printer;
import stubs.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bills list (MyGhabzActivity) against the server, terminal, printer and location stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MyGhabzActivityTest {

    private AppServer server;
    private ActivityController<MyGhabzActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        Master.API_HOST_NAME = server.url();
        Master.PREFERENCES.edit().putString("api", server.url()).putString("MAMOR_ID", "1").apply();
        // The screen keeps its state in statics, which outlive a test.
        for (Class<?> c : new Class<?>[]{MyGhabzActivity.class, MyGhabzActivity.FilterGhabzBottomSheet.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                f.setAccessible(true);
                Class<?> t = f.getType();
                f.set(null, t == String.class ? "" : t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L
                        : Collection.class.isAssignableFrom(t) ? (t == ArrayList.class ? new ArrayList<>() : new HashSet<>()) : null);
            }
        }
        MyGhabzActivity.CurrentPage = 1;
        set("previousPage", -1);
        Master.LastTransactionRRN = "";
        Master.GroupPay = false;
        Master.GroupEshterakGhabzIdToPay = null;
        Master.EshterakGhabzIdToPay = 0;
        Printer.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // Answers still on their way must not reach the next test's screen.
        Master.REQUEST_QUEUE.cancelAll(request -> true);
        server.stop();
    }

    @Test
    public void listsTheOfficersBillsPageByPage() {
        open();
        assertEquals(30, shown());
        assertEquals("تعداد: 40", MyGhabzActivity.TxtCount.getText().toString());
        MyGhabzActivity.RecyclerView.scrollToPosition(29);
        waitUntil(() -> shown() == 40);
        // Numbering runs on across pages.
        assertEquals(40, MyGhabzActivity.GhabzList.get(39).GhabzRadif);
        click(R.id.layout_refresh);
        waitUntil(() -> shown() == 30);
        click(R.id.layout_arrow_down);
        waitUntil(() -> shown() == 40);
        click(R.id.layout_back);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void emptyListSaysSo() {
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
        idle(0);
        RecyclerView streets = BtsSearchStreet.BtsDialog.findViewById(R.id.recyclerView_bts_searchStreet);
        waitUntil(() -> streets.getAdapter().getItemCount() == 4);
        row(streets, 1).performClick();
        assertEquals("خیابان بهار", MyGhabzActivity.FilterGhabzBottomSheet.TxtStreetName.getText().toString());
        ((CheckBox) sheet.findViewById(R.id.checkBoxSader)).setChecked(true);
        ((Spinner) sheet.findViewById(R.id.spinner_bts_a_myghabz_filter_ghabzType)).setSelection(1);
        sheet.findViewById(R.id.btn_bts_filter).performClick();
        waitUntil(() -> !MyGhabzActivity.isGettingFromServer);
        List<GhabzListVeiwModel> list = MyGhabzActivity.GhabzList;
        assertFalse(list.isEmpty());
        for (GhabzListVeiwModel g : list) {
            assertEquals(2, g.StreetId);
            assertEquals(1, g.EshterakGhabzStateId);
            assertEquals("یک ماهه", g.GhabzTypeName);
        }
        click(R.id.txt_showFilter);
        MyGhabzActivity.FilterGhabzBottomSheet.dialog.findViewById(R.id.btn_bts_clear_filter).performClick();
        waitUntil(() -> shown() == 30);
        assertEquals("تعداد: 40", MyGhabzActivity.TxtCount.getText().toString());
    }

    @Test
    public void rowOpensTheBillsDetails() {
        open();
        GhabzListVeiwModel bill = MyGhabzActivity.GhabzList.get(3);
        rowOf(bill).findViewById(R.id.layout_lItem_ghabzDetail).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GhabzDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(bill.EshterakGhabzId, started.getLongExtra("EshterakGhabzId", 0));
    }

    @Test
    public void paysOneBillByCardAndPrintsTheReceipt() throws Exception {
        open();
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1);
        payByCard(bill);
        PaymentTerminal.approve(PaymentTerminal.takePayment());
        comeBack();
        waitUntil(() -> Printer.printed().contains("شماره قبض: " + bill.EshterakGhabzId));
        assertTrue(Printer.printed().contains("ردیف قبض: " + bill.Radif));
        JSONObject paid = bill(bill.EshterakGhabzId);
        assertEquals(4, paid.getInt("EshterakGhabzStateId"));
        assertEquals(0, paid.getInt("PardakhtTypeId"));
        // The list reloads 5 s after.
        idle(5000);
        waitUntil(() -> shown() == 30 && rowBill(bill.EshterakGhabzId).EshterakGhabzStateId == 4);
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
        assertEquals(1, bill(bill.EshterakGhabzId).getInt("EshterakGhabzStateId"));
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
        waitUntil(() -> !MyGhabzActivity.IN_PROGRESS);
        assertShown("در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید4");
        assertTrue(Printer.printed().isEmpty());
        assertFalse(MyGhabzActivity.PayGhabzInList);
    }

    @Test
    public void paysOneBillByTransferAndPrintsTheReceiptOnRequest() throws Exception {
        open();
        GhabzListVeiwModel bill = first(g -> g.EshterakGhabzStateId == 1 && g.Radif != MyGhabzActivity.ghabzRadif);
        payByTransfer(bill);
        feedFix(35.7, 51.4);
        dialogButton(R.id.btn_dialog_resid_yes);
        // The receipt carries the bill's own row.
        assertTrue(Printer.printed().contains("ردیف قبض: " + bill.Radif));
        assertTrue(Printer.printed().contains("شماره اشتراک: " + bill.EshterakId));
        assertEquals(4, bill(bill.EshterakGhabzId).getInt("EshterakGhabzStateId"));
        assertEquals(-1, bill(bill.EshterakGhabzId).getInt("PardakhtTypeId"));
    }

    @Test
    public void groupPaymentByCardAndByTransfer() throws Exception {
        open();
        List<GhabzListVeiwModel> bills = new ArrayList<>();
        for (GhabzListVeiwModel g : MyGhabzActivity.GhabzList)
            if (g.EshterakGhabzStateId == 1 && bills.stream().noneMatch(b -> b.EshterakId == g.EshterakId)) bills.add(g);
        // Add two, and cancel.
        addToGroup(bills.get(0));
        addToGroup(bills.get(1));
        assertEquals("تعداد تجمیعی اضافه شده : 2", MyGhabzActivity.TxtGroupPayNumber.getText().toString());
        assertTrue(MyGhabzActivity.TxtTotalPrice.getText().toString().endsWith("ریال "));
        click(R.id.enseraf);
        assertEquals(View.GONE, MyGhabzActivity.LayoutGroupPayInfo.getVisibility());
        assertNull(Master.PREFERENCES.getStringSet("UniqueEshterakGhabzIds", null));

        // By card: one payment for the group's total, then each bill recorded and printed.
        addToGroup(bills.get(0));
        addToGroup(bills.get(1));
        groupDialogButton(R.id.btn_dialog_grouppay);
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        feedFix(35.7, 51.4);
        Intent payment = PaymentTerminal.takePayment();
        assertEquals(String.valueOf(bills.get(0).Amount + bills.get(1).Amount), payment.getStringExtra("amount"));
        PaymentTerminal.approve(payment);
        comeBack();
        idle(11000);
        for (GhabzListVeiwModel g : bills.subList(0, 2)) {
            waitUntil(() -> Printer.printed().contains("شماره قبض: " + g.EshterakGhabzId));
            assertEquals(4, state(g));
        }
        waitUntil(() -> shown() == 30);

        // By transfer, with receipts and without.
        for (int i = 2; i < 6; i += 2) {
            Printer.clear();
            GhabzListVeiwModel a = rowBill(bills.get(i).EshterakGhabzId), b = rowBill(bills.get(i + 1).EshterakGhabzId);
            addToGroup(a);
            addToGroup(b);
            groupDialogButton(R.id.btn_dialog_variz);
            dialogButton(i == 2 ? R.id.btn_dialog_resid_yes : R.id.btn_dialog_resid_no);
            feedFix(35.7, 51.4);
            idle(7000);
            waitUntil(() -> state(a) == 4 && state(b) == 4);
            idle(500);
            for (GhabzListVeiwModel g : new GhabzListVeiwModel[]{a, b})
                assertEquals(i == 2, Printer.printed().contains("شماره قبض: " + g.EshterakGhabzId));
            waitUntil(() -> shown() == 30);
        }
    }

    @Test
    public void locationIsStoredFromTheDeviceOrReplacedOnConsent() throws Exception {
        open();
        GhabzListVeiwModel without = first(g -> g.EshterakGhabzStateId == 1);
        payByTransfer(without);
        feedFix(35.7, 51.4);
        waitUntil(() -> !location(without.EshterakId).isNull("X"));
        assertEquals("35.7", location(without.EshterakId).optString("X"));
        assertEquals("51.4", location(without.EshterakId).optString("Y"));
        dialogButton(R.id.btn_dialog_resid_no);
        waitUntil(() -> shown() == 30);

        GhabzListVeiwModel with = first(g -> g.EshterakGhabzStateId == 1 && g.EshterakId != without.EshterakId);
        server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=" + with.EshterakId + "&x=1&y=2", null);
        payByTransfer(with);
        assertEquals("1", location(with.EshterakId).getString("X"));
        dialogButton(R.id.btn_dialog_resid_yes);
        feedFix(36.1, 52.2);
        waitUntil(() -> location(with.EshterakId).optString("X").equals("36.1"));
        idle(400);
        dialogButton(R.id.btn_dialog_resid_no);
        assertEquals(4, bill(with.EshterakGhabzId).getInt("EshterakGhabzStateId"));
    }

    // ---- helpers

    /** From the main menu's bills button. */
    private void open() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_a_main_myGhabz).performClick();
        controller = Robolectric.buildActivity(MyGhabzActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        waitUntil(() -> !MyGhabzActivity.isGettingFromServer && !(boolean) get("isLoading"));
    }

    /** Leaving for the terminal's payment app, and coming back to the list. */
    private void comeBack() {
        controller.pause().stop();
        controller.start().resume();
        idle(0);
    }

    private void payByCard(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.layout_lItem_pay).performClick();
        dialogButton(R.id.btn_pay);
        feedFix(35.7, 51.4);
        assertShown("مکان با موفقیت ذخیره شد");
    }

    private void payByTransfer(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.layout_lItem_pay).performClick();
        dialogButton(R.id.btn_varizPayment);
    }

    private void addToGroup(GhabzListVeiwModel bill) {
        rowOf(bill).findViewById(R.id.group_Pay).performClick();
        assertEquals(View.VISIBLE, MyGhabzActivity.LayoutGroupPayInfo.getVisibility());
    }

    private void groupDialogButton(int id) {
        click(R.id.btn_payCumulative);
        dialogButton(id);
    }

    /** Waits for the dialog with that button (the screen shows them after a delay) and presses it. */
    private void dialogButton(int id) {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(500);
    }

    /** Answers the location requests made so far with one fix. */
    private void feedFix(double latitude, double longitude) {
        waitUntil(() -> !shadowOf(locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager()).simulateLocation(fix);
        idle(500);
    }

    private void click(int id) {
        controller.get().findViewById(id).performClick();
        idle(500);
    }

    private int shown() {
        RecyclerView.Adapter<?> adapter = MyGhabzActivity.RecyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private GhabzListVeiwModel first(Predicate<GhabzListVeiwModel> which) {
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
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private JSONObject bill(long id) throws Exception {
        return new JSONObject(server.call("GET", "/api/EshterakGhabzApi/Get/" + id, null));
    }

    private int state(GhabzListVeiwModel g) {
        try {
            return bill(g.EshterakGhabzId).getInt("EshterakGhabzStateId");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject location(long eshterakId) {
        try {
            return new JSONObject(server.call("GET", "/api/EshterakApi/getEshterakLocation?eshterakId=" + eshterakId, null));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for a snackbar with that text: the screen's messages queue up behind each other. */
    private void assertShown(String message) {
        waitUntil(() -> messages().contains(message));
    }

    private List<String> messages() {
        List<String> texts = new ArrayList<>();
        collect(controller.get().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static Object get(String field) {
        try {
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

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: Volley answers on its own threads. */
    private static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
