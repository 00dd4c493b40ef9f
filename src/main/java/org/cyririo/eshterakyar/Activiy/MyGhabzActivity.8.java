package org.cyririo.eshterakyar.Activiy;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.CheckBox;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import java.util.ArrayList;
import java.util.HashSet;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterMonthType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterYear;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;

public class MyGhabzActivity extends BaseActivity {
    public static class FilterGhabzBottomSheet extends BottomSheetDialogFragment {
        CheckBox CheckBoxChap;
        CheckBox CheckBoxBatel;
        CheckBox CheckBoxEnseraf;
        CheckBox CheckBoxSader;
        CheckBox CheckBoxAyandeh;
        CheckBox CheckBoxPardakht;
        public static CustomSpinner BtsMonthTypeSpinner;
        CustomSpinner BtsGhabzTypesSpinner;
        CustomSpinner BtsGhabzYearSpinner;

        private ArrayList<MonthTypeViewModel> MonthTypeList=new ArrayList<>();
        public static HashSet<Integer> checkedIds = new HashSet<>();


        @Override
        public void onStart() {
            super.onStart();
            // This refills both dropdowns each time the sheet becomes visible, so they reflect the
            // current static filters and preferences.
            Fill_GhabzType_DropDown();
        }

        @Override public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
        }
        /**
         * A checkbox whose key was never saved shows as unchecked.
         */
        public void EnableCheckBoxes() {
            SharedPreferences sp=Master.PREFERENCES;

            CheckBoxAyandeh.setChecked(sp.getBoolean("checkBoxAyandeh",false));
            CheckBoxSader.setChecked(sp.getBoolean("checkBoxSader",false));
            CheckBoxPardakht.setChecked(sp.getBoolean("checkBoxPardakht",false));
            CheckBoxBatel.setChecked(sp.getBoolean("checkBoxBatel",false));
            CheckBoxEnseraf.setChecked(sp.getBoolean("checkBoxEnseraf",false));
            CheckBoxChap.setChecked(sp.getBoolean("checkBoxChap",false));
        }
        public void Fill_GhabzType_DropDown() {
            SharedPreferences sp=Master.PREFERENCES;

            var GhabzTypeList = new ArrayList<GhabzTypeViewModel>();
            // The "all" entry must stay at index 0. The fallback selection below and the -1 check
            // in Fill_MonthType_DropDown rely on it.
            GhabzTypeList.add(new GhabzTypeViewModel(-1,"انتخاب همه"));
            GhabzTypeList.add(new GhabzTypeViewModel(1,"یک ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(2, "دو ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(3, "سه ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(4, "چهار ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(5, "شش ماهه"));
            GhabzTypeList.add(new GhabzTypeViewModel(6, "یکساله"));
            GhabzTypeList.add(new GhabzTypeViewModel(7, "متفرقه"));

            int FoundMonthIndex = -1;
            if (GhabzTypeList.size() > 0) {
                BtsGhabzTypesSpinner.setAdapter(new AdapterGhabzType(getActivity(), R.layout.spinner_item, GhabzTypeList));
                for (int i = 0; i < GhabzTypeList.size(); i++) {
                    // The match is by string against the static filter. An empty or unknown value
                    // matches nothing and falls back to index 0, the "all" entry.
                    if (String.valueOf(GhabzTypeList.get(i).GhabzTypeId).equals(FilteredGhabzTypeId)) {
                        FoundMonthIndex = i;
                    }
                }
            }
            if (FoundMonthIndex != -1) {
                BtsGhabzTypesSpinner.setSelection(FoundMonthIndex);
            } else {
                BtsGhabzTypesSpinner.setSelection(0);
                // With "all" selected, Fill_MonthType_DropDown also takes its -1 branch, so the
                // month spinner stays empty.
                BtsMonthTypeSpinner.setAdapter(null);
            }
            Fill_MonthType_DropDown();
        }
        public ArrayList<MonthTypeViewModel> getMonthTypeList(){
            return this.MonthTypeList;
        }
        public void Fill_MonthType_DropDown() {
            SharedPreferences sp=Master.PREFERENCES;
            SharedPreferences.Editor editor = sp.edit();

            // The selected item drives the whole list, so the type spinner must already have its
            // adapter and selection. Fill_GhabzType_DropDown sets both before calling here.
            int GhabzTypeId = ((GhabzTypeViewModel) BtsGhabzTypesSpinner.getSelectedItem()).GhabzTypeId;
            // Defaults to -1, so the first run with any real type clears that type's month keys.
            int LastSelectedId=sp.getInt("lastSelectedId",-1);
            BtsMonthTypeSpinner.setTooltipText("انتخاب چند گزینه ای");
            if (GhabzTypeId != -1) {
                MonthTypeList.clear();
                MonthTypeList.add(new MonthTypeViewModel(-1, "انتخاب همه"));
                // Month ids differ across all bill types (1–12, 21–26, 31–34, 41–43, 61–62, 99,
                // 90), so the "monthType_<id>" preference keys never collide between types. Type 7
                // and any unknown type fall to the default entry.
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
                    // The keys removed here belong to the list just built for the new type, so
                    // every entry of that type starts out unchecked.
                    for (MonthTypeViewModel monthType : MonthTypeList) {
                        editor.remove("monthType_"+monthType.MonthTypeId);
                    }

                    // apply() updates the in-memory preferences at once, so the reads below
                    // already see the removed keys as false even before the disk write ends.
                    editor.putInt("lastSelectedId", GhabzTypeId);
                    editor.apply();
                }
               // A new set replaces the old one rather than clearing it, so code holding the
               // previous reference keeps the old contents.
               checkedIds = new HashSet<>();

                // Load checked IDs from SharedPreferences
                for (MonthTypeViewModel monthType : MonthTypeList) {
                    boolean isChecked = sp.getBoolean("monthType_" + monthType.MonthTypeId, false);
                    monthType.isChecked = isChecked;
                    Log.i("devlog", "MonthType " + monthType.MonthTypeId + " isChecked: " + monthType.isChecked);

                    if (isChecked) {
                        checkedIds.add(monthType.MonthTypeId);
                    }
                }

                // Convert checked IDs to a comma-separated string
                StringBuilder checkedIdsString = new StringBuilder();
                // HashSet order is unspecified, so the joined string need not follow list order.
                // For example, {21, 23} may give "21,23" or "23,21", and an empty set gives "".
                for (Integer id : checkedIds) {
                    checkedIdsString.append(id).append(",");
                }
                String result = checkedIdsString.toString();
                // The guard keeps substring(0, -1) from throwing when nothing is checked;
                // otherwise it drops the trailing comma.
                if (!result.isEmpty()) {
                    result = result.substring(0, result.length() - 1);
                }
                editor.putString("FilteredMonthType", result);
                editor.apply();
                BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));

                int FoundMonthIndex = -1;

                if (MonthTypeList.size() > 0) {
                    BtsMonthTypeSpinner.setAdapter(new AdapterMonthType(getActivity(), R.layout.spinner_item_checkbox, MonthTypeList));
                    for (int i = 0; i < MonthTypeList.size(); i++) {
                        // Without a match, the selection falls back to index 0, the "all" entry.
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
                // The "all" type has no periods. The checked set is emptied, but the stored
                // FilteredMonthType string is left as it was.
                BtsMonthTypeSpinner.setAdapter(null);
                checkedIds = new HashSet<>();
            }


        }
        public void fillYearSpinner () {
            ArrayList<String> yearList = new ArrayList<>();
            yearList.add(0,"سال جاری");
            yearList.add(1,"سال گذشته");
            SharedPreferences sp=Master.PREFERENCES;
            // The stored value is a spinner position: 0 is the current year, 1 the previous one,
            // and the default is 0.
            int lastSelectedItem=sp.getInt("LastYearSelected",0);
            Log.i("devlogqoqoqoq22", String.valueOf(lastSelectedItem));
            BtsGhabzYearSpinner.setAdapter(new AdapterYear(getActivity(), R.layout.spinner_item, yearList));
            BtsGhabzYearSpinner.setSelection(lastSelectedItem);
        }
    }

    /**
     * These are static and shared by every sheet instance. An empty string matches no id, so the
     * dropdowns select "all".
     */
    public static String FilteredGhabzTypeId = "";
    public static String FilteredMonthTypeId = "";
}
