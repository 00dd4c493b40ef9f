package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.printer.Printer;
import stubs.server.AppServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the bill detail and one-off bill tests: stand-ins, waiting, views. */
final class DetailTestSupport {

    private DetailTestSupport() {
    }

    /** A fresh server stand-in, officer 1 logged in, the printer empty and the GPS on. */
    static AppServer start() throws Exception {
        AppServer server = AppServer.start(0);
        Master.API_HOST_NAME = server.url();
        Master.PREFERENCES.edit().putString("api", server.url()).putString("MAMOR_ID", "1")
                .putString("MAMOR_FULL_NAME", "علی رضایی").commit();
        // The screens keep their state in statics, which outlive a test.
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
        return server;
    }

    static LocationManager gps() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void feedFix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf(gps()).simulateLocation(fix);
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

    /** A bill as the server holds it now. */
    static JSONObject bill(AppServer server, long id) throws Exception {
        return new JSONObject(server.call("GET", "/api/EshterakGhabzApi/Get/" + id, null));
    }

    static String location(AppServer server, long eshterakId) {
        return server.call("GET", "/api/EshterakApi/getEshterakLocation?eshterakId=" + eshterakId, null);
    }

    static boolean printed(String line) {
        return Printer.printed().contains(line);
    }

    /** Whether a message with this text has shown in the activity's window. */
    static boolean shows(Activity activity, String text) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts.contains(text);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The dialog of the sheet shown under this tag, once it is up. */
    static Dialog sheet(FragmentActivity activity, String tag) {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        idle(0);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Presses a button of the plain dialog (dialog_resid, dialog_location) that shows last. */
    static void dialogButton(int id) {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle(500);
    }
}
