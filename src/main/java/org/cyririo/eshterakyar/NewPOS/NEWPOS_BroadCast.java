package org.cyririo.eshterakyar.NewPOS;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cyririo.eshterakyar.Master;

/**
 * Receives the terminal's answer to the payment that NEWPOS_Util.sendTransaction handed on
 * (action "com.pec.ThirdCompany", registered by Master.onCreate). It sets Master.LastTransactionRRN
 * to the reference number of an approved payment, and to "-1" for a declined or cancelled one, so
 * the paying screen finds the result in its onStart.
 */
public class NEWPOS_BroadCast extends BroadcastReceiver {

    public static final String ACTION = "com.pec.ThirdCompany";
    /** boolean: true when the terminal approved the payment. */
    public static final String EXTRA_APPROVED = "approved";
    /** String: the payment's reference number (RRN), present when approved. */
    public static final String EXTRA_RRN = "rrn";

    public NEWPOS_BroadCast() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String rrn = intent.getStringExtra(EXTRA_RRN);
        if (intent.getBooleanExtra(EXTRA_APPROVED, false) && rrn != null && !rrn.trim().isEmpty()) {
            Master.LastTransactionRRN = rrn.trim();
        } else {
            Master.LastTransactionRRN = "-1";
        }
    }
}
