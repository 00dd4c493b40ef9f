/*
 * Shows a summary report for the officer whose id is stored under "MAMOR_ID": a GET request
 * returns counts and rial amounts, and each pair is written into its own row of TextViews. The
 * filter values sent with that request live in static fields. They are mirrored in
 * SharedPreferences under keys starting with "V". Load_Changes must run before the first fetch so
 * saved filters reach it. The nested bottom sheet edits the same static fields, saves some of
 * them, then dismisses itself and calls the static fetch again. Views must be bound in onCreate
 * before any fetch, because the response handler writes straight into them.
 */
package org.cyririo.eshterakyar.Activiy;

import static org.cyririo.eshterakyar.Master.MAIN_FONT_LIGHT;
import static org.cyririo.eshterakyar.Master.MASTER_CONTEXT;
import static org.cyririo.eshterakyar.Master.PREFERENCES;
import static org.cyririo.eshterakyar.Master.REQUEST_QUEUE;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterMonthTypeVosooli;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterYear;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakGhabzReportViewModel;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views and filter values are static fields, so the static fetch method and the nested bottom
 * sheet can reach them without holding a reference to the activity.
 */
public class VosooliReportActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_vosooli_report);

        // MainLayout anchors the loading snackbar and every error message that the static fetch
        // shows.
        MainLayout = findViewById(R.id.linear_layout_a_vosooli_report_main);
        TxtShowFilter=findViewById(R.id.txt_showFilter);
        LayoutBack = findViewById(R.id.layout_back);


        // Each static TextView bound here gets one count or one amount in the fetch response
        // handler, so all of them must be bound before Get_Vosooli_Report_From_Server runs.
        MamoorName=findViewById(R.id.mamoor_name);
        TotalNum=findViewById(R.id.total);
        SumTotal=findViewById(R.id.sum_total);
        ChapNum=findViewById(R.id.chapnum);
        ChapSum=findViewById(R.id.chapsum);
        TahvilNum=findViewById(R.id.tahvilnum);
        TahvilSum=findViewById(R.id.tahvilsum);
        VosooliNum=findViewById(R.id.vosoolinum);
        VosooliSum=findViewById(R.id.vosoolisum);
        PosNum=findViewById(R.id.posnum);
        PosSum=findViewById(R.id.possum);
        VarizNum=findViewById(R.id.variznum);
        VarizSum=findViewById(R.id.varizsum);
        ChequeNum=findViewById(R.id.chequenum);
        ChequeSum=findViewById(R.id.chequesum);
        SaderNum=findViewById(R.id.sadernum);
        SaderSum=findViewById(R.id.sadersum);
        AyandehNum=findViewById(R.id.ayandehnum);
        AyandehSum=findViewById(R.id.ayandehsum);
        EnserafNum=findViewById(R.id.enserafnum);
        EnserafSum=findViewById(R.id.enserafsum);
        EbtalNum=findViewById(R.id.ebtalnum);
        EbtalSum=findViewById(R.id.ebtalsum);

        // The filter sheet shows the street search sheet on this static FragmentManager.
        FragmentManager=getSupportFragmentManager();

        // Restores the street, type, month and year filters from preferences before the first
        // request. The two date filters are not saved in preferences; they keep whatever the
        // static fields already hold in this process.
        Load_Changes();

        Get_Vosooli_Report_From_Server();

        // The name is filled only when an officer id is stored; otherwise the view keeps its
        // layout text.
        if (!PREFERENCES.getString("MAMOR_ID", "").isEmpty()) {
            MamoorName.setText(PREFERENCES.getString("MAMOR_FULL_NAME", ""));
        }

        //Move To Filter Ghabz BottomSheet
        TxtShowFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new sheet is built on each tap; it rebuilds its controls from the current
                // static filter values.
                FilterVosooliBottomSheet FilterVosooli = new FilterVosooliBottomSheet();
                FilterVosooli.show(getSupportFragmentManager(), "VosooliReportActivity_Takhlie-FilterGhabz");
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Copies the saved filters into the static fields. Type and month ids are stored as ints with
     * -1 meaning "none", and -1 is turned into "" so the query parameter is sent empty. For
     * example, a stored VlastSelectedId of 3 becomes "3", while a missing key reads as -1 and
     * becomes "".
     */
    public static void Load_Changes() {

        FilteredStreetId = PREFERENCES.getString("VFilteredStreetId", "");
        FilteredStreetName = PREFERENCES.getString("VFilteredStreetName", "");
        LastYear = PREFERENCES.getBoolean("VLastYear", false);
        FilteredGhabzTypeId = String.valueOf(PREFERENCES.getInt("VlastSelectedId", -1));
        FilteredMonthTypeId = String.valueOf(PREFERENCES.getInt("VlastSelectedIdMonth", -1));


        // The sheet compares these strings with spinner ids, so "" matches no entry and the
        // spinner falls back to its placeholder.
        if (FilteredGhabzTypeId.equals("-1")) {
            FilteredGhabzTypeId = "";
        }
        if (FilteredMonthTypeId.equals("-1")) {
            FilteredMonthTypeId = "";
        }
    }


    /**
     * Does nothing when the network is unreachable: no message appears and the views keep their
     * old values. Otherwise it shows an indefinite snackbar and queues one request. Each outcome
     * (parsed, JSON error, null body, Volley error) dismisses the snackbar in its callback.
     */
    @SuppressLint("SetTextI18n")
    public static void Get_Vosooli_Report_From_Server() {

        if (Lib.isNetworkReachable(MASTER_CONTEXT)) {
            // The snackbar is kept in a static field so the callbacks can dismiss it;
            // LENGTH_INDEFINITE keeps it visible until they do.
            snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", BaseTransientBottomBar.LENGTH_INDEFINITE);
            View snackBarView = snackbar.getView();
            // Orange background with white right-to-left text in the app's light font, matching
            // the loading style used for this request.
            snackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
            TextView tv = snackBarView.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            tv.setTypeface(MAIN_FONT_LIGHT);
            snackbar.show();

            // Every filter is sent on each request; an empty filter produces an empty parameter
            // such as "filterStreetId=". The stored officer id goes through Integer.valueOf, so a
            // missing id sends -1 and a non-numeric one throws NumberFormatException before the
            // request is queued. LastYear is sent as true or false. Date filters use the
            // year/MM/dd form that BtnFilter builds.
            JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, Master.Get_Vosooli_Report_URL() +
                    "?mamorId=" + Integer.valueOf(PREFERENCES.getString("MAMOR_ID", "-1")) +
                    "&filterVosoolDateFrom=" + FilteredVosoolDateFrom +
                    "&filterYear=" + LastYear +
                    "&filterGhabzTypeId=" + FilteredGhabzTypeId +
                    "&filterMonthTypeId=" + FilteredMonthTypeId +
                    "&filterVosoolDateTo=" + FilteredVosoolDateTo +
                    "&filterStreetId=" + FilteredStreetId,
                    null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // A null body skips parsing and shows a "no data" message instead.
                    if (jsonObject != null) {
                        try {
                            // The loading snackbar is dismissed first, so it is gone whatever the
                            // parse below does.
                            snackbar.dismiss();
                            // All values are read before any view is touched. A missing or
                            // non-numeric key throws JSONException into the catch below, so a
                            // partial response leaves every view and VosooliReport unchanged.
                            int MamorId = jsonObject.getInt("MamorId");
                            int SumEshterakGhabz = jsonObject.getInt("SumEshterakGhabz");
                            // Amounts are read as long and counts as int; a long holds totals
                            // beyond int's limit of about 2.1 billion.
                            long SumAmountEshterakGhabz = jsonObject.getLong("SumAmountEshterakGhabz");
                            int SumEshterakGhabzSadershodeh = jsonObject.getInt("SumEshterakGhabzSadershodeh");
                            long SumAmountEshterakGhabzSadershodeh = jsonObject.getLong("SumAmountEshterakGhabzSadershodeh");
                            int SumEshterakGhabzChapshodeh = jsonObject.getInt("SumEshterakGhabzChapshodeh");
                            long SumAmountEshterakGhabzChapshodeh = jsonObject.getLong("SumAmountEshterakGhabzChapshodeh");
                            int SumEshterakGhabzPayshodeh = jsonObject.getInt("SumEshterakGhabzPayshodeh");
                            long SumAmountEshterakGhabzPayshodeh = jsonObject.getLong("SumAmountEshterakGhabzPayshodeh");
                            int SumEshterakGhabzPayshodehPos = jsonObject.getInt("SumEshterakGhabzPayshodehPos");
                            long SumAmountEshterakGhabzPayshodehPos = jsonObject.getLong("SumAmountEshterakGhabzPayshodehPos");
                            int SumEshterakGhabzPayshodehVariz = jsonObject.getInt("SumEshterakGhabzPayshodehVariz");
                            long SumAmountEshterakGhabzPayshodehVariz = jsonObject.getLong("SumAmountEshterakGhabzPayshodehVariz");
                            int SumEshterakGhabzPayshodehCheck = jsonObject.getInt("SumEshterakGhabzPayshodehCheck");
                            long SumAmountEshterakGhabzPayshodehCheck = jsonObject.getLong("SumAmountEshterakGhabzPayshodehCheck");
                            int SumEshterakGhabzEnserafshodeh = jsonObject.getInt("SumEshterakGhabzEnserafshodeh");
                            long SumAmountEshterakGhabzEnserafshodeh = jsonObject.getLong("SumAmountEshterakGhabzEnserafshodeh");
                            int SumEshterakGhabzEbtalshodeh = jsonObject.getInt("SumEshterakGhabzEbtalshodeh");
                            long SumAmountEshterakGhabzEbtalshodeh = jsonObject.getLong("SumAmountEshterakGhabzEbtalshodeh");
                            int SumEshterakGhabzAyandehshodeh = jsonObject.getInt("SumEshterakGhabzAyandehshodeh");
                            long SumAmountEshterakGhabzAyandehshodeh = jsonObject.getLong("SumAmountEshterakGhabzAyandehshodeh");

                            // Holds the parsed values in the constructor's order: each count
                            // followed by its amount.
                            VosooliReport = new EshterakGhabzReportViewModel(
                                    MamorId,
                                    SumEshterakGhabz,
                                    SumAmountEshterakGhabz,
                                    SumEshterakGhabzSadershodeh,
                                    SumAmountEshterakGhabzSadershodeh,
                                    SumEshterakGhabzChapshodeh,
                                    SumAmountEshterakGhabzChapshodeh,
                                    SumEshterakGhabzPayshodeh,
                                    SumAmountEshterakGhabzPayshodeh,
                                    SumEshterakGhabzPayshodehPos,
                                    SumAmountEshterakGhabzPayshodehPos,
                                    SumEshterakGhabzPayshodehVariz,
                                    SumAmountEshterakGhabzPayshodehVariz,
                                    SumEshterakGhabzPayshodehCheck,
                                    SumAmountEshterakGhabzPayshodehCheck,
                                    SumEshterakGhabzEnserafshodeh,
                                    SumAmountEshterakGhabzEnserafshodeh,
                                    SumEshterakGhabzEbtalshodeh,
                                    SumAmountEshterakGhabzEbtalshodeh,
                                    SumEshterakGhabzAyandehshodeh,
                                    SumAmountEshterakGhabzAyandehshodeh
                            );
                            // Amounts pass through Lib.formatAmount as strings and get two spaces
                            // and the rial label appended; counts are shown as plain numbers.
                            SumTotal.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabz))+"  ریال");
                            TotalNum.setText(String.valueOf(SumEshterakGhabz));
                            ChapNum.setText(String.valueOf(SumEshterakGhabzChapshodeh));
                            ChapSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzChapshodeh))+"  ریال");
                            // The Tahvil row is derived rather than read: it adds the Chap and
                            // Sader figures. For example, 40 printed and 15 issued bills show 55,
                            // and their amounts are added the same way.
                            TahvilNum.setText(String.valueOf(SumEshterakGhabzChapshodeh+SumEshterakGhabzSadershodeh));
                            TahvilSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzChapshodeh+SumAmountEshterakGhabzSadershodeh))+"  ریال");
                            VosooliNum.setText(String.valueOf(SumEshterakGhabzPayshodeh));
                            VosooliSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzPayshodeh))+"  ریال");
                            PosNum.setText(String.valueOf(SumEshterakGhabzPayshodehPos));
                            PosSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzPayshodehPos))+"  ریال");
                            VarizNum.setText(String.valueOf(SumEshterakGhabzPayshodehVariz));
                            VarizSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzPayshodehVariz))+"  ریال");
                            ChequeNum.setText(String.valueOf(SumEshterakGhabzPayshodehCheck));
                            ChequeSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzPayshodehCheck))+"  ریال");
                            SaderNum.setText(String.valueOf(SumEshterakGhabzSadershodeh));
                            SaderSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzSadershodeh))+"  ریال");
                            AyandehNum.setText(String.valueOf(SumEshterakGhabzAyandehshodeh));
                            AyandehSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzAyandehshodeh))+"  ریال");
                            EnserafNum.setText(String.valueOf(SumEshterakGhabzEnserafshodeh));
                            EnserafSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzEnserafshodeh))+"  ریال");
                            EbtalNum.setText(String.valueOf(SumEshterakGhabzEbtalshodeh));
                            EbtalSum.setText(Lib.formatAmount(String.valueOf(SumAmountEshterakGhabzEbtalshodeh))+"  ریال");

                        } catch (JSONException e) {
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                            e.printStackTrace();
                        }
                    } else {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "هیچ اطلاعاتی یافت نشد");
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures, timeouts and error status codes arrive here. The error is
                    // logged under the "devuser" tag as well as printed.
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
                    error.printStackTrace();
                    Log.e("devuser", error.toString());
                }
            });
            // A 60-second timeout with 0 retries: a slow server is waited on for up to a minute,
            // and any failure goes straight to the error listener without a second attempt.
            objectRequest.setRetryPolicy(
                    new DefaultRetryPolicy(
                            60000,
                            0,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
                    )
            );
            // Volley runs the request off the main thread and, by default, delivers both listeners
            // on the main thread, which is why they can update views directly.
            REQUEST_QUEUE.add(objectRequest);
        }

    }


    /**
     * Edits the report filters. Choices are held in the spinners, text boxes and the pending
     * street fields until BtnFilter copies them into the outer static fields, saves some of them,
     * dismisses the sheet and fetches again. Being a static nested class, it reads and writes the
     * outer filter fields directly.
     */
    public static class FilterVosooliBottomSheet extends BottomSheetDialogFragment {

        LinearLayout BtsMainLayout;

        /**
         * Public and static so code outside this sheet can reach it. BtnFilter treats non-empty
         * text here as a chosen street.
         */
        public static TextView TxtStreetName;

        EditText EdtVosoolDateFromMonth,
                EdtVosoolDateFromDay,
                EdtVosoolDateToMonth,
                EdtVosoolDateToDay;


        Button BtnTodaysDate,
                BtnDeleteDate,
                BtnFilter,
                BtnClearFilter;

        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;

        ImageView BtsImgGhabzTypeDropDown;
        CustomSpinner BtsGhabzTypesSpinner;

        ImageView BtsImgMonthTypeDropDown;
        CustomSpinner BtsMonthTypeSpinner;

        ImageView BtsImgGhabzYearDropDown;
        CustomSpinner BtsGhabzYearSpinner;

        /**
         * Current Shamsi year, set in onCreateDialog. BtnFilter uses it, or one less when LastYear
         * is set, as the year of both dates.
         */
        private int Year;

        /**
         * Pending street choice. It is copied into FilteredStreetId only when BtnFilter runs with
         * a non-empty street name. Being static, it outlives a single sheet instance.
         */
        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";

        /**
         * Static so the button handlers can dismiss it; it is replaced each time a sheet builds
         * its dialog.
         */
        public static Dialog BtsDialog;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Builds the sheet: inflates the view, fills the year spinner, restores the dates and
         * street from the static filters, then wires the input filters and every listener. The
         * type and month spinners are filled later, in onStart.
         */
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

            // BottomSheetDialogFragment returns a BottomSheetDialog; the show listener below casts
            // the dialog to it on that basis.
            BtsDialog = super.onCreateDialog(savedInstanceState);

            // Shared by the street delete handler below to clear the saved street.
            SharedPreferences.Editor edt = PREFERENCES.edit();

            View BtsView = View.inflate(getContext(), R.layout.bottomsheet_a_vosooli_filter, null);

            BtsMainLayout = BtsView.findViewById(R.id.bottomSheet_a_vosooli_filter_main);

            LayoutSearchStreet = BtsView.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = BtsView.findViewById(R.id.layout_search_street_delete);

            TxtStreetName = BtsView.findViewById(R.id.txt_bts_streetName);

            EdtVosoolDateFromMonth = BtsView.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_month);
            EdtVosoolDateFromDay = BtsView.findViewById(R.id.edt_bts_vosooli_filterVosoolDateFrom_day);
            EdtVosoolDateToMonth = BtsView.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_month);
            EdtVosoolDateToDay = BtsView.findViewById(R.id.edt_bts_vosooli_filterVosoolDateTo_day);

            BtsGhabzTypesSpinner = BtsView.findViewById(R.id.spinner_bts_a_vosooli_filter_ghabzType);
            BtsImgGhabzTypeDropDown = BtsView.findViewById(R.id.img_bts_a_vosooli_filter_ghabzType_dropDown);

            BtsMonthTypeSpinner = BtsView.findViewById(R.id.spinner_bts_a_vosooli_filter_MonthType);
            BtsImgMonthTypeDropDown = BtsView.findViewById(R.id.img_bts_a_vosooli_filter_MonthType_dropDown);

            BtsGhabzYearSpinner = BtsView.findViewById(R.id.spinner_bts_a_vosooli_filter_year);
            BtsImgGhabzYearDropDown = BtsView.findViewById(R.id.img_bts_a_vosooli_filter_ghabzyear_dropDown);

            BtnTodaysDate = BtsView.findViewById(R.id.todays_date);
            BtnDeleteDate = BtsView.findViewById(R.id.delete_date);

            BtnFilter = BtsView.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = BtsView.findViewById(R.id.btn_bts_clear_filter_vosooli);

            // The year spinner is filled before its listeners are attached further down.
            fillYearSpinner();

            Year = ShamsiDateUtil.GetCurrentShamsiYear();

            BtsDialog.setContentView(BtsView);

            // A saved date has the form year/MM/dd. Index 1 fills the month box and index 2 fills
            // the day box; the year part is not shown, because BtnFilter rebuilds it from the year
            // spinner.
            if (FilteredVosoolDateFrom != "") {
                String[] date = FilteredVosoolDateFrom.split("/");
                EdtVosoolDateFromMonth.setText(date[1]);
                EdtVosoolDateFromDay.setText(date[2]);
            }
            if (FilteredVosoolDateTo != "") {
                String[] date = FilteredVosoolDateTo.split("/");
                EdtVosoolDateToMonth.setText(date[1]);
                EdtVosoolDateToDay.setText(date[2]);
            }
            // The street is restored into the pending fields so that applying without changes
            // keeps it.
            if (FilteredStreetId != "") {
                BtsFilteredStreetId = FilteredStreetId;
                BtsFilteredStreetName = FilteredStreetName;
                TxtStreetName.setText(BtsFilteredStreetName);
            }

            // Accepts only day values from 1 to 31
            InputFilter dayFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        // Rebuilds the text as it would read after the edit (the part of dest
                        // before dstart, the new source range, the part of dest after dend) and
                        // parses it. Returning null keeps the edit; returning "" replaces the
                        // typed text with nothing, which drops an insertion. For example, with 3
                        // in the box, typing 2 gives 32 and is dropped, while typing 1 gives 31
                        // and is kept. A lone 0 is dropped, so a leading zero cannot be typed.
                        int dayValue = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

                        if (dayValue >= 1 && dayValue <= 31) {
                            return null;
                        }
                    } catch (NumberFormatException nfe) { }
                    return "";
                }
            };
            // Accepts only month values from 1 to 12
            InputFilter monthFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try{
                        // Same rule as the day filter with a 1 to 12 range: with 1 in the box,
                        // typing 2 gives 12 and is kept, while typing 3 gives 13 and is dropped.
                        int monthValue = Integer.parseInt(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));

                        if (monthValue>=1 && monthValue<=12){
                            return null;
                        }

                    }catch (NumberFormatException nfe){ }
                    return "";
                }
            };

            // setFilters replaces the whole filter array, so these ranges are the only input
            // limits these four boxes keep. The range checks also cap each box at two digits,
            // which the zero padding in BtnFilter relies on.
            EdtVosoolDateFromDay.setFilters(new InputFilter[]{ dayFilter });
            EdtVosoolDateToDay.setFilters(new InputFilter[]{ dayFilter });
            EdtVosoolDateFromMonth.setFilters(new InputFilter[]{ monthFilter });
            EdtVosoolDateToMonth.setFilters(new InputFilter[]{ monthFilter });

            //move to search Street BottomSheet
            LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The search sheet is opened with source 6 on the activity's static
                    // FragmentManager.
                    BtsSearchStreet SearchStreetBts = new BtsSearchStreet();
                    SearchStreetBts.source = 6;
                    SearchStreetBts.show(FragmentManager, "VosooliReportActivity_Takhlie-SearchStreet");
                }
            });

            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the shown name, the saved street keys and the active street fields at
                    // once. BtsFilteredStreetId keeps its value, but BtnFilter checks the name
                    // text first, so the empty text wins.
                    TxtStreetName.setText("");
                    edt.putString("VFilteredStreetId", "").apply();
                    edt.putString("VFilteredStreetName", "").apply();
                    FilteredStreetId = "";
                    FilteredStreetName = "";
                }
            });

            // When shown, the sheet's container is made as tall as the screen in pixels and set to
            // expanded, so the whole form is visible without dragging.
            BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog d = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = d.findViewById(org.cyririo.eshterakyar.R.id.design_bottom_sheet);
                    // BottomSheetBehavior.from needs the container that carries the behavior,
                    // which is the design_bottom_sheet frame.
                    BottomSheetBehavior BtsBh = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;

                    if (layoutParams != null) {
                        layoutParams.height = height;
                    }
                    bottomSheet.setLayoutParams(layoutParams);

                    BtsBh.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            // Every selection, including the -1 placeholder, is saved to "VlastSelectedId" right
            // away. This happens even if the sheet is dismissed without BtnFilter, and
            // Load_Changes will later read it back. The adapter is also told which id to mark as
            // selected.
            BtsGhabzTypesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                SharedPreferences preferences = PREFERENCES;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GhabzTypeViewModel spinnerItem = (GhabzTypeViewModel) parent.getItemAtPosition(position);
                    if (spinnerItem != null) {
                        int lastSelectedGhabzTypeId = spinnerItem.GhabzTypeId;
                        AdapterGhabzType adapter = (AdapterGhabzType) BtsGhabzTypesSpinner.getAdapter();
                        adapter.setSelectedItemId(lastSelectedGhabzTypeId);
                        preferences.edit().putInt("VlastSelectedId", lastSelectedGhabzTypeId).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Opening and closing rotate the arrow between 0 and 180 degrees over 300 ms.
            BtsGhabzTypesSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {


                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 0f, 180f);
                    anim.setDuration(300);
                    anim.start();


                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgGhabzTypeDropDown, "Rotation", 180f, 0f);
                    anim.setDuration(300);
                    anim.start();
                    // Rebuilding the month list on close keeps its choices matched to the type
                    // just picked. Fill_MonthType_DropDown itself removes the month adapter when
                    // the placeholder is chosen.
                    String ghabzTypeId = String.valueOf(((GhabzTypeViewModel) spinner.getSelectedItem()).GhabzTypeId);

                    if (ghabzTypeId != "-1") {
                        Fill_MonthType_DropDown();
                    } else {
                        FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);
                    }
                }
            });

            // Each month choice, including the placeholder, is saved to "VlastSelectedIdMonth" at
            // once, in the same way as the type spinner.
            BtsMonthTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                SharedPreferences preferences = PREFERENCES;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    MonthTypeViewModel spinnerItem = (MonthTypeViewModel) parent.getItemAtPosition(position);
                    if (spinnerItem != null) {
                        int lastSelectedMonthTypeId = spinnerItem.MonthTypeId;
                        AdapterMonthTypeVosooli adapter = (AdapterMonthTypeVosooli) BtsMonthTypeSpinner.getAdapter();
                        adapter.setSelectedItemId(lastSelectedMonthTypeId);
                        preferences.edit().putInt("VlastSelectedIdMonth", lastSelectedMonthTypeId).apply();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            BtsMonthTypeSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {


                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 0f, 180f);
                    anim.setDuration(300);
                    anim.start();


                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgMonthTypeDropDown, "Rotation", 180f, 0f);
                    anim.setDuration(300);
                    anim.start();
                    if (BtsMonthTypeSpinner != null) {

                        // BtnFilter always overwrites FilteredMonthTypeId from the spinner before
                        // it fetches.
                        String monthTypeId = String.valueOf(((MonthTypeViewModel) spinner.getSelectedItem()).MonthTypeId);
                        if (monthTypeId != "-1") {
                            FilteredMonthTypeId = monthTypeId;
                        } else {
                            FilteredMonthTypeId = "-1";
                        }
                    } else {
                        FilteredMonthTypeId = "-1";
                    }
                }
            });

            BtsGhabzYearSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
                @Override
                public void onSpinnerOpened(Spinner spinner) {

                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 0f, 180f);
                    anim.setDuration(300);
                    anim.start();

                }

                @Override
                public void onSpinnerClosed(Spinner spinner) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(BtsImgGhabzYearDropDown, "Rotation", 180f, 0f);
                    anim.setDuration(300);
                    anim.start();
                }
            });

            // Position 1 means the previous year and position 0 the current one. The choice goes
            // to the static LastYear field and to "VLastYear" at once, and fillYearSpinner reads
            // it back on the next opening.
            BtsGhabzYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                SharedPreferences preferences = PREFERENCES;
                // One editor is created per listener and reused for each apply.
                SharedPreferences.Editor editor = preferences.edit();

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    AdapterYear adapter = (AdapterYear) BtsGhabzYearSpinner.getAdapter();
                    adapter.setSelectedValue(position);

                    if (position == 1) {
                        LastYear = true;
                        editor.putBoolean("VLastYear",LastYear).apply();
                    } else {
                        LastYear = false;
                        editor.putBoolean("VLastYear",LastYear).apply();
                    }


                    Log.i("LastYear", String.valueOf(LastYear));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Sets both date filters to today's Shamsi date and shows its month and day in the
            // boxes. BtnFilter rebuilds both dates from the boxes and the year spinner, so with
            // the previous year chosen the applied range is the same month and day one year
            // earlier.
            BtnTodaysDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FilteredVosoolDateFrom=ShamsiDateUtil.getCurrentShamsiDate();
                    FilteredVosoolDateTo=FilteredVosoolDateFrom;
                    Log.i("date",FilteredVosoolDateFrom + "/" + FilteredVosoolDateTo);
                    if (FilteredVosoolDateFrom != "") {


                        String[] date = FilteredVosoolDateFrom.split("/");
                        EdtVosoolDateFromMonth.setText(date[1]);
                        EdtVosoolDateFromDay.setText(date[2]);


                    }
                    if (FilteredVosoolDateTo != "") {
                        String[] date = FilteredVosoolDateTo.split("/");
                        EdtVosoolDateToMonth.setText(date[1]);
                        EdtVosoolDateToDay.setText(date[2]);


                    }
                }
            });

            // Clears the date filters and the four boxes. No request is sent until BtnFilter or
            // BtnClearFilter runs.
            BtnDeleteDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    FilteredVosoolDateFrom="";
                    FilteredVosoolDateTo="";

                    EdtVosoolDateFromMonth.setText("");
                    EdtVosoolDateFromDay.setText("");
                    EdtVosoolDateToMonth.setText("");
                    EdtVosoolDateToDay.setText("");
                }
            });

            // Reads every control into the static filters, checks that each date is either
            // complete or empty, saves the type and street, then dismisses and fetches. A
            // half-filled date returns early with the sheet still open, but the type and month
            // filters set before that check have already changed.
            BtnFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences preferences = PREFERENCES;
                    SharedPreferences.Editor editor = preferences.edit();



                    // The spinner always holds a GhabzTypeViewModel list, so the cast holds; the
                    // -1 placeholder becomes "", meaning no type filter.
                    int lastSelectedGhabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;

                    if (lastSelectedGhabzTypeId != -1) {
                        editor.putInt("VlastSelectedId", lastSelectedGhabzTypeId);
                        editor.apply();
                        // apply() updates the in-memory preferences immediately, so reading the
                        // key back returns the id just written.
                        FilteredGhabzTypeId = String.valueOf(preferences.getInt("VlastSelectedId", -1));
                    } else {
                        FilteredGhabzTypeId = "";
                    }
                    // A null adapter means no type is chosen, and therefore no month filter.
                    if (BtsMonthTypeSpinner.getAdapter() == null) {
                        FilteredMonthTypeId = "";
                    } else {
                        int lastSelectedMonthTypeId = ((MonthTypeViewModel) BtsMonthTypeSpinner.getSelectedItem()).MonthTypeId;

                        if (lastSelectedMonthTypeId != -1) {
                            FilteredMonthTypeId = String.valueOf(lastSelectedMonthTypeId);
                        } else {
                            FilteredMonthTypeId = "";
                        }
                    }
                    // The year spinner only changes the year of both dates; months and days come
                    // from the boxes.
                    int year = Year;
                    if (LastYear == true) {
                        year = Year - 1;
                    }
                    // Single digits are padded to two, so 5 becomes 05. Values that already have
                    // two digits are unchanged, and the input filters allow no more than two.
                    String Month = EdtVosoolDateFromMonth.getText().toString();
                    if (Month.length() == 1) {
                        Month = "0" + Month;
                    }
                    String Day = EdtVosoolDateFromDay.getText().toString();
                    if (Day.length() == 1) {
                        Day = "0" + Day;
                    }
                    // Exactly one of day and month filled is rejected with a red snackbar on the
                    // dialog's own window, and the sheet stays open. Both empty means no lower
                    // date bound.
                    if ((Day.isEmpty() && !Month.isEmpty()) || (!Day.isEmpty() && Month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv.setTypeface(MAIN_FONT_LIGHT);
                        snackbar.show();

                        return;
                    } else {
                        if (!Day.isEmpty() && !Month.isEmpty()) {
                            // For example, month 3 and day 7 with the previous year chosen give
                            // (Year − 1)/03/07.
                            FilteredVosoolDateFrom = year + "/" + Month + "/" + Day;
                        } else {
                            FilteredVosoolDateFrom = "";
                        }
                    }
                    // The upper date follows the same padding and completeness rules as the lower
                    // one, and uses the same year.
                    String MonthTo = EdtVosoolDateToMonth.getText().toString();
                    if (MonthTo.length() == 1) {
                        MonthTo = "0" + MonthTo;
                    }
                    String DayTo = EdtVosoolDateToDay.getText().toString();
                    if (DayTo.length() == 1) {
                        DayTo = "0" + DayTo;
                    }
                    if ((DayTo.isEmpty() && !MonthTo.isEmpty()) || (!DayTo.isEmpty() && MonthTo.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackBarView = snackbar.getView();
                        snackBarView.setBackgroundColor(Color.rgb(186, 0, 0));
                        TextView tv = snackBarView.findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv.setTypeface(MAIN_FONT_LIGHT);
                        snackbar.show();

                        return;

                    } else {
                        if (!DayTo.isEmpty() && !MonthTo.isEmpty()) {
                            FilteredVosoolDateTo = year + "/" + MonthTo + "/" + DayTo;
                        } else {
                            FilteredVosoolDateTo = "";
                        }
                    }
                    // Non-empty street text commits the pending id and name and saves them. Empty
                    // text clears only the static street fields; the saved keys were already
                    // cleared by the delete button.
                    if (!TxtStreetName.getText().toString().isEmpty()) {
                        FilteredStreetId = String.valueOf(BtsFilteredStreetId);
                        FilteredStreetName = BtsFilteredStreetName;
                        editor.putString("VFilteredStreetId",BtsFilteredStreetId).apply();
                        editor.putString("VFilteredStreetName",BtsFilteredStreetName).apply();
                    }else{
                        FilteredStreetId="";
                        FilteredStreetName="";
                    }
                    // Dismissing first means the loading snackbar appears on the activity layout,
                    // not on the sheet. The fetch reads the static values set just above.
                    BtsDialog.dismiss();
                    Get_Vosooli_Report_From_Server();
                }
            });

            // Resets every saved filter key, plus "LastYearSelected", and every static filter
            // including CurrentPage, then dismisses and fetches an unfiltered report. The spinners
            // are not reset here, because the next sheet rebuilds them from these cleared values.
            BtnClearFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor edt = PREFERENCES.edit();
                    edt.putInt("VlastSelectedId", -1);
                    edt.putBoolean("VLastYear", false);
                    edt.putInt("LastYearSelected", 0);
                    edt.putString("VFilteredStreetId", "");
                    edt.putString("VFilteredStreetName", "");
                    edt.putInt("VlastSelectedIdMonth", -1);
                    edt.apply();
                    TxtStreetName.setText("");
                    FilteredStreetId="";
                    FilteredStreetName="";
                    FilteredVosoolDateFrom = "";
                    FilteredVosoolDateTo = "";
                    FilteredMonthTypeId = "";
                    FilteredGhabzTypeId = "";

                    LastYear = false;
                    CurrentPage = 1;

                    BtsDialog.dismiss();

                    Get_Vosooli_Report_From_Server();
                }
            });

            return BtsDialog;
        }

        /**
         * The type spinner is filled on each start, from the applied FilteredGhabzTypeId; that
         * call also fills the month spinner.
         */
        @Override
        public void onStart() {
            super.onStart();
            Fill_GhabzType_DropDown();

        }

        @Override
        public void onCancel(@NonNull DialogInterface dialog) {
            super.onCancel(dialog);
        }

        /**
         * Fills a fixed list of seven bill types behind a -1 placeholder and selects the entry
         * whose id, as a string, equals FilteredGhabzTypeId. For example, "4" selects position 4,
         * while "" matches nothing and selects the placeholder. The month list is rebuilt
         * afterwards so it follows the selected type.
         */
        public void Fill_GhabzType_DropDown() {

            ArrayList<GhabzTypeViewModel> list = new ArrayList<>();

            list.add(0, new GhabzTypeViewModel(-1, "انتخاب کنید"));
            list.add(1, new GhabzTypeViewModel(1, "یک ماهه")); //1
            list.add(2, new GhabzTypeViewModel(2, "دو ماهه")); //2
            list.add(3, new GhabzTypeViewModel(3, "سه ماهه")); //3
            list.add(4, new GhabzTypeViewModel(4, "چهار ماهه")); //4
            list.add(5, new GhabzTypeViewModel(5, "شش ماهه")); //5
            list.add(6, new GhabzTypeViewModel(6, "یکساله")); //6
            list.add(7, new GhabzTypeViewModel(7, "متفرقه")); //7


            int lastSelected = -1;

            if (list.size() > 0) {
                BtsGhabzTypesSpinner.setAdapter(new AdapterGhabzType(getActivity(), R.layout.spinner_item, list));

                // With no matching id, lastSelected stays -1 and the placeholder is chosen below.
                for (int i = 0; i < list.size(); i++) {
                    if (String.valueOf(list.get(i).GhabzTypeId).equals(FilteredGhabzTypeId)) {
                        lastSelected = i;
                    }
                }
            }
            if (lastSelected != -1) {
                BtsGhabzTypesSpinner.setSelection(lastSelected);

            } else {
                BtsGhabzTypesSpinner.setSelection(0);
            }
            // This runs after setSelection so that getSelectedItem returns the type just restored.
            Fill_MonthType_DropDown();
        }

        /**
         * The month choices depend on the selected ghabz type. The ids encode the period: 1–12 for
         * single months, 21–26 for two-month pairs, 31–34 for quarters, 41–43 for four-month
         * thirds, 61–62 for halves, 99 for the year and 90 for miscellaneous.
         * Every list starts with the -1 placeholder. With no type chosen the adapter is removed,
         * which BtnFilter reads as no month filter.
         */
        public void Fill_MonthType_DropDown() {

            // The type spinner is already filled by the time this runs, from onStart or from its
            // close listener.
            int ghabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;

            if (ghabzTypeId != -1) {
                ArrayList<MonthTypeViewModel> list = new ArrayList<>();
                int lastSelected = -1;
                list.add(0, new MonthTypeViewModel(-1, "انتخاب کنید"));

                // Type 7 and any unknown type both fall to the miscellaneous entry with id 90.
                switch (String.valueOf(ghabzTypeId)) {
                    case "1":
                        list.add(1, new MonthTypeViewModel(1, "فروردین"));
                        list.add(2, new MonthTypeViewModel(2, "اردیبهشت"));
                        list.add(3, new MonthTypeViewModel(3, "خرداد"));
                        list.add(4, new MonthTypeViewModel(4, "تیر"));
                        list.add(5, new MonthTypeViewModel(5, "مرداد"));
                        list.add(6, new MonthTypeViewModel(6, "شهریور"));
                        list.add(7, new MonthTypeViewModel(7, "مهر"));
                        list.add(8, new MonthTypeViewModel(8, "آبان"));
                        list.add(9, new MonthTypeViewModel(9, "آذر"));
                        list.add(10, new MonthTypeViewModel(10, "دی"));
                        list.add(11, new MonthTypeViewModel(11, "بهمن"));
                        list.add(12, new MonthTypeViewModel(12, "اسفند"));
                        break;

                    case "2":
                        list.add(1, new MonthTypeViewModel(21, "فروردين و ارديبهشت"));
                        list.add(2, new MonthTypeViewModel(22, "خرداد و تير"));
                        list.add(3, new MonthTypeViewModel(23, "مرداد و شهريور"));
                        list.add(4, new MonthTypeViewModel(24, "مهر و آبان"));
                        list.add(5, new MonthTypeViewModel(25, "آذر و دي"));
                        list.add(6, new MonthTypeViewModel(26, "بهمن و اسفند"));

                        break;
                    case "3":
                        list.add(1, new MonthTypeViewModel(31, "سه ماهه اول"));
                        list.add(2, new MonthTypeViewModel(32, "سه ماهه دوم"));
                        list.add(3, new MonthTypeViewModel(33, "سه ماهه سوم"));
                        list.add(4, new MonthTypeViewModel(34, "سه ماهه چهارم"));
                        break;
                    case "4":
                        list.add(1, new MonthTypeViewModel(41, "چهار ماه اول"));
                        list.add(2, new MonthTypeViewModel(42, "چهار ماه دوم"));
                        list.add(3, new MonthTypeViewModel(43, "چهار ماه سوم"));
                        break;
                    case "5":
                        list.add(1, new MonthTypeViewModel(61, "شش ماهه اول"));
                        list.add(2, new MonthTypeViewModel(62, "شش ماهه دوم"));
                        break;
                    case "6":
                        list.add(1, new MonthTypeViewModel(99, "یکساله"));
                        break;

                    case "7":
                    default:
                        list.add(1, new MonthTypeViewModel(90, "متفرقه"));
                        break;
                }

                if (list.size() > 0) {
                    BtsMonthTypeSpinner.setAdapter(new AdapterMonthTypeVosooli(getActivity(), R.layout.spinner_item, list));

                    for (int i = 0; i < list.size(); i++) {
                        // FilteredMonthTypeId is matched as a string: "22" selects the second pair
                        // for a two-month type, and "" or an id from another type selects the
                        // placeholder.
                        if (String.valueOf(list.get(i).MonthTypeId).equals(FilteredMonthTypeId)) {
                            lastSelected = i;
                        }
                    }
                }
                if (lastSelected != -1) {
                    BtsMonthTypeSpinner.setSelection(lastSelected);

                } else {
                    BtsMonthTypeSpinner.setSelection(0);
                }
            } else {
                // With no type chosen, the month adapter is removed, and BtnFilter and
                // Fill_MonthType_DropDown read that as no month filter.
                BtsMonthTypeSpinner.setSelection(0);
                BtsMonthTypeSpinner.setAdapter(null);
            }
        }

        /**
         * The position comes from "VLastYear", which the year listener saves on each choice; its
         * default of false is the current year.
         */
        public void fillYearSpinner() {
            // Index 0 is the current year and index 1 the previous one, matching the position
            // check in the year listener.
            ArrayList<String> SpinnerArray = new ArrayList<>();
            SpinnerArray.add(0, "سال جاری"); //0
            SpinnerArray.add(1, "سال گذشته"); //1

            // The boolean maps to a position: true selects the previous year and false the current
            // one.
            int LastYearSelected = PREFERENCES.getBoolean("VLastYear", false) ? 1 : 0;
            Log.i("devuserqoqoqoq22", String.valueOf(LastYearSelected));
            BtsGhabzYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, SpinnerArray));
            BtsGhabzYearSpinner.setSelection(LastYearSelected);


        }
    }

    /**
     * Shared between the fetch and its callbacks so any callback can dismiss the loading message.
     */
    public static Snackbar snackbar;

    public static LinearLayout MainLayout;
    /**
     * Set in onCreate and used by the filter sheet to show the street search sheet.
     */
    static public FragmentManager FragmentManager;

    public RelativeLayout LayoutBack;
    public TextView TxtShowFilter;

    public static ProgressBar PrgLoading;

    public static int CurrentPage = 1;
    /**
     * An empty string means the filter is off. These fields are shared by the fetch, Load_Changes
     * and the filter sheet, and as static fields they keep their values for as long as the process
     * lives.
     */
    public static String FilteredStreetId = "", FilteredStreetName = "", FilteredGhabzTypeId = "", FilteredMonthTypeId = "", FilteredVosoolDateFrom = "", FilteredVosoolDateTo = "";
    /**
     * When true, BtnFilter builds dates in the previous year, and the value is also sent as
     * filterYear.
     */
    public static boolean LastYear = false;

    /**
     * Holds the last report parsed successfully; a failed parse leaves the previous one in place.
     */
    public static EshterakGhabzReportViewModel VosooliReport;


    /**
     * Each of these is bound in onCreate and written only by the fetch response handler, apart
     * from MamoorName, which onCreate fills from preferences.
     */
    public static TextView MamoorName;
    public static TextView TotalNum;
    public static TextView SumTotal;
    public static TextView ChapNum;
    public static TextView ChapSum;
    public static TextView TahvilNum;
    public static TextView TahvilSum;
    public static TextView VosooliNum;
    public static TextView VosooliSum;
    public static TextView PosNum;
    public static TextView PosSum;
    public static TextView VarizNum;
    public static TextView VarizSum;
    public static TextView ChequeNum;
    public static TextView ChequeSum;
    public static TextView SaderNum;
    public static TextView SaderSum;
    public static TextView AyandehNum;
    public static TextView AyandehSum;
    public static TextView EnserafNum;
    public static TextView EnserafSum;
    public static TextView EbtalNum;
    public static TextView EbtalSum;

}
