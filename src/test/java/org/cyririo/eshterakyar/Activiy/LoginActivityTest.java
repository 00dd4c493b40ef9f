/*
 * Drives the login screen and the verification-code screen against an AppServer that
 * TestSupport.startServer creates before each test and that is stopped after it. The server keeps
 * the latest one-time code per mobile, and lastCode reads it, so a test can type the code that was
 * really sent. Login checks the mobile on the main thread, asks the server for a code, then opens
 * VerificationCodeActivity with the number in the "MOBILE" extra. That screen checks the typed
 * code with the server and, only on a match, stores the officer in Master.PREFERENCES and opens
 * MainActivity.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.cyririo.eshterakyar.CustomView.CustomInfo1;
import org.cyririo.eshterakyar.CustomView.CustomInput1;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.await;
import static org.cyririo.eshterakyar.Activiy.TestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private AppServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMobileIsCheckedThenTheCodeIsSentAndAskedFor() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        CustomInput1 mobile = activity.findViewById(R.id.customInput1_a_identify_mobile);

        activity.findViewById(R.id.btn_a_login_submit).performClick();
        // Asserted with no wait, so the empty check happens before any request.
        assertEquals("تلفن همراه وارد نشده است", ShadowToast.getTextOfLatestToast());
        mobile.setText("0912000000");
        activity.findViewById(R.id.btn_a_login_submit).performClick();
        // "0912000000" has 10 digits, one short of the 11 the message asks for.
        assertEquals("شماره موبایل باید 11 کاراکتر باشد", ShadowToast.getTextOfLatestToast());

        // Persian digits are sent as Latin ones.
        mobile.setText("۰۹۱۲۰۰۰۰۰۰۱");
        // The 11 Persian digits pass the length check and must arrive at the server and in the
        // extra as the Latin "09120000001".
        activity.findViewById(R.id.btn_a_login_submit).performClick();
        // The code request is asynchronous, so the test polls until the next screen has been
        // launched.
        await(() -> started(activity) != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerificationCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("09120000001", next.getStringExtra("MOBILE"));
        // The server made a 4-character code for this number, which proves the request reached it.
        assertEquals(4, server.lastCode("09120000001").length());

        // A second press within 10 s is refused.
        activity.findViewById(R.id.btn_a_login_submit).performClick();
        // The throttle refusal is read right after the click, with no wait, so it is decided
        // before any request is sent.
        assertEquals("عملیات هر 10 ثانیه امکان پذیر میباشد. لطفا صبر کنید", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownMobileIsRefused() throws Exception {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((CustomInput1) activity.findViewById(R.id.customInput1_a_identify_mobile)).setText("09129999999");
        activity.findViewById(R.id.btn_a_login_submit).performClick();
        // This number is unknown to the server, so the refusal toast comes back and no screen is
        // started.
        await(() -> "شخصی با این تلفن همراه یافت نشد".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(started(activity));
    }

    @Test
    public void theRightCodeLogsTheOfficerInAndAWrongOrEmptyOneDoesNot() throws Exception {
        // Requests a code from the server directly, so lastCode has a value without going through
        // LoginActivity.
        server.call("POST", "/api/LoginApi/SendOTP2?mobile=09120000002", null);
        String code = server.lastCode("09120000002");
        // Picks a guess that always differs from the real code: "2222" when the code is "1111",
        // otherwise "1111".
        String wrong = code.equals("1111") ? "2222" : "1111";
        // Built with the same extra LoginActivity puts on its intent.
        VerificationCodeActivity activity = Robolectric.buildActivity(VerificationCodeActivity.class,
                new Intent().putExtra("MOBILE", "09120000002")).setup().get();
        EditText input = activity.findViewById(R.id.edt_a_verification_code);

        activity.findViewById(R.id.btn_a_verification_submit).performClick();
        assertEquals("کد تایید وارد نشده است", ShadowToast.getTextOfLatestToast());
        input.setText(wrong);
        activity.findViewById(R.id.btn_a_verification_submit).performClick();
        await(() -> "کد تایید اشتباه است".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code must not store an officer id.
        assertFalse(Master.PREFERENCES.contains("MAMOR_ID"));

        input.setText(code);
        // Lets up to a second of main-thread work, posted when the text changes, run before the
        // digit tile is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each tile shows its digit of the typed code.
        assertEquals(Lib.persianNumber(code.substring(3)),
                ((CustomInfo1) activity.findViewById(R.id.customInfo1_a_verification_digit4)).getValue());
        activity.findViewById(R.id.btn_a_verification_submit).performClick();
        await(() -> started(activity) != null);
        // started(activity) gives the launched class name in short form, relative to the package.
        assertEquals(".Activiy.MainActivity", started(activity));
        // Officer 2's id, name and mobile come from the server's answer for this mobile.
        assertEquals("2", Master.PREFERENCES.getString("MAMOR_ID", ""));
        assertEquals("مریم احمدی", Master.PREFERENCES.getString("MAMOR_FULL_NAME", ""));
        assertEquals("09120000002", Master.PREFERENCES.getString("MAMOR_MOBILE", ""));
    }
}
