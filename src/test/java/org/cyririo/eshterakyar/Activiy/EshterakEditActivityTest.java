/*
 * Drives EshterakEditActivity under Robolectric against an AppServer that each test starts with
 * startServerForOfficer. Tests choose the donor, address and street in the screen's bottom sheets,
 * which they find by fragment tag, and they use await for every list or spinner that fills after a
 * server reply. The main test goes from donor search to submit, reads the new record back from the
 * server by the id in the started intent, and then opens the result screen with that same intent.
 * The other tests cover a donor added in a sheet, a failed load of the types, and a rotation while
 * the address sheet is open.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Creating a subscription: donor, address, phones, street, type, amount; the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class EshterakEditActivityTest {

    private AppServer server;
    /**
     * Kept so that tearDown can destroy the activity. The failed-types test replaces it with a
     * rebuilt activity, and tearDown then destroys that one.
     */
    private ActivityController<EshterakEditActivity> controller;
    private EshterakEditActivity activity;

    @Before
    public void setUp() throws Exception {
        // The server has to be up before setup(), because the failed-types test shows the activity
        // asks for the subscription types as soon as it is set up.
        server = startServerForOfficer();
        controller = Robolectric.buildActivity(EshterakEditActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Destroys the activity before stopping the server, so the screen does not outlive the
        // server it talks to.
        controller.pause().stop().destroy();
        server.stop();
    }

    /**
     * Finds the dialog of the bottom sheet that the activity shows under this tag in its support
     * fragment manager.
     */
    private Dialog sheet(String tag) {
        return TestSupport.sheet(activity.getSupportFragmentManager(), tag);
    }

    /**
     * The sheet's list fills only when its request returns, so this waits until it has more than
     * position rows before clicking. For example, position 1 needs at least 2 rows.
     */
    private void pick(String tag, int list, int position) {
        RecyclerView rows = sheet(tag).findViewById(list);
        await(() -> count(rows) > position);
        row(rows, position).performClick();
    }

    /**
     * Chooses the first search result and waits for the mobile spinner to fill, which shows the
     * donor's details have arrived. Only then does it open the address sheet, because that button
     * refuses until a donor is chosen (see the first test). It then picks the second address.
     */
    private void pickDonorAndAddress() {
        activity.findViewById(R.id.layout_searchPerson).performClick();
        Dialog search = sheet("EshterakEditActivity-SearchPerson");
        ((EditText) search.findViewById(R.id.edt_bts_search)).setText("حسینی");
        search.findViewById(R.id.btn_bts_search).performClick();
        pick("EshterakEditActivity-SearchPerson", R.id.recyclerView_bts_search, 0);
        Spinner mobiles = activity.findViewById(R.id.spinner_mobile);
        await(() -> mobiles.getCount() == 1);
        activity.findViewById(R.id.btn_select_address).performClick();
        pick("EshterakEditActivity-SelectAddress", R.id.recyclerView_bts_selectAddress, 1);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void createsASubscriptionForASearchedDonorAndOpensItsFolder() throws Exception {
        // With no donor chosen yet, the address button shows a snackbar and opens no sheet.
        activity.findViewById(R.id.btn_select_address).performClick();
        await(() -> showsSnackbar(activity, "ابتدا نیکوکار را انتخاب کنید"));

        activity.findViewById(R.id.layout_searchPerson).performClick();
        Dialog search = sheet("EshterakEditActivity-SearchPerson");
        ((EditText) search.findViewById(R.id.edt_bts_search)).setText("حسینی");
        search.findViewById(R.id.btn_bts_search).performClick();
        pick("EshterakEditActivity-SearchPerson", R.id.recyclerView_bts_search, 0);
        Spinner tells = activity.findViewById(R.id.spinner_tell), mobiles = activity.findViewById(R.id.spinner_mobile);
        Spinner types = activity.findViewById(R.id.spinner_ghabzType);
        // The phones, mobiles and types come from separate loads, so the test waits for all three
        // counts together: 2 phones, 1 mobile and 8 types.
        await(() -> tells.getCount() == 2 && mobiles.getCount() == 1 && types.getCount() == 8);
        assertEquals("محمد حسینی", ((TextView) activity.findViewById(R.id.txt_personFullName)).getText().toString());

        activity.findViewById(R.id.btn_select_address).performClick();
        pick("EshterakEditActivity-SelectAddress", R.id.recyclerView_bts_selectAddress, 1);
        activity.findViewById(R.id.img_searchStreet).performClick();
        // The assertions below expect street row 2 to be stored as StreetId 3. They also expect
        // type position 2 to be stored as GhabzTypeId 2 and phone position 1 to give the second
        // phone.
        pick("EshterakEditActivity-SearchStreet", R.id.recyclerView_bts_searchStreet, 2);
        assertEquals("خیابان شریعتی", ((TextView) activity.findViewById(R.id.txt_streetName)).getText().toString());
        tells.setSelection(1);
        types.setSelection(2);
        ((EditText) activity.findViewById(R.id.edt_eshterakAmount)).setText("300000");
        ((EditText) activity.findViewById(R.id.edt_description)).setText("آخر هر ماه");
        activity.findViewById(R.id.btn_submit).performClick();

        // Submitting answers asynchronously. peek waits without using up the intent, and the get
        // below then takes it.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).getNextStartedActivity();
        long eshterakId = result.getLongExtra("EshterakId", 0);
        assertEquals(1, result.getLongExtra("PersonId", 0));
        // Reads the record back through the server's own API, so the checks cover what was stored
        // and not just what the form shows.
        JSONObject created = new JSONObject(server.call("GET", "/api/EshterakApi/Get/" + eshterakId, null));
        assertEquals(3, created.getInt("StreetId"));
        assertEquals(2, created.getInt("GhabzTypeId"));
        assertEquals(300000, created.getLong("Amount"));
        assertEquals("02144660001", created.getString("Phone"));
        assertEquals("09121001111", created.getString("Mobile"));
        assertEquals("تهران، خیابان آزادی، کوچه ۱، پلاک ۵", created.getString("Address"));
        assertEquals("محمد حسینی", created.getString("EhdaKonandeh"));
        assertEquals("آخر هر ماه", created.getString("Comment"));

        // Robolectric does not launch started activities, so the result screen is built from the
        // same intent. The test expects the new subscription's id to show in Persian digits.
        ActivityController<EshterakCreateResultActivity> shown = Robolectric.buildActivity(EshterakCreateResultActivity.class, result).setup();
        assertEquals("شماره اشتراک: ۳۹", ((TextView) shown.get().findViewById(R.id.txt_eshterakId)).getText().toString());
        shown.get().findViewById(R.id.btn_moshtarakFolder).performClick();
        Intent folder = shadowOf(shown.get()).getNextStartedActivity();
        assertEquals(MoshtarakFolderActivity.class.getName(), folder.getComponent().getClassName());
        assertEquals(eshterakId, folder.getLongExtra("EshterakId", 0));
        assertEquals(1, folder.getLongExtra("PersonId", 0));
        // This second controller is not the field that tearDown destroys, so the test destroys it
        // here.
        shown.pause().stop().destroy();
    }

    @Test
    public void anAddedDonorFillsTheFormAndHasNoAddressYet() {
        activity.findViewById(R.id.layout_a_addPerson).performClick();
        Dialog form = sheet("EshterakEditActivity-AddPerson");
        ((EditText) form.findViewById(R.id.edt_person_name)).setText("کاوه");
        ((EditText) form.findViewById(R.id.edt_person_family)).setText("آهنگر");
        ((EditText) form.findViewById(R.id.edt_person_mobile)).setText("09123456789");
        form.findViewById(R.id.btn_bts_addPerson_save).performClick();
        Spinner mobiles = activity.findViewById(R.id.spinner_mobile);
        await(() -> mobiles.getCount() == 1);
        // PersonId is a static field of the activity. The test expects the newly added donor to
        // get id 13, and the full name to fill both the name label and the donor field.
        assertEquals(13, EshterakEditActivity.PersonId);
        assertEquals("کاوه آهنگر", ((TextView) activity.findViewById(R.id.txt_personFullName)).getText().toString());
        assertEquals("کاوه آهنگر", ((EditText) activity.findViewById(R.id.edt_ehdakonandeh)).getText().toString());
        // He gave no address.
        activity.findViewById(R.id.btn_select_address).performClick();
        TextView message = sheet("EshterakEditActivity-SelectAddress").findViewById(R.id.txt_bts_selectAddr_message);
        // The message text is set only after the address request comes back empty, so the test
        // waits for it.
        await(() -> "هیچ آدرسی یافت نشد".equals(message.getText().toString()));
    }

    @Test
    public void submittingAfterTheTypesFailedToLoadAsksForTheType() {
        // Destroys the setUp activity first so that only one instance is running. Then it points
        // the host at port 1 on loopback, where the types request cannot connect.
        controller.pause().stop().destroy();
        String api = Master.API_HOST_NAME;
        Master.API_HOST_NAME = "http://127.0.0.1:1";
        controller = Robolectric.buildActivity(EshterakEditActivity.class).setup();
        activity = controller.get();
        // The types progress bar hides once the failed load is over. Only then is the host
        // restored, so the donor and address calls that follow reach the server.
        await(() -> activity.findViewById(R.id.prgBar_spinner_ghabzType).getVisibility() == View.GONE);
        Master.API_HOST_NAME = api;
        pickDonorAndAddress();
        ((EditText) activity.findViewById(R.id.edt_eshterakAmount)).setText("300000");
        activity.findViewById(R.id.btn_submit).performClick();
        // Submitting with everything filled in except a type shows the snackbar that asks for the
        // type.
        await(() -> showsSnackbar(activity, "نوع اشتراک تعیین نشده است"));
    }

    @Test
    public void theAddressSheetStillListsTheDonorsAddressesAfterRotation() {
        pickDonorAndAddress();
        activity.findViewById(R.id.btn_select_address).performClick();
        await(() -> count(sheet("EshterakEditActivity-SelectAddress").findViewById(R.id.recyclerView_bts_selectAddress)) == 2);
        // recreate() destroys the activity and builds a new one. The fragment manager restores the
        // open sheet, so the test fetches the activity and the sheet again, and the restored list
        // must refill to the donor's two addresses.
        controller.recreate();
        activity = controller.get();
        RecyclerView addresses = sheet("EshterakEditActivity-SelectAddress").findViewById(R.id.recyclerView_bts_selectAddress);
        await(() -> count(addresses) == 2);
    }
}
