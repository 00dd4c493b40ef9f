/*
 * Lists the streets the server returns for the stored MAMOR_ID, filtered by the text in the search
 * box. Get_StreetList_From_Server runs once from onCreate and again on each tap of the search
 * layout. Each call clears the RecyclerView, shows the progress bar and queues a Volley GET on
 * Master.REQUEST_QUEUE. The response callback parses each JSON object into a StreetViewModel in
 * StreetList and hands that list to a new AdapterActivityMyStreets. Every failure path hides the
 * progress bar and shows a bottom error message.
 */
package org.cyririo.eshterakyar.Activiy;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterActivityMyStreets;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.StreetViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyStreetsActivity extends BaseActivity {
    public LinearLayout MainLayout;
    public RecyclerView RecyclerView;
    /**
     * Reused across requests: it is cleared only when a non-empty array arrives, and each new
     * adapter receives this same list.
     */
    private ArrayList<StreetViewModel> StreetList = new ArrayList<StreetViewModel>();
    public ProgressBar PrgLoading;
    public RelativeLayout LayoutSearchStreet;
    public EditText EdtSearchStreetName;
    public ImageView ImgBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_streets);

        MainLayout = findViewById(R.id.layout_main);
        ImgBack=findViewById(R.id.img_back);
        RecyclerView = findViewById(R.id.recyclerView_a_myStreets);
        PrgLoading = findViewById(R.id.prgBar_loading);
        LayoutSearchStreet = findViewById(R.id.layout_search_street);
        EdtSearchStreetName = findViewById(R.id.edt_search_streetName);

        RecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.setItemAnimator(new DefaultItemAnimator());

        Get_StreetList_From_Server();

        // The search runs only when this layout is tapped, not while typing; each tap sends a new
        // request even if an earlier one is still pending.
        LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Get_StreetList_From_Server();
            }
        });

        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void Get_StreetList_From_Server() {
        // Checked once before sending. When the network is unreachable, the list shown before the
        // call stays, because the adapter is cleared only on the reachable path.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Removing the adapter empties the list at once, so on any failure below the screen
            // stays blank rather than showing old results.
            RecyclerView.setAdapter(null);
            PrgLoading.setVisibility(View.VISIBLE);
            // Example: MAMOR_ID "7" and search text "a b" give
            // "?mamorId=7&filterStreetName=a%20b&filterActive=", with filterActive always sent
            // empty; a missing MAMOR_ID is sent as "-1".
            JsonArrayRequest getStreetListFromServer = new JsonArrayRequest(Request.Method.GET,
                    Master.GET_Street_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&filterStreetName=" +
                            Uri.encode(EdtSearchStreetName.getText().toString()) + "&filterActive=" ,
                    null, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // An empty array leaves StreetList untouched and the adapter null, and the
                    // user is told that no street was found.
                    if (response.length() != 0) {
                        StreetList.clear();
                        try {
                            // Each object must have StreetId as an int, StreetName as a string and
                            // Active as a boolean. A missing or mistyped field throws
                            // JSONException, which stops the loop and leaves StreetList partly
                            // filled but not shown.
                            for (int i = 0; i < response.length(); i++) {
                                JSONObject object = response.getJSONObject(i);
                                int streetId = object.getInt("StreetId");
                                String streetName = Lib.persianNumber(object.getString("StreetName"));
                                boolean active = object.getBoolean("Active");
                                StreetViewModel street = new StreetViewModel(streetId, streetName, active);
                                StreetList.add(street);
                            }
                            if (StreetList.size() > 0) {
                                PrgLoading.setVisibility(View.GONE);
                                RecyclerView.setAdapter(new AdapterActivityMyStreets(StreetList));
                            }
                        } catch (JSONException e) {
                            PrgLoading.setVisibility(View.GONE);
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
                            e.printStackTrace();
                        }

                    } else {
                        PrgLoading.setVisibility(View.GONE);
                        Lib.bottomErrorMessage(MainLayout, "هیچ خیابانی یافت نشد");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    PrgLoading.setVisibility(View.GONE);
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    error.printStackTrace();
                }
            });
            // A 60-second timeout with zero retries, so a slow or failed request reaches
            // onErrorResponse after a single attempt.
            getStreetListFromServer.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(getStreetListFromServer);
        } else {
            PrgLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }
}
