/*
 * Drives GhabzEditActivity to make a one-off bill for a donor and subscription chosen through its
 * search, select and add sheets. It then follows the started intent into GhabzCreateResultActivty
 * and pays there. search and row wait for lists that fill asynchronously. submit enters the amount
 * and reason, builds the result screen from the started intent and waits until the bill has
 * loaded, and payByCard then works on that screen. The chosen ids sit in static fields, which the
 * tests read, and which one test sets directly. Stored bills are checked with bill() and counted
 * with bills().
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.pos.PaymentTerminal;
import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a one-off bill, with the person and subscription sheets, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class GhabzEditActivityTest {

    private AppServer server;
    private ActivityController<GhabzEditActivity> form;
    private GhabzEditActivity activity;
    /**
     * Set by submit. payByCard uses it, so it has to run after submit.
     */
    private ActivityController<GhabzCreateResultActivty> result;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        resetPaymentStandIns();
        // Built after the server starts so that its first requests reach it.
        form = Robolectric.buildActivity(GhabzEditActivity.class).setup();
        activity = form.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Types into a search sheet and waits for its answer. */
    private RecyclerView search(Dialog sheet, String text) {
        ((EditText) sheet.findViewById(R.id.edt_bts_search)).setText(text);
        sheet.findViewById(R.id.btn_bts_search).performClick();
        RecyclerView list = sheet.findViewById(R.id.recyclerView_bts_search);
        TextView message = sheet.findViewById(R.id.txt_bts_search_message);
        // A search ends either with a list adapter (hits) or with the message shown (none), so the
        // wait also returns for empty searches.
        await(() -> list.getAdapter() != null || message.getVisibility() == View.VISIBLE);
        return list;
    }

    /** The row view at this position, once the list has one. */
    private static View row(RecyclerView list, int position) {
        // Waits for more than position rows. It then measures and lays out the list at 1000 by
        // 5000 pixels so that the RecyclerView binds view holders; without a layout,
        // findViewHolderForAdapterPosition finds none.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Amount and a typed reason, submit, and the result screen that opens. */
    private GhabzCreateResultActivty submit(String amount, String babat) {
        ((EditText) activity.findViewById(R.id.edt_ghabzAmount)).setText(amount);
        // Pressing this first brings up the free-text reason field.
        click(activity, R.id.btn_edtBabat);
        ((EditText) activity.findViewById(R.id.edt_a_ghabzEdit_babat)).setText(babat);
        click(activity, R.id.btn_submit);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Robolectric does not launch the started screen, so it is built from the intent the form
        // sent.
        result = Robolectric.buildActivity(GhabzCreateResultActivty.class, shadowOf(activity).getNextStartedActivity()).setup();
        GhabzCreateResultActivty screen = result.get();
        // A positive GhabzAmount shows that the result screen has loaded the bill. Its id header
        // is then checked in Persian digits.
        await(() -> screen.GhabzAmount > 0);
        assertEquals("شماره قبض: " + Lib.persianNumber(String.valueOf(GhabzCreateResultActivty.EshterakGhabzId)), screen.TxtGhabzId.getText().toString());
        return screen;
    }

    /** Card payment on the result screen: the terminal answers, the screen comes back. */
    private void payByCard(boolean approve) {
        click(result.get(), R.id.btn_payGhabz);
        Intent payment = PaymentTerminal.takePayment();
        // The terminal gets the loaded amount as plain digits. For example, a typed "1,200,000"
        // arrives as "1200000".
        assertEquals(String.valueOf(result.get().GhabzAmount), payment.getStringExtra("amount"));
        if (approve)
            PaymentTerminal.approve(payment);
        else
            PaymentTerminal.decline(payment);
        // Brings the result screen back to the front so it handles the terminal's answer.
        result.pause().stop().start().resume();
        idle(0);
    }

    @Test
    public void billsASearchedDonorsChosenSubscriptionAndTakesATransfer() throws Exception {
        click(activity, R.id.layout_searchPerson);
        RecyclerView persons = search(sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SearchPerson"), "فاطمه محمدی");
        // The search returns a single donor. Choosing her opens the select sheet with her three
        // subscriptions, and row 1 picks subscription 14.
        assertEquals(1, persons.getAdapter().getItemCount());
        row(persons, 0).performClick();
        // Fatemeh has three subscriptions: the select sheet offers them.
        Dialog select = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SelectEshterak");
        RecyclerView list = select.findViewById(R.id.recyclerView_bts_selectEshterak);
        assertEquals(3, list.getAdapter().getItemCount());
        row(list, 1).findViewById(R.id.btn_select).performClick();
        assertEquals(2, GhabzEditActivity.PersonId);
        assertEquals(14, GhabzEditActivity.EshterakId);
        assertEquals("فاطمه محمدی", GhabzEditActivity.TxtPersonFullName.getText().toString());

        GhabzCreateResultActivty screen = submit("25000", "نذر");
        long id = GhabzCreateResultActivty.EshterakGhabzId;
        assertEquals(14, screen.EshterakId);
        // The reason typed on the form is stored on the server's bill as Babat.
        assertEquals("نذر", bill(server, id).getString("Babat"));

        click(screen, R.id.btn_varizPayment);
        dialogButton(R.id.btn_dialog_resid_yes);
        // The transfer is stored as PardakhtTypeId -1, and the receipt prints the amount grouped
        // with commas.
        assertEquals(-1, bill(server, id).getInt("PardakhtTypeId"));
        assertTrue(printed("مبلغ: 25,000 ریال "));
        // Paid: a second transfer is refused on the screen.
        await(() -> GhabzCreateResultActivty.GhabzStateId == 4);
        click(screen, R.id.btn_varizPayment);
        // Once the state is 4, the result screen refuses a second transfer.
        await(() -> showsSnackbar(screen, "عملیات قابل انجام نیست"));
    }

    @Test
    public void billsANewDonorsNewSubscriptionAndTakesACard() throws Exception {
        click(activity, R.id.layout_addPerson);
        Dialog form = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-AddPerson");
        ((EditText) form.findViewById(R.id.edt_person_name)).setText("کاوه");
        ((EditText) form.findViewById(R.id.edt_person_mobile)).setText("۰۹۱۲۳۴۵۶۷۸۹");
        ((EditText) form.findViewById(R.id.edt_person_address)).setText("تهران، خیابان نو");
        form.findViewById(R.id.btn_bts_addPerson_save).performClick();
        // Saving without a family name only sets the sheet's message. The mobile typed in Persian
        // digits is accepted on the second save.
        assertEquals("نام خانوادگی نیکوکار وارد نشده است", ((TextView) form.findViewById(R.id.txt_bts_addPerson_message)).getText().toString());
        ((EditText) form.findViewById(R.id.edt_person_family)).setText("آهنگر");
        form.findViewById(R.id.btn_bts_addPerson_save).performClick();
        await(() -> GhabzEditActivity.PersonId > 0);
        long personId = GhabzEditActivity.PersonId;
        assertEquals("کاوه آهنگر", GhabzEditActivity.TxtPersonFullName.getText().toString());
        // He has no subscription yet.
        click(activity, R.id.layout_searchEshterak);
        // Checked without waiting, so the screen decides this locally: a new donor has no
        // subscriptions to search.
        assertTrue(showsSnackbar(activity, "هیچ اشتراکی برای این نیکوکار ثبت نشده است"));

        click(activity, R.id.layout_addEshterak);
        Dialog add = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-AddEshterak");
        Spinner types = add.findViewById(R.id.bts_spinner_ghabzType);
        // Waits until the types list has more than one entry before choosing position 1.
        await(() -> types.getAdapter() != null && types.getAdapter().getCount() > 1);
        types.setSelection(1);
        add.findViewById(R.id.bts_btn_select_address).performClick();
        row(sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-AddEshterak-SelectAddress").findViewById(R.id.recyclerView_bts_selectAddress), 0).performClick();
        add.findViewById(R.id.bts_layout_search_street).performClick();
        Dialog streets = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-AddEshterak-SearchStreet");
        // Searches streets with an empty query and takes the first row.
        streets.findViewById(R.id.btn_bts_searchStreet).performClick();
        row(streets.findViewById(R.id.recyclerView_bts_searchStreet), 0).performClick();
        ((EditText) add.findViewById(R.id.bts_edt_eshterakAmount)).setText("100000");
        Spinner mobiles = add.findViewById(R.id.bts_spinner_mobile);
        // The mobile spinner fills from the new donor's data, and the test waits for it before
        // submitting.
        await(() -> mobiles.getAdapter() != null && mobiles.getAdapter().getCount() > 0);
        add.findViewById(R.id.bts_btn_submit).performClick();
        // EshterakId becomes positive once the server has created the subscription.
        await(() -> GhabzEditActivity.EshterakId > 0);
        long eshterakId = GhabzEditActivity.EshterakId;

        GhabzCreateResultActivty screen = submit("40000", "صدقه");
        long id = GhabzCreateResultActivty.EshterakGhabzId;
        assertEquals(personId, screen.PersonId);
        assertEquals(eshterakId, screen.EshterakId);
        payByCard(true);
        // The receipt is printed only after the screen handles the approval on return, so the test
        // waits for it. The card payment is stored as PardakhtTypeId 0.
        await(() -> printed("شماره قبض: " + id));
        assertEquals(0, bill(server, id).getInt("PardakhtTypeId"));
        assertTrue(printed("بابت: صدقه"));
        assertTrue(printed("نیکوکار محترم: کاوه آهنگر"));
    }

    @Test
    public void billsASubscriptionFoundWithoutDonorAndARefusedCardRecordsNothing() throws Exception {
        click(activity, R.id.layout_searchEshterak);
        RecyclerView list = search(sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SearchEshterak"), "اموات عباس");
        assertEquals(1, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.btn_select).performClick();
        assertEquals(36, GhabzEditActivity.EshterakId);
        // Choosing a subscription found by its own search also sets PersonId to that
        // subscription's donor, 11.
        assertEquals(11, GhabzEditActivity.PersonId);

        GhabzCreateResultActivty screen = submit("1,200,000", "خمس");
        long id = GhabzCreateResultActivty.EshterakGhabzId;
        // The amount typed with commas reaches the result screen as 1200000.
        assertEquals(1200000, screen.GhabzAmount);
        payByCard(false);
        await(() -> showsSnackbar(screen, "عملیات پرداخت انجام نشد\nخطا در دریافت کد رهگیری از سمت پوز"));
        // A declined card leaves the bill in state 1 and clears the in-flight id.
        assertEquals(1, bill(server, id).getInt("EshterakGhabzStateId"));
        assertEquals(0, Master.EshterakGhabzIdToPay);
    }

    @Test
    public void emptySearchesSayNothingWasFound() {
        click(activity, R.id.layout_searchPerson);
        Dialog persons = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SearchPerson");
        search(persons, "ناشناس");
        assertEquals("هیچ نیکوکاری یافت نشد", ((TextView) persons.findViewById(R.id.txt_bts_search_message)).getText().toString());
        // Closes the first sheet before opening the second, so only one search sheet is up.
        persons.dismiss();
        click(activity, R.id.layout_searchEshterak);
        Dialog eshteraks = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SearchEshterak");
        search(eshteraks, "ناشناس");
        assertEquals("هیچ اشتراکی یافت نشد", ((TextView) eshteraks.findViewById(R.id.txt_bts_search_message)).getText().toString());
    }

    @Test
    public void aRefusedBillStaysOnTheForm() throws Exception {
        // Sets the static ids directly, skipping the sheets.
        GhabzEditActivity.PersonId = 10;
        GhabzEditActivity.EshterakId = 34; // deleted: the server makes no bill on it
        ((EditText) activity.findViewById(R.id.edt_ghabzAmount)).setText("5000");
        click(activity, R.id.btn_submit);
        await(() -> showsSnackbar(activity, "هنگام ایجاد قبض خطایی رخ داد"));
        // A refused bill opens no result screen, so the form can be sent again.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // It can be sent again, and a second tap while it is on its way makes no second bill.
        GhabzEditActivity.EshterakId = 14;
        // Counted before the double tap so that exactly one new bill can be asserted.
        int bills = bills(14);
        // Real touch events are used because, unlike performClick, they do nothing on a disabled
        // button.
        tap(activity.findViewById(R.id.btn_submit));
        tap(activity.findViewById(R.id.btn_submit));
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Gives a second request, if one was sent, time to reach the server before the recount.
        Thread.sleep(500);
        assertEquals(bills + 1, bills(14));
    }

    /** A finger's tap, which a disabled button ignores. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1) with the same timestamps. idle(0) then runs the click that the
        // up event posts.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
    }

    private int bills(long eshterakId) throws Exception {
        // Counts the bills the server lists on page 1 for this subscription.
        return new JSONArray(server.call("GET", "/api/EshterakGhabzApi/GetAllByEshterakId?eshterakId=" + eshterakId + "&currentPage=1", null)).length();
    }

    @Test
    public void aBriefAbsenceKeepsTheChoiceAndTheSelectSheet() {
        // Pauses, stops, restarts and resumes the same instance both before and after the choice.
        // The chosen subscription 14 must still be the one submitted.
        form.pause().stop().restart().resume();
        click(activity, R.id.layout_searchPerson);
        row(search(sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SearchPerson"), "فاطمه محمدی"), 0).performClick();
        Dialog select = sheet(activity.getSupportFragmentManager(), "GhabzEditActivity-SelectEshterak");
        row(select.findViewById(R.id.recyclerView_bts_selectEshterak), 1).findViewById(R.id.btn_select).performClick();
        form.pause().stop().restart().resume();
        assertEquals(14, submit("25000", "نذر").EshterakId);
    }
}
