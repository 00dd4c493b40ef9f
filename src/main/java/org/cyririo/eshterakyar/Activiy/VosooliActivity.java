/*
 * Shows a paged list of records fetched from a server for the id stored under MAMOR_ID (or -1 when
 * none is stored), next to a total amount fetched by a second request, and lets the user narrow
 * both by a from/to date range. onCreate binds the views into static fields, starts the first page
 * and the total, and registers a scroll listener that asks for further pages, each response
 * appending to the shared GhabzList. The nested bottom sheet writes the two filter strings, resets
 * the list, page counter and adapter, then starts both requests again. Both request methods read
 * the same static filter fields, so those must be set before the calls. onDestroy cancels pending
 * requests by their class tag and clears the shared state.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterGhabzList;
import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen listing collected bills page by page, with a date-range filter and a server-computed
 * total. State is static so the bottom sheet and the request callbacks can reach it; onDestroy
 * resets it.
 */
public class VosooliActivity extends BaseActivity {
    public static LinearLayout MainLayout;
    public TextView TxtShowFilter;
    public RelativeLayout LayoutBack;
    public static LinearLayout LayoutLoadMore;
    public static ProgressBar PrgLoading;

    public static RecyclerView RecyclerView;
    /**
     * Shared by every page response: each successful page appends to this list, and the adapter is
     * built over this same list object, so a clear here empties what is shown.
     */
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    /**
     * Number of the next page to request, starting at 1; it goes up by one after each fully parsed
     * non-empty response and is reset to 1 by a filter change or onDestroy.
     */
    public static int CurrentPage = 1;
    public static AdapterGhabzList AdapterGhabzList;
    public static FragmentManager FragmentManager;
    public static TextView TxtSumAmount;
    public static TextView TxtCount;

    /**
     * Filter bounds as year/month/day text, e.g. "1400/03/07", or empty for no bound; both are
     * placed into the query strings unchanged.
     */
    public static String FilteredVosoolDateFrom = "";
    public static String FilteredVosoolDateTo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vosooli);

        MainLayout = findViewById(R.id.linear_layout_a_vosooli_main);
        TxtShowFilter = findViewById(R.id.txt_showFilter);
        LayoutBack = findViewById(R.id.layout_back);
        RecyclerView = findViewById(R.id.recyclerView_a_vosooli);
        PrgLoading = findViewById(R.id.prgBar_loading);
        LayoutLoadMore = findViewById(R.id.layout_loadMore);
        TxtSumAmount = findViewById(R.id.txt_sumAmount);
        TxtCount = findViewById(R.id.txt_showNum);
        RecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The list and the total are two independent requests, so either may finish first and each
        // updates only its own views.
        Get_Vosooli_GhabzList_From_Server();
        Get_VosooliSum_From_Server();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // The size check keeps scrolling from asking for more pages while the list is
                // still empty, as after a first page that returned nothing or just after a filter
                // reset.
                if (GhabzList.size() > 0)
                    Get_Vosooli_GhabzList_From_Server();
            }
        });
        TxtShowFilter.setOnClickListener(view -> {
            FilterVosooliBottomSheet FilterDialog = new FilterVosooliBottomSheet();
            FilterDialog.show(getSupportFragmentManager(), "VosooliActivity-FilterGhabz");
        });
        LayoutBack.setOnClickListener(view -> onBackPressed());
    }

    public static void Get_Vosooli_GhabzList_From_Server() {
        // When the network is unreachable nothing is sent and no spinner or message is shown.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Page 1 shows the full-screen progress bar, later pages only the load-more footer;
            // the callbacks hide whichever of the two is visible.
            if (CurrentPage > 1)
                LayoutLoadMore.setVisibility(View.VISIBLE);
            else
                PrgLoading.setVisibility(View.VISIBLE);
            // Page and filter values come from the static fields at the moment the request is
            // built, so a filter change must update them before calling this method.
            JsonArrayRequest mJsonArrayRequest = new JsonArrayRequest(Request.Method.GET,
                    Master.Get_Vosooli_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                            + "&filterVosoolDateFrom=" + FilteredVosoolDateFrom
                            + "&filterVosoolDateTo=" + FilteredVosoolDateTo
                            + "&currentPage=" + CurrentPage, null,
                    (JSONArray response) -> {
                        if (response.length() != 0) {
                            int i = 0;
                            try {
                                for (i = 0; i < response.length(); i++) {
                                    JSONObject ghabzObject = response.getJSONObject(i);

                                    long EshterakGhabzId = ghabzObject.getLong("EshterakGhabzId");
                                    long PersonId = ghabzObject.getLong("PersonId");
                                    long EshterakeId = ghabzObject.getLong("EshterakId");
                                    int Radif = ghabzObject.getInt("Radif");
                                    String GhabzType = ghabzObject.getString("GhabzTypeName");
                                    String MonthType = ghabzObject.getString("MonthTypeName");
                                    int GhabzStatusId = ghabzObject.getInt("EshterakGhabzStateId");
                                    String GhabzStatusName = ghabzObject.getString("GhabzStateName");
                                    String Name = ghabzObject.getString("Ehdakonandeh");
                                    long Amount = ghabzObject.getLong("Amount");
                                    int StreetId = ghabzObject.getInt("StreetId");
                                    String Tel = ghabzObject.getString("Tell");
                                    String Mobile = ghabzObject.getString("Mobile");
                                    String Address = ghabzObject.getString("Address");
                                    String Babat = ghabzObject.getString("Babat");
                                    int Year = ghabzObject.getInt("Year");

                                    // org.json returns a JSON null as the text "null" from
                                    // getString, so this check leaves StreetRadif null for null,
                                    // missing text or empty values and only parses a double
                                    // otherwise.
                                    String streetRadifString = ghabzObject.getString("StreetRadif");
                                    Double StreetRadif = streetRadifString != null && !streetRadifString.isEmpty() && !streetRadifString.equals("null") ?
                                            ghabzObject.getDouble("StreetRadif") : null;
                                    // The last argument i is the row's index within this response,
                                    // so it restarts at 0 on each page.
                                    GhabzList.add(new GhabzListVeiwModel(EshterakGhabzId, EshterakeId, PersonId, Radif, GhabzType, MonthType, GhabzStatusId, GhabzStatusName, Name, Amount, StreetId, StreetRadif, Tel, Mobile, Address, Babat, Year, i));
                                }
                                if (PrgLoading.getVisibility() == View.VISIBLE)
                                    PrgLoading.setVisibility(View.GONE);
                                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                    LayoutLoadMore.setVisibility(View.GONE);
                                // A null adapter means a fresh list after onDestroy or a filter
                                // change, so a new adapter is bound. Otherwise the shared list
                                // only grew, and a notify is enough.
                                if (AdapterGhabzList == null) {
                                    AdapterGhabzList = new AdapterGhabzList(GhabzList);
                                    RecyclerView.setAdapter(AdapterGhabzList);
                                } else
                                    AdapterGhabzList.notifyDataSetChanged();
                                // Shows how many rows have been loaded so far, not a total
                                // reported by the server.
                                TxtCount.setText("تعداد: " + GhabzList.size());
                                // The page only advances after a fully parsed response. A
                                // JSONException keeps the same page for the next attempt and drops
                                // the i rows it had already added.
                                CurrentPage++;
                            } catch (JSONException e) {
                                // When getJSONObject or a field read fails at index i, exactly i
                                // rows from this response were already appended, so the last i
                                // entries are removed; e.g. a failure at i = 3 on a list that grew
                                // from 20 to 23 trims it back to 20.
                                GhabzList.subList(GhabzList.size() - i, GhabzList.size()).clear();
                                if (PrgLoading.getVisibility() == View.VISIBLE)
                                    PrgLoading.setVisibility(View.GONE);
                                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                    LayoutLoadMore.setVisibility(View.GONE);
                                Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                                e.printStackTrace();
                            }
                        } else {
                            // An empty page after page 1 is treated as the end of the data and
                            // shows no message; CurrentPage is not advanced, so a later scroll
                            // asks for the same page again.
                            if (CurrentPage == 1)
                                Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                            if (PrgLoading.getVisibility() == View.VISIBLE)
                                PrgLoading.setVisibility(View.GONE);
                            if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                                LayoutLoadMore.setVisibility(View.GONE);
                        }
                    }, (VolleyError error) -> {
                if (PrgLoading.getVisibility() == View.VISIBLE)
                    PrgLoading.setVisibility(View.GONE);
                if (LayoutLoadMore.getVisibility() == View.VISIBLE)
                    LayoutLoadMore.setVisibility(View.GONE);
                Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                error.printStackTrace();
            });
            // 60 second timeout with zero retries, so a slow or failed request reaches the error
            // callback instead of being sent again.
            mJsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The class tag lets onDestroy cancel this request together with the sum request in
            // one cancelAll call.
            mJsonArrayRequest.setTag(VosooliActivity.class);
            Master.REQUEST_QUEUE.add(mJsonArrayRequest);
        }
    }

    public static void Get_VosooliSum_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            TxtSumAmount.setText("در حال محاسبه");

            StringRequest request = new StringRequest(Request.Method.GET,
                    Master.Get_VosooliSum_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                            + "&filterVosoolDateFrom=" + FilteredVosoolDateFrom
                            + "&filterVosoolDateTo=" + FilteredVosoolDateTo,
                    (String response) -> {
                        // A non-empty body is treated as the amount text, formatted by
                        // Lib.formatAmount and then converted by Lib.persianNumber; an empty body
                        // shows the error text instead.
                        if (!response.isEmpty())
                            TxtSumAmount.setText(Lib.persianNumber(Lib.formatAmount(response)));
                        else
                            TxtSumAmount.setText("خطا رخ داد");
                    }, (VolleyError error) -> TxtSumAmount.setText("خطا رخ داد"));
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            request.setTag(VosooliActivity.class);
            Master.REQUEST_QUEUE.add(request);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resetting the page, list, filters and adapter here means the next instance starts again
        // from page 1 with no filter and builds a new adapter on its first response.
        CurrentPage = 1;
        GhabzList.clear();
        FilteredVosoolDateFrom = "";
        FilteredVosoolDateTo = "";
        AdapterGhabzList = null;
        // The views are released while they are still this instance's, after cancelling the
        // requests whose callbacks write into them.
        if (RecyclerView == findViewById(R.id.recyclerView_a_vosooli)) {
            Master.REQUEST_QUEUE.cancelAll(VosooliActivity.class);
            MainLayout = LayoutLoadMore = null;
            PrgLoading = null;
            RecyclerView = null;
            TxtSumAmount = TxtCount = null;
            FilterVosooliBottomSheet.BtsDialog = null;
        }
    }

    public static class FilterVosooliBottomSheet extends BottomSheetDialogFragment {
        /**
         * Static so that onDestroy of the activity can drop the reference to the dialog.
         */
        public static Dialog BtsDialog;
        LinearLayout BtsMainLayout;
        EditText EdtVosoolDateFromMonth;
        EditText EdtVosoolDateFromDay;
        EditText EdtVosoolDateFromYear;
        EditText EdtVosoolDateToMonth;
        EditText EdtVosoolDateToDay;
        EditText EdtVosoolDateToYear;
        Button BtnFilter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The base dialog is kept and only given new content, so the bottom sheet container
            // and behaviour it provides stay in place for the show listener below.
            BtsDialog = super.onCreateDialog(savedInstanceState);
            View v = View.inflate(getContext(), R.layout.bottomsheet_a_vosooli_filter, null);
            BtsMainLayout = v.findViewById(R.id.bottomSheet_a_myGhabz_main);
            EdtVosoolDateFromMonth = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_month);
            EdtVosoolDateFromDay = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_day);
            EdtVosoolDateFromYear = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_year);
            EdtVosoolDateToMonth = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_month);
            EdtVosoolDateToDay = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_day);
            EdtVosoolDateToYear = v.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_year);
            BtnFilter = v.findViewById(R.id.btn_bts_filter);
            BtsDialog.setContentView(v);
            // A bound set by an earlier filter is split back into the three fields; the -1 limit
            // keeps empty trailing parts, so "1400//" still yields three elements and the indexes
            // 0 to 2 exist.
            if (FilteredVosoolDateFrom != "") {
                String[] VosoolDateFrom = FilteredVosoolDateFrom.split("/", -1);
                EdtVosoolDateFromYear.setText(VosoolDateFrom[0]);
                EdtVosoolDateFromMonth.setText(VosoolDateFrom[1]);
                EdtVosoolDateFromDay.setText(VosoolDateFrom[2]);
            }
            if (FilteredVosoolDateTo != "") {
                String[] VosoolDateTo = FilteredVosoolDateTo.split("/", -1);
                EdtVosoolDateToYear.setText(VosoolDateTo[0]);
                EdtVosoolDateToMonth.setText(VosoolDateTo[1]);
                EdtVosoolDateToDay.setText(VosoolDateTo[2]);
            }
            // Runs once the sheet is shown: the sheet container is stretched to the full window
            // height in pixels and expanded, so the whole form is visible without dragging.
            BtsDialog.setOnShowListener((DialogInterface dialog) -> {
                BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
                FrameLayout parentLayout = dialog1.findViewById(R.id.design_bottom_sheet);
                @SuppressWarnings("ConstantConditions") BottomSheetBehavior behaviour = BottomSheetBehavior.from(parentLayout);
                ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowHeight = displayMetrics.heightPixels;
                if (layoutParams != null)
                    layoutParams.height = windowHeight;
                parentLayout.setLayoutParams(layoutParams);
                behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
            });
            BtnFilter.setOnClickListener((View view1) -> {
                //Date From
                String DateFromMonth = EdtVosoolDateFromMonth.getText().toString();
                // One-digit month and day values are zero-padded, e.g. month "3" becomes "03", so
                // the built date has a fixed two-digit layout.
                DateFromMonth = DateFromMonth.length() == 1 ? "0" + DateFromMonth : DateFromMonth;

                String DateFromDay = EdtVosoolDateFromDay.getText().toString();
                DateFromDay = DateFromDay.length() == 1 ? "0" + DateFromDay : DateFromDay;

                String dateFrom = EdtVosoolDateFromYear.getText().toString() + "/" + DateFromMonth + "/" + DateFromDay;
                // With all three fields empty the joined text is just "//", length 2, which
                // becomes no bound; any entered part makes it longer, e.g. only a year gives
                // "1400//", which is kept as is.
                if (dateFrom.length() > 2)
                    FilteredVosoolDateFrom = dateFrom;
                else
                    FilteredVosoolDateFrom = "";
                //Date To
                String DateToMonth = EdtVosoolDateToMonth.getText().toString();
                DateToMonth = DateToMonth.length() == 1 ? "0" + DateToMonth : DateToMonth;

                String DateToDay = EdtVosoolDateToDay.getText().toString();
                DateToDay = DateToDay.length() == 1 ? "0" + DateToDay : DateToDay;

                String dateTo = EdtVosoolDateToYear.getText().toString() + "/" + DateToMonth + "/" + DateToDay;
                if (dateTo.length() > 2)
                    FilteredVosoolDateTo = dateTo;
                else
                    FilteredVosoolDateTo = "";
                // The adapter is nulled before the list is cleared so the next successful response
                // builds and binds a new adapter rather than notifying the detached one.
                AdapterGhabzList = null;
                GhabzList.clear();
                CurrentPage = 1;
                // Detaching the adapter now keeps the RecyclerView from showing the list that was
                // just cleared while the new first page loads.
                RecyclerView.setAdapter(null);
                // A new scroll listener: the old one keeps the previous list's row count and would
                // not ask for the next page of a shorter filtered list.
                RecyclerView.clearOnScrollListeners();
                RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
                    @Override
                    public void onLoadMore() {
                        if (GhabzList.size() > 0)
                            Get_Vosooli_GhabzList_From_Server();
                    }
                });
                // The dialog is dismissed before the requests start; the requests use only the
                // static fields, not the sheet's views.
                BtsDialog.dismiss();

                // Both requests run with the updated filter fields and page 1, so the list and the
                // total match the same date range.
                Get_Vosooli_GhabzList_From_Server();
                Get_VosooliSum_From_Server();
            });
            return BtsDialog;
        }

        /**
         * Only delegates to the base class; the sheet adds nothing when it starts.
         */
        @Override
        public void onStart() {
            super.onStart();
        }

        /**
         * Only delegates to the base class; cancelling the sheet leaves the filter fields and the
         * list as they were.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
    }
}
