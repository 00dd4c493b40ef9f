package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registering a donor: the form, its check, the submit and the result screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonEditActivityTest {
    private AppServer server;
    private PersonEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        activity = Robolectric.buildActivity(PersonEditActivity.class).setup().get();
        Spinner preNames = activity.findViewById(R.id.spinner_personEdit_preName);
        Spinner postNames = activity.findViewById(R.id.spinner_personEdit_postName);
        // The adapters are not there right after setup, so await runs the main looper for up to 10
        // s until both exist; counting them earlier would fail on a null adapter.
        await(() -> preNames.getAdapter() != null && postNames.getAdapter() != null);
        // These counts fix the item lists the form offers; a change to either list must be made
        // here too.
        assertEquals(5, preNames.getAdapter().getCount());
        assertEquals(3, postNames.getAdapter().getCount());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets the text directly, without key events, so only the final text reaches the activity.
     */
    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void registersADonorAndOffersASubscription() {
        // An empty form is submitted first: the check must show its snackbar and start no screen,
        // which a null from getNextStartedActivity confirms.
        activity.findViewById(R.id.btn_personEdit_submit).performClick();
        await(() -> showsSnackbar(activity, "نام نیکوکار وارد نشده است"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((Spinner) activity.findViewById(R.id.spinner_personEdit_preName)).setSelection(1);
        type(R.id.edt_person_name, "سارا");
        type(R.id.edt_person_family, "امینی");
        // The mobile number is typed in Persian digits, while the contact info read back below
        // must hold it in ASCII digits.
        type(R.id.edt_person_mobile, "۰۹۱۲۱۰۱۴۴۴۴");
        type(R.id.edt_person_tell, "02133550014");
        type(R.id.edt_person_address, "تهران، خیابان بهار، پلاک 40");
        activity.findViewById(R.id.btn_personEdit_submit).performClick();
        // The submit answers asynchronously, so peek waits without taking the intent off the
        // queue; getNextStartedActivity then takes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonCreateResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(13, result.getLongExtra("PersonId", 0));
        assertEquals("سارا امینی", result.getStringExtra("PersonFullName"));
        // Reads from the server, not the screen, to prove the submitted mobile was stored under
        // the new id.
        assertTrue(server.call("GET", "/api/PersonApi/GetPersonContactInfo/13", null).contains("09121014444"));

        // Built from the captured intent, so the result screen gets the same PersonId and
        // PersonFullName extras.
        PersonCreateResultActivity done = Robolectric.buildActivity(PersonCreateResultActivity.class, result).setup().get();
        // The id is shown through Lib.persianNumber, so the expected text is built with the same
        // call.
        assertEquals("کد نیکوکار: " + Lib.persianNumber("13"), ((TextView) done.findViewById(R.id.txt_personId)).getText().toString());
        done.findViewById(R.id.btn_addEshterak).performClick();
        Intent eshterak = shadowOf(done).getNextStartedActivity();
        assertEquals(EshterakEditActivity.class.getName(), eshterak.getComponent().getClassName());
        ActivityController<EshterakEditActivity> edit = Robolectric.buildActivity(EshterakEditActivity.class, eshterak).setup();
        // PersonId and TxtPersonFullName are statics of EshterakEditActivity, so they are read
        // from the class rather than the controller's instance.
        assertEquals(13, EshterakEditActivity.PersonId);
        assertEquals("سارا امینی", EshterakEditActivity.TxtPersonFullName.getText().toString());
        edit.pause().stop().destroy();

        done.findViewById(R.id.btn_go_home).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedSubmitShowsAnError() {
        type(R.id.edt_person_name, "سارا");
        type(R.id.edt_person_family, "امینی");
        type(R.id.edt_person_mobile, "09121014444");
        // With the server stopped the request fails, so the activity must show its general error
        // snackbar and start nothing.
        server.stop();
        activity.findViewById(R.id.btn_personEdit_submit).performClick();
        await(() -> showsSnackbar(activity, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
