/*
 * Shows year strings in a spinner and saves a selected index under "LastYearSelected" in
 * Master.PREFERENCES. setSelectedValue stores the index, logs a stored "selectedYear" string, then
 * calls notifyDataSetChanged, which redraws and writes the index. Because the write lives in
 * notifyDataSetChanged, every call to it saves the current selectedValue, including ArrayAdapter's
 * own calls after add or clear.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;

public class AdapterYear extends ArrayAdapter {
    /**
     * Read once when the adapter is created, so it is whatever Master.PREFERENCES holds at that
     * moment.
     */
    SharedPreferences preferences = Master.PREFERENCES;
    private ArrayList<String> spinnerItems;

    public AdapterYear(Context context, int textViewResourceId, ArrayList<String> objects) {
        super(context, textViewResourceId, objects);
        this.spinnerItems = objects;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);

        TextView title = v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        title.setText(spinnerItems.get(position));
        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Starts at 0, so a notifyDataSetChanged before setSelectedValue saves 0.
     */
    private int selectedValue;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        preferences.edit().putInt("LastYearSelected", selectedValue).apply();
        Log.i("LastYearSelected", String.valueOf(preferences.getInt("LastYearSelected", 0)));
    }

    public void setSelectedValue(int itemIndex) {
        this.selectedValue = itemIndex;
        // Logs the string stored under "selectedYear", or the index as text when that key is
        // absent; that key is not written here.
        Log.i("sina22", preferences.getString("selectedYear", String.valueOf(itemIndex)));
        notifyDataSetChanged();
    }


}
