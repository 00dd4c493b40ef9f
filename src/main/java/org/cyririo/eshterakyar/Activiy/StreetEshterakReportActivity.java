/*
 * Shows a per-bill-type report for one street. onCreate binds the views, reads the street id from
 * the launching intent and starts a single Volley GET, whose JSON array is turned into list rows.
 * Each array element becomes one row, and a totals row is appended before the adapter is attached
 * to the RecyclerView. The progress bar stays visible until one outcome branch hides it: success,
 * empty response, parse error, network error, no connection, or a street id of -1. Every failure
 * path reports through a bottom message on the main layout.
 */
package org.cyririo.eshterakyar.Activiy;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterStreetEshterakReport;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.StreetEshterakReportViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StreetEshterakReportActivity extends BaseActivity {

    private LinearLayout MainLayout;
    private ProgressBar PrgLoading;
    private RecyclerView RecyclerView;
    private ImageView ImgBack;

    /**
     * Stays 0 when the intent carries no "StreetId" extra; only -1 stops the request in
     * Get_Info_From_Server, so 0 is sent in the query as is.
     */
    public int StreetId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_street_eshterak_report);

        MainLayout = findViewById(R.id.layout_main);
        PrgLoading = findViewById(R.id.prgBar_loading);
        RecyclerView = findViewById(R.id.recyclerView_a_streetEshterakReport);
        ImgBack = findViewById(R.id.img_back);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("StreetId")) {
            StreetId = bundle.getInt("StreetId");
        }

        // The layout manager is set here, before the response callback attaches an adapter;
        // without one the RecyclerView draws nothing.
        RecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Called after StreetId is read so the query string carries the intent value rather than
        // the default.
        Get_Info_From_Server();

        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Checks connectivity first, then the street id, then builds the URL from the street id and
     * the MAMOR_ID preference (falling back to "-1" when unset). It queues the request and leaves
     * all view updates to the callbacks.
     */
    private void Get_Info_From_Server() {

        if (Lib.isNetworkReachable(this)) {
            if (StreetId != -1) {

                // Declared final so the anonymous listener can fill it; a new list is made on each
                // call.
                final ArrayList<StreetEshterakReportViewModel> ReportItemList = new ArrayList<StreetEshterakReportViewModel>();

                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                        Request.Method.GET,
                        Master.StreetEshterakReport_URL() + "?streetId=" + String.valueOf(StreetId) + "&MamorId=" + Master.PREFERENCES.getString("MAMOR_ID","-1"),
                        null,
                        new Response.Listener<JSONArray>() {
                            @Override
                            public void onResponse(JSONArray response) {
                                // An empty array shows the not-found message instead of a list
                                // holding only a totals row.
                                if (response.length() != 0) {
                                    ReportItemList.clear();
                                    int sumEshterakCount = 0;
                                    long sumAmount = 0;
                                    try {
                                        for (int i = 0; i < response.length(); i++) {

                                            JSONObject object = response.getJSONObject(i);

                                            int GhabzTypeId = object.getInt("GhabzTypeId");
                                            String GhabzTypeName = object.getString("GhabzTypeName");
                                            int EshterakCount = object.getInt("EshterakCount");

                                            // Read as a string so a JSON null, which getString
                                            // returns as "null", or a blank value maps to 0
                                            // instead of failing a numeric parse.
                                            String str_sumAmount = object.getString("SumAmount");

                                            // Example: elements (count 3, "1500"), (count 2,
                                            // "null") and (count 4, "2500") give totals of 7 and
                                            // 4000; the null row is still listed with amount 0.
                                            long SumAmount;
                                            if (str_sumAmount == null || str_sumAmount.isEmpty() || str_sumAmount.equals("null")) {
                                                SumAmount = 0;
                                            } else {
                                                SumAmount = Long.valueOf(str_sumAmount);
                                                // only rows with an amount count towards the totals
                                                sumEshterakCount += EshterakCount;
                                                sumAmount += SumAmount;
                                            }

                                            ReportItemList.add(new StreetEshterakReportViewModel(GhabzTypeId, GhabzTypeName, EshterakCount, SumAmount));

                                        }

                                        // summary row with the totals
                                        ReportItemList.add(new StreetEshterakReportViewModel(8, "جمع کل", sumEshterakCount, sumAmount));

                                        if (ReportItemList.size() > 0) {
                                            PrgLoading.setVisibility(View.GONE);
                                            // The adapter receives this same list instance, with
                                            // the totals row as its last item.
                                            RecyclerView.setAdapter(new AdapterStreetEshterakReport(ReportItemList));
                                        }

                                    } catch (final JSONException e) {
                                        // One malformed element aborts the whole parse, and no
                                        // rows are shown because the adapter is only set after the
                                        // loop finishes.
                                        PrgLoading.setVisibility(View.GONE);
                                        Lib.bottomErrorMessage(MainLayout, " هنگام دریافت اطلاعات خطایی رخ داد");
                                        e.printStackTrace();
                                    }
                                } else {
                                    PrgLoading.setVisibility(View.GONE);
                                    Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                PrgLoading.setVisibility(View.GONE);
                                Lib.bottomErrorMessage(MainLayout, " هنگام دریافت اطلاعات خطایی رخ داد");
                                volleyError.printStackTrace();
                            }
                        }
                );
                // 60-second timeout with zero retries, so a slow server produces one error
                // callback instead of repeated GETs.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // The shared queue from Master runs the request asynchronously, so this method
                // returns at once and the callbacks later run on the main thread.
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            } else {
                PrgLoading.setVisibility(View.GONE);
                Lib.bottomErrorMessage(MainLayout, "خیابان مشخص نشده است");
            }

        } else {
            PrgLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال یه اینترنت");
        }
    }

}
