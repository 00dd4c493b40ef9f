package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the subscription screens' tests: the server stand-in, waiting, finding views. */
final class EshterakTestSupport {

    private EshterakTestSupport() {
    }

    /** A fresh server stand-in, with the preferences a logged-in officer 1 would have. */
    static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0);
        Master.PREFERENCES.edit().putString("api", server.url()).putString("MAMOR_ID", "1").commit();
        Master.API_HOST_NAME = server.url();
        return server;
    }

    /** Runs the main looper (and Volley's answers) until the condition holds, for up to 10 s. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Whether a snackbar with this text shows anywhere below root. */
    static boolean snackbar(View root, String text) {
        if (root.getId() == R.id.snackbar_text && text.equals(((TextView) root).getText().toString()))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (snackbar(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row view at this adapter position, scrolled into view first. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The dialog of the sheet shown under this tag, once it is up. */
    static Dialog sheet(FragmentManager fragmentManager, String tag) {
        await(() -> fragmentManager.findFragmentByTag(tag) != null);
        idle();
        return ((DialogFragment) fragmentManager.findFragmentByTag(tag)).getDialog();
    }
}
