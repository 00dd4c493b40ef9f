package org.cyririo.eshterakyar.NewPOS;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;

import stubs.printer.Printer;

/**
 * Card payment and printing on the POS terminal. A payment is handed to the terminal's payment
 * app, whose answer comes back through NEWPOS_BroadCast; receipts go to the terminal's printer.
 */
public class NEWPOS_Util {

    /** Started with the extras below; the payment app answers with NEWPOS_BroadCast.ACTION. */
    public static final String ACTION_PAY = "org.cyririo.eshterakyar.action.POS_PAY";
    /** String: the bill id (or the group's ids) the payment is for. */
    public static final String EXTRA_ID = "id";
    /** String: the amount in rials, a plain decimal number. */
    public static final String EXTRA_AMOUNT = "amount";

    /**
     * Hands one payment to the terminal's payment app and returns. The previous reference number
     * is cleared first, so the paying screen's onStart sees only this payment's answer. Without a
     * payment app (not a POS) the payment counts as declined and a message says so.
     */
    public static void sendTransaction(Activity activity, String id, String amount) {
        Master.LastTransactionRRN = "";
        Intent intent = new Intent(ACTION_PAY);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_AMOUNT, amount);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("NEWPOS", "no payment app", e);
            Master.LastTransactionRRN = "-1";
            Toast.makeText(activity, "این عملیات فقط با پوز قابل انجام است", Toast.LENGTH_LONG).show();
        }
    }

    /** Prints a receipt text line by line, then feeds paper to tear it off. */
    public static void printText(String text) {
        printLines(text);
        printLines("\n\n\n");
    }

    /** Prints the text line by line, without the paper feed. */
    public static void printLines(String text) {
        for (String line : text.split("\n", -1)) {
            Printer.printLine(line);
        }
    }

    /**
     * Prints the receipt of a paid bill under the company's "print" picture, with the footer from
     * the settings. copy is true when an already paid bill's receipt is printed again.
     */
    public static void printGhabzPaymentBill(String personId, String eshterakId, String eshterakGhabzId, String radif,
                                             String ehdakonandeh, String amount, String babat, String ref, boolean copy) {
        Bitmap picture = PicDownloader.getImageFromSharedPreferences(Master.MASTER_CONTEXT, "print");
        if (picture != null) {
            Printer.printPicture(picture);
        }
        String text = (copy ? "رونوشت رسید\n" : "")
                + "رسید پرداخت قبض" + "\n"
                + "شماره نیکوکار: " + personId + "\n"
                + "شماره اشتراک: " + eshterakId + "\n"
                + "شماره قبض: " + eshterakGhabzId + "\n"
                + "ردیف قبض: " + radif + "\n"
                + "تاریخ چاپ: " + ShamsiDateUtil.getCurrentShamsiDate() + "\n"
                + "نیکوکار محترم: " + ehdakonandeh + "\n"
                + "مبلغ: " + Lib.formatAmount(amount) + " ریال " + "\n"
                + "بابت: " + babat + "\n"
                + "پرداخت گردید." + "\n"
                + Master.PREFERENCES.getString("thanks", "") + "\n"
                + "--------------------------------------" + "\n"
                + Master.PREFERENCES.getString("phone", "") + "\n"
                + Master.PREFERENCES.getString("address", "") + "\n"
                + Master.PREFERENCES.getString("social", "");
        printText(text);
    }
}
