package org.cyririo.eshterakyar.Activiy;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.cyririo.eshterakyar.AdapterRecyclerView.EndlessRecyclerViewOnScrollListener;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list, filters and paging state are static, so they are shared by every instance and outlive
 * the screen.
 */
public class MyGhabzActivity extends BaseActivity
{
    public static MyGhabzActivity MyGhabzActivityContext;

    public static RecyclerView RecyclerView;
    public static AdapterMyGhabzActivity AdapterGhabzList;
    public static LinearLayout MainLayout, LayoutLoadMore;
    /**
     * Guards against overlapping page requests. It is set before the request is queued and cleared
     * in both listeners.
     */
    static boolean isGettingFromServer = false;
    public static ProgressBar PrgLoading;
    private static Set<Long> addedGhabzIds = new HashSet<>();
    private static int previousPage = -1;
    static int ghabzRadif = 0;
    public static int CurrentPage = 1;
    static int totalRecord = 0;
    public static TextView TxtCount;
    private static Snackbar snackbar;

    public static String FilteredGhabzTypeId = "";
    public static boolean LastYear = false;
    public static String FilteredMonthTypeId = "";
    public static String FilteredStreetId = "";
    public static String FilteredStreetName = "";
    public static String FilteredGhabzStateId = "";
    public static String FilteredEshterakId = "";
    public static String FilteredRadif = "";
    public static String FilteredEhdakonandeh = "";
    public static String FilteredAmountFrom = "";
    public static String FilteredAmountTo = "";
    public static String FilteredCreateDateFrom = "";
    public static String FilteredCreateDateTo = "";
    public static String FilteredVosoolDateFrom = "";
    public static String FilteredVosoolDateTo = "";
    public static String FilteredEbtalDateFrom = "";
    public static String FilteredEbtalDateTo = "";
    public static boolean Sader;
    public static boolean Chape;
    public static boolean Enseraf;
    public static boolean Pardakht;
    public static boolean Batel;
    public static boolean PayAyandeh = false;


    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();

    public static boolean PayGhabzInList = false;
    public static boolean IN_PROGRESS = false;


    /**
     * Marks one bill as paid on the server, with no receipt, and updates its row in GhabzList. The
     * indefinite snackbar stays up until a response or an error arrives.
     */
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

        // vosoolDate is today's Shamsi date. The bill is identified only by eshterakGhabzId.
        final String url = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(eshterakGhabzId) + "&vosoolType=-1" + "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                snackbar.dismiss();
                // Only a body of exactly "1" in quotes, a JSON string, counts as success. Any
                // other body takes the error branch.
                if (response.equals("\"1\""))
                {
                    int currentGhabzIndex = -1;
                    // Copies the matching row's fields into Master. If several rows share the id,
                    // the last one wins.
                    for (GhabzListVeiwModel ghabzList : GhabzList)
                    {
                        if (ghabzList.EshterakGhabzId == eshterakGhabzId)
                        {
                            currentGhabzIndex = GhabzList.indexOf(ghabzList);
                            Master.PersonIdOfGhabzToPay = ghabzList.PersonId;
                            Master.EshterakIdOfGhabzToPay = ghabzList.EshterakId;
                            Master.EshterakGhabzIdToPay = ghabzList.EshterakGhabzId;
                            Master.RadifGhabzToPay = ghabzList.Radif;
                            Master.EhdakonandehOfGhabzToPay = ghabzList.Ehdakonandeh;
                            Master.GhabzAmountToPay = ghabzList.Amount;
                            Master.BabatOfGhabzToPay = ghabzList.Babat;
                        }
                    }
                    // If the id is no longer in GhabzList, nothing below runs, and IN_PROGRESS and
                    // PayGhabzInList stay set.
                    if (currentGhabzIndex != -1)
                    {
                        // Only the local row's state is changed here. The list is not reloaded
                        // from the server.
                        GhabzList.get(currentGhabzIndex).EshterakGhabzStateId = 4;
                        GhabzList.get(currentGhabzIndex).GhabzStateName = "پرداخت شده";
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

        // With 0 retries Volley never resends this payment POST on timeout. One attempt waits up
        // to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * Restores the street, year, bill-type and month filters saved in preferences.
     */
    public static void Fill_All()
    {
        SharedPreferences p = Master.PREFERENCES;
        FilteredStreetId = p.getString("FilteredStreetId", "");
        FilteredStreetName = p.getString("FilteredStreetName", "");
        LastYear = p.getBoolean("LastYear", false);

        // The type id is stored as an int. -1 means no type filter, which becomes an empty query
        // value.
        FilteredGhabzTypeId = String.valueOf(p.getInt("lastSelectedId", -1));

        if (FilteredGhabzTypeId.equals("-1"))
            FilteredGhabzTypeId = "";

        // FilteredMonthType holds the text form of a set, such as "[1, 2]", written by
        // Fill_Check_Ids. When it is empty, FilteredMonthTypeId is left as it was.
        String tempMonthId = p.getString("FilteredMonthType", "");


        Set<Integer> monthIds = new HashSet<>();

        //fill monthIds
        if (!tempMonthId.isEmpty())
        {
            String[] items = tempMonthId.split(",");
            for (String item : items)
            {
                // Strips the brackets so "[1" and " 2]" parse as 1 and 2. Entries that still fail
                // to parse are skipped.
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

            // A checked id of -1 clears the month filter, whatever else is saved.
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


    /**
     * Saves the checked month ids in the same bracketed text form that Fill_All parses back. No
     * checked ids saves and sends an empty filter.
     */
    public static void Fill_Check_Ids()
    {
        SharedPreferences.Editor e = Master.PREFERENCES.edit();
        if (FilterGhabzBottomSheet.checkedIds.size() > 0)
        {
            FilteredMonthTypeId = String.valueOf(FilterGhabzBottomSheet.checkedIds);
            e.putString("FilteredMonthType", FilteredMonthTypeId).apply();
        }
        else
        {
            FilteredMonthTypeId = "";
            e.putString("FilteredMonthType", FilteredMonthTypeId).apply();
            Log.i("MyGhabzDebug", FilteredMonthTypeId);
        }
    }

    /**
     * Fetches CurrentPage with the current filters and appends new rows to GhabzList. CurrentPage
     * advances only when the server reports records and the response parses.
     */
    public static void Get_Ghabz_From_Server()
    {
        // Returns without a request when the page asked for is the last one that added rows.
        // previousPage is set just before CurrentPage is incremented, so after a successful page
        // they differ by one.
        if (CurrentPage == previousPage)
            return;

        final boolean isConnected = Lib.isNetworkReachable(Master.MASTER_CONTEXT);
        if (isConnected)
        {
            // Later pages show the footer loader. The first page shows the full-screen spinner.
            if (CurrentPage > 1)
                LayoutLoadMore.setVisibility(View.VISIBLE);
            else PrgLoading.setVisibility(View.VISIBLE);

            // The loader is shown before this check, so a call made while a request is running
            // still shows it and returns. The flag is cleared on every response path, including
            // the parse-error path and the error listener.
            if (isGettingFromServer)
                return;

            isGettingFromServer = true;
            JsonObjectRequest POST = new JsonObjectRequest(
                    Request.Method.GET,
                    Master.GET_MyGhabz_URL() + "?" +
                            "filterMamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&" +
                            "filterGhabzTypeId=" + FilteredGhabzTypeId + "&" +
                            "LastYear=" + LastYear + "&" +
                            "filterMonthTypeId=" + FilteredMonthTypeId + "&" +
                            "filterGhabzStateId=" + FilteredGhabzStateId + "&" +
                            "filterStreetId=" + FilteredStreetId + "&" +
                            "filterEshterakId=" + FilteredEshterakId + "&" +
                            "filterRadif=" + FilteredRadif + "&" +
                            "filterEhdakonandeh=" + FilteredEhdakonandeh + "&" +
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
                            // An empty JSON object is treated as no data, not as an error.
                            if (response.length() != 0)
                            {
                                try
                                {
                                    totalRecord = response.getInt("TotalRecord");
                                    JSONArray JsonArr = response.getJSONArray("Data");
                                    if (totalRecord > 0)
                                    {

                                        for (int x = 0; x < JsonArr.length(); x++)
                                        {
                                            JSONObject innerObj = JsonArr.getJSONObject(x);
                                            long EshterakGhabzId = innerObj.getLong("EshterakGhabzId");
                                            // addedGhabzIds is static and this method only adds to
                                            // it. An id already shown is reported and skipped, on
                                            // this page or any later one, until the set is
                                            // cleared.
                                            if (addedGhabzIds.contains(EshterakGhabzId))
                                            {
                                                Lib.bottomErrorMessage(MainLayout, "قبض با شناسه " + EshterakGhabzId + " قبلاً اضافه شده است");
                                            }
                                            else
                                            {
                                                // This is recorded only when a new row is accepted.
                                                // A page made only of duplicates leaves previousPage
                                                // unchanged, while CurrentPage still advances below.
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
                                                // A JSON null read with getString arrives as the
                                                // text "null". It becomes a null StreetRadif rather
                                                // than being parsed as a number.
                                                if (StreetRadifStr != null && !StreetRadifStr.equals("null"))
                                                {
                                                    StreetRadif = Double.valueOf(StreetRadifStr);
                                                }
                                                else StreetRadif = null;


                                                //increase ghabz radif
                                                ghabzRadif++;
                                                // The counter runs on across pages and every
                                                // response. The row at index 30 of one response
                                                // skips 29 numbers: if the previous row got 30, this
                                                // one gets 30 + 1 + 29 = 60.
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

                                        // The adapter is created on the first page that has data.
                                        // Later pages only notify it.
                                        if (AdapterGhabzList == null)
                                        {
                                            AdapterGhabzList = new AdapterMyGhabzActivity(MyGhabzActivityContext, GhabzList);
                                            RecyclerView.setAdapter(AdapterGhabzList);
                                        }
                                        else
                                            AdapterGhabzList.notifyDataSetChanged();

                                        TxtCount.setText("تعداد: " + totalRecord);
                                        CurrentPage++;

                                    }
                                    else
                                    {
                                        // "No data" is shown only for the first page. An empty
                                        // later page just hides the loaders.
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
                    // On a failed request both counters step back by one. For example, CurrentPage
                    // 3 and previousPage 2 become 2 and 1.
                    CurrentPage--;
                    previousPage--;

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

            // 60 second timeout with no retries. A slow page is reported as an error instead of
            // being fetched twice.
            POST.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
            Master.REQUEST_QUEUE.add(POST);
        }
        else Lib.bottomErrorMessage(MainLayout, "دسترسی به اینترنت ندارید");
    }


    public interface LocationCallback
    {
        void onLocationConfirmed();
    }

    public static void setupRecyclerView()
    {
        // Removing earlier listeners keeps repeated setup from triggering several loads per
        // scroll.
        RecyclerView.clearOnScrollListeners();
        RecyclerView.addOnScrollListener(new EndlessRecyclerViewOnScrollListener()
        {
            @Override
            public void onLoadMore()
            {
                // Load-more does nothing while the list is empty, so the first page has to be
                // requested elsewhere.
                if (GhabzList.size() > 0)
                {
                    // Integer division caps paging at 30 rows a page. For example, totalRecord 65
                    // gives 65 / 30 + 1 = 3, so pages 1 to 3 are requested. 60 also gives 3, so
                    // one request past the last full page is still made.
                    if (CurrentPage <= totalRecord / 30 + 1)
                        Get_Ghabz_From_Server();
                }
            }
        });
    }
}
