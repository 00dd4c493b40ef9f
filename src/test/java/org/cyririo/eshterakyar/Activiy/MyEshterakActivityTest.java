/*
 * Runs MyEshterakActivity under Robolectric against an AppServer started for an officer. It checks
 * paging, the filter sheet, and reordering rows by dragging. Each test opens the screen through
 * open, which sets up the activity, finds its list and waits until the expected number of rows is
 * bound. Assertions read the activity's static EshterakList through ids, so they check the order
 * the screen holds. reopen destroys the activity and opens a new one, so a check made after it
 * runs on rows loaded again. The h1500dp qualifier gives a tall screen, so more rows are laid out
 * at once.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.AppServer;

import static org.cyririo.eshterakyar.Activiy.TestSupport.*;
import static org.junit.Assert.assertEquals;

/** The officer's subscription list: pages, filter, reorder by drag. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1500dp")
public class MyEshterakActivityTest {

    private AppServer server;
    /**
     * Set only by open. tearDown pauses, stops and destroys it unconditionally, so every test must
     * call open.
     */
    private ActivityController<MyEshterakActivity> controller;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = startServerForOfficer();
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server stops, so it does not outlive the server it
        // talks to.
        controller.pause().stop().destroy();
        server.stop();
    }

    private void open(int rows) {
        // setup() drives the activity through create, start and resume, which starts the first
        // page load.
        controller = Robolectric.buildActivity(MyEshterakActivity.class).setup();
        list = controller.get().findViewById(R.id.recyclerView_a_myEshterak);
        // rows is the size of the first page, 30 for this officer, or 0 when the officer has none.
        await(() -> count(list) == rows);
    }

    private void reopen(int rows) {
        // The old activity is destroyed first, so the new one loads from the server and shows what
        // the server has stored.
        controller.pause().stop().destroy();
        open(rows);
    }

    private static List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        // Copies the ids in list order, so a test can compare against literal lists such as 1, 3,
        // 2.
        for (EshterakListViewModel eshterak : MyEshterakActivity.EshterakList)
            ids.add(eshterak.EshterakId);
        return ids;
    }

    private boolean shows(String message) {
        return showsSnackbar(controller.get(), message);
    }

    private Dialog filterSheet() {
        controller.get().findViewById(R.id.txt_showFilter).performClick();
        // The sheet is looked up by its fragment tag after the click shows it.
        return sheet(controller.get().getSupportFragmentManager(), "MyEshterakActivity-FilterEshterak");
    }

    /** Drags the row at from onto the row at to, one step, as ItemTouchHelper reports it. */
    private void drag(int from, int to) {
        ((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(Math.min(from, to) - 1, 0);
        // The scroll puts the row just above the pair at the top, so both rows are laid out and
        // findViewHolderForAdapterPosition can return them. For drag(12, 11) it scrolls to
        // position 10.
        idle(400);
        // The screen's own move callback is driven directly. Its calls follow a drag's order:
        // select, one onMove onto the target, then clearView to end the drag as a release would.
        MyEshterakActivity.EshterakListRecyclerVieItemMoveCallback callback =
                new MyEshterakActivity.EshterakListRecyclerVieItemMoveCallback(MyEshterakActivity.AdapterEshterakList);
        RecyclerView.ViewHolder dragged = list.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        callback.onMove(list, dragged, list.findViewHolderForAdapterPosition(to));
        idle(400);
        callback.clearView(list, dragged);
    }

    /** Long-presses the row at from and moves the finger onto the row at to, as a user drags. */
    private void touchDrag(int from, int to) {
        View row = row(list, from), target = row(list, to);
        // end lies 10 px past the target row's middle in the drag's direction. For touchDrag(2,
        // 1), signum is -1, so end is 10 px above the middle of row 1.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f, end = y + target.getTop() - row.getTop() + Math.signum(to - from) * 10;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pointer stays down for a second, long enough to count as a long press before any
        // move.
        idle(1000);
        for (int i = 1; i <= 10; i++) {
            // Ten moves split the path evenly: at i = 5 the pointer is halfway between y and end,
            // with 50 ms between steps.
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (end - y) * i / 10, 0));
            idle(50);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, end, 0));
        idle(400);
    }

    @Test
    public void loadsTheNextPageOnScroll() {
        // The first page holds 30 of the officer's 34 subscriptions, while the label shows the
        // full total.
        open(30);
        assertEquals("تعداد: 34", ((TextView) controller.get().findViewById(R.id.txt_showNum)).getText().toString());

        // Scrolling to the page's last row makes the screen fetch the next page, which brings in
        // the remaining 4.
        list.scrollToPosition(29);
        await(() -> count(list) == 34);
    }

    @Test
    public void returningFromTheHomeScreenGoesOnWithTheNextPage() {
        open(30);
        // pause, stop, restart and resume mimic leaving for the home screen and coming back.
        // Paging must then still go on from page two.
        controller.pause().stop();
        controller.restart().resume();
        list.scrollToPosition(29);
        await(() -> count(list) == 34);
    }

    @Test
    public void filterNarrowsTheListAndClearingRestoresIt() {
        open(30);
        Dialog filter = filterSheet();
        ((Spinner) filter.findViewById(R.id.spinner_bts_filter_ghabzType)).setSelection(5);
        ((Spinner) filter.findViewById(R.id.spinner_bts_filter_state)).setSelection(1);
        filter.findViewById(R.id.layout_bts_search_street).performClick();
        Dialog streets = sheet(controller.get().getSupportFragmentManager(), "MyEshterakActivity-SearchStreet");
        RecyclerView streetList = streets.findViewById(R.id.recyclerView_bts_searchStreet);
        // The street picker lists 4 streets, and row 1 is the second of them.
        await(() -> count(streetList) == 4);
        row(streetList, 1).performClick();
        assertEquals("خیابان بهار", ((TextView) filter.findViewById(R.id.txt_bts_streetName)).getText().toString());
        filter.findViewById(R.id.btn_bts_filter).performClick();
        // Type 5, active, street 2: subscription 34 is deleted, 10 and 33 are on other streets.
        await(() -> ids().equals(List.of(22L)));

        filterSheet().findViewById(R.id.btn_bts_clear_filter).performClick();
        // Clearing the filter reloads from the first page, so the list is back to 30 rows.
        await(() -> count(list) == 30);
        // Filtering again with nothing chosen keeps the whole list.
        filterSheet().findViewById(R.id.btn_bts_filter).performClick();
        await(() -> count(list) == 30);
        assertEquals("تعداد: 34", ((TextView) controller.get().findViewById(R.id.txt_showNum)).getText().toString());
    }

    @Test
    public void aStreetPickedInAClosedSheetIsNotApplied() {
        open(30);
        Dialog filter = filterSheet();
        filter.findViewById(R.id.layout_bts_search_street).performClick();
        Dialog streets = sheet(controller.get().getSupportFragmentManager(), "MyEshterakActivity-SearchStreet");
        RecyclerView streetList = streets.findViewById(R.id.recyclerView_bts_searchStreet);
        await(() -> count(streetList) == 4);
        row(streetList, 1).performClick();
        // Cancelling the filter sheet must drop the street picked inside it, so the next filter
        // run with nothing chosen keeps all 30 rows.
        filter.cancel();
        idle(400);
        filterSheet().findViewById(R.id.btn_bts_filter).performClick();
        await(() -> count(list) == 30);
        assertEquals("تعداد: 34", ((TextView) controller.get().findViewById(R.id.txt_showNum)).getText().toString());
    }

    @Test
    public void aTypedNameIsSentWhole() {
        open(30);
        Dialog filter = filterSheet();
        ((EditText) filter.findViewById(R.id.edt_bts_filter_name)).setText("محمد");
        filter.findViewById(R.id.btn_bts_filter).performClick();
        // Five subscriptions match the plain name.
        await(() -> ids().equals(List.of(1L, 11L, 13L, 23L, 25L)));
        // No donor is named so; the part before the ampersand alone is محمد.
        filter = filterSheet();
        ((EditText) filter.findViewById(R.id.edt_bts_filter_name)).setText("محمد&علی");
        filter.findViewById(R.id.btn_bts_filter).performClick();
        await(() -> shows("هیچ اطلاعاتی یافت نشد"));
        // An empty list here shows the full text, ampersand included, reached the server as one
        // value.
        assertEquals(0, count(list));
        filterSheet().findViewById(R.id.btn_bts_clear_filter).performClick();
        await(() -> count(list) == 30);
    }

    @Test
    public void aDraggedRowKeepsItsNewPlaceAfterReload() {
        open(30);
        // Subscriptions start in id order.
        assertEquals(List.of(1L, 2L, 3L), ids().subList(0, 3));

        // Moving the row at position 2 onto position 1 swaps subscriptions 2 and 3.
        drag(2, 1);
        await(() -> shows("ردیف در خیابان با موفقیت ذخیره شد"));
        assertEquals(List.of(1L, 3L, 2L), ids().subList(0, 3));

        reopen(30);
        assertEquals(List.of(1L, 3L, 2L), ids().subList(0, 3));
    }

    @Test
    public void aRowDraggedAfterClearingTheFilterIsSaved() {
        open(30);
        // The filter is cleared first, then a real touch sequence goes through the RecyclerView's
        // ItemTouchHelper.
        filterSheet().findViewById(R.id.btn_bts_clear_filter).performClick();
        await(() -> count(list) == 30);
        touchDrag(2, 1);
        await(() -> shows("ردیف در خیابان با موفقیت ذخیره شد"));
        assertEquals(List.of(1L, 3L, 2L), ids().subList(0, 3));
        reopen(30);
        assertEquals(List.of(1L, 3L, 2L), ids().subList(0, 3));
    }

    @Test
    public void aRefusedDropPutsTheRowBack() {
        open(30);
        // Subscription 13 between 11 (street 1) and 12 (street 2): refused here.
        drag(12, 11);
        await(() -> shows("امکان قرار دادن اشتراک در اینجا وجود ندارد\nخیابان دو اشتراک قبل و بعد این اشتراک، باید یکی باشد"));
        // Positions 10 to 12 hold subscriptions 11 to 13 again, so the refused row went back.
        assertEquals(List.of(11L, 12L, 13L), ids().subList(10, 13));

        // Subscription 12 of street 2 between two rows of street 1: refused by the server.
        drag(11, 10);
        await(() -> shows("هنگام ذخیره اطلاعات خطایی رخ داد"));
        assertEquals(List.of(11L, 12L, 13L), ids().subList(10, 13));
        // After reloading, the server's order is unchanged, so the refused move was not stored.
        reopen(30);
        assertEquals(List.of(11L, 12L, 13L), ids().subList(10, 13));
    }

    @Test
    public void anOfficerWithoutSubscriptionsGetsAnEmptyList() {
        // commit writes the officer id synchronously before open starts the first request.
        Master.PREFERENCES.edit().putString("MAMOR_ID", "3").commit();
        open(0);
        await(() -> shows("هیچ اطلاعاتی یافت نشد"));
        assertEquals(0, count(list));
    }
}
