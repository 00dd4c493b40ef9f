/*
 * Lists the bills for the stored MAMOR_ID page by page from the server, filters them, and takes
 * payment for one bill or for a batch, either through the POS terminal or as a recorded transfer.
 * Static fields hold the list, the paging counters, the filters and the busy flags, so the
 * adapter, the filter bottom sheet and the static network methods all read and write the same
 * state. Get_Ghabz_From_Server appends one page per call, and loadPagesSequentially replays the
 * saved page count to restore the earlier position. A payment first passes a location check for
 * each subscription. It then starts a POS transaction, whose result onStart registers, or posts a
 * transfer directly; the payment paths then clear the list and reload it.
 */
package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterMonthType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterYear;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the list of bills and lets the user filter it.
 * Paged list of GhabzListVeiwModel entries with single and group payment. State is static so the
 * static methods can reach views and counters.
 * The list, filters and paging state are static, so they are shared by every instance and outlive
 * the screen.
 */
public class MyGhabzActivity extends BaseActivity {

    /**
     * Set in onCreate and cleared in onBackPressed. The adapter is built with it in
     * Get_Ghabz_From_Server and calls GetLocationFromServer and VarizGhabz on it. POS transactions
     * are also started with it as their context.
     */
    public static MyGhabzActivity MyGhabzActivityContext;
    /**
     * Views are static so the static request methods and the adapter can reach them without an
     * instance. Each onCreate points them at the views of the newest screen.
     */
    public static LinearLayout MainLayout, LayoutLoadMore, LayoutArrowDown, LayoutRefresh;
    public static RecyclerView RecyclerView;
    public static RelativeLayout LayoutGroupPayInfo, LayoutGroupPay;
    public static ProgressBar PrgLoading;
    public static AdapterMyGhabzActivity AdapterGhabzList;
    public static Button BtnPayCumulative;
    /**
     * Shared with the adapter by reference. The adapter keeps this same list, so appending here
     * and then notifying shows the new rows without handing a new list over. The reload paths
     * clear it before page 1 is requested again.
     */
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    /**
     * Next page to request, starting at 1. Get_Ghabz_From_Server raises it after a page with
     * records arrives, so once pages 1 and 2 are loaded it reads 3. onPause and the payment paths
     * store that value minus one as the number of pages loaded.
     */
    public static int CurrentPage = 1;
    /**
     * TotalRecord from the last response. Both scroll listeners stop asking for pages once
     * CurrentPage passes totalRecord / 30 + 1, so they count 30 rows per page.
     */
    static int totalRecord;
    /**
     * Set by a row's detail click. The next onStop then keeps CurrentPage and clears this flag, so
     * coming back from the detail screen does not restart paging.
     */
    public static boolean GoingToGhabzDetailActivity = false;
    /**
     * True while a payment started from this list is pending. onStop keeps CurrentPage while it is
     * set, and onStart registers a POS result only when it is true.
     */
    public static boolean PayGhabzInList = false;
    /**
     * These static flags outlive any single request. Both payment methods set IN_PROGRESS and
     * PayGhabzInList back to false when the payment call fails.
     * Shared busy flag for the pay flow. It is set after validation and cleared on the network and
     * state failures.
     */
    public static boolean IN_PROGRESS = false;
    //Filters
    public static boolean Chape, Enseraf, Batel, Pardakht, Sader, PayAyandeh, LastYear, AllPayed, GiveReceipt;
    /**
     * TxtGroupPayNumber and TxtTotalPrice show the batch count and total kept in preferences. The
     * adapter's batch button and checkAndApplyVisibilityChanges both write them.
     */
    public static TextView TxtCount, TxtTotalPrice, TxtGroupPayNumber;
    /**
     * One shared snackbar reference. Every method that shows a progress snackbar stores it here,
     * so a later dismiss() hides whichever snackbar was shown last, which need not be the caller's
     * own.
     */
    private static Snackbar snackbar;
    /**
     * onPause and the payment methods read the first visible row from it, and
     * loadPagesSequentially uses it to scroll back to that row.
     */
    private static LinearLayoutManager layoutManager;
    /**
     * The filter sheet opens the street search with this manager, since the sheet's own methods
     * are static-bound to the activity state.
     */
    public static FragmentManager FragmentManager;
    /**
     * An empty string means this filter is not applied. These values outlive each sheet, so
     * reopening the sheet restores them.
     * These are static and shared by every sheet instance. An empty string matches no id, so the
     * dropdowns select "all".
     */
    public static String FilteredStreetId = "", FilteredStreetName = "", FilteredEshterakId = "", FilteredGhabzTypeId = "";
    public static String FilteredGhabzStateId = "", FilteredAmountFrom = "", FilteredAmountTo = "", FilteredDateFrom = "", FilteredDateTo = "";
    public static String FilteredRadif = "", FilteredEhdakonandeh = "", FilteredMonthTypeId = "", FilteredCreateDateFrom = "", FilteredCreateDateTo = "";
    public static String FilteredEbtalDateFrom = "", FilteredEbtalDateTo = "", FilteredVosoolDateFrom = "", FilteredVosoolDateTo = "";
    /**
     * Cleared every time GhabzList is cleared, and on pause, stop and back, so it never describes
     * a list that is no longer shown.
     * Cleared once a payment has been registered and its receipt printed.
     * Cleared together with GhabzList whenever a filter is applied or cleared.
     */
    private static Set<Long> addedGhabzIds = new HashSet<>();
    /**
     * -1 is the value restored on every reset, together with CurrentPage 1.
     * -1 is the value both filter paths reset to before a reload.
     */
    private static int previousPage = -1;
    /**
     * Once the user agrees to overwrite a stored location, later location checks overwrite without
     * asking until this is reset. The single-payment callbacks, the batch paths, a refresh after a
     * transfer, and onStop all set it back to false.
     */
    private static boolean userConfirmedOnce = false;
    /**
     * Busy flag used by VarizGhabz. It is separate from IN_PROGRESS, and the row's pay button
     * checks IN_PROGRESS, not this one.
     */
    private static boolean InProgress = false;
    // Dragging state
    private static long DraggingGhabzId = 0L;
    private static int DragFromPosition = -1;
    private static int DragToPosition = -1;
    /**
     * Guards loadPagesSequentially. It is set when a replay starts and cleared only after the
     * replay's last tick has scrolled, so a second replay asked for in the meantime is dropped,
     * not queued.
     */
    private static boolean isLoading = false;
    // با شروع پرداخت، ردیف قبوض مجددا از ابتدا شروع خواهد شد
    static int ghabzRadif;
    /**
     * True while a page request is in flight. Get_Ghabz_From_Server returns early while it is set,
     * and both the response handler and the error handler clear it.
     */
    static boolean isGettingFromServer;
    /**
     * Clears the batch of bills picked for group payment from preferences and hides the batch
     * panel.
     */
    public static Button BtnEnseraf;
    private TextView TxtShowFilter;
    private RelativeLayout LayoutBack;
    int Count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Stored before anything else so static methods and the adapter see this instance from the
        // start.
        MyGhabzActivityContext = this;

        super.onCreate(savedInstanceState);

        // set current view to this activity
        setContentView(R.layout.activity_my_ghabz);

        // get initialize from view(gui) that used here
        MainLayout = findViewById(R.id.linear_layout_a_myGhabz_main);
        LayoutBack = findViewById(R.id.layout_back);
        LayoutGroupPayInfo = findViewById(R.id.layout_groupPay);
        RecyclerView = findViewById(R.id.recyclerView_a_myGhabz);
        PrgLoading = findViewById(R.id.prgBar_loading);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutLoadMore = findViewById(R.id.layout_loadMore);
        LayoutArrowDown = findViewById(R.id.layout_arrow_down);
        LayoutRefresh = findViewById(R.id.layout_refresh);
        BtnEnseraf = findViewById(R.id.enseraf);
        TxtCount = findViewById(R.id.txt_showNum);
        TxtTotalPrice = findViewById(R.id.txt_totalPrice);
        TxtGroupPayNumber = findViewById(R.id.txt_groupPay_number);
        BtnPayCumulative = findViewById(R.id.btn_payCumulative);



        FragmentManager = getSupportFragmentManager();

        // Setup RecyclerView with layout manager and animator
        layoutManager = new LinearLayoutManager(this);
        RecyclerView.setLayoutManager(layoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // clear previous list and reset page count
        GhabzList.clear();
        // The adapter is dropped so the first page response builds a new one over the emptied
        // list, rather than notifying an adapter left from an earlier screen.
        AdapterGhabzList = null;
        ghabzRadif = 0;
        // Emptied so bills seen on an earlier screen are not rejected as duplicates when they
        // arrive again.
        addedGhabzIds.clear();
        // Removes listeners left on the view before the endless-scroll listener below is added, so
        // only one of them asks for pages.
        RecyclerView.clearOnScrollListeners();
        // The replay only posts its first fetch to the handler, so the request really runs after
        // onCreate returns. By then SetChanges and Fill_All below have loaded the saved filters
        // the request puts into its query.
        loadPagesSequentially();
        SetChanges();
        // Restores the street, type, year and month filters from preferences into the static
        // filter fields.
        Fill_All();
        // Shows or hides the batch panel according to the batch stored in preferences.
        checkAndApplyVisibilityChanges();

        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Example: totalRecord 65 gives 65 / 30 + 1 = 3, so pages 1 to 3 are requested,
                // and a scroll with CurrentPage at 4 fetches nothing. This listener also fires
                // while the list is empty, unlike the one from setupRecyclerView.
                if (CurrentPage <= totalRecord / 30 + 1) {
                    Get_Ghabz_From_Server();
                }
            }
        });

        // handle clicks
        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sheet does not reload anything by itself; only the sheet's Filter
                // and Clear buttons rebuild the list.
                new FilterGhabzBottomSheet().show(getSupportFragmentManager(), "MyGhabzActivity-FilterGhabz");
            }
        });
        LayoutArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the next page on demand; the previousPage and in-flight guards inside
                // Get_Ghabz_From_Server still apply.
                Get_Ghabz_From_Server();
            }
        });
        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // back to previous page
                onBackPressed();
            }
        });
        LayoutRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // refresh page
                RefreshPage();
            }
        });
        BtnPayCumulative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marked before the dialog opens so onStop keeps CurrentPage while the batch
                // payment is under way.
                PayGhabzInList = true;
                showGroupPayDialog();
            }
        });
        BtnEnseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // reset group pay details
                SharedPreferences.Editor Editor = Master.PREFERENCES.edit();
                Editor.putLong("TotalAmount", 0);
                // Putting a null set removes the key, so later reads get the empty default and
                // checkAndApplyVisibilityChanges hides the panel.
                Editor.putStringSet("UniqueEshterakGhabzIds", null);
                Editor.putStringSet("EshterakIds", null);
                Editor.apply();

                checkAndApplyVisibilityChanges();
            }
        });
    }

    @Override
    protected void onStop() {

        // Leaving for the detail screen, or stopping during a list payment, keeps the loaded page
        // count; any other stop sends paging back to page 1. The detail flag is consumed here so
        // the next stop behaves normally again.
        if (!GoingToGhabzDetailActivity) {

            if (!PayGhabzInList)
                CurrentPage = 1;
        } else
            GoingToGhabzDetailActivity = false;

        // Reset drag state
        DraggingGhabzId = 0;
        // The duplicate set is emptied and previousPage set to -1, so the list can be rebuilt from
        // page 1 on return without bills or the first page being refused.
        addedGhabzIds.clear();

        previousPage = -1;
        userConfirmedOnce = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Handles the return from a POS transaction. A single payment is registered only when
        // Master.GroupPay is false, PayGhabzInList is set, a bill id is pending, and
        // Master.LastTransactionRRN is neither empty nor "-1". A batch needs GroupPay, a stored id
        // set and the same RRN test.
        if (!Master.GroupPay) {
            if (PayGhabzInList) {
                if (Master.EshterakGhabzIdToPay != 0) {
                    // An empty RRN or "-1" is treated as a failed transaction: the else branch
                    // clears the pending bill fields and flags without calling the server.
                    if (!Master.LastTransactionRRN.isEmpty() && !Master.LastTransactionRRN.equals("-1")) {
                        try {
                            snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                            View sb = snackbar.getView();
                            sb.setBackgroundColor(Color.rgb(255, 94, 19));
                            TextView tv = sb.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            tv.setTypeface(Master.MAIN_FONT_LIGHT);
                            snackbar.show();
                            // Run Pay Ghabz
                            RunApiPayGhabz(Master.EshterakGhabzIdToPay);
                            // The list is rebuilt 5000 ms later: paging and the row counter are
                            // reset, the list and the duplicate set cleared, and the saved pages
                            // replayed.
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // refresh my ghabz list
                                    CurrentPage = 1;
                                    ghabzRadif = 0;
                                    previousPage = -1;
                                    GhabzList.clear();
                                    AdapterGhabzList = null;
                                    IN_PROGRESS = false;
                                    RecyclerView.setAdapter(null);
                                    addedGhabzIds.clear();
                                    loadPagesSequentially();
                                }
                            }, 5000);
                        } catch (Exception e) {
                            // Zeroing the pending bill id means a later onStart finds
                            // EshterakGhabzIdToPay at 0 and does not register the same bill again.
                            snackbar.dismiss();

                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است" + "\n" + "لطفا با پشتیبانی تماس بگیرید" + "\n" + e.toString());
                            IN_PROGRESS = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                            PayGhabzInList = false;
                        }
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "عملیات پرداخت انجام نشد" + "\n" + "خطا در دریافت کد رهگیری");
                        IN_PROGRESS = false;
                        Master.PersonIdOfGhabzToPay = 0;
                        Master.EshterakGhabzIdToPay = 0;
                        Master.EhdakonandehOfGhabzToPay = "";
                        Master.GhabzAmountToPay = 0;
                        Master.BabatOfGhabzToPay = "";
                        PayGhabzInList = false;
                    }
                }
            }
        } else {
            // The batch branch needs the id set that Group_Pay stored in Master before starting
            // the transaction.
            if (Master.GroupPay && Master.GroupEshterakGhabzIdToPay != null) {
                if (PayGhabzInList) {
                    if (!Master.LastTransactionRRN.isEmpty() && !Master.LastTransactionRRN.equals("-1")) {
                        try {
                            snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                            View sb = snackbar.getView();
                            sb.setBackgroundColor(Color.rgb(255, 94, 19));
                            TextView tv = sb.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            tv.setTypeface(Master.MAIN_FONT_LIGHT);
                            snackbar.show();
                            // Calculate a unique delay for each Ghabz ID
                            long delayIncrement = 5000;
                            long totalDelay = 0;
                            // The loop walks the set now; the null assigned to
                            // Master.GroupEshterakGhabzIdToPay below only affects later reads,
                            // since each runnable keeps its own id string.
                            for (final String ghabzId : Master.GroupEshterakGhabzIdToPay) {
                                Master.HANDLER.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Master.EshterakGhabzIdToPay = Long.parseLong(ghabzId);
                                        // Run Pay Ghabz for each Ghabz ID
                                        RunApiPayGhabz(Long.parseLong(ghabzId));
                                    }
                                }, totalDelay);
                                // Increase the delay for the next post
                                totalDelay += delayIncrement;
                            }
                            // After all requests are posted, refresh the list
                            Master.HANDLER.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // refresh my ghabz list
                                    CurrentPage = 1;
                                    ghabzRadif = 0;
                                    previousPage = -1;
                                    GhabzList.clear();
                                    AdapterGhabzList = null;
                                    RecyclerView.setAdapter(null);
                                    addedGhabzIds.clear();
                                    loadPagesSequentially();
                                }
                            }, totalDelay);
                            // These resets run right after scheduling, before any posted payment
                            // has run, so IN_PROGRESS is already false while the batch is still
                            // being registered.
                            Master.GroupPay = false;
                            Master.GroupEshterakGhabzIdToPay = null;
                            IN_PROGRESS = false;
                            PayGhabzInList = false;
                            userConfirmedOnce = false;

                            // reset group pay details
                            SharedPreferences.Editor Editor = Master.PREFERENCES.edit();
                            Editor.putLong("TotalAmount", 0);
                            Editor.putStringSet("UniqueEshterakGhabzIds", null);
                            Editor.putStringSet("EshterakIds", null);
                            Editor.apply();

                            checkAndApplyVisibilityChanges();
                        } catch (Exception e) {
                            snackbar.dismiss();

                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است" + "\n" + "لطفا با پشتیبانی تماس بگیرید");
                            IN_PROGRESS = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                            Master.GroupPay = false;
                            PayGhabzInList = false;
                        }
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "عملیات پرداخت انجام نشد" + "\n" + "خطا در دریافت کد رهگیری از سمت پوز");
                        IN_PROGRESS = false;
                        Master.PersonIdOfGhabzToPay = 0;
                        Master.EshterakGhabzIdToPay = 0;
                        Master.EhdakonandehOfGhabzToPay = "";
                        Master.GhabzAmountToPay = 0;
                        Master.BabatOfGhabzToPay = "";
                        Master.GroupPay = false;
                        PayGhabzInList = false;
                    }
                }
            } else {
                // Reached only when Master.GroupPay is true but no id set is stored. Resetting
                // PayedWithVariz here keeps onResume, which runs next, from rebuilding the list a
                // second time for the same transfer.
                if (GhabzDetailActivity.PayedWithVariz) {
                    userConfirmedOnce = false;
                    GhabzList.clear();
                    AdapterGhabzList = null;
                    RecyclerView.setAdapter(null);
                    PayGhabzInList = false;
                    CurrentPage = 1;
                    ghabzRadif = 0;
                    addedGhabzIds.clear();
                    loadPagesSequentially();
                    GhabzDetailActivity.PayedWithVariz = false;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Either payment flag set by the detail screen triggers a full rebuild from page 1 with
        // the saved page count, and both flags are consumed so it happens once.
        if (GhabzDetailActivity.PayedWithVariz || GhabzDetailActivity.PayedWithCard) {
            GhabzList.clear();
            AdapterGhabzList = null;
            RecyclerView.setAdapter(null);
            PayGhabzInList = false;
            CurrentPage = 1;
            ghabzRadif = 0;
            addedGhabzIds.clear();
            loadPagesSequentially();
            GhabzDetailActivity.PayedWithVariz = false;
            GhabzDetailActivity.PayedWithCard = false;
        }
    }

    @Override
    protected void onPause() {

        super.onPause();
        addedGhabzIds.clear();
        // Stored so loadPagesSequentially can bring back the same rows and scroll position.
        // CurrentPage is the next page to fetch, so CurrentPage - 1 is the number loaded: with
        // pages 1 and 2 loaded it reads 3 and stores 2.
        int lastPosition = layoutManager.findFirstVisibleItemPosition();
        Master.PREFERENCES.edit().putInt("last_position", lastPosition).apply();
        Master.PREFERENCES.edit().putInt("last_page", CurrentPage != 1 ? CurrentPage - 1 : 1).apply();
    }

    /**
     * Rebuilds the list up to the page count saved by onPause or a payment path, one fetch per 500
     * ms tick, then scrolls back to the saved first visible row and hides the progress snackbar.
     */
    private static void loadPagesSequentially() {
        if (isLoading) return; // Prevent overlapping loads
        isLoading = true;
        // Both values come from the last save; the defaults give one page and the top of the list.
        int lastVisiblePosition = Master.PREFERENCES.getInt("last_position", 0);
        int savedPage = Master.PREFERENCES.getInt("last_page", 1);
        snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View sb = snackbar.getView();
        sb.setBackgroundColor(Color.rgb(255, 94, 19));
        TextView tv = sb.findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        tv.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();
        // Created on the calling UI thread, so its ticks run on the main looper like the rest of
        // the view code.
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            // Counts ticks, not server pages. Each tick asks Get_Ghabz_From_Server for the page in
            // CurrentPage, which the previous response advanced. Example: savedPage 3 fires
            // fetches at 0, 500 and 1000 ms and scrolls at 1500 ms. A tick that finds a request
            // still pending fetches nothing.
            int currentPage = 1;

            @Override
            public void run() {
                if (currentPage <= savedPage) {
                    Get_Ghabz_From_Server();
                    currentPage++;
                    handler.postDelayed(this, 500); // Small delay between loads
                } else {
                    // After loading all pages, scroll to saved position
                    RecyclerView.post(() -> layoutManager.scrollToPositionWithOffset(lastVisiblePosition, 0));
                    if (snackbar != null && snackbar.isShown())
                        snackbar.dismiss();
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Leaving the screen drops the payment flags, the duplicate set and the activity reference
        // the adapter and POS calls use.
        GoingToGhabzDetailActivity = false;
        IN_PROGRESS = false;
        PayGhabzInList = false;
        MyGhabzActivityContext = null;
        addedGhabzIds.clear();
        super.onBackPressed();
    }

    private void SetChanges() {
        // Each flag is set true when its key is missing or true. A stored false leaves the static
        // value as it already is, so a flag cleared earlier in the process stays false and one set
        // earlier stays true.
        if (Master.PREFERENCES.getBoolean("checkBoxAyandeh", true))
            PayAyandeh = true;
        if (Master.PREFERENCES.getBoolean("checkBoxSader", true))
            Sader = true;
        if (Master.PREFERENCES.getBoolean("checkBoxPardakht", true))
            Pardakht = true;
        if (Master.PREFERENCES.getBoolean("checkBoxBatel", true))
            Batel = true;
        if (Master.PREFERENCES.getBoolean("checkBoxEnseraf", true))
            Enseraf = true;
        if (Master.PREFERENCES.getBoolean("checkBoxChap", true))
            Chape = true;
    }

    private void RefreshPage() {
        // refresh my ghabz list

        AdapterGhabzList = null;
        RecyclerView.setAdapter(null);
        PayGhabzInList = false;
        IN_PROGRESS = false;
        CurrentPage = 1;
        ghabzRadif = 0;
        addedGhabzIds.clear();
        GhabzList.clear();
        previousPage = -1;
        // Reloads only page 1, not the saved page count, and then replaces the scroll listener
        // with the one from setupRecyclerView.
        Get_Ghabz_From_Server();
        setupRecyclerView();
    }

    private void GetLocationFromDevice(LocationFetcher.Callback callback) {
        // Wraps LocationFetcher so SetLocation can ask for the device position and get it back
        // through the callback.
        new LocationFetcher(this).fetchLocation(callback);
    }

    /**
     * Signals that the location step for one subscription is finished, whether the stored location
     * was updated, kept or filled in. It is not called when the check stops on the network, an id
     * of 0 or a server error, so whatever was chained after it does not run.
     */
    public interface LocationCallback {
        void onLocationConfirmed();
    }

    private void CheckAndSetLocationsForAllEshterakIdsThenDo(Runnable onComplete) {
        // Reads the subscription ids collected for the batch. An empty or missing set shows a
        // message and never runs onComplete, so the batch payment does not start.
        Set<String> eshterakIdSet = Master.PREFERENCES.getStringSet("EshterakIds", new HashSet<>());
        if (eshterakIdSet == null || eshterakIdSet.isEmpty()) {
            Lib.bottomInfoMessage(MainLayout, "هیچ اشتراکی برای بررسی موقعیت وجود ندارد");
            return;
        }
        snackbar = Snackbar.make(MainLayout, "در حال بررسی موقعیت‌ها...", Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.rgb(255, 94, 19));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        // Copied into a list so the ids can be visited by index, one after another.
        List<String> eshterakIdList = new ArrayList<>(eshterakIdSet);
        CheckAndSetLocationsSequentially(eshterakIdList, 0, () -> {
            snackbar.dismiss();
            Lib.bottomInfoMessage(MainLayout, "بررسی موقعیت همه اشتراک‌ها به پایان رسید");
            if (onComplete != null) onComplete.run();
        });
    }

    private void CheckAndSetLocationsSequentially(List<String> idList, int index, Runnable onAllDone) {
        // The recursion ends past the last index. Example: with two ids, index 0 and index 1 are
        // checked, and index 2 runs onAllDone. Each next id starts only from the previous id's
        // callback, so the checks never overlap.
        if (index >= idList.size()) {
            if (onAllDone != null) onAllDone.run();
            return;
        }
        // Ids are stored as strings; a non-numeric entry throws NumberFormatException here.
        long eshterakId = Long.parseLong(idList.get(index));
        GetLocationFromServer(eshterakId, new LocationCallback() {
            @Override
            public void onLocationConfirmed() {
                CheckAndSetLocationsSequentially(idList, index + 1, onAllDone);
            }
        });
    }

    /**
     * Fetches the stored coordinates for one subscription. Missing coordinates are filled from the
     * device without asking. Existing ones are overwritten only after the user confirms in a
     * dialog, or without asking once the user has confirmed in an earlier one.
     */
    private void GetLocationFromServer(long EshterakId, LocationCallback callback) {
        Boolean networkConnected = Lib.isNetworkReachable(Master.MASTER_CONTEXT);
        if (networkConnected) {
            // An id of 0 stops with a message and no callback, so the payment chained after it
            // does not start.
            if (EshterakId == 0) {
                Lib.bottomErrorMessage(MainLayout, "شماره اشتراک نامعتبر است");
                return;
            } else {
                Log.d("DEBUG", "GetLocationFromServer called for eshterakId: " + EshterakId);
                snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Master.GetLocation_URL() + "?eshterakId=" + EshterakId, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                Log.d("DEBUG", "onResponse called for eshterakId: " + EshterakId);
                                // A missing key gives the "" default, and a JSON null read as a
                                // string gives the text "null", so both count as no stored
                                // location.
                                String xStr = response.optString("X", "");
                                String yStr = response.optString("Y", "");
                                if (
                                        xStr.equals("null") || yStr.equals("null") ||
                                                xStr.isEmpty() || yStr.isEmpty()
                                ) {
                                    // No stored location: it is filled from the device without
                                    // asking, and the callback fires at once without waiting for
                                    // the save to finish.
                                    SetLocation(EshterakId);
                                    snackbar.dismiss();
                                    callback.onLocationConfirmed();
                                } else if (userConfirmedOnce) {
                                    SetLocation(EshterakId);
                                    callback.onLocationConfirmed();
                                } else {
                                    snackbar.dismiss();
                                    // The user decides: yes overwrites from the device, no keeps
                                    // the stored location. Both buttons close the dialog and go on
                                    // to the next step 400 ms later.
                                    final Dialog dialog = new Dialog(MyGhabzActivity.this);
                                    dialog.setContentView(R.layout.dialog_location);
                                    dialog.setCancelable(false);
                                    Button yesButton = dialog.findViewById(R.id.btn_dialog_resid_yes);
                                    Button noButton = dialog.findViewById(R.id.btn_dialog_resid_no);
                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Every later id in this and following runs skips the
                                            // dialog and overwrites its location. It is cleared only
                                            // after a successful group payment is scheduled.
                                            userConfirmedOnce = true; // Mark as confirmed only when the user agrees
                                            SetLocation(EshterakId);
                                            dialog.dismiss();
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                }
                                            }, 400);
                                        }
                                    });
                                    noButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                }
                                            }, 400);
                                        }
                                    });
                                    // The dialog is shown 350 ms later; the other dialogs in this
                                    // screen use the same delay.
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("DEBUG", "Showing dialog...");
                                            dialog.show();
                                        }
                                    }, 350);
                                }
                                snackbar.dismiss();
                            } catch (Exception ex) {
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server errors also end the chain without calling back.
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                    }
                });
                // A single attempt with a 60-second timeout, since the retry count is 0; the other
                // requests here use the same policy.
                request.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(request);
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }


    private void SetLocation(long eshterakId) {
        // Takes a device fix and posts it for one subscription. The result only produces a
        // message; no caller waits for it.
        Boolean networkConnected = Lib.isNetworkReachable(MyGhabzActivity.this);
        if (networkConnected) {
            try {
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                GetLocationFromDevice(new LocationFetcher.Callback() {
                    @Override
                    public void onLocationReceived(double latitude, double longitude) {
                        // Latitude goes into Master.EshterakXLoc and longitude into
                        // Master.EshterakYLoc; the URL then sends longitude as x and latitude as
                        // y.
                        Master.EshterakXLoc = String.valueOf(latitude);
                        Master.EshterakYLoc = String.valueOf(longitude);
                        String apiCall = Master.SetLocation_URL() + "?eshterakId=" + eshterakId + "&x=" + Master.EshterakYLoc + "&y=" + Master.EshterakXLoc;
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCall, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                snackbar.dismiss();
                                // The body is trimmed and read as a boolean, so only "true" in any
                                // letter case counts as saved; any other text reports failure.
                                boolean success = Boolean.parseBoolean(response.trim());
                                if (success) {
                                    Lib.bottomInfoMessage(MainLayout, "مکان با موفقیت ذخیره شد");
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات1");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                Log.i("Debug1", error.toString());
                                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                            }
                        });
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                60000,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);
                    }

                    @Override
                    public void onLocationFailed(String errorMessage) {
                        snackbar.dismiss();
                        Log.e("Location", "Error: " + errorMessage);
                        Lib.bottomErrorMessage(MainLayout, "خطا در دریافت موقعیت مکانی");
                    }
                });
            } catch (Exception ex) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Registers every bill of the stored batch as transferred, one request every 3000 ms, with or
     * without a printed receipt according to GiveReceipt, and then reloads the list.
     */
    private void Group_VarizGhabz() {
        boolean networkConnected = Lib.isNetworkReachable(this);
        if (networkConnected) {
            // Retrieve the set of unique ghabze del ids from SharedPreferences
            Set<String> UniqueEshterakGhabzIdSet = Master.PREFERENCES.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());
            // The single-bill fields are zeroed; each scheduled call sets the bill id again just
            // before its request.
            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.RadifGhabzToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = 0;
            Master.BabatOfGhabzToPay = "";
            Master.GroupPay = true;
            Master.GroupEshterakGhabzIdToPay = UniqueEshterakGhabzIdSet;
            try {
                // Save scroll position to SharedPreferences
                int currentScrollPosition = layoutManager.findFirstVisibleItemPosition();
                int lastPage = (CurrentPage != 1) ? CurrentPage - 1 : 1;
                Master.PREFERENCES.edit()
                        .putInt("last_position", currentScrollPosition)
                        .putInt("last_page", lastPage)
                        .apply();
                // Set Snackbar
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                // Use cumulative delay approach consistently - always 3000ms for each item
                long cumulativeDelay = 0;
                long delayIncrement = 3000;
                // With a receipt, each bill goes through RunApiPayGhabzWithVariz, which fetches
                // the bill and prints it. Without, RunApiPayGhabzWithoutReceipt only marks the
                // matching row as paid.
                if (GiveReceipt) {
                    // If true, pay ghabz with receipt
                    for (String ghabzDelId : Master.GroupEshterakGhabzIdToPay) {
                        final String currentGhabzId = ghabzDelId;
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Master.EshterakGhabzIdToPay = Long.parseLong(currentGhabzId);
                                RunApiPayGhabzWithVariz(Long.parseLong(currentGhabzId));
                            }
                        }, cumulativeDelay);
                        cumulativeDelay += delayIncrement;
                    }
                    // Final delay for refresh
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CurrentPage = 1;
                            ghabzRadif = 0;
                            previousPage = -1;
                            GhabzList.clear();
                            AdapterGhabzList = null;
                            RecyclerView.setAdapter(null);
                            addedGhabzIds.clear();
                            loadPagesSequentially();
                        }
                    }, cumulativeDelay);
                } else {
                    // If false, pay ghabz without receipt
                    for (String ghabzDelId : Master.GroupEshterakGhabzIdToPay) {
                        final String currentGhabzId = ghabzDelId;
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Master.EshterakGhabzIdToPay = Long.parseLong(currentGhabzId);
                                RunApiPayGhabzWithoutReceipt(Long.parseLong(currentGhabzId));
                            }
                        }, cumulativeDelay);
                        cumulativeDelay += delayIncrement;
                    }
                    // Final delay for refresh
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CurrentPage = 1;
                            ghabzRadif = 0;
                            previousPage = -1;
                            GhabzList.clear();
                            AdapterGhabzList = null;
                            RecyclerView.setAdapter(null);
                            addedGhabzIds.clear();
                            loadPagesSequentially();
                        }
                    }, cumulativeDelay);
                }
                snackbar.dismiss();
                // Reset values
                Master.GroupPay = false;
                Master.GroupEshterakGhabzIdToPay = null;
                IN_PROGRESS = false;
                PayGhabzInList = false;
                GiveReceipt = false;
                userConfirmedOnce = false; // Reset location confirmation for next payment session
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت تجمیعی با موفقیت ذخیره شد");
                // Clear SharedPreferences values
                SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                editor.putLong("TotalAmount", 0);
                // Remove UniqueEshterakGhabzIds and EshterakIds from SharedPreferences
                editor.putStringSet("UniqueEshterakGhabzIds", null);
                editor.putStringSet("EshterakIds", null);
                editor.apply();
                // Check and apply visibility changes
                checkAndApplyVisibilityChanges();
            } catch (Exception ex) {
                snackbar.dismiss();
                IN_PROGRESS = false;
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else {
            // Without a connection nothing is scheduled and the stored batch stays in preferences.
            Lib.bottomErrorMessage(MainLayout, "خطا در برقراری ارتباط");
            IN_PROGRESS = false;
            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = 0;
            Master.BabatOfGhabzToPay = "";
            Master.GroupPay = false;
            PayGhabzInList = false;
            GiveReceipt = false;
        }
    }


    /**
     * Registers the bill held in the Master fields as paid by transfer, then builds a receipt text
     * and offers to print it.
     */
    private void VarizGhabz() {
        if (Lib.isNetworkReachable(this)) {
            try {
                SharedPreferences _preferences = Master.PREFERENCES;
                InProgress = true;
                // The position and page count are saved first so the reload after the print dialog
                // can restore them.
                int position = layoutManager.findFirstVisibleItemPosition();
                int Page = CurrentPage == 1 ? 1 : CurrentPage - 1;
                _preferences.edit().putInt("last_position",position).putInt("last_page",Page).apply();

                // Same vosoolType -1 and comment as the batch transfer calls; RunApiPayGhabz sends
                // vosoolType 0 and the RRN instead.
                String url = Master.PayGhabz_URL() + "?mamorId=" + _preferences.getString("MAMOR_ID", "-1") + "&ghabzId=" + Master.EshterakGhabzIdToPay + "&vosoolType=-1&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        response -> {
                            // Success is only the exact body "1" including its JSON quotes; any
                            // other body is shown to the user as the error text.
                            if (response.equals("\"1\"")) {

                                // The receipt reads the Master fields set by the row's transfer
                                // button and the texts stored in preferences under thanks, phone,
                                // address and social.
                                String msg = "";
                                msg += "شماره اشتراک: " + Master.EshterakIdOfGhabzToPay + "\n";
                                msg += "ردیف قبض: " + Master.RadifGhabzToPay + "\n";
                                msg += "تاریخ چاپ: " + ShamsiDateUtil.getCurrentShamsiDate() + "\n";
                                msg += "نیکوکار محترم: " + Master.EhdakonandehOfGhabzToPay + "\n";
                                msg += "مبلغ: " + Lib.formatAmount(String.valueOf(Master.GhabzAmountToPay)) + " ریال \n";
                                msg += "بابت: " + Master.BabatOfGhabzToPay + "\n";
                                msg += "به حسابهای بانکی خیریه واریز یا بصورت نقدی پرداخت گردید.\n";
                                msg += _preferences.getString("thanks", "") + "\n";
                                msg += "--------------------------------------" + "\n";
                                msg += _preferences.getString("phone", "") + "\n";
                                msg += _preferences.getString("address", "") + "\n";
                                msg += _preferences.getString("social", "") + "\n";

                                showPrintConfirmationDialog(msg);
                                InProgress = false;

                            } else {
                                Lib.bottomErrorMessage(MainLayout, response);
                                InProgress = false;
                            }
                        },
                        error -> {
                            Log.i("Debug2", error.toString());
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                            InProgress = false;
                        });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception e) {
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
                InProgress = false;
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    private void showPrintConfirmationDialog(String description) {
        // Both buttons end the same way: the current snackbar is hidden and the list is rebuilt
        // from page 1 with the saved page count. Only the print button sends the text to the POS
        // printer.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_resid);
        dialog.setCancelable(false);

        Button btnPrint = dialog.findViewById(R.id.btn_dialog_resid_yes);
        Button btnPass = dialog.findViewById(R.id.btn_dialog_resid_no);

        btnPrint.setOnClickListener(v -> {
            snackbar.dismiss();
            NEWPOS_Util.printText(description);
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
            dialog.dismiss();
            CurrentPage = 1;
            ghabzRadif = 0;
            previousPage = -1;
            GhabzList.clear();
            AdapterGhabzList = null;
            RecyclerView.setAdapter(null);
            addedGhabzIds.clear();
            MyGhabzActivity.this.loadPagesSequentially();
        });

        btnPass.setOnClickListener(v -> {
            snackbar.dismiss();
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
            dialog.dismiss();
            CurrentPage = 1;
            ghabzRadif = 0;
            previousPage = -1;
            GhabzList.clear();
            AdapterGhabzList = null;
            RecyclerView.setAdapter(null);
            addedGhabzIds.clear();
            MyGhabzActivity.this.loadPagesSequentially();
        });
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }

    private void Print_Preparation(){
        // Sends a single blank line to the POS printer before the batch receipts start.
        NEWPOS_Util.printLines(" ");
    }

    private void showGroupPayDialog() {
        // Offers the two batch paths. Each first checks the location of every stored subscription,
        // and only when that chain finishes does Group_Pay or the receipt choice follow.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_group_variz);
        dialog.setCancelable(true);

        Button btnGroupPay = dialog.findViewById(R.id.btn_dialog_grouppay);
        Button btnGroupVariz = dialog.findViewById(R.id.btn_dialog_variz);


        btnGroupPay.setOnClickListener(v -> {
            CheckAndSetLocationsForAllEshterakIdsThenDo(() -> Group_Pay());
            // The dialog is dismissed right away; the chained step runs later from the location
            // callbacks.
            dialog.dismiss();
        });

        btnGroupVariz.setOnClickListener(v -> {
            CheckAndSetLocationsForAllEshterakIdsThenDo(() -> showPrintConfirmationDialog_GroupPay());
            dialog.dismiss();
        });


        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }

    private void showPrintConfirmationDialog_GroupPay() {
        // Chooses whether Group_VarizGhabz prints receipts: GiveReceipt is set just before the
        // call and read inside it.
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_resid);
        dialog.setCancelable(true);

        Button btnPrint = dialog.findViewById(R.id.btn_dialog_resid_yes);
        Button btnPass = dialog.findViewById(R.id.btn_dialog_resid_no);

        btnPrint.setOnClickListener(v -> {

            // The blank line is printed before the first receipt is scheduled.
            Print_Preparation();
            MyGhabzActivity.GiveReceipt = true;
            Group_VarizGhabz();
            dialog.dismiss();

        });

        btnPass.setOnClickListener(v -> {

            MyGhabzActivity.GiveReceipt = false;
            Group_VarizGhabz();
            dialog.dismiss();

        });
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }


    private static void checkAndApplyVisibilityChanges() {
        SharedPreferences preferences = Master.PREFERENCES;
        // The batch panel is shown when the stored id set is non-empty or the stored total is not
        // zero.
        boolean hasData = !preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>()).isEmpty() || preferences.getLong("TotalAmount", 0) != 0;

        if (!hasData) {
            LayoutGroupPayInfo.setVisibility(View.GONE);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            LayoutGroupPayInfo.setVisibility(View.VISIBLE);
            Set<String> GroupEshterakIds = preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());
            Set<String> EshterakIds = preferences.getStringSet("EshterakIds", new HashSet<>());
            editor.putStringSet("UniqueEshterakGhabzIds", GroupEshterakIds);
            editor.putStringSet("EshterakIds", EshterakIds);
            editor.apply();
            // The same sets are written back, their size is stored as ClickCount, and the total
            // stays as it was, since the amount added is 0. Example: 3 ids and a total of 450000
            // show 3 and 450000.
            int Groupclickcount = GroupEshterakIds.size(); // Use the size of the set
            editor.putInt("ClickCount", Groupclickcount);
            editor.apply();
            long TotalAmount = preferences.getLong("TotalAmount", 0);
            long TotalAmountPerAdd = 0;

            TotalAmount = TotalAmount + TotalAmountPerAdd;
            editor.putLong("TotalAmount", TotalAmount);
            editor.apply();

            TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", Groupclickcount));
            TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0} ریال ", TotalAmount));
        }
    }

    public static void Group_Pay() {
        SharedPreferences _preferences = Master.PREFERENCES;
        // Starts one POS transaction for the whole batch total. The bills are registered later in
        // onStart, which finds GroupPay set and walks Master.GroupEshterakGhabzIdToPay.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            Lib.bottomWarningMessage(MainLayout, "لطفا منتظر بمانید");
            IN_PROGRESS = true;
            PayGhabzInList = true;
            long TotalAmount = _preferences.getLong("TotalAmount", 0);
            Set<String> Groupid = _preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());

            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.RadifGhabzToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            // The amount is the stored batch total, not the amount of a single bill.
            Master.GhabzAmountToPay = TotalAmount;
            Master.BabatOfGhabzToPay = "";

                Master.GroupPay=true;
                Master.GroupEshterakGhabzIdToPay=Groupid;

                try {
                    // The description passed is the set's text form, for two ids something like
                    // [12, 15].
                    NEWPOS_Util.sendTransaction(MyGhabzActivityContext, String.valueOf(Groupid), String.valueOf(TotalAmount));

                } catch (Exception ex) {
                    // Any exception from the POS call is reported as the terminal being required;
                    // PayGhabzInList and GroupPay stay set.
                    Lib.bottomErrorMessage(MainLayout, "این عملیات فقط با پوز قابل انجام است");
                    IN_PROGRESS = false;
                }

        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            IN_PROGRESS = false;
            PayGhabzInList = false;
            Master.GroupPay=false;

        }

    }


    // Callback interface for tracking completion
    public interface GhabzInfoCallback {
        /**
         * onSuccess runs after Set_Ghabz_Info has filled the Master fields. onFailure gets a
         * message on a network error, a parse error, or an exception thrown from onSuccess.
         */
        void onSuccess();
        void onFailure(String error);
    }


    public interface GhabzInfoSetCallback {
        /**
         * Called by Set_Ghabz_Info once every field has been stored.
         */
        void onInfoSet();
    }

    /**
     * Registers a bill as paid by a transfer to the charity account and prints the payment receipt.
     */
    public static void RunApiPayGhabzWithVariz(long ghabzIdToPay) {

        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();

        // vosoolType -1 and a fixed transfer comment; RunApiPayGhabz differs in vosoolType 0 and a
        // comment carrying Master.LastTransactionRRN.
        final String URL = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(ghabzIdToPay) + "&vosoolType=-1&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();


                        // On the exact quoted "1" the bill is fetched again so the receipt shows
                        // the server's values. Any other body resets the payment state and flags.
                        if (response.equals("\"1\"")) {
                            Get_GhabzInfo_From_Server(ghabzIdToPay, new GhabzInfoCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // Prints from the Master fields Set_Ghabz_Info just
                                            // filled, then zeroes them so the next scheduled bill
                                            // starts from empty fields.
                                            NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay),
                                                    String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay),
                                                    Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, false);
                                            Master.PersonIdOfGhabzToPay = 0;
                                            Master.EshterakGhabzIdToPay = 0;
                                            Master.EshterakIdOfGhabzToPay = 0;
                                            Master.EhdakonandehOfGhabzToPay = "";
                                            Master.GhabzAmountToPay = 0;
                                            Master.BabatOfGhabzToPay = "";
                                            // Emptied so the reload after the payment accepts
                                            // every bill again.
                                            addedGhabzIds.clear();

                                            snackbar.dismiss();

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            // Reached after the server accepted the payment: no
                                            // receipt is printed and the Master fields keep this
                                            // bill's values.
                                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید\nکد خطا: 2");
                                            Log.e("Get_GhabzInfo", "Failed: " + error);
                                        }
                                    }
                            );
                        } else {
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                            // Reset the payment state
                            IN_PROGRESS = false;
                            PayGhabzInList = false;
                            Master.GroupPay = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید2");
                // Reset the payment state
                IN_PROGRESS = false;
                PayGhabzInList = false;
                Master.GroupPay = false;
                Master.PersonIdOfGhabzToPay = 0;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0;
                Master.BabatOfGhabzToPay = "";
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }


    /**
     * Registers a bill as paid through the bank POS and prints the payment receipt.
     */
    public static void RunApiPayGhabz(long ghabzIdToPay) {

        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();

        // Called from onStart once per bill with the RRN of the POS transaction; in a batch every
        // bill carries the same RRN.
        final String URL = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(ghabzIdToPay) + "&vosoolType=0&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=پرداخت تجمیعی با پوز بانکی اپلیکیشن ماموران - کد رهگیری پرداخت: " + Master.LastTransactionRRN;

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();


                        // Same fetch, print and clear flow as the transfer variant; the error code
                        // in the message is 1 here and 2 there.
                        if (response.equals("\"1\"")) {
                            Get_GhabzInfo_From_Server(ghabzIdToPay, new GhabzInfoCallback() {
                                        @Override
                                        public void onSuccess() {
                                            NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay),
                                                    String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay),
                                                    Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, false);
                                            Master.PersonIdOfGhabzToPay = 0;
                                            Master.EshterakGhabzIdToPay = 0;
                                            Master.EshterakIdOfGhabzToPay = 0;
                                            Master.EhdakonandehOfGhabzToPay = "";
                                            Master.GhabzAmountToPay = 0;
                                            Master.BabatOfGhabzToPay = "";
                                            addedGhabzIds.clear();

                                            snackbar.dismiss();

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید\nکد خطا: 1");
                                            Log.e("Get_GhabzInfo", "Failed: " + error);
                                        }
                                    }
                            );
                        } else {
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید4");
                            // Reset the payment state
                            IN_PROGRESS = false;
                            PayGhabzInList = false;
                            Master.GroupPay = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید5");
                // Reset the payment state
                IN_PROGRESS = false;
                PayGhabzInList = false;
                Master.GroupPay = false;
                Master.PersonIdOfGhabzToPay = 0;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0;
                Master.BabatOfGhabzToPay = "";
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }


    /**
     * Fetches a bill's details from the server and stores them through Set_Ghabz_Info.
     */
    public static void Get_GhabzInfo_From_Server(long EshterakGhabzId, GhabzInfoCallback callback) {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // An id of 0 shows a message and returns without calling the callback.
            if (EshterakGhabzId == 0) {
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "شماره قبض نامعتبر است");
                return;
            }

            snackbar = Snackbar.make(MyGhabzActivity.MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT);
            snackbar.show();

            // The bill id is a path segment here, not a query parameter.
            final String URL = Master.GET_GhabzInfo_URL() + "/" + String.valueOf(EshterakGhabzId);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // A null response runs no callback.
                    if (response != null) {
                        try {
                            snackbar.dismiss();
                            Set_Ghabz_Info(response, new GhabzInfoSetCallback() {
                                @Override
                                public void onInfoSet() {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("Error", ex.toString());
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            if (callback != null) {
                                callback.onFailure(ex.getMessage());
                            }
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("jelvegaran", error.toString());
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                    if (callback != null) {
                        callback.onFailure(error.toString());
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(request);
        } else {
            // No connection is reported through onFailure with the same message that is shown.
            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "خطا هنگام اتصال به اینترنت");
            if (callback != null) {
                callback.onFailure("خطا هنگام اتصال به اینترنت");
            }
        }
    }


    /**
     * Stores the bill details received from the server for the pending payment.
     *
     * @param ghabz The JSONObject received from the server.
     */
    public static void Set_Ghabz_Info(JSONObject ghabz, GhabzInfoSetCallback callback) {
        try {
            // Fields are assigned in order; a missing or mistyped key throws JSONException
            // partway, leaving the fields before it already overwritten.
            Master.EshterakGhabzIdToPay = ghabz.getLong("EshterakGhabzId");
            Master.EshterakIdOfGhabzToPay = ghabz.getLong("EshterakId");
            Master.PersonIdOfGhabzToPay = ghabz.getLong("PersonId");
            Master.EhdakonandehOfGhabzToPay = ghabz.getString("Ehdakonandeh");
            Master.BabatOfGhabzToPay = ghabz.getString("Babat");
            Master.RadifGhabzToPay = ghabz.getLong("Radif");
            Master.GhabzAmountToPay = ghabz.getLong("Amount");

            if (callback != null) {
                callback.onInfoSet();
            }
        } catch (Exception ex) {
            snackbar.dismiss();
            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout,
                    "در روند عملیات خطایی پیش آمده است\nerror:" + ex.getMessage());
            // Passed on, so the caller reports the failure through its callback.
            throw new RuntimeException(ex);
        }
    }


    public void RunApiPayGhabzWithoutReceipt(final long eshterakGhabzId)
    {
        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();

        // Same transfer request as RunApiPayGhabzWithVariz, but nothing is printed; only the local
        // row changes.
        final String url = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(eshterakGhabzId) + "&vosoolType=-1" + "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                snackbar.dismiss();
                if (response.equals("\"1\""))
                {
                    int currentGhabzIndex = -1;
                    // Searches the loaded list for the paid bill. If it appears more than once the
                    // last match wins, and if the list no longer holds it, the row and the payment
                    // state stay as they were.
                    for (GhabzListVeiwModel ghabz : GhabzList)
                    {
                        if (ghabz.EshterakGhabzId == eshterakGhabzId)
                        {
                            currentGhabzIndex = GhabzList.indexOf(ghabz);
                            Master.PersonIdOfGhabzToPay = ghabz.PersonId;
                            Master.EshterakIdOfGhabzToPay = ghabz.EshterakId;
                            Master.EshterakGhabzIdToPay = ghabz.EshterakGhabzId;
                            Master.RadifGhabzToPay = ghabz.Radif;
                            Master.EhdakonandehOfGhabzToPay = ghabz.Ehdakonandeh;
                            Master.GhabzAmountToPay = ghabz.Amount;
                            Master.BabatOfGhabzToPay = ghabz.Babat;
                        }
                    }
                    if (currentGhabzIndex != -1)
                    {
                        // Only the local row's state is changed here, and its row redrawn. The
                        // list is not reloaded from the server.
                        GhabzList.get(currentGhabzIndex).EshterakGhabzStateId = 4;
                        GhabzList.get(currentGhabzIndex).GhabzStateName = "پرداخت شده";
                        AdapterGhabzList.notifyItemChanged(currentGhabzIndex);
                        IN_PROGRESS = false;
                        PayGhabzInList = false;

                        Master.GroupPay = false;
                        Master.PersonIdOfGhabzToPay = 0;
                        Master.EshterakGhabzIdToPay = 0;
                        Master.EshterakIdOfGhabzToPay = 0;
                        Master.EhdakonandehOfGhabzToPay = "";
                        Master.GhabzAmountToPay = 0;
                        Master.BabatOfGhabzToPay = "";
                        snackbar.dismiss();
                    }
                }
                else
                {
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                    IN_PROGRESS = false;
                    PayGhabzInList = false;

                    Master.GroupPay = false;
                    Master.PersonIdOfGhabzToPay = 0;
                    Master.EshterakGhabzIdToPay = 0;
                    Master.EhdakonandehOfGhabzToPay = "";
                    Master.GhabzAmountToPay = 0;
                    Master.BabatOfGhabzToPay = "";
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                IN_PROGRESS = false;
                PayGhabzInList = false;

                Master.GroupPay = false;
                Master.PersonIdOfGhabzToPay = 0;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0;
                Master.BabatOfGhabzToPay = "";
            }
        });

        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    public static void Fill_All()
    {
        SharedPreferences preferences = Master.PREFERENCES;
        // The street values come back only from preferences written by the sheet's Filter button.
        FilteredStreetId = preferences.getString("FilteredStreetId", "");
        FilteredStreetName = preferences.getString("FilteredStreetName", "");
        LastYear = preferences.getBoolean("LastYear", false);

        // lastSelectedId -1, also the default, means no type filter and is kept as an empty
        // string.
        FilteredGhabzTypeId = String.valueOf(preferences.getInt("lastSelectedId", -1));

        if (FilteredGhabzTypeId.equals("-1"))
            FilteredGhabzTypeId = "";

        // Stored either as "[21, 23]" by Fill_Check_Ids or as "21,23" by Fill_MonthType_DropDown;
        // splitting on commas and stripping brackets handles both. Example: "[21, 23]" splits into
        // "[21" and " 23]", which become 21 and 23.
        String savedMonthTypeIds = preferences.getString("FilteredMonthType", "");


        Set<Integer> monthIds = new HashSet<>();

        //fill monthIds
        if (!savedMonthTypeIds.isEmpty())
        {
            String[] items = savedMonthTypeIds.split(",");
            for (String item : items)
            {
                // A piece that still fails to parse is only logged and skipped.
                item = item.trim().replaceAll("\\[|\\]", "");
                try
                {
                    monthIds.add(Integer.parseInt(item));
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
            }

            // A checked -1 entry drops the month filter entirely. Otherwise the filter is rebuilt
            // from the parsed set in the form "[21, 23]", whichever form was stored. An empty
            // stored string leaves FilteredMonthTypeId as it was.
            if (FilterGhabzBottomSheet.checkedIds.contains(-1))
                FilteredMonthTypeId = "";
            else
            {
                if (monthIds.size() > 0)
                    FilteredMonthTypeId = monthIds.toString();
                else
                    FilteredMonthTypeId = "";
            }
        }
    }


    public static void Fill_Check_Ids()
    {
        SharedPreferences.Editor editor = Master.PREFERENCES.edit();
        // Takes the checked month ids straight from the sheet and stores their set text, such as
        // "[1, 3]", which Fill_All parses back on the next start.
        if (FilterGhabzBottomSheet.checkedIds.size() > 0)
        {
            FilteredMonthTypeId = String.valueOf(FilterGhabzBottomSheet.checkedIds);
            editor.putString("FilteredMonthType", FilteredMonthTypeId).apply();
        }
        else
        {
            FilteredMonthTypeId = "";
            editor.putString("FilteredMonthType", FilteredMonthTypeId).apply();
            Log.i("MyGhabzDebug", FilteredMonthTypeId);
        }
    }

    /**
     * Fetches the page in CurrentPage with every filter and appends its new bills to GhabzList,
     * creating the adapter on the first page.
     */
    public static void Get_Ghabz_From_Server()
    {
        // Skips a request for the page last appended. A reset that sets CurrentPage back to 1 also
        // needs previousPage back at -1, or page 1 cannot be fetched again after it was the last
        // page appended.
        if (CurrentPage == previousPage)
            return;

        final boolean isConnected = Lib.isNetworkReachable(Master.MASTER_CONTEXT);
        if (isConnected)
        {
            // Page 1 shows the main progress bar; later pages show the load-more row.
            if (CurrentPage > 1)
                LayoutLoadMore.setVisibility(View.VISIBLE);
            else PrgLoading.setVisibility(View.VISIBLE);

            // Only one page request runs at a time; a call made meanwhile returns here without
            // queuing.
            if (isGettingFromServer)
                return;

            isGettingFromServer = true;
            // Every filter goes into the query string, empty ones as empty values, and the
            // booleans as true or false. Only the month ids and the name filter are URL-encoded.
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.GET,
                    Master.GET_MyGhabz_URL() + "?" +
                            "filterMamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&" +
                            "filterGhabzTypeId=" + FilteredGhabzTypeId + "&" +
                            "LastYear=" + LastYear + "&" +
                            "filterMonthTypeId=" + Uri.encode(FilteredMonthTypeId) + "&" +
                            "filterGhabzStateId=" + FilteredGhabzStateId + "&" +
                            "filterStreetId=" + FilteredStreetId + "&" +
                            "filterEshterakId=" + FilteredEshterakId + "&" +
                            "filterRadif=" + FilteredRadif + "&" +
                            "filterEhdakonandeh=" + Uri.encode(FilteredEhdakonandeh) + "&" +
                            "filterAmountFrom=" + FilteredAmountFrom + "&" +
                            "filterAmountTo=" + FilteredAmountTo + "&" +
                            "filterDateFrom=" + FilteredCreateDateFrom + "&" +
                            "filterDateTo=" + FilteredCreateDateTo + "&" +
                            "filterVosoolDateFrom=" + FilteredVosoolDateFrom + "&" +
                            "filterVosoolDateTo=" + FilteredVosoolDateTo + "&" +
                            "filterEbtalDateFrom=" + FilteredEbtalDateFrom + "&" +
                            "filterEbtalDateTo=" + FilteredEbtalDateTo + "&" +
                            "filterSader=" + Sader + "&" +
                            "filterChape=" + Chape + "&" +
                            "filterEnseraf=" + Enseraf + "&" +
                            "filterPardakht=" + Pardakht + "&" +
                            "filterBatel=" + Batel + "&" +
                            "filterPayAyandeh=" + PayAyandeh + "&" +
                            "currentPage=" + String.valueOf(CurrentPage)
                    , null, new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject response)
                        {
                            // An empty JSON object means no data: on page 1 a message is shown,
                            // and CurrentPage is not advanced.
                            if (response.length() != 0)
                            {
                                try
                                {
                                    // TotalRecord drives the paging limit in the scroll listeners
                                    // and the count label.
                                    totalRecord = response.getInt("TotalRecord");
                                    JSONArray JsonArr = response.getJSONArray("Data");
                                    if (totalRecord > 0)
                                    {

                                        for (int x = 0; x < JsonArr.length(); x++)
                                        {
                                            JSONObject innerObj = JsonArr.getJSONObject(x);
                                            long EshterakGhabzId = innerObj.getLong("EshterakGhabzId");
                                            // A bill already shown is reported and skipped, so
                                            // overlapping page loads cannot list it twice.
                                            if (addedGhabzIds.contains(EshterakGhabzId))
                                            {
                                                Lib.bottomErrorMessage(MainLayout, "قبض با شناسه " + EshterakGhabzId + " قبلاً اضافه شده است");
                                            }
                                            else
                                            {
                                                // previousPage is updated only when a new bill is
                                                // appended.
                                                previousPage = CurrentPage;

                                                addedGhabzIds.add(EshterakGhabzId);

                                                long PersonId = innerObj.getLong("PersonId");
                                                long EshterakId = innerObj.getLong("EshterakId");
                                                int Radif = innerObj.getInt("Radif");
                                                String GhabzTypeName = innerObj.getString("GhabzTypeName");
                                                String MonthTypeName = innerObj.getString("MonthTypeName");
                                                int EshterakGhabzStateId = innerObj.getInt("EshterakGhabzStateId");
                                                String GhabzStateName = innerObj.getString("GhabzStateName");
                                                String Ehdakonandeh = innerObj.getString("Ehdakonandeh");
                                                long Amount = innerObj.getLong("Amount");
                                                int StreetId = innerObj.getInt("StreetId");
                                                String Tell = innerObj.getString("Tell");
                                                String Mobile = innerObj.getString("Mobile");
                                                String Address = innerObj.getString("Address");
                                                String Babat = innerObj.getString("Babat");
                                                int Year = innerObj.getInt("Year");
                                                String StreetRadifStr = innerObj.getString("StreetRadif");

                                                Double StreetRadif;
                                                // A server null arrives as the text "null" from
                                                // getString, so it is stored as a null Double.
                                                if (StreetRadifStr != null && !StreetRadifStr.equals("null"))
                                                {
                                                    StreetRadif = Double.valueOf(StreetRadifStr);
                                                }
                                                else StreetRadif = null;


                                                //increase ghabz radif
                                                ghabzRadif++;
                                                // Only a page holding more than 30 entries reaches
                                                // index 30; there the row number advances by 30
                                                // instead of 1.
                                                if (x == 30)
                                                    ghabzRadif += 29;

                                                GhabzList.add(
                                                        new GhabzListVeiwModel(EshterakGhabzId,
                                                                EshterakId,
                                                                PersonId,
                                                                Radif,
                                                                GhabzTypeName,
                                                                MonthTypeName,
                                                                EshterakGhabzStateId,
                                                                GhabzStateName,
                                                                Ehdakonandeh,
                                                                Amount,
                                                                StreetId,
                                                                StreetRadif,
                                                                Tell,
                                                                Mobile,
                                                                Address,
                                                                Babat,
                                                                Year,
                                                                ghabzRadif));
                                            }
                                        }

                                        if (PrgLoading.getVisibility() == View.VISIBLE)
                                            PrgLoading.setVisibility(View.GONE);

                                        if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                            LayoutLoadMore.setVisibility(View.GONE);

                                        // The first page after a reset creates the adapter over
                                        // GhabzList; later pages only notify it, since it already
                                        // holds the same list.
                                        if (AdapterGhabzList == null)
                                        {
                                            AdapterGhabzList = new AdapterMyGhabzActivity(MyGhabzActivityContext, GhabzList);
                                            RecyclerView.setAdapter(AdapterGhabzList);
                                        }
                                        else
                                            AdapterGhabzList.notifyDataSetChanged();

                                        TxtCount.setText("تعداد: " + totalRecord);
                                        // Advanced only when totalRecord is positive, even if
                                        // every entry on the page was a duplicate.
                                        CurrentPage++;

                                    }
                                    else
                                    {
                                        if (CurrentPage == 1)
                                        {
                                            Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                            TxtCount.setText("تعداد: 0 ");
                                        }
                                        if (PrgLoading.getVisibility() == View.VISIBLE)
                                            PrgLoading.setVisibility(View.GONE);

                                        if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                            LayoutLoadMore.setVisibility(View.GONE);
                                    }
                                }
                                catch (JSONException e)
                                {
                                    // A parse error keeps the bills appended before it, but the
                                    // count shows 0.
                                    if (PrgLoading.getVisibility() == View.VISIBLE)
                                        PrgLoading.setVisibility(View.GONE);

                                    if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                        LayoutLoadMore.setVisibility(View.GONE);
                                    Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                                    e.printStackTrace();
                                    TxtCount.setText("تعداد: 0 ");
                                }
                            }
                            else
                            {
                                if (CurrentPage == 1)
                                    Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                if (PrgLoading.getVisibility() == View.VISIBLE)
                                    PrgLoading.setVisibility(View.GONE);

                                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                    LayoutLoadMore.setVisibility(View.GONE);
                            }

                            isGettingFromServer = false;
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Cleared first so the next scroll or tap can try the same page again.
                    isGettingFromServer = false;
                    if (PrgLoading.getVisibility() == View.VISIBLE)
                        PrgLoading.setVisibility(View.GONE);

                    if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                        LayoutLoadMore.setVisibility(View.GONE);


                    TxtCount.setText("تعداد: 0 ");
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    Log.i("Error", error.toString());
                    error.printStackTrace();
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(request);
        }
        else Lib.bottomErrorMessage(MainLayout, "دسترسی به اینترنت ندارید");
    }



    public static void setupRecyclerView()
    {
        // Replaces every scroll listener. Unlike the one added in onCreate, this one loads more
        // only once the list holds at least one bill, so an empty result does not keep requesting.
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener()
        {
            @Override
            public void onLoadMore()
            {
                if (GhabzList.size() > 0)
                {
                    if (CurrentPage <= totalRecord / 30 + 1)
                        Get_Ghabz_From_Server();
                }
            }
        });
    }

    /**
     * Binds each bill row, styles its state, and wires the detail, batch and pay buttons; the pay
     * paths call back into the activity passed in for location checks and transfers.
     */
    public static class AdapterMyGhabzActivity extends RecyclerView.Adapter<AdapterMyGhabzActivity.ViewHolder> {
        private ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
        private MyGhabzActivity activity;

        public AdapterMyGhabzActivity(MyGhabzActivity activity, ArrayList<GhabzListVeiwModel> GhabzList) {
            // Keeps the caller's list itself, so changes to MyGhabzActivity.GhabzList show after a
            // notify.
            this.GhabzList = GhabzList;
            this.activity = activity;
        }

        /**
         * Replaces the list reference without notifying; the caller has to notify afterwards.
         */
        public void setItems(ArrayList<GhabzListVeiwModel> GhabzList) {
            this.GhabzList = GhabzList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_myghabz, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GhabzListVeiwModel ghabz = GhabzList.get(position);

            // The stored background image is loaded again for every row that is bound.
            Bitmap bitmap = PicDownloader.getImageFromSharedPreferences(MainLayout.getContext(), "background");
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(holder.ItemListLayout.getResources(), bitmap);
                bitmapDrawable.setGravity(Gravity.CENTER);
                bitmapDrawable.setTileModeXY(null, null);
                bitmapDrawable.setFilterBitmap(false);

                holder.ItemListLayout.setBackground(bitmapDrawable);
            }

            String name = Master.PREFERENCES.getString("name", "");
            if (!name.equals("")) {
                holder.TxtCompanyName.setText(name);
            } else {
                holder.TxtCompanyName.setText("");
            }

            holder.EshterakGhabzId = ghabz.EshterakGhabzId;
            holder.TxtEshterakId.setText(Lib.persianNumber(String.valueOf(ghabz.EshterakId)));
            holder.TxtGhabzStateName.setText(ghabz.GhabzStateName);

            holder.TxtRadifGhabz.setText(Lib.persianNumber(String.valueOf(ghabz.Radif)));
            holder.TxtGhabzTypeName.setText("قبض " + ghabz.GhabzTypeName);
            holder.TxtYear.setText(Lib.persianNumber(String.valueOf(ghabz.Year)));
            holder.TxtMonthTypeName.setText(ghabz.MonthTypeName);
            holder.TxtEhdakonandeh.setText(ghabz.Ehdakonandeh);
            holder.TxtAmout.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(ghabz.Amount))));


            // Mobile and phone are joined as "mobile, phone"; a value that is empty or the text
            // "null" is left out, and with neither the field is blank.
            if (ghabz.Mobile != null && !ghabz.Mobile.equals("") && !ghabz.Mobile.equals("null")) {
                if (ghabz.Tell != null && !ghabz.Tell.equals("") && !ghabz.Tell.equals("null")) {
                    holder.TxtMobile.setText(Lib.persianNumber(ghabz.Mobile) + ", " + Lib.persianNumber(ghabz.Tell));
                } else {
                    holder.TxtMobile.setText(Lib.persianNumber(ghabz.Mobile));
                }
            } else if (ghabz.Tell != null && !ghabz.Tell.isEmpty() && !ghabz.Tell.equals("null")) {
                holder.TxtMobile.setText(Lib.persianNumber(ghabz.Tell));
            } else {
                holder.TxtMobile.setText("");
            }

            holder.TxtAddress.setText(Lib.persianNumber(ghabz.Address));
            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(ghabz.GhabzRadif)));

            // States 4 and 5 get their own badge style; every other state shares a third.
            if (ghabz.EshterakGhabzStateId == 4) {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(94, 91, 9));
            } else if (ghabz.EshterakGhabzStateId == 5) {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 37, 16));
            } else {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
            }


            // Both pay buttons are offered only for states 1, 2 and 6; INVISIBLE hides them but
            // keeps their space in the row.
            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                holder.LayoutPayGhabz.setVisibility(View.VISIBLE);
            } else {
                holder.LayoutPayGhabz.setVisibility(View.INVISIBLE);
            }

            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                holder.LayoutGroupPay.setVisibility(View.VISIBLE);
            } else {
                holder.LayoutGroupPay.setVisibility(View.INVISIBLE);
            }


            holder.LayoutGhabzDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started through Master.MASTER_CONTEXT with FLAG_ACTIVITY_NEW_TASK; the flag
                    // set just before lets onStop keep the page count.
                    Intent intent = new Intent(Master.MASTER_CONTEXT, GhabzDetailActivity.class);
                    intent.putExtra("EshterakGhabzId", ghabz.EshterakGhabzId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GoingToGhabzDetailActivity = true;
                    Master.MASTER_CONTEXT.startActivity(intent);
                }
            });


            holder.LayoutGroupPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = Master.PREFERENCES;
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // Adds the bill once: its id joins the batch set, its subscription id joins
                    // EshterakIds, and its amount is added to the stored total. Example: a total
                    // of 300000 plus a 500000 bill stores 800000. Two bills of one subscription
                    // give one EshterakIds entry, so that location is checked once.
                    long ghabzId = ghabz.EshterakGhabzId;
                    long eshterakId = ghabz.EshterakId;
                    // Copies, since the sets returned by SharedPreferences must not be modified
                    Set<String> uniqueEshterakGhabzIds = new HashSet<>(sharedPreferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>()));
                    Set<String> eshterakIds = new HashSet<>(sharedPreferences.getStringSet("EshterakIds", new HashSet<>()));

                    if (!uniqueEshterakGhabzIds.contains(String.valueOf(ghabzId))) {
                        uniqueEshterakGhabzIds.add(String.valueOf(ghabzId));
                        eshterakIds.add(String.valueOf(eshterakId));

                        editor.putStringSet("UniqueEshterakGhabzIds", uniqueEshterakGhabzIds);
                        editor.putStringSet("EshterakIds", eshterakIds);
                        editor.apply();

                        int count = uniqueEshterakGhabzIds.size();
                        editor.putInt("ClickCount", count);
                        editor.apply();

                        long total = sharedPreferences.getLong("TotalAmount", 0) + ghabz.Amount;
                        editor.putLong("TotalAmount", total);
                        editor.apply();

                        TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", count));
                        TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0} ریال ", total));

                        LayoutGroupPayInfo.setVisibility(View.VISIBLE);
                    } else {
                        // A bill already in the batch is refused and the total stays unchanged.
                        Lib.bottomErrorMessage(MainLayout, "این قبض تکراری است!");
                    }
                }
            });

            holder.LayoutPayGhabz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialogPay = new Dialog(MainLayout.getContext());
                    dialogPay.setContentView(R.layout.dialog_pay);
                    dialogPay.setCancelable(true);

                    Button BtnPay = dialogPay.findViewById(R.id.btn_pay);
                    Button BtnVarizPayment = dialogPay.findViewById(R.id.btn_varizPayment);

                    BtnPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PayGhabzInList = true;

                            // A payment already under way blocks a second one; on this and the
                            // other early returns the dialog stays open.
                            if (IN_PROGRESS) {
                                Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است" + "\n" + "لطفا تا پایان انجام عملیات فعلی صبر نمایید");
                                return;
                            }

                            // Payable state, connection, id and amount are all checked before the
                            // payment is marked busy.
                            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
                                    if (ghabz.EshterakGhabzId == 0) {
                                        Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                                        return;
                                    }
                                    if (ghabz.Amount <= 0) {
                                        Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                                        return;
                                    }
                                    Lib.bottomWarningMessage(MainLayout, "لطفا منتظر بمانید");
                                    IN_PROGRESS = true;

                                    // The bill is copied into the Master fields that onStart and
                                    // RunApiPayGhabz read once the POS transaction returns.
                                    Master.PersonIdOfGhabzToPay = ghabz.PersonId;
                                    Master.EshterakIdOfGhabzToPay = ghabz.EshterakId;
                                    Master.EshterakGhabzIdToPay = ghabz.EshterakGhabzId;
                                    Master.RadifGhabzToPay = ghabz.Radif;
                                    Master.EhdakonandehOfGhabzToPay = ghabz.Ehdakonandeh;
                                    Master.GhabzAmountToPay = ghabz.Amount;
                                    Master.BabatOfGhabzToPay = ghabz.Babat;

                                    // The POS transaction starts only after the location step
                                    // calls back; userConfirmedOnce is reset there so the next
                                    // payment asks again.
                                    activity.GetLocationFromServer(Master.EshterakIdOfGhabzToPay, new LocationCallback() {
                                        @Override
                                        public void onLocationConfirmed() {
                                            try {
                                                userConfirmedOnce = false;
                                                // The description sent is the bill id, and the
                                                // amount is the bill's own.
                                                NEWPOS_Util.sendTransaction(MyGhabzActivityContext, String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(ghabz.Amount));
                                            } catch (Exception e) {
                                                Lib.bottomErrorMessage(MainLayout, "این عملیات فقط با پوز قابل انجام است");
                                                IN_PROGRESS = false;
                                            }
                                        }
                                    });
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                                    IN_PROGRESS = false;
                                    PayGhabzInList = false;
                                }
                            } else {
                                Lib.bottomErrorMessage(MainLayout, "این قبض قابل پرداخت نیست");
                                IN_PROGRESS = false;
                                PayGhabzInList = false;
                            }

                            dialogPay.dismiss();
                        }
                    });

                    BtnVarizPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogPay.dismiss();
                            // PersonId is not copied here; the receipt built by VarizGhabz does
                            // not use it.
                            Master.EshterakGhabzIdToPay = ghabz.EshterakGhabzId;
                            Master.EshterakIdOfGhabzToPay = ghabz.EshterakId;
                            Master.RadifGhabzToPay = ghabz.Radif;
                            Master.EhdakonandehOfGhabzToPay = ghabz.Ehdakonandeh;
                            Master.BabatOfGhabzToPay = ghabz.Babat;
                            Master.GhabzAmountToPay = ghabz.Amount;

                            activity.GetLocationFromServer(ghabz.EshterakId, new LocationCallback() {
                                @Override
                                public void onLocationConfirmed() {
                                    activity.VarizGhabz();
                                    userConfirmedOnce = false;
                                    Lib.bottomInfoMessage(MainLayout, "لطفا منتظر بمانید ...");
                                }
                            });
                        }
                    });

                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogPay.show();
                        }
                    }, 350);
                }
            });
        }


        @Override
        public int getItemCount() {
            return GhabzList.size();
        }

        /**
         * Holds the row's views, looked up once per created view; EshterakGhabzId is set again on
         * each bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout MainLayout;
            LinearLayout ItemListLayout;
            TextView TxtCompanyName;
            TextView TxtEshterakId;
            TextView TxtGhabzStateName;
            TextView TxtRadifGhabz;
            TextView TxtGhabzTypeName;
            TextView TxtMonthTypeName;
            TextView TxtYear;
            TextView TxtEhdakonandeh;
            TextView TxtAmout;
            LinearLayout LayoutGhabzDetail;
            LinearLayout LayoutGroupPay;
            LinearLayout LayoutPayGhabz;
            LinearLayout LayoutVarizPayment;
            TextView TxtMobile;
            TextView TxtAddress;
            TextView TxtNumRadif;
            public long EshterakGhabzId = 0;

            public ViewHolder(View itemView) {
                super(itemView);
                MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
                ItemListLayout = itemView.findViewById(R.id.list_layout);
                TxtCompanyName = itemView.findViewById(R.id.comapny_name);
                TxtEshterakId = itemView.findViewById(R.id.txt_eshterakId);
                TxtGhabzStateName = itemView.findViewById(R.id.txt_ghabzStateName);
                TxtRadifGhabz = itemView.findViewById(R.id.txt_radif);
                TxtGhabzTypeName = itemView.findViewById(R.id.txt_ghabzTypeName);
                TxtMonthTypeName = itemView.findViewById(R.id.txt_monthType);
                TxtYear = itemView.findViewById(R.id.txt_year);
                TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
                TxtAmout = itemView.findViewById(R.id.txt_ghabzAmount);
                LayoutGhabzDetail = itemView.findViewById(R.id.layout_lItem_ghabzDetail);
                LayoutGroupPay = itemView.findViewById(R.id.group_Pay);
                LayoutPayGhabz = itemView.findViewById(R.id.layout_lItem_pay);
                TxtMobile = itemView.findViewById(R.id.txt_mobile);
                TxtAddress = itemView.findViewById(R.id.txt_address);
                TxtNumRadif = itemView.findViewById(R.id.txt_num_radif);
            }
        }
    }


    //Filter Ghabz Bts
    public static class FilterGhabzBottomSheet extends BottomSheetDialogFragment {
        /**
         * ThisYear is the current Shamsi year. SelectedYear is that year or the one before, chosen
         * on Filter from LastYear, and it prefixes every date filter.
         */
        private int SelectedYear, ThisYear;
        private int lastSelectedGhabzTypeId = -1;
        private ArrayList<MonthTypeViewModel> MonthTypeList = new ArrayList<>();
        //EditText
        EditText EdtEshterakId;
        EditText EdtCreateDateFromDay;
        EditText EdtCreateDateFromMonth;
        EditText EdtCreateDateToDay;
        EditText EdtCreateDateToMonth;
        EditText EdtVosoolDateFromDay;
        EditText EdtVosoolDateFromMonth;
        EditText EdtVosoolDateToDay;
        EditText EdtVosoolDateToMonth;
        EditText EdtAmountFrom;
        EditText EdtAmountTo;
        EditText EdtRadif;
        EditText EdtEhdakonandeh;
        Button BtnTodaysDateCreate;
        Button BtnTodaysDate;
        Button BtnDeleteDateCreate;
        Button BtnDeleteDate;
        Button BtnClearFilter;
        Button BtnFilter;
        LinearLayout BtsMainLayout;
        //CheckBox
        CheckBox CheckBoxPardakht;
        CheckBox CheckBoxBatel;
        CheckBox CheckBoxAyandeh;
        CheckBox CheckBoxChap;
        CheckBox CheckBoxEnseraf;
        CheckBox CheckBoxSader;
        CustomSpinner BtsGhabzTestSpinner;
        CustomSpinner BtsGhabzStateSpinner;
        CustomSpinner BtsGhabzYearSpinner;
        CustomSpinner BtsGhabzTypesSpinner;
        /**
         * Static, so it refers to the month spinner of the most recently created sheet.
         */
        public static CustomSpinner BtsMonthTypeSpinner;
        //TxtViews
        public static TextView TxtStreetName;
        ImageView BtsImgGhabzTypeDropDown;
        ImageView BtsImgGhabzYearDropDown;
        ImageView BtsImgGhabzTestDropDown;
        ImageView BtsImgMonthTypeDropDown;
        //Layout
        RelativeLayout LayoutSearchStreet;
        RelativeLayout LayoutSearchStreetDelete;
        /**
         * Static handle on the most recent sheet dialog; Filter and Clear dismiss it.
         */
        public static Dialog dialog;
        /**
         * This is static, so the checked ids outlive a single bottom sheet and are shared by all
         * of them.
         * Set to null by Clear, not emptied.
         */
        public static HashSet<Integer> checkedIds = new HashSet<>();


        //FILTERS
        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Every view lookup and listener is wired here before the dialog is returned.
            dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

            SharedPreferences.Editor prefEditor = Master.PREFERENCES.edit();
            View bottomSheetLayout = View.inflate(getContext(), R.layout.bottomsheet_a_ghabzlist_filter, null);
            BtsMainLayout                   = bottomSheetLayout.findViewById(R.id.bottomSheet_a_myGhabz_main);
            BtsGhabzTypesSpinner = bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_ghabzType);
            BtsImgGhabzTypeDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_ghabzType_dropDown);
            BtsMonthTypeSpinner = bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_MonthType);
            BtsImgMonthTypeDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_MonthType_dropDown);
            BtsGhabzYearSpinner = bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
            BtsImgGhabzYearDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_ghabzyear_dropDown);
            LayoutSearchStreet = bottomSheetLayout.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = bottomSheetLayout.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = bottomSheetLayout.findViewById(R.id.txt_bts_streetName);
            LayoutGroupPay = bottomSheetLayout.findViewById(R.id.layout_groupPay);
            //
            EdtEshterakId = bottomSheetLayout.findViewById(R.id.edt_bts_filterEshterakId);
            EdtRadif      = bottomSheetLayout.findViewById(R.id.edt_bts_filterRadif);
            EdtEhdakonandeh = bottomSheetLayout.findViewById(R.id.edt_bts_filterEhdakonandeh);
            EdtAmountFrom = bottomSheetLayout.findViewById(R.id.edt_bts_filterAmountFrom);
            EdtAmountTo = bottomSheetLayout.findViewById(R.id.edt_bts_filterAmountTo);
            EdtVosoolDateFromMonth = bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateFrom_month);
            EdtVosoolDateFromDay = bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateFrom_day);
            EdtVosoolDateToMonth = bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateTo_month);
            EdtVosoolDateToDay = bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateTo_day);
            EdtCreateDateFromMonth = bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateFrom_month);
            EdtCreateDateFromDay = bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateFrom_day);
            EdtCreateDateToMonth = bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateTo_month);
            EdtCreateDateToDay = bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateTo_day);
            //
            BtnTodaysDate = bottomSheetLayout.findViewById(R.id.todays_date);
            BtnDeleteDate = bottomSheetLayout.findViewById(R.id.delete_date);
            BtnTodaysDateCreate = bottomSheetLayout.findViewById(R.id.todays_date_create);
            BtnDeleteDateCreate = bottomSheetLayout.findViewById(R.id.delete_date_create);
            //
            BtnFilter   = bottomSheetLayout.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = bottomSheetLayout.findViewById(R.id.btn_bts_clear_filter);
            //
            CheckBoxAyandeh = bottomSheetLayout.findViewById(R.id.checkBoxAyandeh);
            CheckBoxSader = bottomSheetLayout.findViewById(R.id.checkBoxSader);
            CheckBoxPardakht = bottomSheetLayout.findViewById(R.id.checkBoxPardakht);
            CheckBoxBatel = bottomSheetLayout.findViewById(R.id.checkBoxBatel);
            CheckBoxEnseraf = bottomSheetLayout.findViewById(R.id.checkBoxEnseraf);
            CheckBoxChap = bottomSheetLayout.findViewById(R.id.checkBoxChap);

            // The year spinner and checkboxes are filled from preferences before the listeners
            // below are attached.
            fillYearSpinner();
            EnableCheckBoxes();

            ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();

            // Only accept input that keeps the day between 1 and 31
            InputFilter dayFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        // The new text is checked as the old text with the typed characters put
                        // in place of the replaced range. Example: "3" then "2" gives 32, which is
                        // rejected, while "3" then "1" gives 31, which is kept. A leading "0"
                        // parses as 0 and is rejected, so single digits are zero-padded only when
                        // Filter is pressed.
                        int value = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                        if (value >= 1 && value <= 31) {
                            return null;
                        }
                    } catch (NumberFormatException e) {
                    }
                    return "";
                }
            };

            InputFilter[] dayFilters = new InputFilter[]{dayFilter};
            EdtVosoolDateFromDay.setFilters(dayFilters);
            EdtVosoolDateToDay.setFilters(dayFilters);
            EdtCreateDateFromDay.setFilters(dayFilters);
            EdtCreateDateToDay.setFilters(dayFilters);

            // Only accept input that keeps the month between 1 and 12
            InputFilter monthFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        // Same check as the day filter, limited to 1..12. Example: "1" then "3"
                        // gives 13, which is rejected.
                        int value = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
                        if (value >= 1 && value <= 12) {
                            return null;
                        }
                    } catch (NumberFormatException e) {
                    }
                    return "";
                }
            };

            InputFilter[] monthFilters = new InputFilter[]{monthFilter};
            EdtVosoolDateFromMonth.setFilters(monthFilters);
            EdtVosoolDateToMonth.setFilters(monthFilters);
            EdtCreateDateFromMonth.setFilters(monthFilters);
            EdtCreateDateToMonth.setFilters(monthFilters);

            dialog.setContentView(bottomSheetLayout);

            EdtAmountFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Removed while the text is replaced so setText does not trigger this watcher
                    // again, then added back.
                    EdtAmountFrom.removeTextChangedListener(this);

                    String text = EdtAmountFrom.getText().toString();
                    if (!TextUtils.isEmpty(text)) {

                        // The formatted text may contain commas, which Filter removes before using
                        // the value; the cursor is moved to the end after the replacement.
                        String formattedText = Lib.formatAmount(text);
                        EdtAmountFrom.setText(formattedText);
                        EdtAmountFrom.setSelection(formattedText.length());
                    }

                    EdtAmountFrom.addTextChangedListener(this);
                }
            });
            EdtAmountTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    EdtAmountTo.removeTextChangedListener(this);

                    String text = EdtAmountTo.getText().toString();
                    if (!TextUtils.isEmpty(text)) {

                        String formattedText = Lib.formatAmount(text);
                        EdtAmountTo.setText(formattedText);
                        EdtAmountTo.setSelection(formattedText.length());
                    }

                    EdtAmountTo.addTextChangedListener(this);
                }
            });

            //FILTER VALUES AVAILABLE
            //Street
            if (FilteredStreetId != "") {
                // The active street is copied into the pending values so pressing Filter again
                // keeps it.
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;
                TxtStreetName.setText(BtsFilteredStreetName);
            }
            //Eshterak Id
            if (FilteredEshterakId != "") { EdtEshterakId.setText(FilteredEshterakId); }
            //Radif
            if (FilteredRadif != "") { EdtRadif.setText(FilteredRadif); }
            //Ehdakonandeh
            if (FilteredEhdakonandeh != "") { EdtEhdakonandeh.setText(FilteredEhdakonandeh); }
            //AmountFrom
            if (FilteredAmountFrom != "") {
                EdtAmountFrom.setText(FilteredAmountFrom);
            }
            //AmountTo
            if (FilteredAmountTo != "") {
                EdtAmountTo.setText(FilteredAmountTo);
            }
            //Vosool Date From
            if (FilteredVosoolDateFrom != "") {
                // Date filters have the year/month/day form built on Filter, so parts 1 and 2 are
                // the month and the day.
                String[] dates = FilteredVosoolDateFrom.split("/");
                EdtVosoolDateFromMonth.setText(dates[1]);
                EdtVosoolDateFromDay.setText(dates[2]);
            }
            //Vosool Date To
            if (FilteredVosoolDateTo != "") {
                String[] dates = FilteredVosoolDateTo.split("/");
                EdtVosoolDateToMonth.setText(dates[1]);
                EdtVosoolDateToDay.setText(dates[2]);
            }
            //Create Date From
            if (FilteredCreateDateFrom != "") {
                String[] dates = FilteredCreateDateFrom.split("/");
                EdtCreateDateFromMonth.setText(dates[1]);
                EdtCreateDateFromDay.setText(dates[2]);
            }
            //Create Date To
            if (FilteredCreateDateTo != "") {
                String[] dates = FilteredCreateDateTo.split("/");
                EdtCreateDateToMonth.setText(dates[1]);
                EdtCreateDateToDay.setText(dates[2]);
            }

            LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BtsSearchStreet Bts_SearchStreet = new BtsSearchStreet();
                    Bts_SearchStreet.source = 2;
                    Bts_SearchStreet.show(FragmentManager, "MyGhabzActivity-SearchStreet");
                }
            });
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the street takes effect at once in preferences and in the static
                    // filter, without waiting for Filter; the list is reloaded only by Filter or
                    // Clear.
                    TxtStreetName.setText("");
                    prefEditor.putString("FilteredStreetId", "").apply();
                    prefEditor.putString("FilteredStreetName", "").apply();
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
            });

            // Set full screen
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Stretches the sheet to the display height and expands it, so the whole form
                    // is visible without dragging.
                    BottomSheetDialog d = (BottomSheetDialog) dialog;

                    FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;

                    if (layoutParams != null) {
                        layoutParams.height = height;
                    }
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });


            BtsGhabzTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences PREFERENCES = org.cyririo.eshterakyar.Master.PREFERENCES;
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    GhabzTypeViewModel selectedItem = (GhabzTypeViewModel) adapterView.getItemAtPosition(i);
                    if (selectedItem != null) {
                        int id = selectedItem.GhabzTypeId;
                        //save id

                        AdapterGhabzType adapter = (AdapterGhabzType) BtsGhabzTypesSpinner.getAdapter();
                        adapter.setSelectedItemId(id);

                        PREFERENCES.edit().putInt("lastSelectedId", id).apply();
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            BtsGhabzTypesSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                SharedPreferences PREFERENCES = org.cyririo.eshterakyar.Master.PREFERENCES;
                SharedPreferences.Editor editor = PREFERENCES.edit();
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 0.0f, 180.0f);
                    animation.setDuration(300);
                    animation.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 180.0f, 0.0f);
                    animation.setDuration(300);
                    animation.start();

                    GhabzTypeViewModel ghabzTypeView = (GhabzTypeViewModel) spinner.getSelectedItem();
                    String GhabzTypeId = String.valueOf(ghabzTypeView.GhabzTypeId);
                    editor.putInt("LstId", Integer.parseInt(GhabzTypeId)).apply();

                    // Type -1 means no type filter: the month filter is dropped and the month
                    // spinner emptied; any other type rebuilds the month list.
                    if (!GhabzTypeId.equals("-1")) {
                        Fill_MonthType_DropDown();
                    } else {
                        FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);
                    }
                }
            });

            BtsMonthTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        // Marks the month adapter as open on touch; returning false lets the
                        // spinner handle the touch normally.
                        AdapterMonthType.setSpinnerOpened(true);
                    }
                    return false;
                }
            });
            BtsMonthTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    AdapterMonthType.setSpinnerOpened(true);

                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 0.0f, 180.0f);
                    animation.setDuration(300);
                    animation.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    AdapterMonthType.setSpinnerOpened(false);

                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 180.0f, 0.0f);
                    animation.setDuration(300);
                    animation.start();
                }
            });

            BtsGhabzYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 0.0f, 180.0f);
                    animation.setDuration(300);
                    animation.start();
                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator animation = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 180.0f, 0.0f);
                    animation.setDuration(300);
                    animation.start();
                }
            });
            BtsGhabzYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                SharedPreferences PREFERENCES = org.cyririo.eshterakyar.Master.PREFERENCES;
                SharedPreferences.Editor editor = PREFERENCES.edit();

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    AdapterYear adapter = (AdapterYear) BtsGhabzYearSpinner.getAdapter();
                    adapter.setSelectedValue(i);

                    // Position 1 is the previous year; the choice is saved at once and read back
                    // on Filter.
                    if (i == 1) {
                        LastYear = true;
                        editor.putBoolean("LastYear", LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("LastYear", LastYear).apply();
                    }

                    Log.i("LastYear", String.valueOf(LastYear));
                }
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            // Vosool Date
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get today's date
                    FilteredVosoolDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                    FilteredVosoolDateTo = FilteredVosoolDateFrom;

                    Log.i("date", FilteredVosoolDateFrom + "/" + FilteredVosoolDateTo);

                    if (!FilteredVosoolDateFrom.equals("")) {
                        String[] dates = FilteredVosoolDateFrom.split("/");
                        EdtVosoolDateFromMonth.setText(dates[1]);
                        EdtVosoolDateFromDay.setText(dates[2]);
                    }

                    if (!FilteredVosoolDateTo.equals("")) {
                        String[] dates = FilteredVosoolDateTo.split("/");
                        EdtVosoolDateToMonth.setText(dates[1]);
                        EdtVosoolDateToDay.setText(dates[2]);
                    }

                }
            });
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilteredVosoolDateFrom = "";
                    FilteredVosoolDateTo = "";

                    EdtVosoolDateFromMonth.setText("");
                    EdtVosoolDateFromDay.setText("");
                    EdtVosoolDateToMonth.setText("");
                    EdtVosoolDateToDay.setText("");
                }
            });

            // Create Date
            BtnTodaysDateCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get today's date
                    FilteredCreateDateFrom = ShamsiDateUtil.getCurrentShamsiDate();
                    FilteredCreateDateTo = FilteredCreateDateFrom;

                    Log.i("date", FilteredCreateDateFrom + "/" + FilteredCreateDateTo);

                    if (FilteredCreateDateFrom != "") {
                        String[] dates = FilteredCreateDateFrom.split("/");
                        EdtCreateDateFromMonth.setText(dates[1]);
                        EdtCreateDateFromDay.setText(dates[2]);
                    }

                    if (FilteredCreateDateTo != "") {
                        String[] dates = FilteredCreateDateTo.split("/");
                        EdtCreateDateToMonth.setText(dates[1]);
                        EdtCreateDateToDay.setText(dates[2]);
                    }

                }
            });
            BtnDeleteDateCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FilteredCreateDateFrom = "";
                    FilteredCreateDateTo = "";

                    EdtCreateDateFromMonth.setText("");
                    EdtCreateDateFromDay.setText("");
                    EdtCreateDateToMonth.setText("");
                    EdtCreateDateToDay.setText("");
                }
            });

            BtnFilter.setOnClickListener(new View.OnClickListener() {
                SharedPreferences PREFERENCES = org.cyririo.eshterakyar.Master.PREFERENCES;
                SharedPreferences.Editor editor = PREFERENCES.edit();
                @Override
                public void onClick(View view) {
                    // Rebuilds the month list and checkedIds from the monthType_ preferences
                    // before they are read below.
                    Fill_MonthType_DropDown();

                    //GhabzType
                    int selectedId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;

                    // Type -1 clears the type filter.
                    if (selectedId != -1) {
                        editor.putInt("lastSelectedId", selectedId);
                        editor.apply();

                        FilteredGhabzTypeId = String.valueOf(PREFERENCES.getInt("lastSelectedId", -1));
                    } else {
                        editor.putInt("lastSelectedId", -1).apply();
                        FilteredGhabzTypeId = "";
                    }

                    //MonthType
                    if (BtsMonthTypeSpinner.getAdapter() != null) {
                        Fill_Check_Ids();
                    } else {
                        editor.putString("FilteredMonthType", "").apply();
                        FilteredMonthTypeId = "";
                    }
                    //AdapterYear
                    if (PREFERENCES.getBoolean("LastYear", false)) {
                        LastYear = true;
                    } else {
                        LastYear = false;
                    }
                    //CheckBoxes
                    if (CheckBoxAyandeh.isChecked()) {
                        // Each checkbox sets its static flag and is saved, so SetChanges and
                        // EnableCheckBoxes restore it later.
                        PayAyandeh = true;
                        editor.putBoolean("checkBoxAyandeh", true);
                        editor.apply();
                    } else {
                        PayAyandeh = false;
                        editor.putBoolean("checkBoxAyandeh", false);
                        editor.apply();
                    }

                    if (CheckBoxSader.isChecked()) {
                        Sader = true;
                        editor.putBoolean("checkBoxSader", true);
                        editor.apply();
                    } else {
                        Sader = false;
                        editor.putBoolean("checkBoxSader", false);
                        editor.apply();
                    }

                    if (CheckBoxPardakht.isChecked()) {
                        Pardakht = true;
                        editor.putBoolean("checkBoxPardakht", true);
                        editor.apply();
                    } else {
                        Pardakht = false;
                        editor.putBoolean("checkBoxPardakht", false);
                        editor.apply();
                    }

                    if (CheckBoxBatel.isChecked()) {
                        Batel = true;
                        editor.putBoolean("checkBoxBatel", true);
                        editor.apply();
                    } else {
                        Batel = false;
                        editor.putBoolean("checkBoxBatel", false);
                        editor.apply();
                    }

                    if (CheckBoxEnseraf.isChecked()) {
                        Enseraf = true;
                        editor.putBoolean("checkBoxEnseraf", true);
                        editor.apply();
                    } else {
                        Enseraf = false;
                        editor.putBoolean("checkBoxEnseraf", false);
                        editor.apply();
                    }

                    if (CheckBoxChap.isChecked()) {
                        Chape = true;
                        editor.putBoolean("checkBoxChap", true);
                        editor.apply();
                    } else {
                        Chape = false;
                        editor.putBoolean("checkBoxChap", false);
                        editor.apply();
                    }
                    //Street
                    if (!TxtStreetName.getText().toString().equals("")) {
                        // A street counts as chosen when its label shows text; the pending id and
                        // name then become the filter.
                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                        FilteredStreetName = BtsFilteredStreetName;

                        editor.putString("FilteredStreetId", BtsFilteredStreetId).apply();
                        editor.putString("FilteredStreetName", BtsFilteredStreetName).apply();

                    } else {
                        FilteredStreetId = "";
                        FilteredStreetName = "";
                    }

                    //EshterakId
                    String eshterakId = EdtEshterakId.getText().toString();
                    // The typed text becomes the filter; an empty field gives an empty value in
                    // the query.
                    if (eshterakId != "") {
                        FilteredEshterakId = eshterakId;
                    } else {
                        FilteredEshterakId = "";
                    }

                    //Radif
                    String radif = EdtRadif.getText().toString();
                    if (radif != "") {
                        FilteredRadif = radif;
                    } else {
                        FilteredRadif = "";
                    }

                    //Ehdakonande
                    String ehdakonande = EdtEhdakonandeh.getText().toString();
                    if (ehdakonande != "") {
                        FilteredEhdakonandeh = ehdakonande;
                    } else {
                        FilteredEhdakonandeh = "";
                    }

                    //AmountFrom
                    String amountFrom = EdtAmountFrom.getText().toString();
                    // Commas left by the formatting watcher are removed so the server gets plain
                    // digits.
                    amountFrom = amountFrom.replace(",","");

                    if (amountFrom != "") {
                        FilteredAmountFrom = amountFrom;
                    } else {
                        FilteredAmountFrom = "";
                    }

                    //AmountTo
                    String amountTo = EdtAmountTo.getText().toString();
                    amountTo = amountTo.replace(",","");
                    if (amountTo != "") {
                        FilteredAmountTo = amountTo;
                    } else {
                        FilteredAmountTo = "";
                    }

                    // LastYear decides the year put in front of every date below.
                    if (LastYear) {
                        SelectedYear = ThisYear - 1;
                    } else {
                        SelectedYear = ThisYear;
                    }

                    //Vosool Date From
                    String month = EdtVosoolDateFromMonth.getText().toString();
                    // Single digits are zero-padded. Example: month 7 and day 5 give 07 and 05, so
                    // the filter reads SelectedYear/07/05.
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    String day = EdtVosoolDateFromDay.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    // Entering only one of day and month stops Filter with a message; the filters
                    // read before this point are already updated, but the list is not reloaded.
                    if ((day.isEmpty() && !month.isEmpty()) || (!day.isEmpty() && month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));

                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();
                        return;
                    } else if (!day.isEmpty() && !month.isEmpty()) {
                        FilteredVosoolDateFrom = SelectedYear + "/" + month + "/" + day;
                    } else {
                        FilteredVosoolDateFrom = "";
                    }

                    //Vosool Date To
                    month = EdtVosoolDateToMonth.getText().toString();
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    day = EdtVosoolDateToDay.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    if ((day.isEmpty() && !month.isEmpty()) || (!day.isEmpty() && month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));

                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();
                        return;
                    } else if (!day.isEmpty() && !month.isEmpty()) {
                        FilteredVosoolDateTo = SelectedYear + "/" + month + "/" + day;
                    } else {
                        FilteredVosoolDateTo = "";
                    }
                    //Create Date From
                    month = EdtCreateDateFromMonth.getText().toString();
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    day = EdtCreateDateFromDay.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    if ((day.isEmpty() && !month.isEmpty()) || (!day.isEmpty() && month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ ایجاد را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));

                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();
                        return;
                    } else if (!day.isEmpty() && !month.isEmpty()) {
                        FilteredCreateDateFrom = SelectedYear + "/" + month + "/" + day;
                    } else {
                        FilteredCreateDateFrom = "";
                    }

                    //Create Date To
                    month = EdtCreateDateToMonth.getText().toString();
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    day = EdtCreateDateToDay.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    if ((day.isEmpty() && !month.isEmpty()) || (!day.isEmpty() && month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));

                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();
                        return;
                    } else if (!day.isEmpty() && !month.isEmpty()) {
                        FilteredCreateDateTo = SelectedYear + "/" + month + "/" + day;
                    } else {
                        FilteredCreateDateTo = "";
                    }

                    // Reset
                    AdapterGhabzList    = null;
                    // The list, paging and duplicate set are reset and page 1 is fetched with the
                    // new filters; setupRecyclerView then replaces the scroll listener.
                    GhabzList.clear();
                    CurrentPage         = 1;
                    ghabzRadif = 0;
                    previousPage = -1;

                    RecyclerView.setAdapter(null);
                    dialog.dismiss();

                    addedGhabzIds.clear();
                    Get_Ghabz_From_Server();
                    setupRecyclerView();
                }
            });
            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //Reset
                    SharedPreferences.Editor editor = Master.PREFERENCES.edit();

                    // checkbox
                    editor.putBoolean("checkBoxAyandeh", false);
                    // Every checkbox is stored false, so EnableCheckBoxes shows them unchecked,
                    // and SetChanges leaves the flags as they are set just below.
                    editor.putBoolean("checkBoxSader", false);
                    editor.putBoolean("checkBoxPardakht", false);
                    editor.putBoolean("checkBoxBatel", false);
                    editor.putBoolean("checkBoxEnseraf", false);
                    editor.putBoolean("checkBoxChap", false);

                    PayAyandeh = false;
                    Sader = false;
                    Pardakht = false;
                    Batel = false;
                    Enseraf = false;
                    Chape = false;

                    // ghabztype, monthtype, lastyear
                    editor.putInt("lastSelectedId", -1);
                    // The type, month, year and street preferences go back to their no-filter
                    // values.
                    editor.putString("FilteredMonthType", "");
                    editor.putBoolean("LastYear", false);
                    editor.putInt("LastYearSelected",0);
                    editor.putString("FilteredStreetId","");
                    editor.putString("FilteredStreetName","");
                    editor.apply();

                    TxtStreetName.setText("");
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                    FilteredVosoolDateFrom = "";
                    FilteredVosoolDateTo = "";
                    FilteredCreateDateFrom = "";
                    FilteredCreateDateTo = "";
                    FilteredEshterakId = "";
                    FilteredRadif = "";
                    FilteredEhdakonandeh = "";
                    FilteredAmountFrom = "";
                    FilteredAmountTo = "";

                    checkedIds = null;
                    FilteredMonthTypeId = "";
                    FilteredGhabzTypeId = "";
                    LastYear = false;

                    // Same reset and page 1 fetch as Filter, with every filter empty.
                    CurrentPage = 1;
                    ghabzRadif = 0;
                    previousPage = -1;
                    GhabzList.clear();
                    AdapterGhabzList = null;

                    RecyclerView.setAdapter(null);
                    addedGhabzIds.clear();
                    Get_Ghabz_From_Server();
                    setupRecyclerView();

                    dialog.dismiss();
                }
            });

            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            // Filled on each start so the type and month spinners match the current filters.
            Fill_GhabzType_DropDown();
        }

        @Override public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
        public void EnableCheckBoxes() {
            SharedPreferences sp=Master.PREFERENCES;

            // Missing keys default to false here, whereas SetChanges reads the same keys with
            // default true.
            CheckBoxAyandeh.setChecked(sp.getBoolean("checkBoxAyandeh",false));
            CheckBoxSader.setChecked(sp.getBoolean("checkBoxSader",false));
            CheckBoxPardakht.setChecked(sp.getBoolean("checkBoxPardakht",false));
            CheckBoxBatel.setChecked(sp.getBoolean("checkBoxBatel",false));
            CheckBoxEnseraf.setChecked(sp.getBoolean("checkBoxEnseraf",false));
            CheckBoxChap.setChecked(sp.getBoolean("checkBoxChap",false));
        }
        public void Fill_GhabzType_DropDown() {
            SharedPreferences sp=Master.PREFERENCES;

            // The fixed list of types; id -1 sits at position 0 and means no type filter.
            var GhabzTypeList = new ArrayList<GhabzTypeViewModel>();
            GhabzTypeList.add(new GhabzTypeViewModel(-1,"انتخاب همه"));
            GhabzTypeList.add(new GhabzTypeViewModel(1,"یک ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(2, "دو ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(3, "سه ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(4, "چهار ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(5, "شش ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(6, "یکساله"));
            GhabzTypeList.add(new GhabzTypeViewModel(7, "متفرقه"));

            int FoundGhabzTypeIndex = -1;
            if (GhabzTypeList.size() > 0) {
                BtsGhabzTypesSpinner.setAdapter(new AdapterGhabzType(getActivity(), R.layout.spinner_item, GhabzTypeList));
                for (int i = 0; i < GhabzTypeList.size(); i++) {
                    // Selects the entry whose id text equals FilteredGhabzTypeId; an empty filter
                    // matches none, falls back to position 0 and empties the month spinner.
                    if (String.valueOf(GhabzTypeList.get(i).GhabzTypeId).equals(FilteredGhabzTypeId)) {
                        FoundGhabzTypeIndex = i;
                    }
                }
            }
            if (FoundGhabzTypeIndex != -1) {
                BtsGhabzTypesSpinner.setSelection(FoundGhabzTypeIndex);
            } else {
                BtsGhabzTypesSpinner.setSelection(0);
                BtsMonthTypeSpinner.setAdapter(null);
            }
            Fill_MonthType_DropDown();
        }
        /**
         * Returns the sheet's own list, which Fill_MonthType_DropDown clears and refills in place.
         */
        public ArrayList<MonthTypeViewModel> getMonthTypeList(){
            return this.MonthTypeList;
        }
        public void Fill_MonthType_DropDown() {
            SharedPreferences sp=Master.PREFERENCES;
            SharedPreferences.Editor editor = sp.edit();

            // The month choices depend on the type selected in the type spinner.
            int GhabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
            int LastSelectedId=sp.getInt("lastSelectedId",-1);
            BtsMonthTypeSpinner.setTooltipText("انتخاب چند گزینه ای");
            if (GhabzTypeId != -1) {
                // Each type gets its own month id range: 1 to 12, 21 to 26, 31 to 34, 41 to 43, 61
                // and 62, 99, and 90 for the remaining type; -1 heads every list.
                MonthTypeList.clear();
                MonthTypeList.add(new MonthTypeViewModel(-1, "انتخاب همه"));
                switch (String.valueOf(GhabzTypeId)) {
                    case "1":
                        MonthTypeList.add(new MonthTypeViewModel(1, "فروردین"));
                        MonthTypeList.add(new MonthTypeViewModel(2, "اردیبهشت"));
                        MonthTypeList.add(new MonthTypeViewModel(3, "خرداد"));
                        MonthTypeList.add(new MonthTypeViewModel(4, "تیر"));
                        MonthTypeList.add(new MonthTypeViewModel(5, "مرداد"));
                        MonthTypeList.add(new MonthTypeViewModel(6, "شهریور"));
                        MonthTypeList.add(new MonthTypeViewModel(7, "مهر"));
                        MonthTypeList.add(new MonthTypeViewModel(8, "آبان"));
                        MonthTypeList.add(new MonthTypeViewModel(9, "آذر"));
                        MonthTypeList.add(new MonthTypeViewModel(10, "دی"));
                        MonthTypeList.add(new MonthTypeViewModel(11, "بهمن"));
                        MonthTypeList.add(new MonthTypeViewModel(12, "اسفند"));
                        break;
                    case "2":
                        MonthTypeList.add(new MonthTypeViewModel(21, "\u0641\u0631\u0648\u0631\u062f\u064a\u0646 \u0648 \u0627\u0631\u062f\u064a\u0628\u0647\u0634\u062a"));
                        MonthTypeList.add(new MonthTypeViewModel(22, "\u062e\u0631\u062f\u0627\u062f \u0648 \u062a\u064a\u0631"));
                        MonthTypeList.add(new MonthTypeViewModel(23, "\u0645\u0631\u062f\u0627\u062f \u0648 \u0634\u0647\u0631\u064a\u0648\u0631"));
                        MonthTypeList.add(new MonthTypeViewModel(24, "مهر و آبان"));
                        MonthTypeList.add(new MonthTypeViewModel(25, "\u0622\u0630\u0631 \u0648 \u062f\u064a"));
                        MonthTypeList.add(new MonthTypeViewModel(26, "بهمن و اسفند"));
                        break;
                    case "3":
                        MonthTypeList.add(new MonthTypeViewModel(31, "سه ماهه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(32, "سه ماهه دوم"));
                        MonthTypeList.add(new MonthTypeViewModel(33, "سه ماهه سوم"));
                        MonthTypeList.add(new MonthTypeViewModel(34, "سه ماهه چهارم"));
                        break;
                    case "4":
                        MonthTypeList.add(new MonthTypeViewModel(41, "چهار ماه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(42, "چهار ماه دوم"));
                        MonthTypeList.add(new MonthTypeViewModel(43, "چهار ماه سوم"));
                        break;
                    case "5":
                        MonthTypeList.add(new MonthTypeViewModel(61, "شش ماهه اول"));
                        MonthTypeList.add(new MonthTypeViewModel(62, "شش ماهه دوم"));
                        break;
                    case "6":
                        MonthTypeList.add(new MonthTypeViewModel(99, "یکساله"));
                        break;
                    default:
                        MonthTypeList.add(new MonthTypeViewModel(90, "متفرقه"));
                        break;
                }

                // A different bill type was chosen: forget the month selections of the previous one
                if(LastSelectedId!=GhabzTypeId){
                    for (MonthTypeViewModel monthType : MonthTypeList) {
                        editor.remove("monthType_"+monthType.MonthTypeId);
                    }

                    editor.putInt("lastSelectedId", GhabzTypeId);
                    editor.apply();
                }
               // checkedIds is replaced, not emptied, so a reference to the previous set keeps the
               // old ids.
               checkedIds = new HashSet<>();

                // Load checked IDs from SharedPreferences
                for (MonthTypeViewModel monthType : MonthTypeList) {
                    // Each entry's check state comes from its own monthType_<id> preference, and
                    // the checked ids go into checkedIds.
                    boolean isChecked = sp.getBoolean("monthType_" + monthType.MonthTypeId, false);
                    monthType.isChecked = isChecked;
                    Log.i("devlog", "MonthType " + monthType.MonthTypeId + " isChecked: " + monthType.isChecked);

                    if (isChecked) {
                        checkedIds.add(monthType.MonthTypeId);
                    }
                }

                // Convert checked IDs to a comma-separated string
                StringBuilder checkedIdsString = new StringBuilder();
                for (Integer id : checkedIds) {
                    checkedIdsString.append(id).append(",");
                }
                String result = checkedIdsString.toString();
                if (!result.isEmpty()) {
                    result = result.substring(0, result.length() - 1);
                }
                editor.putString("FilteredMonthType", result);
                editor.apply();
                BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));

                // The spinner position is the entry whose id text equals FilteredMonthTypeId,
                // otherwise position 0.
                int FoundMonthIndex = -1;

                if (MonthTypeList.size() > 0) {
                    BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));
                    for (int i = 0; i < MonthTypeList.size(); i++) {
                        if (String.valueOf(MonthTypeList.get(i).MonthTypeId).equals(FilteredMonthTypeId)) {
                            FoundMonthIndex = i;
                        }
                    }
                }
                if (FoundMonthIndex != -1) {
                    BtsMonthTypeSpinner.setSelection(FoundMonthIndex);
                } else {
                    BtsMonthTypeSpinner.setSelection(0);
                }
                BtsMonthTypeSpinner.setTooltipText("انتخاب چندگزینه");
            } else {
                // With no type, there is no month spinner and no checked ids.
                BtsMonthTypeSpinner.setAdapter(null);
                checkedIds = new HashSet<>();
            }


        }
        public void fillYearSpinner () {
            ArrayList<String> yearList = new ArrayList<>();
            yearList.add(0,"سال جاری");
            yearList.add(1,"سال گذشته");
            SharedPreferences sp=Master.PREFERENCES;
            // The position comes from this screen's own "LastYear" choice: 0 is the current year,
            // 1 the previous one, and the default is 0.
            int lastSelectedItem=sp.getBoolean("LastYear",false) ? 1 : 0;
            Log.i("devlogqoqoqoq22", String.valueOf(lastSelectedItem));
            BtsGhabzYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, yearList));
            BtsGhabzYearSpinner.setSelection(lastSelectedItem);
        }
    }
}
