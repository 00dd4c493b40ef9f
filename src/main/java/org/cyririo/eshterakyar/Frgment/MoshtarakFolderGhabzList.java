/*
 * Lists the rows for the id held in MoshtarakFolderActivity.EshterakId, fetched from the server
 * one page at a time and filtered by a year typed into a field. onCreateView binds the views,
 * fills in the year, asks for page 1 and registers a scroll listener that fetches the next page
 * when the end of the list is reached. Get_GhabzList_From_Server builds the GET request from the
 * year, CurrentPage and the stored MAMOR_ID. It appends each parsed row to GhabzList and then
 * advances CurrentPage, while the empty and error paths only update the progress, footer and
 * message views. The filter button cancels pending requests, clears the list and starts again from
 * page 1.
 */
package org.cyririo.eshterakyar.Frgment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.MoshtarakFolderActivity;
import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterGhabzList;
import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoshtarakFolderGhabzList extends Fragment {

    private LinearLayout MainLayout, LayoutLoadMore;
    private RecyclerView RecyclerView;
    private EditText EdtFilterYear;
    private Button BtnFilter;
    private ProgressBar PrgLoading;
    private AdapterGhabzList AdapterGhabzList;
    /**
     * The next page to request. It starts at 1, goes up only after a page is fully parsed, and is
     * reset to 1 by the filter button.
     */
    private int CurrentPage = 1;

    private TextView TxtMessage;

    /**
     * Holds the rows from every page loaded since the last filter, in arrival order. The adapter
     * is built over this list.
     */
    private ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_moshtarakfolder_ghabzlist, container, false);

        MainLayout = rootView.findViewById(R.id.layout_f_moshtarakGhabzList_main);
        EdtFilterYear = rootView.findViewById(R.id.edt_year);
        BtnFilter = rootView.findViewById(R.id.btn_filter);
        PrgLoading = rootView.findViewById(R.id.prgBar_loading);
        RecyclerView = rootView.findViewById(R.id.recyclerView_f_moshtarakGahbzList);
        LayoutLoadMore = rootView.findViewById(R.id.layout_f_laodMore);
        TxtMessage = rootView.findViewById(R.id.frg_txt_message);

        // The year field starts with the year from ShamsiDateUtil.GetCurrentShamsiYear, so the
        // very first request is already filtered by it.
        EdtFilterYear.setText(String.valueOf(ShamsiDateUtil.GetCurrentShamsiYear()));

        LinearLayoutManager layoutManager = new LinearLayoutManager(Master.MASTER_CONTEXT);

        RecyclerView.setLayoutManager(layoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());

        // The first page is requested before the scroll listener is attached. The request is
        // asynchronous, so its reply arrives after onCreateView has returned.
        Get_GhabzList_From_Server();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                // Nothing is fetched while the list is empty. This stops scrolling from requesting
                // a page before page 1 has arrived, or after page 1 came back empty.
                if (GhabzList.size() > 0) {
                    Get_GhabzList_From_Server();
                }
            }
        });

        BtnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the adapter to null makes the next successful response create a fresh
                // adapter over the cleared list. A page still pending for the old filter is
                // cancelled, and its footer hidden, so it adds nothing to the new list.
                Master.REQUEST_QUEUE.cancelAll(MoshtarakFolderGhabzList.this);
                LayoutLoadMore.setVisibility(View.GONE);
                CurrentPage = 1;
                AdapterGhabzList = null;
                GhabzList.clear();
                RecyclerView.setAdapter(null);
                Get_GhabzList_From_Server();
                setupRecyclerView();
            }
        });

        return rootView;
    }

    public void setupRecyclerView() {
        // All scroll listeners are removed first, so the listener added below is the only one
        // left.
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener() {
            @Override
            public void onLoadMore() {
                if (GhabzList.size() > 0) {
                    Get_GhabzList_From_Server();
                }
            }
        });
    }

    private void Get_GhabzList_From_Server() {
        // Both early returns leave every indicator as it was and show no message.
        if (Lib.isNetworkReachable(getContext()) == false)
            return;

        if (MoshtarakFolderActivity.EshterakId <= 0)
            return;

        String year = EdtFilterYear.getText().toString();
        if (year.equals("")) {
            year = "0";
        }

        // Page 1 shows the full progress bar, while later pages show the load-more footer instead.
        // The message is hidden while loading, but INVISIBLE keeps its space in the layout.
        if (CurrentPage > 1) {
            LayoutLoadMore.setVisibility(View.VISIBLE);
        } else {
            PrgLoading.setVisibility(View.VISIBLE);
        }
        TxtMessage.setVisibility(View.INVISIBLE);

        // MAMOR_ID falls back to "-1" when it is not stored. For example, with an empty year
        // field, EshterakId 42 and CurrentPage 2, the query ends in
        // &eshterakId=42&year=0&currentPage=2.
        String url = Master.GET_MoshtarakGhabzList_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&eshterakId=" + String.valueOf(MoshtarakFolderActivity.EshterakId) + "&year=" + year + "&currentPage=" + String.valueOf(CurrentPage);
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray result) {
                // An empty array stops paging. The not-found message appears only if this was page
                // 1, and both indicators are hidden. CurrentPage stays the same, so a later
                // load-more asks for that page again.
                if (result.length() == 0) {
                    if (CurrentPage == 1) {
                        TxtMessage.setText("هیچ اطلاعاتی یافت نشد");
                        TxtMessage.setVisibility(View.VISIBLE);
                    }
                    if (PrgLoading.getVisibility() == View.VISIBLE)
                        PrgLoading.setVisibility(View.GONE);
                    if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
                        LayoutLoadMore.setVisibility(View.GONE);
                    }
                    return;
                }

                int sizeBefore = GhabzList.size();
                try {
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject obj = result.getJSONObject(i);

                        long EshterakGhabzId = obj.getLong("EshterakGhabzId");
                        long PersonId = obj.getLong("PersonId");
                        long EshterakId = obj.getLong("EshterakId");
                        int Radif = obj.getInt("Radif");
                        String GhabzTypeName = obj.getString("GhabzTypeName");
                        String MonthTypeName = obj.getString("MonthTypeName");
                        int EshterakGhabzStateId = obj.getInt("EshterakGhabzStateId");
                        String GhabzStateName = obj.getString("GhabzStateName");
                        String Ehdakonandeh = obj.getString("Ehdakonandeh");
                        long Amount = obj.getLong("Amount");
                        int StreetId = obj.getInt("StreetId");
                        // StreetRadif stays null when absent. A JSON null comes back from
                        // optString as the text "null", so that text is checked before getDouble
                        // is called.
                        Double StreetRadif = null;
                        String StreetRadifTemp = obj.optString("StreetRadif", null);
                        if (StreetRadifTemp != null && !StreetRadifTemp.isEmpty() && !StreetRadifTemp.equals("null")) {
                            StreetRadif = obj.getDouble("StreetRadif");
                        }
                        String Tell = obj.getString("Tell");
                        String Mobile = obj.getString("Mobile");
                        String Address = obj.getString("Address");
                        String Babat = obj.getString("Babat");
                        int Year = obj.getInt("Year");

                        int index = i;
                        if (i == 30) {
                            index = i + i;
                        }

                        // If a JSONException occurs partway through, the items added before it
                        // are taken out again, so the page can be asked for once more.
                        GhabzList.add(new GhabzListVeiwModel(EshterakGhabzId, EshterakId, PersonId, Radif, GhabzTypeName, MonthTypeName, EshterakGhabzStateId, GhabzStateName, Ehdakonandeh, Amount, StreetId, StreetRadif, Tell, Mobile, Address, Babat, Year, index));
                    }

                    PrgLoading.setVisibility(View.GONE);

                    // The adapter is null for the first page that parses, and again after a
                    // filter. That page creates and sets it; later pages are appended to GhabzList
                    // and only notify the existing adapter.
                    if (AdapterGhabzList == null) {
                        AdapterGhabzList = new AdapterGhabzList(GhabzList);

                        RecyclerView.setAdapter(AdapterGhabzList);
                    } else {
                        if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
                            LayoutLoadMore.setVisibility(View.GONE);
                        }

                        AdapterGhabzList.notifyDataSetChanged();
                    }

                    // Advanced only after the whole page has been added, so a page that fails to
                    // parse is requested again with the same number.
                    CurrentPage++;
                } catch (JSONException e) {
                    // For example, with 20 rows already listed and a page whose fifth object lacks
                    // a key, the four rows just added are removed. The size returns to 20 and
                    // CurrentPage is left as it was.
                    GhabzList.subList(sizeBefore, GhabzList.size()).clear();
                    PrgLoading.setVisibility(View.GONE);
                    LayoutLoadMore.setVisibility(View.GONE);
                    TxtMessage.setText("هیچ اطلاعاتی یافت نشد");
                    TxtMessage.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error hides both indicators and shows the same not-found
                // message as an empty first page. It changes neither CurrentPage nor the list.
                if (PrgLoading.getVisibility() == View.VISIBLE)
                    PrgLoading.setVisibility(View.GONE);
                if (LayoutLoadMore.getVisibility() == View.VISIBLE) {
                    LayoutLoadMore.setVisibility(View.GONE);
                }

                TxtMessage.setText("هیچ اطلاعاتی یافت نشد");
                TxtMessage.setVisibility(View.VISIBLE);
                error.printStackTrace();
            }
        });
        // A 60000 ms timeout with 0 retries means a single attempt that waits up to a minute.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagging the request with this fragment lets the filter button's cancelAll drop it while
        // it is still pending.
        request.setTag(this);
        Master.REQUEST_QUEUE.add(request);
    }
}
