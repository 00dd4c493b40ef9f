// Stand-in for the POS terminal's payment app, which no machine here has. Under Robolectric it
// takes the payment Intent that NEWPOS_Util.sendTransaction started and answers the way the
// terminal does, with the "com.pec.ThirdCompany" broadcast: approved with a fresh reference
// number (RRN), or declined. Tests and the start use it to play the terminal's part.
package stubs.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.cyririo.eshterakyar.NewPOS.NEWPOS_BroadCast;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicLong;

import static org.robolectric.Shadows.shadowOf;

public final class PaymentTerminal {

    private static final AtomicLong LAST_RRN = new AtomicLong(System.currentTimeMillis() % 1_000_000_000_000L);

    private PaymentTerminal() {
    }

    /** The next payment handed to the terminal (screens started before it are passed over), or null. */
    public static Intent takePayment() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (NEWPOS_Util.ACTION_PAY.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Approves the payment and answers with a fresh reference number, which it returns. A payment
     * whose amount is not a positive whole number of rials is declined instead, and null returned.
     */
    public static String approve(Intent payment) {
        long amount;
        try {
            amount = Long.parseLong(payment.getStringExtra(NEWPOS_Util.EXTRA_AMOUNT));
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (amount <= 0) {
            decline(payment);
            return null;
        }
        String rrn = String.format("%012d", LAST_RRN.incrementAndGet() % 1_000_000_000_000L);
        answer(new Intent(NEWPOS_BroadCast.ACTION)
                .putExtra(NEWPOS_BroadCast.EXTRA_APPROVED, true)
                .putExtra(NEWPOS_BroadCast.EXTRA_RRN, rrn));
        return rrn;
    }

    /** Declines (or cancels) the payment. */
    public static void decline(Intent payment) {
        answer(new Intent(NEWPOS_BroadCast.ACTION).putExtra(NEWPOS_BroadCast.EXTRA_APPROVED, false));
    }

    /** The broadcast is delivered on the main looper before the paying screen comes back. */
    private static void answer(Intent answer) {
        Context context = RuntimeEnvironment.getApplication();
        context.sendBroadcast(answer);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
