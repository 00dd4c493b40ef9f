package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterMonthType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterYear;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;

/**
 * Shows the list of bills and lets the user filter it.
 */
public class MyGhabzActivity extends BaseActivity {
    public static FragmentManager FragmentManager;
    public static RecyclerView RecyclerView;
    private static Snackbar snackbar;
    public static RelativeLayout LayoutGroupPay;
    /**
     * Cleared together with GhabzList whenever a filter is applied or cleared.
     */
    private static Set<Long> addedGhabzIds = new HashSet<>();
    /**
     * -1 is the value both filter paths reset to before a reload.
     */
    private static int previousPage = -1;
    static int ghabzRadif;
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<GhabzListVeiwModel>();
    /**
     * Paging starts at 1, and every filter change resets it to 1.
     */
    public static int CurrentPage = 1;
    public static AdapterMyGhabzActivity AdapterGhabzList;
    //Filters
    public static boolean Batel;
    public static boolean Chape;
    public static boolean Enseraf;
    public static boolean LastYear;
    public static boolean Pardakht;
    public static boolean PayAyandeh;
    public static boolean Sader;
    /**
     * An empty string means this filter is not applied. These values outlive each sheet, so
     * reopening the sheet restores them.
     */
    public static String FilteredAmountFrom = "";
    public static String FilteredAmountTo = "";
    public static String FilteredCreateDateFrom = "";
    public static String FilteredCreateDateTo = "";
    public static String FilteredEhdakonandeh = "";
    public static String FilteredEshterakId = "";
    public static String FilteredGhabzTypeId = "";
    public static String FilteredMonthTypeId = "";
    public static String FilteredRadif = "";
    public static String FilteredStreetId = "";
    public static String FilteredStreetName = "";
    public static String FilteredVosoolDateFrom = "";
    public static String FilteredVosoolDateTo = "";

    //Filter Ghabz Bts
    public static class FilterGhabzBottomSheet extends BottomSheetDialogFragment {
        public static Dialog dialog;
        LinearLayout       BtsMainLayout;
        public static CustomSpinner BtsMonthTypeSpinner;
        CustomSpinner BtsGhabzTypesSpinner;
        CustomSpinner BtsGhabzYearSpinner;
        ImageView BtsImgGhabzTypeDropDown;
        ImageView BtsImgMonthTypeDropDown;
        ImageView BtsImgGhabzYearDropDown;
        //TxtViews
        public static TextView TxtStreetName;
        //FILTERS
        public static String   BtsFilteredStreetId   = "";
        public static String   BtsFilteredStreetName = "";
        /**
         * Set to null by Clear, not emptied.
         */
        public static HashSet<Integer> checkedIds = new HashSet<Integer>() ;
        Button BtnFilter;
        Button BtnClearFilter ;
        Button BtnTodaysDate;
        Button BtnDeleteDate;
        Button BtnTodaysDateCreate;
        Button BtnDeleteDateCreate;
        //EditText
        EditText EdtEshterakId, EdtRadif, EdtEhdakonandeh, EdtAmountFrom, EdtAmountTo, EdtVosoolDateFromMonth, EdtVosoolDateFromDay, EdtVosoolDateToMonth, EdtVosoolDateToDay, EdtCreateDateFromMonth, EdtCreateDateFromDay,EdtCreateDateToMonth, EdtCreateDateToDay;
        //CheckBox
        CheckBox CheckBoxAyandeh, CheckBoxSader, CheckBoxPardakht, CheckBoxBatel, CheckBoxEnseraf, CheckBoxChap;
        //Layout
        RelativeLayout LayoutSearchStreet, LayoutSearchStreetDelete;
        /**
         * SelectedYear is ThisYear, or ThisYear - 1 when LastYear is set.
         */
        private int ThisYear, SelectedYear;

        /**
         * Builds the filter sheet and fills its fields from the static Filtered* values. This lets
         * each new sheet show the filters currently applied to the list. Nothing changes the list
         * until Filter or Clear is pressed, except removing the street and the date buttons, which
         * write the static values directly.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Kept in a static field because the click handlers below dismiss the sheet through
            // it.
            dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

            SharedPreferences.Editor prefEditor = Master.PREFERENCES.edit();
            View bottomSheetLayout = View.inflate(getContext(), R.layout.bottomsheet_a_ghabzlist_filter, null);
            BtsMainLayout                   = (LinearLayout) bottomSheetLayout.findViewById(R.id.bottomSheet_a_myGhabz_main);
            BtsGhabzTypesSpinner = (CustomSpinner) bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_ghabzType);
            BtsImgGhabzTypeDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_ghabzType_dropDown);
            BtsMonthTypeSpinner = (CustomSpinner) bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_MonthType);
            BtsImgMonthTypeDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_MonthType_dropDown);
            BtsGhabzYearSpinner = (CustomSpinner) bottomSheetLayout.findViewById(R.id.spinner_bts_a_myghabz_filter_year);
            BtsImgGhabzYearDropDown = bottomSheetLayout.findViewById(R.id.img_bts_a_myghabz_filter_ghabzyear_dropDown);
            LayoutSearchStreet = (RelativeLayout) bottomSheetLayout.findViewById(R.id.layout_search_street);
            LayoutSearchStreetDelete = (RelativeLayout) bottomSheetLayout.findViewById(R.id.layout_search_street_delete);
            TxtStreetName = (TextView) bottomSheetLayout.findViewById(R.id.txt_bts_streetName);
            LayoutGroupPay = (RelativeLayout) bottomSheetLayout.findViewById(R.id.layout_groupPay);
            //
            EdtEshterakId = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterEshterakId);
            EdtRadif      = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterRadif);
            EdtEhdakonandeh = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterEhdakonandeh);
            EdtAmountFrom = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterAmountFrom);
            EdtAmountTo = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterAmountTo);
            EdtVosoolDateFromMonth = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateFrom_month);
            EdtVosoolDateFromDay = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateFrom_day);
            EdtVosoolDateToMonth = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateTo_month);
            EdtVosoolDateToDay = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterVosoolDateTo_day);
            EdtCreateDateFromMonth = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateFrom_month);
            EdtCreateDateFromDay = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateFrom_day);
            EdtCreateDateToMonth = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateTo_month);
            EdtCreateDateToDay = (EditText) bottomSheetLayout.findViewById(R.id.edt_bts_filterCreateDateTo_day);
            //
            BtnTodaysDate = bottomSheetLayout.findViewById(R.id.todays_date);
            BtnDeleteDate = bottomSheetLayout.findViewById(R.id.delete_date);
            BtnTodaysDateCreate = bottomSheetLayout.findViewById(R.id.todays_date_create);
            BtnDeleteDateCreate = bottomSheetLayout.findViewById(R.id.delete_date_create);
            //
            BtnFilter   = (Button) bottomSheetLayout.findViewById(R.id.btn_bts_filter);
            BtnClearFilter = (Button) bottomSheetLayout.findViewById(R.id.btn_bts_clear_filter);
            //
            CheckBoxAyandeh = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxAyandeh);
            CheckBoxSader = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxSader);
            CheckBoxPardakht = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxPardakht);
            CheckBoxBatel = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxBatel);
            CheckBoxEnseraf = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxEnseraf);
            CheckBoxChap = (CheckBox) bottomSheetLayout.findViewById(R.id.checkBoxChap);

            fillYearSpinner();
            EnableCheckBoxes();

            // Read once per sheet. Filter uses it together with LastYear to pick the year for all
            // four dates.
            ThisYear = ShamsiDateUtil.GetCurrentShamsiYear();

            // Only accept input that keeps the day between 1 and 31
            InputFilter dayFilter = new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                    try {
                        // The new text is checked as the old text with the typed characters
                        // appended. The cursor position and any replaced range are not considered.
                        // Example: "3" then "2" gives 32, which is rejected, while "3" then "1"
                        // gives 31, which is kept. A leading "0" parses as 0 and is rejected, so
                        // single digits are zero-padded only when Filter is pressed.
                        int value = Integer.parseInt(dest.toString() + source.toString());
                        if (value >= 1 && value <= 31) {
                            return null;
                        }
                    } catch (NumberFormatException e) {
                    }
                    // Returning an empty string drops the typed characters. Returning null keeps
                    // them unchanged. Text that does not parse, such as an empty result, also ends
                    // up here.
                    return "";
                }
            };

            // One filter array is shared by the four day fields, and monthFilters below is shared
            // by the four month fields.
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
                        // Same appended-text check as the day filter, limited to 1..12. Example:
                        // "1" then "3" gives 13, which is rejected.
                        int value = Integer.parseInt(dest.toString() + source.toString());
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

            // The content must be set before onShow, which looks up the sheet container.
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
                    // The listener is detached while the field is rewritten. Without this, setText
                    // would fire afterTextChanged again and loop on its own output.
                    EdtAmountFrom.removeTextChangedListener(this);

                    String text = EdtAmountFrom.getText().toString();
                    if (!TextUtils.isEmpty(text)) {

                        String formattedText = Lib.formatAmount(text);
                        EdtAmountFrom.setText(formattedText);
                        // Moves the cursor to the end, because the formatted text can be longer
                        // than what was typed.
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
                // Copies the applied street into the sheet's working copy. This way, pressing
                // Filter again without changes keeps the same street.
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
                // Stored dates have the form year/month/day. Only index 1 (month) and index 2
                // (day) are shown, so "1402/05/09" fills "05" and "09". The year is rebuilt from
                // LastYear when Filter is pressed.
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
                    // The search sheet is shown through the activity's static FragmentManager.
                    Bts_SearchStreet.source = 2;
                    Bts_SearchStreet.show(FragmentManager, "MyGhabzActivity-SearchStreet");
                }
            });
            LayoutSearchStreetDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TxtStreetName.setText("");
                    // Removing the street clears the applied filter and its saved preferences at
                    // once, without waiting for Filter. After this, Filter sees an empty name and
                    // keeps the street filter empty.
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
                    // The design_bottom_sheet container exists only once the dialog is showing.
                    // That is why the sizing happens in onShow and not during creation.
                    BottomSheetDialog d = (BottomSheetDialog) dialog;

                    FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;

                    // The height is set to the full screen height in pixels. STATE_EXPANDED below
                    // makes the sheet open fully rather than at its collapsed peek height.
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
                    // Marks the chosen type in the adapter and remembers it under "lastSelectedId"
                    // as soon as it is picked.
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

                    // This reads the selected item when the dropdown closes. A null selection here
                    // would fail when GhabzTypeId is read.
                    GhabzTypeViewModel ghabzTypeView = (GhabzTypeViewModel) spinner.getSelectedItem();
                    String GhabzTypeId = String.valueOf(ghabzTypeView.GhabzTypeId);
                    editor.putInt("LstId", Integer.parseInt(GhabzTypeId)).apply();

                    // Choosing a real type loads its month types. Choosing -1 removes the month
                    // spinner's adapter, which BtnFilter later treats as "no month filter".
                    if (!GhabzTypeId.equals("-1")) {
                        Fill_MonthType_DropDown();
                    } else {
                        FilteredGhabzTypeId = "";
                        BtsMonthTypeSpinner.setAdapter(null);
                    }
                }
            });

            // ACTION_UP marks the month adapter as opened before the spinner's own open callback
            // runs. Returning false lets the spinner still handle the touch and open.
            BtsMonthTypeSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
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
                    // Cleared on close so the adapter knows the dropdown list is no longer
                    // showing.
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
                    // The adapter is told which year row is selected.
                    AdapterYear adapter = (AdapterYear) BtsGhabzYearSpinner.getAdapter();
                    adapter.setSelectedValue(i);

                    // Position 1 of the year spinner means the previous year. Every other position
                    // means the current year. The choice is written to "LastYear" right away, and
                    // BtnFilter reads it back from there.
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
                    // The "To" date equals the "From" date, which makes a one-day range of today.
                    // This relies on getCurrentShamsiDate returning year/month/day separated by
                    // "/", as the split indexes assume.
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
                    // Clears both the applied range and the four fields. Pressing Filter
                    // afterwards leaves both dates empty.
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
                    // This runs before the month-type check below. That check branches on whether
                    // BtsMonthTypeSpinner has an adapter.
                    Fill_MonthType_DropDown();

                    //GhabzType
                    int selectedId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;

                    // -1 is the "no bill type" entry. It clears the type filter instead of storing
                    // -1 as a filter value.
                    if (selectedId != -1) {
                        editor.putInt("lastSelectedId", selectedId);
                        editor.apply();

                        // apply() updates the in-memory preferences at once, so reading
                        // "lastSelectedId" back here returns selectedId even before the write
                        // reaches disk.
                        FilteredGhabzTypeId = String.valueOf(PREFERENCES.getInt("lastSelectedId", -1));
                    } else {
                        editor.putInt("lastSelectedId", -1).apply();
                        FilteredGhabzTypeId = "";
                    }

                    //MonthType
                    if (BtsMonthTypeSpinner.getAdapter() != null) {
                        // Month types are collected only when the month spinner has an adapter.
                        // With no adapter, the month filter is cleared both in preferences and in
                        // the static field.
                        Fill_Check_Ids();
                    } else {
                        editor.putString("FilteredMonthType", "").apply();
                        FilteredMonthTypeId = "";
                    }
                    //AdapterYear
                    if (PREFERENCES.getBoolean("LastYear", false)) {
                        // LastYear is taken from the preference written by the year spinner, not
                        // from the spinner itself. It therefore reflects the last selection even
                        // if the spinner was not touched during this opening.
                        LastYear = true;
                    } else {
                        LastYear = false;
                    }
                    //CheckBoxes
                    if (CheckBoxAyandeh.isChecked()) {
                        // Each checkbox is mirrored into its static flag and into a preference
                        // with the same key that Clear resets to false.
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
                        // Whether a street filter applies depends on a street name being
                        // displayed. The id is copied from BtsFilteredStreetId, the sheet's
                        // working copy.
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
                    // Commas are removed from the displayed amount, so the stored filter holds
                    // only the typed characters without separators.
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

                    // The year is not typed by the user. It comes from the year spinner, so with
                    // ThisYear 1403 and LastYear set, every date below uses 1402.
                    if (LastYear) {
                        SelectedYear = ThisYear - 1;
                    } else {
                        SelectedYear = ThisYear;
                    }

                    //Vosool Date From
                    String month = EdtVosoolDateFromMonth.getText().toString();
                    // Pads one digit to two, so month "5" becomes "05". With day "9", this gives
                    // "1402/05/09", the same layout that onCreateDialog splits on "/".
                    if (month.length() == 1) {
                        month = "0" + month;
                    }

                    String day = EdtVosoolDateFromDay.getText().toString();
                    if (day.length() == 1) {
                        day = "0" + day;
                    }

                    // A date must have both month and day or neither. A half-filled date shows the
                    // warning and returns. Filters already assigned above this point keep their
                    // new values, but the list is not reloaded and the sheet stays open.
                    if ((day.isEmpty() && !month.isEmpty()) || (!day.isEmpty() && month.isEmpty())) {
                        Snackbar snackbar = Snackbar.make(getDialog().getWindow().getDecorView(), "لطفا تاریخ را به صورت کامل وارد کنید", Snackbar.LENGTH_LONG);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(186, 0, 0));

                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();
                        return;
                    } else if (!day.isEmpty() && !month.isEmpty()) {
                        // Both parts are present, so the full year/month/day string is built. If
                        // both are empty, the filter is cleared to "".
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

                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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

                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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

                        TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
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
                    // The list state is reset before reloading: the list is emptied, paging
                    // restarts at page 1, and previousPage returns to -1. Without this, new
                    // results would be appended to the old filter's results.
                    GhabzList.clear();
                    CurrentPage         = 1;
                    ghabzRadif = 0;
                    previousPage = -1;

                    // The adapter is detached so the RecyclerView does not keep showing rows from
                    // the list that was just cleared.
                    RecyclerView.setAdapter(null);
                    dialog.dismiss();

                    // Cleared together with GhabzList so that both start empty before
                    // Get_Ghabz_From_Server runs.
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
                    editor.putString("FilteredMonthType", "");
                    editor.putBoolean("LastYear", false);
                    // "LastYearSelected" is reset to 0 along with the "LastYear" flag.
                    editor.putInt("LastYearSelected",0);
                    editor.putString("FilteredStreetId","");
                    editor.putString("FilteredStreetName","");
                    // All cleared preferences are written with one apply().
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

                    // Same list reset and reload as Filter, but with every filter emptied. The
                    // dialog is dismissed only after the reload has been started.
                    CurrentPage = 1;
                    ghabzRadif = 0;
                    previousPage = -1;
                    GhabzList.clear();
                    AdapterGhabzList = null;

                    RecyclerView.setAdapter(null);
                    addedGhabzIds.clear();
                    Get_Ghabz_From_Server();
                    setupRecyclerView();

                    // The sheet is dismissed after the list state has been reset and the reload
                    // started.
                    dialog.dismiss();
                }
            });

            return dialog;
        }

    }

}
