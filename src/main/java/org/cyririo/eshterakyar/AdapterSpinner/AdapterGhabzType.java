/*
 * Feeds GhabzTypeViewModel entries to a spinner and keeps a selected id alongside them. Rows are
 * drawn by getCustomView from ArrayAdapter's list through getItem, while the constructor also
 * publishes the list through a static field and keeps default SharedPreferences in another static
 * field. setSelectedItemId records the id, logs a stored preference value and triggers a redraw
 * through notifyDataSetChanged.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterGhabzType extends ArrayAdapter {

    private static SharedPreferences preferences;
    /**
     * Static, so all instances share it and each newly constructed adapter replaces the list seen
     * through AdapterGhabzType.items.
     */
    public static ArrayList<GhabzTypeViewModel> items = new ArrayList<GhabzTypeViewModel>();

    public AdapterGhabzType(Context context, int textViewResourceId, ArrayList<GhabzTypeViewModel> items) {
        super(context, textViewResourceId, items);
        AdapterGhabzType.items = items;
        // Also static, so the most recently constructed adapter decides which context's
        // preferences setSelectedItemId reads.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);
        TextView title = v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        // If the entry at position is null, the title keeps the layout's default text.
        GhabzTypeViewModel item = (GhabzTypeViewModel) getItem(position);
        if (item != null) {
            title.setText(item.GhabzTypeName);
        }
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
     * Stays -1 until setSelectedItemId is called; getSelectedItemId returns it as is.
     */
    private int selectedItemId = -1; // Default value indicating no selection

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setSelectedItemId(int selectedItemId) {
        this.selectedItemId = selectedItemId;
        // Logs the int stored under "selectedItemId", or the new id when that key is absent; this
        // method does not write that key.
        Log.i("sina22", String.valueOf(preferences.getInt("selectedItemId", selectedItemId)));
        notifyDataSetChanged();
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }
}
