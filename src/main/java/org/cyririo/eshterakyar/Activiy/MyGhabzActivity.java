package org.cyririo.eshterakyar.Activiy;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;

public class MyGhabzActivity extends BaseActivity {

    public static MyGhabzActivity MyGhabzActivityContext;
    public static LinearLayout MainLayout, LayoutLoadMore, LayoutArrowDown, LayoutRefresh;
    public static RecyclerView RecyclerView;
    public static RelativeLayout LayoutGroupPayInfo, LayoutGroupPay;
    public static ProgressBar PrgLoading;
    public static AdapterMyGhabzActivity AdapterGhabzList;
    public static Button BtnPayCumulative;
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public static int CurrentPage = 1;
    static int totalRecord;
    public static boolean GoingToGhabzDetailActivity = false;
    public static boolean PayGhabzInList = false;
    public static boolean IN_PROGRESS = false;
    /**
     * Status filter flags that SetChanges sets from saved checkbox preferences.
     */
    public static boolean Chape, Enseraf, Batel, Pardakht, Sader, PayAyandeh, LastYear, AllPayed, GiveReceipt;
    public static TextView TxtCount, TxtTotalPrice, TxtGroupPayNumber;
    private static Snackbar snackbar;
    private static LinearLayoutManager layoutManager;
    public static FragmentManager FragmentManager;
    public static String FilteredStreetId = "", FilteredStreetName = "", FilteredEshterakId = "", FilteredGhabzTypeId = "";
    public static String FilteredGhabzStateId = "", FilteredAmountFrom = "", FilteredAmountTo = "", FilteredDateFrom = "", FilteredDateTo = "";
    public static String FilteredRadif = "", FilteredEhdakonandeh = "", FilteredMonthTypeId = "", FilteredCreateDateFrom = "", FilteredCreateDateTo = "";
    public static String FilteredEbtalDateFrom = "", FilteredEbtalDateTo = "", FilteredVosoolDateFrom = "", FilteredVosoolDateTo = "";
    /**
     * Cleared every time GhabzList is cleared, and on pause, stop and back, so it never describes
     * a list that is no longer shown.
     */
    private static Set<Long> addedGhabzIds = new HashSet<>();
    private static int previousPage = -1;
    private static boolean userConfirmedOnce = false;
    private static boolean InProgress = false;
    // Dragging state
    private static long DraggingGhabzId = 0L;
    private static int DragFromPosition = -1;
    private static int DragToPosition = -1;
    private static boolean isLoading = false;
    static int ghabzRadif;
    static boolean isGettingFromServer;
    public static Button BtnEnseraf;
    private TextView TxtShowFilter;
    private RelativeLayout LayoutBack;
    int Count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Assigned before super.onCreate so the static reference is set before anything in the
        // base class runs. onBackPressed sets it back to null.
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
        AdapterGhabzList = null;
        ghabzRadif = 0;
        addedGhabzIds.clear();
        RecyclerView.clearOnScrollListeners();
        loadPagesSequentially();
        SetChanges();
        Fill_All();
        checkAndApplyVisibilityChanges();

        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Page limit is totalRecord / 30 + 1 with integer division. For 65 records, paging
                // stops after page 3.
                if (CurrentPage <= totalRecord / 30 + 1) {
                    Get_Ghabz_From_Server();
                }
            }
        });

        // handle clicks
        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new FilterGhabzBottomSheet().show(getSupportFragmentManager(), "MyGhabzActivity-FilterGhabz");
            }
        });
        LayoutArrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Marks the payment as started from this list, so onStart processes the result
                // when the user returns.
                PayGhabzInList = true;
                showGroupPayDialog();
            }
        });
        BtnEnseraf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // reset group pay details
                SharedPreferences.Editor Editor = Master.PREFERENCES.edit();
                // Passing null to putStringSet removes the key, so both id sets are dropped and
                // the total is zeroed. Visibility is recomputed afterwards.
                Editor.putLong("TotalAmount", 0);
                Editor.putStringSet("UniqueEshterakGhabzIds", null);
                Editor.putStringSet("EshterakIds", null);
                Editor.apply();

                checkAndApplyVisibilityChanges();
            }
        });
    }

    @Override
    protected void onStop() {

        // CurrentPage goes back to 1 only when leaving for somewhere other than the detail screen
        // with no in-list payment pending. A trip to the detail screen keeps the page and consumes
        // the flag instead.
        if (!GoingToGhabzDetailActivity) {

            if (!PayGhabzInList)
                CurrentPage = 1;
        } else
            GoingToGhabzDetailActivity = false;

        // Reset drag state
        DraggingGhabzId = 0;
        // Drag, dedupe and confirmation state are reset every time the activity stops.
        addedGhabzIds.clear();

        previousPage = -1;
        userConfirmedOnce = false;
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!Master.GroupPay) {
            if (PayGhabzInList) {
                if (Master.EshterakGhabzIdToPay != 0) {
                    // An empty tracking code or "-1" counts as no tracking code. The error branch
                    // then clears every pending single-payment field so a later onStart does not
                    // pay again.
                    if (!Master.LastTransactionRRN.isEmpty() && !Master.LastTransactionRRN.equals("-1")) {
                        try {
                            snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                            View sb = snackbar.getView();
                            sb.setBackgroundColor(Color.rgb(255, 94, 19));
                            TextView tv = (TextView) sb.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            tv.setTypeface(Master.MAIN_FONT_LIGHT);
                            snackbar.show();
                            // Run Pay Ghabz
                            RunApiPayGhabz(Master.EshterakGhabzIdToPay);
                            // Reload the list 5000 ms after the payment call is made, starting
                            // again from page 1 with no adapter.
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
            if (Master.GroupPay && Master.GroupEshterakGhabzIdToPay != null) {
                if (PayGhabzInList) {
                    if (!Master.LastTransactionRRN.isEmpty() && !Master.LastTransactionRRN.equals("-1")) {
                        try {
                            snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                            View sb = snackbar.getView();
                            sb.setBackgroundColor(Color.rgb(255, 94, 19));
                            TextView tv = (TextView) sb.findViewById(R.id.snackbar_text);
                            tv.setTextColor(Color.WHITE);
                            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                            tv.setTypeface(Master.MAIN_FONT_LIGHT);
                            snackbar.show();
                            // Calculate a unique delay for each Ghabz ID
                            long delayIncrement = 5000;
                            long totalDelay = 0;
                            // Each id's payment is posted 5000 ms after the previous one, so three
                            // ids are paid at 0, 5000 and 10000 ms. Each runnable sets
                            // Master.EshterakGhabzIdToPay just before its own call, so that field
                            // always holds the id currently being paid.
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
                            // These flags and the stored group-pay details are cleared right after
                            // posting, before any payment runnable runs. The runnables already
                            // hold their own id strings, so nulling the id set does not affect
                            // them.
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
                // Payment by variz from the detail screen: reload the list from page 1 and consume
                // the flag so it reloads only once.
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

        // onStart runs first and clears PayedWithVariz itself only when GroupPay is set and no
        // group id set exists. In every other case the reload for a variz or card payment happens
        // here.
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
        // This is -1 (RecyclerView.NO_POSITION) when no row is visible, and that value is stored
        // as is.
        int lastPosition = layoutManager.findFirstVisibleItemPosition();
        Master.PREFERENCES.edit().putInt("last_position", lastPosition).apply();
        // Saves one less than CurrentPage, but never below 1. A CurrentPage of 4 saves 3, and 1
        // saves 1. loadPagesSequentially replays pages 1 up to this saved page.
        Master.PREFERENCES.edit().putInt("last_page", CurrentPage != 1 ? CurrentPage - 1 : 1).apply();
    }

    private static void loadPagesSequentially() {
        // While a replay is running, later calls return at once. A list cleared during that time
        // is only refilled by the replay already in progress.
        if (isLoading) return; // Prevent overlapping loads
        isLoading = true;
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
        final Handler handler = new Handler();
        // Fetches pages one per tick, 500 ms apart. A saved page of 3 fetches at about 0, 500 and
        // 1000 ms, then scrolls and dismisses the snackbar on the next tick.
        handler.post(new Runnable() {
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

        // Clears the payment and navigation flags before leaving, so they are not still set when
        // the activity is opened again.
        GoingToGhabzDetailActivity = false;
        IN_PROGRESS = false;
        PayGhabzInList = false;
        MyGhabzActivityContext = null;
        addedGhabzIds.clear();
        super.onBackPressed();
    }

    /**
     * Each flag defaults to true when its preference is missing. A false preference leaves the
     * flag at whatever static value it already holds, because nothing here sets it to false.
     */
    private void SetChanges() {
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

    /**
     * Only the first page is fetched here, directly rather than through loadPagesSequentially, so
     * no saved page or scroll position is restored.
     */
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
        Get_Ghabz_From_Server();
        setupRecyclerView();
    }

    private void GetLocationFromDevice(LocationFetcher.Callback callback) {
        new LocationFetcher(this).fetchLocation(callback);
    }
}
