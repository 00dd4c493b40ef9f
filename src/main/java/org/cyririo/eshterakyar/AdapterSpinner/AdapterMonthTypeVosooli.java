/*
 * Renders MonthTypeViewModel entries as plain text spinner rows and keeps a selected id in default
 * SharedPreferences under "VselectedItemId". setSelectedItemId stores the id in memory, logs the
 * value currently stored, then calls notifyDataSetChanged, which redraws and saves the id. Because
 * the save happens inside notifyDataSetChanged, any other call to it also rewrites the stored id,
 * including ArrayAdapter's own calls after add or clear.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterMonthTypeVosooli extends ArrayAdapter
{

    private ArrayList<MonthTypeViewModel> items = new ArrayList<MonthTypeViewModel>();
    /**
     * Static, so it holds the preferences of the most recently constructed instance.
     */
    private static SharedPreferences preferences;
    public static boolean isSpinnerOpened;
    private LayoutInflater inflater;
    public AdapterMonthTypeVosooli(Context context, int textViewResourceId, ArrayList<MonthTypeViewModel> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
        inflater = LayoutInflater.from(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);

        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        title.setText(items.get(position).MonthTypeName);
        return v;
    }

    @Override
    public View getDropDownView(int position,  View convertView,  ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Saved as -1 if notifyDataSetChanged runs before any selection is set.
     */
    private int selectedItemId = -1; // Default value indicating no selection


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Example: after setSelectedItemId(4), VselectedItemId holds 4.
        preferences.edit().putInt("VselectedItemId", selectedItemId).apply();
        Log.i("sina11", String.valueOf(preferences.getInt("VselectedItemId", selectedItemId)));
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
        // Runs before the write in notifyDataSetChanged, so it shows the id stored earlier, or the
        // new id when none is stored yet.
        Log.i("sina22", String.valueOf(preferences.getInt("VselectedItemId", selectedItemId)));
        notifyDataSetChanged();
    }
}
