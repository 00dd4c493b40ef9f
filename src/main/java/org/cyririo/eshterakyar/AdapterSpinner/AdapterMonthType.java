/*
 * Shows month types as spinner rows with a checkbox each, and saves each checkbox in default
 * SharedPreferences under "monthType_" plus the entry's MonthTypeId. A static isSpinnerOpened
 * flag, set through setSpinnerOpened and shared by all instances, decides whether the checkboxes
 * are visible the next time rows are drawn. The row at position 0 acts as a master toggle:
 * changing it writes the same state to every entry and closes the activity's month-type spinner.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.MyGhabzActivity;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterMonthType extends ArrayAdapter<MonthTypeViewModel> {

    private ArrayList<MonthTypeViewModel> items;
    /**
     * Static, so setting it affects every AdapterMonthType; rows already on screen change only
     * when they are redrawn.
     */
    public static boolean isSpinnerOpened;
    private SharedPreferences preferences;

    public AdapterMonthType(Context context, int resource, ArrayList<MonthTypeViewModel> items) {
        super(context, resource, items);
        this.items = items;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void setSpinnerOpened(boolean spinnerOpened) {
        AdapterMonthType.isSpinnerOpened = spinnerOpened;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

        public View getCustomView(int position, View convertView, ViewGroup parent) {
            View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item_checkbox, parent, false);
            CheckBox checkBox = v.findViewById(R.id.checkBox);
            TextView textView = v.findViewById(R.id.textView);
            textView.setTypeface(Master.MAIN_FONT_LIGHT);
            textView.setText(items.get(position).MonthTypeName);
            checkBox.setVisibility(View.VISIBLE);
            // The stored state is applied before the listener is attached, so restoring it does
            // not write back to preferences.
            checkBox.setChecked(isItemChecked(position));
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                updateCheckedState(position, isChecked);
                // Example: checking the first row of a list with ids 1, 2 and 3 sets monthType_1,
                // monthType_2 and monthType_3 to true. Any other row changes only its own key.
                if (position == 0) {
                    updateAllItemsChecked(isChecked);
                    MyGhabzActivity.FilterGhabzBottomSheet.BtsMonthTypeSpinner.dismiss();
                    MyGhabzActivity.FilterGhabzBottomSheet.BtsMonthTypeSpinner.onFinishTemporaryDetach();
                }
            });
            checkBox.setVisibility(isSpinnerOpened ? View.VISIBLE : View.GONE);
            return v;
    }

    private void updateAllItemsChecked(boolean isChecked) {
        for (int i = 0; i < items.size(); i++) {
            updateCheckedState(i, isChecked); // Method to update the checked state in SharedPreferences
        }
    }

    private boolean isItemChecked(int position) {
        // A missing key reads as false, so a month that was never toggled starts unchecked.
        return preferences.getBoolean("monthType_" + items.get(position).MonthTypeId, false);
    }

    private void updateCheckedState(int position, boolean isChecked) {
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so the next isItemChecked sees the new value.
        preferences.edit().putBoolean("monthType_" + items.get(position).MonthTypeId, isChecked).apply();
    }
}
