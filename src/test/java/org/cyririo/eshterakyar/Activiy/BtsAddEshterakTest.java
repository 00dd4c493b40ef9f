/*
 * Drives the one-off bill screen through its bottom sheets under Robolectric, against a test
 * server started for an officer. Each sheet is looked up by its fragment tag. Each list is awaited
 * until it has the expected row count, since its rows arrive from asynchronous requests. The
 * single test picks a donor, checks which subscription folders open, selects one, adds a new
 * subscription and finds it offered again.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.GetInfoFromServer;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Storage.StreetIdStorage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The one-off bill screen's subscription sheets: choosing among a donor's, adding one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class BtsAddEshterakTest {

    private AppServer server;
    private ActivityController<GhabzEditActivity> controller;
    private GhabzEditActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
        // Fills StreetIdStorage from the test server before the activity starts; waiting for id 1
        // confirms the reply was stored.
        GetInfoFromServer.Get_StreetList_From_Server();
        await(() -> StreetIdStorage.contains(1));
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(GhabzEditActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private Dialog sheet(String tag) {
        return TestSupport.sheet(activity.getSupportFragmentManager(), tag);
    }

    /**
     * Waits until the sheet's list shows exactly rows items, then returns it.
     */
    private RecyclerView list(String tag, int id, int rows) {
        RecyclerView list = sheet(tag).findViewById(id);
        await(() -> count(list) == rows);
        return list;
    }

    /**
     * Each call consumes one recorded start, so null means nothing was started since the last
     * call.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aSubscriptionAddedForTheBillIsOfferedAsActiveAndOnlyOwnFoldersOpen() {
        activity.findViewById(R.id.layout_searchPerson).performClick();
        Dialog search = sheet("GhabzEditActivity-SearchPerson");
        ((EditText) search.findViewById(R.id.edt_bts_search)).setText("قاسمی");
        search.findViewById(R.id.btn_bts_search).performClick();
        row(list("GhabzEditActivity-SearchPerson", R.id.recyclerView_bts_search, 1), 0).performClick();
        // Four subscriptions, the last on another officer's street.
        RecyclerView choice = list("GhabzEditActivity-SelectEshterak", R.id.recyclerView_bts_selectEshterak, 4);
        row(choice, 3).findViewById(R.id.btn_moshtarakFolder).performClick();
        // The fourth subscription's folder is refused with a toast, and no activity is started.
        assertEquals("این نیکوکار متعلق به فرد دیگریست", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        row(choice, 0).findViewById(R.id.btn_moshtarakFolder).performClick();
        Intent folder = nextStarted();
        assertEquals(MoshtarakFolderActivity.class.getName(), folder.getComponent().getClassName());
        // The first subscription's folder opens with its id, 10, as a long extra.
        assertEquals(10, folder.getLongExtra("EshterakId", 0));
        row(choice, 0).findViewById(R.id.btn_select).performClick();
        // Lets pending main-thread work settle after the selection before the next sheet opens.
        idle(400);

        activity.findViewById(R.id.layout_addEshterak).performClick();
        Dialog add = sheet("GhabzEditActivity-AddEshterak");
        Spinner types = add.findViewById(R.id.bts_spinner_ghabzType), mobiles = add.findViewById(R.id.bts_spinner_mobile);
        // The spinners fill asynchronously, with eight bill types and the donor's single mobile
        // number.
        await(() -> types.getCount() == 8 && mobiles.getCount() == 1);
        types.setSelection(1);
        ((EditText) add.findViewById(R.id.bts_edt_eshterakAmount)).setText("120000");
        add.findViewById(R.id.bts_btn_select_address).performClick();
        row(list("GhabzEditActivity-AddEshterak-SelectAddress", R.id.recyclerView_bts_selectAddress, 2), 0).performClick();
        add.findViewById(R.id.bts_btn_submit).performClick();
        assertEquals("خیابان مشخص نشده است", ShadowToast.getTextOfLatestToast());
        add.findViewById(R.id.bts_layout_search_street).performClick();
        row(list("GhabzEditActivity-AddEshterak-SearchStreet", R.id.recyclerView_bts_searchStreet, 4), 0).performClick();
        add.findViewById(R.id.bts_btn_submit).performClick();
        // The server gives the new subscription id 39, which the screen keeps in its static
        // EshterakId.
        await(() -> GhabzEditActivity.EshterakId == 39);
        idle(400);

        activity.findViewById(R.id.layout_searchEshterak).performClick();
        // The list now holds five rows with the new one last, shown with Persian digits and the
        // active state.
        RecyclerView again = list("GhabzEditActivity-SelectEshterak", R.id.recyclerView_bts_selectEshterak, 5);
        assertEquals("۳۹", ((TextView) row(again, 4).findViewById(R.id.txt_eshterakId)).getText().toString());
        assertEquals("فعال", ((TextView) row(again, 4).findViewById(R.id.txt_State)).getText().toString());
    }
}
