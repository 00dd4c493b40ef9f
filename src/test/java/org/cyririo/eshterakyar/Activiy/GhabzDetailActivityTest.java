/*
 * Exercises GhabzDetailActivity against the AppServer and PaymentTerminal. It reads the screen
 * through the activity's static views and fields, and the stored record through bill(server, id).
 * open() builds the screen from an intent carrying EshterakGhabzId and waits until that id shows
 * in Persian digits. A card payment is taken from PaymentTerminal as an intent, approved or
 * declined there, and answered when comeBack cycles the lifecycle. Transfers and cheques are
 * confirmed in a dialog or sheet. Printing is checked with printed(), and location storage with
 * feedFix and location(server, id).
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

import stubs.pos.PaymentTerminal;
import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The bill detail screen against the server, terminal, printer and location stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class GhabzDetailActivityTest {

    /**
     * The snackbar text that the screen shows when the bill's state forbids an action, such as a
     * second pay-in-future or a card payment after no-pay.
     */
    private static final String REFUSED = "این عملیات قابل انجام نیست";
    private AppServer server;
    private ActivityController<GhabzDetailActivity> controller;
    private GhabzDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        // Stores the officer's full name in preferences. The cheque receipt text below shows it in
        // parentheses.
        Master.PREFERENCES.edit().putString("MAMOR_FULL_NAME", "علی رضایی").commit();
        // Reset before each test, because these tests count the payments started (one test expects
        // exactly one) and search the printed text.
        resetPaymentStandIns();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens a bill as a bill row does, and waits until it shows. */
    private void open(long id) {
        Intent intent = new Intent(Master.MASTER_CONTEXT, GhabzDetailActivity.class).putExtra("EshterakGhabzId", id);
        controller = Robolectric.buildActivity(GhabzDetailActivity.class, intent).setup();
        activity = controller.get();
        // The id label is filled only once the bill has loaded. It is compared in Persian digits
        // via Lib.persianNumber, so bill 4 shows as ۴.
        await(() -> GhabzDetailActivity.TxtGhabzId.getText().toString().equals(Lib.persianNumber(String.valueOf(id))));
    }

    private String state() {
        return GhabzDetailActivity.TxtGhabzState.getText().toString();
    }

    /** The screen comes back to the front after the payment app. */
    private void comeBack() {
        // Mimics the screen coming back from the payment app. The screen acts on the terminal's
        // answer when it resumes, and idle(0) then runs the work that was posted.
        controller.pause().stop().start().resume();
        idle(0);
    }

    @Test
    public void loadsTheBillAndMovesInStreetOrder() {
        open(4);
        assertEquals("۱۵۰,۰۰۰", GhabzDetailActivity.TxtGhabzAmount.getText().toString());
        assertEquals("فاطمه محمدی", GhabzDetailActivity.TxtEhdakonandeh.getText().toString());
        assertEquals("بدهکار", state());
        // Bill 4 is on row 2 of street 1; row 3's latest open bill is 55, row 1's is 3.
        click(activity, R.id.btn_nextGhabz);
        // Next and previous follow the street row order, not the bill id: 4 goes to 55, back to 4,
        // then to 3. Previous from row 1 only shows a snackbar.
        await(() -> GhabzDetailActivity.EshterakGhabzId == 55);
        assertEquals("کمک به جهیزیه", GhabzDetailActivity.TxtBabat.getText().toString());
        click(activity, R.id.btn_previousGhabz);
        await(() -> GhabzDetailActivity.EshterakGhabzId == 4);
        click(activity, R.id.btn_previousGhabz);
        await(() -> GhabzDetailActivity.EshterakGhabzId == 3);
        click(activity, R.id.btn_previousGhabz);
        await(() -> showsSnackbar(activity, "قبض قبلی بر اساس ردیف خیابان وجود ندارد"));
    }

    @Test
    public void nextFromAPaidBillToAHalfPaidOneShowsTheSmsBox() {
        // Bill 33 (street 3, row 1) is paid; row 2's bill 34 is half paid.
        open(33);
        // The SMS box is hidden for a paid bill and appears once next lands on a half-paid one.
        assertEquals(View.GONE, GhabzDetailActivity.LayoutSendMessage.getVisibility());
        click(activity, R.id.btn_nextGhabz);
        await(() -> GhabzDetailActivity.EshterakGhabzId == 34 && state().equals("نیمه بدهکار"));
        assertEquals(View.VISIBLE, GhabzDetailActivity.LayoutSendMessage.getVisibility());
    }

    @Test
    public void paysByCardRecordsPrintsAndStoresTheLocation() throws Exception {
        open(4);
        click(activity, R.id.btn_pay);
        // Subscription 2 has no location: the device's is stored, and the terminal is started.
        await(() -> Master.EshterakGhabzIdToPay == 4);
        Intent payment = PaymentTerminal.takePayment();
        // The terminal gets the amount as plain digits, "150000", while the screen shows it
        // grouped in Persian digits.
        assertEquals("150000", payment.getStringExtra("amount"));
        feedFix(35.7, 51.4);
        // The stored location is matched as text, so the test only needs both coordinates to
        // appear in it.
        await(() -> location(server, 2).toString().contains("35.7") && location(server, 2).toString().contains("51.4"));
        String rrn = PaymentTerminal.approve(payment);
        comeBack();
        // State id 4 goes with the paid text. The card payment is stored as PardakhtTypeId 0,
        // transfers elsewhere as -1 and cheques as -2.
        await(() -> "پرداخت شده".equals(state()) && GhabzDetailActivity.GhabzStateId == 4);
        assertEquals(0, bill(server, 4).getInt("PardakhtTypeId"));
        assertTrue(printed("شماره قبض: 4"));
        assertTrue(printed("مبلغ: 150,000 ریال "));
        assertEquals(0, Master.EshterakGhabzIdToPay);
        assertFalse(rrn.isEmpty());
    }

    @Test
    public void aSecondQuickTapOnNoStartsOnePayment() {
        // Giving subscription 2 a location first means the pay flow needs no fix and comes
        // straight to the receipt dialog.
        server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=2&x=1&y=2", null);
        open(4);
        click(activity, R.id.btn_pay);
        tapTwice(R.id.btn_dialog_resid_no);
        // Two quick taps on No produce exactly one terminal intent: the second takePayment finds
        // none.
        assertNotNull(PaymentTerminal.takePayment());
        assertNull(PaymentTerminal.takePayment());
    }

    @Test
    public void declinedCardRecordsNothing() throws Exception {
        open(4);
        click(activity, R.id.btn_pay);
        await(() -> Master.EshterakGhabzIdToPay == 4);
        PaymentTerminal.decline(PaymentTerminal.takePayment());
        comeBack();
        await(() -> showsSnackbar(activity, "عملیات پرداخت انجام نشد\nخطا در دریافت کد رهگیری از سمت پوز"));
        // After a decline, the bill stays in state 1 and the in-flight id is cleared.
        // GhabzDetail_InProgress is false again, so the screen takes new actions.
        assertEquals(1, bill(server, 4).getInt("EshterakGhabzStateId"));
        assertEquals(0, Master.EshterakGhabzIdToPay);
        assertFalse(GhabzDetailActivity.GhabzDetail_InProgress);
    }

    @Test
    public void paysByTransferAndPrintsTheReceipt() throws Exception {
        open(8);
        click(activity, R.id.btn_varizPayment);
        // The dialog's Yes confirms the transfer, which is stored as PardakhtTypeId -1, and prints
        // a receipt with the donor's name.
        dialogButton(R.id.btn_dialog_resid_yes);
        await(() -> GhabzDetailActivity.GhabzStateId == 4);
        assertEquals(-1, bill(server, 8).getInt("PardakhtTypeId"));
        assertTrue(printed("نیکوکار محترم: حسین جعفری"));
        assertTrue(printed("به حسابهای بانکی خیریه واریز یا بصورت نقدی پرداخت گردید."));
    }

    @Test
    public void paysByChequeThenPrintsTheReceiptAgain() throws Exception {
        open(11);
        click(activity, R.id.btn_chequePayment);
        // The tag must match exactly the one the activity uses when it shows the cheque sheet.
        android.app.Dialog sheet = sheet(activity.getSupportFragmentManager(), "GahbzDetailActivity-ChequePayment");
        ((EditText) sheet.findViewById(R.id.edt_bts_cheque_number)).setText("778899");
        ((EditText) sheet.findViewById(R.id.edt_bts_cheque_year)).setText("1404");
        ((EditText) sheet.findViewById(R.id.edt_bts_cheque_month)).setText("2");
        ((EditText) sheet.findViewById(R.id.edt_bts_cheque_day)).setText("15");
        ((EditText) sheet.findViewById(R.id.edt_bts_cheque_bank)).setText("ملی");
        sheet.findViewById(R.id.btn_bts_save).performClick();
        await(() -> GhabzDetailActivity.GhabzStateId == 4);
        assertEquals(-2, bill(server, 11).getInt("PardakhtTypeId"));
        // The receipt sentence is built from the cheque number, the date (month 2 padded to 02,
        // and day), the bank, the bill id and the officer's name from preferences.
        assertTrue(printed("چک به شماره 778899 به تاریخ 1404/02/15 از بانک ملی بابت قبض به شماره 11 به مامور خیریه (علی رضایی) تحویل داده شد"));

        // Closes the sheet before reprinting. The reprint is checked for its copy line and for the
        // bill id.
        sheet.dismiss();
        click(activity, R.id.btn_printGhabz);
        assertTrue(printed("رونوشت رسید"));
        assertTrue(printed("شماره قبض: 11"));
    }

    @Test
    public void payInFutureNoPayAndCancelChangeTheStateAndTheButtonsFollow() throws Exception {
        open(2);
        click(activity, R.id.btn_payInFuture);
        await(() -> "پرداخت در آینده".equals(state()));
        // On the server, pay-in-future is state 6, cancelled is 5 and no-pay is 3. A second
        // pay-in-future on the same bill is refused.
        assertEquals(6, bill(server, 2).getInt("EshterakGhabzStateId"));
        click(activity, R.id.btn_payInFuture);
        await(() -> showsSnackbar(activity, REFUSED));

        click(activity, R.id.btn_ebtal);
        await(() -> "باطل شده".equals(state()));
        assertEquals(5, bill(server, 2).getInt("EshterakGhabzStateId"));
        // A cancelled bill takes no payment.
        click(activity, R.id.btn_varizPayment);
        click(activity, R.id.btn_noPay);
        // A cancelled bill ignores both the transfer and no-pay: neither the server nor
        // GhabzStateId leaves 5.
        assertEquals(5, bill(server, 2).getInt("EshterakGhabzStateId"));
        assertEquals(5, GhabzDetailActivity.GhabzStateId);

        open(3);
        click(activity, R.id.btn_noPay);
        await(() -> "انصراف از پرداخت".equals(state()));
        assertEquals(3, bill(server, 3).getInt("EshterakGhabzStateId"));
        click(activity, R.id.btn_pay);
        await(() -> showsSnackbar(activity, REFUSED));
    }

    @Test
    public void falseAnswersLeaveTheBillAsItWas() throws Exception {
        open(4);
        // Meanwhile the bill was paid elsewhere.
        server.call("POST", "/api/EshterakGhabzApi/PayGhabz?mamorId=2&ghabzId=4&vosoolType=-1&vosoolDate=&cmnt=", null);
        click(activity, R.id.btn_payInFuture);
        await(() -> showsSnackbar(activity, "خطا هنگام ذخیره اطلاعات"));
        assertEquals("بدهکار", state());
        click(activity, R.id.btn_varizPayment);
        // The two error snackbars differ only by the trailing 1, which tells which action
        // answered. In both cases the screen's state stays 1.
        await(() -> showsSnackbar(activity, "خطا هنگام ذخیره اطلاعات1"));
        assertEquals(1, GhabzDetailActivity.GhabzStateId);
    }

    @Test
    public void storesTheComment() throws Exception {
        open(4);
        GhabzDetailActivity.EdtCmnt.setText("عصر مراجعه شود");
        click(activity, R.id.btn_saveGhabzCmnt);
        await(() -> showsSnackbar(activity, "اطلاعات با موفقیت ذخیره شد"));
        // The comment is read back from the server's record, not from the field.
        assertEquals("عصر مراجعه شود", bill(server, 4).getString("Cmnt"));
    }

    @Test
    public void sendsTheChosenSms() {
        open(4);
        ((android.widget.Spinner) activity.findViewById(R.id.spinner_message)).setSelection(2);
        // Lets the spinner's selection reach the activity before sending.
        idle(0);
        click(activity, R.id.btn_SendMessage);
        await(() -> showsSnackbar(activity, "با موفقیت ارسال شد"));
        // The server logs each SMS as the mobile, a colon and the text. Exactly one is sent, with
        // the message chosen at position 2.
        assertEquals(1, server.sentSms().size());
        assertTrue(server.sentSms().get(0).startsWith("09121002222: "));
        assertTrue(server.sentSms().get(0).contains("حضور نداشتید"));
    }

    @Test
    public void replacesAStoredLocationWithTheDevicesWhenAsked() throws Exception {
        // Gives subscription 5 a stored location, so this transfer meets the question about
        // replacing it.
        server.call("POST", "/api/EshterakApi/setEshterakLocation?eshterakId=5&x=1.5&y=2.5", null);
        open(8);
        click(activity, R.id.btn_varizPayment);
        dialogButton(R.id.btn_dialog_resid_yes);
        feedFix(35.7, 51.4);
        // After Yes, the device fix replaces the stored coordinates.
        await(() -> location(server, 5).toString().contains("35.7") && location(server, 5).toString().contains("51.4"));
        // The transfer goes on after the location step.
        dialogButton(R.id.btn_dialog_resid_no);
        assertEquals(4, bill(server, 8).getInt("EshterakGhabzStateId"));
    }

    @Test
    public void addsTheBillToTheListsGroupPayment() {
        // Empties the group-payment preferences and builds MyGhabzActivity first, because its
        // static views are read after the bill is added.
        Master.PREFERENCES.edit().remove("UniqueEshterakGhabzIds").remove("EshterakIds").putLong("TotalAmount", 0).commit();
        Robolectric.buildActivity(MyGhabzActivity.class).setup();
        open(4);
        click(activity, R.id.group_pay);
        assertEquals(Set.of("4"), Master.PREFERENCES.getStringSet("UniqueEshterakGhabzIds", null));
        // The list's group payment checks the location of each subscription in the group.
        assertEquals(Set.of("2"), Master.PREFERENCES.getStringSet("EshterakIds", null));
        // Adding bill 4 stores its id, its subscription 2 and its amount, and the list's counter
        // ends in 1. A second add is refused as a duplicate.
        assertEquals(150000, Master.PREFERENCES.getLong("TotalAmount", 0));
        assertTrue(MyGhabzActivity.TxtGroupPayNumber.getText().toString().endsWith("1"));
        click(activity, R.id.group_pay);
        await(() -> showsSnackbar(activity, "این قبض تکراری است!"));
        assertNotNull(MyGhabzActivity.LayoutGroupPayInfo);
    }
}
