package org.cyririo.eshterakyar.NewPOS;

import android.app.Activity;
import android.content.Intent;

import org.cyririo.eshterakyar.Master;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.pos.PaymentTerminal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class NEWPOS_PaymentTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A previous payment's reference number must not leak into the next one.
        Master.LastTransactionRRN = "111111111111";
    }

    @Test
    public void approvedPaymentComesBackAsItsReferenceNumber() {
        NEWPOS_Util.sendTransaction(activity, "12", "50000");
        // The field is already cleared once the payment is sent, before the terminal has answered.
        assertEquals("", Master.LastTransactionRRN);

        Intent payment = PaymentTerminal.takePayment();
        assertNotNull(payment);
        assertEquals("12", payment.getStringExtra(NEWPOS_Util.EXTRA_ID));
        assertEquals("50000", payment.getStringExtra(NEWPOS_Util.EXTRA_AMOUNT));

        String rrn = PaymentTerminal.approve(payment);
        assertNotNull(rrn);
        assertEquals(rrn, Master.LastTransactionRRN);
    }

    @Test
    public void declinedPaymentGivesMinusOne() {
        // An id in list form is sent as given, and only the decline answer is checked here.
        NEWPOS_Util.sendTransaction(activity, "[12, 15]", "90000");
        PaymentTerminal.decline(PaymentTerminal.takePayment());
        assertEquals("-1", Master.LastTransactionRRN);
    }
}
