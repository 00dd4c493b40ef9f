package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.printer.Printer;
import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the screen tests: the server and device stand-ins, waiting, finding views. */
final class TestSupport {

    private TestSupport() {
    }

    /** The server stand-in on 127.0.0.1, with the "api" setting and Master.API_HOST_NAME pointed at it. */
    static AppServer startServer() throws Exception {
        AppServer server = AppServer.start(0);
        Master.API_HOST_NAME = server.url();
        Master.PREFERENCES.edit().putString("api", server.url()).commit();
        return server;
    }

    /** A fresh server stand-in, with officer 1 logged in (his name is stored only where a test needs it). */
    static AppServer startServerForOfficer() throws Exception {
        AppServer server = startServer();
        Master.PREFERENCES.edit().putString("MAMOR_ID", "1").commit();
        return server;
    }

    /** The bill screens keep their payment state in statics, which outlive a test; the printer empty, the GPS on. */
    static void resetPaymentStandIns() {
        GhabzDetailActivity.GhabzDetail_InProgress = false;
        GhabzDetailActivity.GoToPay = false;
        GhabzCreateResultActivty.GoToPay = false;
        GhabzEditActivity.PersonId = 0;
        GhabzEditActivity.EshterakId = 0;
        Master.EshterakGhabzIdToPay = 0;
        Master.LastTransactionRRN = "";
        Printer.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Answers the location requests made so far with one fix. */
    static void feedFix(double latitude, double longitude) {
        await(() -> !shadowOf(gps()).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(gps()).simulateLocation(fix);
        idle(500);
    }

    /** Runs the main looper (and Volley's answers) until the condition holds, for up to 10 s. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    /** Presses a button of the plain dialog (dialog_resid, dialog_location, ...) once it shows. */
    static void dialogButton(int id) {
        shownDialogWith(id).findViewById(id).performClick();
        idle(500);
    }

    /** Taps a button of the shown dialog twice in quick succession, as long as the dialog still shows. */
    static void tapTwice(int id) {
        Dialog dialog = shownDialogWith(id);
        for (int tap = 0; tap < 2; tap++)
            if (dialog.isShowing()) dialog.findViewById(id).performClick();
        idle(500);
    }

    private static Dialog shownDialogWith(int id) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** A bill as the server holds it now. */
    static JSONObject bill(AppServer server, long id) throws JSONException {
        return new JSONObject(server.call("GET", "/api/EshterakGhabzApi/Get/" + id, null));
    }

    static JSONObject location(AppServer server, long eshterakId) {
        try {
            return new JSONObject(server.call("GET", "/api/EshterakApi/getEshterakLocation?eshterakId=" + eshterakId, null));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    static boolean printed(String line) {
        return Printer.printed().contains(line);
    }

    /** Whether a snackbar with this text shows in the activity's window. */
    static boolean showsSnackbar(Activity activity, String text) {
        return showsSnackbar(activity.getWindow().getDecorView(), text);
    }

    private static boolean showsSnackbar(View view, String text) {
        if (view.getId() == R.id.snackbar_text && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (showsSnackbar(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row view at this adapter position, scrolled into view first. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(400);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The dialog of the sheet shown under this tag, once it is up. */
    static Dialog sheet(FragmentManager fragmentManager, String tag) {
        await(() -> fragmentManager.findFragmentByTag(tag) != null);
        idle(400);
        return ((DialogFragment) fragmentManager.findFragmentByTag(tag)).getDialog();
    }

    /** Starts the splash as the launcher does and answers the screen it opens after its delay. */
    static String launch() {
        return route(Robolectric.setupActivity(SplashActivity.class));
    }

    static String route(SplashActivity splash) {
        idle(1000);
        assertTrue(splash.isFinishing());
        return started(splash);
    }

    /** The class name of the screen the activity started last, or null. */
    static String started(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getShortClassName();
    }
}
