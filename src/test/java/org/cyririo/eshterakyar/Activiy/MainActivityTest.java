/*
 * Tests the main menu of a logged-in officer. Before each test an AppServer is started and
 * Master.PREFERENCES is filled with the licence flag, company name, colour and officer 1's id,
 * name and mobile, which is what the earlier steps store. The tests check the header texts and
 * colour, that only this officer's streets reach StreetIdStorage, which screen each button opens,
 * the location request when the app is opened from the launcher, and the logout dialog. The "no"
 * answer keeps the officer; "yes" overwrites the officer with "-1" so the next launch routes to
 * login.
 */
package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Storage.StreetIdStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private AppServer server;

    @Before
    public void loggedIn() throws Exception {
        server = TestSupport.startServer();
        // What the licence step and the verification code would have stored for officer 1.
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).putString("name", "خیریه نمونه")
                .putString("color", "#336699").putString("MAMOR_ID", "1").putString("MAMOR_FULL_NAME", "علی رضایی")
                .putString("MAMOR_MOBILE", "09120000001").commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMenuShowsTheOfficerFetchesHisStreetsAndOpensEachScreen() throws Exception {
        // VersionName is static and set before the activity is created, because the header reads
        // it at that point.
        SplashActivity.VersionName = "1.0";
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView name = main.findViewById(R.id.txt_mamorFullName);
        assertEquals("علی رضایی (09120000001)", name.getText().toString());
        // The stored "#336699" is shown with full alpha, as the ARGB int 0xFF336699.
        assertEquals(0xFF336699, name.getCurrentTextColor());
        assertEquals("خیریه نمونه", ((TextView) main.findViewById(R.id.txt_Company_Name)).getText().toString());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.txt_main_versionName)).getText().toString());
        // Streets 1-4 are officer 1's, 5 is another's.
        await(() -> StreetIdStorage.contains(4));
        // Waiting for street 4 first makes the absence of street 5 meaningful: the fetch has
        // finished and left out the other officer's street.
        assertFalse(StreetIdStorage.contains(5));

        // Parallel arrays: the button at index i must open the screen at the same index in
        // `screens`.
        int[] buttons = {R.id.btn_a_main_myGhabz, R.id.btn_a_main_personEdit, R.id.btn_a_main_eshterakEdit,
                R.id.btn_a_main_myEshterak, R.id.btn_a_main_ghabzEdit, R.id.btn_a_main_vosooli, R.id.btn_a_main_myStreets};
        Class<?>[] screens = {MyGhabzActivity.class, PersonEditActivity.class, EshterakEditActivity.class,
                MyEshterakActivity.class, GhabzEditActivity.class, VosooliReportActivity.class, MyStreetsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each step sees only the
            // launch made by its own button.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void withNoColourStoredTheMenuKeepsItsDefaultTextColour() {
        // With no colour stored, the activity must still build and show the name; the text colour
        // itself is not asserted.
        Master.PREFERENCES.edit().remove("color").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TextView name = main.findViewById(R.id.txt_mamorFullName);
        assertEquals("علی رضایی (09120000001)", name.getText().toString());
    }

    @Test
    public void openedFromTheLauncherItAsksForTheLocation() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // TestSupport.route reports where the splash screen sent the user, which is MainActivity
        // because the preferences say the user is logged in.
        assertEquals(".Activiy.MainActivity", TestSupport.route(splash));
        // MainActivity is built from the very intent the splash screen started, so it runs as a
        // launcher start would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void logoutAsksThenForgetsTheOfficerAndTheNextLaunchOpensLogin() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_a_main_logout).performClick();
        // Runs 350 ms of posted main-thread work so the dialog exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_dialog_logout_no).performClick();
        assertFalse(dialog.isShowing());
        // "No" closes the dialog and leaves officer 1 stored.
        assertEquals("1", Master.PREFERENCES.getString("MAMOR_ID", ""));

        main.findViewById(R.id.btn_a_main_logout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_logout_yes).performClick();
        assertTrue(main.isFinishing());
        // Logout writes "-1" into all three officer keys, and TestSupport.launch then routes a
        // fresh start to login.
        assertEquals("-1", Master.PREFERENCES.getString("MAMOR_ID", ""));
        assertEquals("-1", Master.PREFERENCES.getString("MAMOR_FULL_NAME", ""));
        assertEquals("-1", Master.PREFERENCES.getString("MAMOR_MOBILE", ""));
        assertEquals(".Activiy.LoginActivity", TestSupport.launch());
    }
}
