/*
 * Checks which screen SplashActivity opens after its delay, chosen from stored preferences, and
 * that leaving it early opens none. TestSupport.launch and route set up the splash, idle the
 * looper for 1 s, assert it is finishing and return the short class name of the screen it started.
 */
package org.cyririo.eshterakyar.Activiy;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.cyririo.eshterakyar.Activiy.TestSupport.idle;
import static org.cyririo.eshterakyar.Activiy.TestSupport.launch;
import static org.cyririo.eshterakyar.Activiy.TestSupport.route;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void theSplashOpensLicenceLoginOrMainAsStored() {
        // With nothing stored the splash opens the licence screen.
        assertEquals(".Activiy.LicenseActivity", launch());
        // Tests begin behind the check: this is what a completed licence step stores.
        Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).putString("color", "#336699").commit();
        // A logo is stored under "white" for the later launch; with the licence flag but no
        // MAMOR_ID the splash opens the login screen.
        PicDownloader.saveImageToSharedPreferences(null, "white", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals(".Activiy.LoginActivity", launch());

        // Once an officer id is stored the splash goes to MainActivity; it is set up directly so
        // its views can be checked before route idles it.
        Master.PREFERENCES.edit().putString("MAMOR_ID", "1").commit();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("V 1.0", ((TextView) splash.findViewById(R.id.txt_a_splash_versionName)).getText().toString());
        // The stored "#336699" parses with full alpha, giving 0xFF336699.
        assertEquals(0xFF336699, ((ColorDrawable) splash.findViewById(R.id.main_layout).getBackground()).getColor());
        // The stored logo replaces the placeholder, whose background is removed.
        assertNull(splash.findViewById(R.id.img_logo).getBackground());
        assertEquals(".Activiy.MainActivity", route(splash));
    }

    @Test
    public void leftWithBackBeforeItsDelayTheSplashOpensNothing() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back and destroy happen before the 1500 ms idle passes the splash delay; the
        // application's started-activity queue must stay empty, so no delayed start fires.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        idle(1500);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
