/*
 * Supplies spinner rows for a list of EshterakState records, showing each record's Name in the
 * shared spinner_item layout with the app's light font. getView and getDropDownView both go
 * through getCustomView, so the closed spinner and its open list look the same.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakState;
import org.cyririo.eshterakyar.R;

public class AdapterEshterakState extends ArrayAdapter
{
    /**
     * Refers to the same list object the constructor received, which is also the list handed to
     * ArrayAdapter, so the caller's changes to it show on the next redraw.
     */
    public ArrayList<EshterakState> items;
    public AdapterEshterakState(Context context, int textViewResourceId, ArrayList<EshterakState> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    /**
     * Inflates a new row on each call and reads Name at position; a position outside the list
     * throws from ArrayList.get.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);

        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        title.setText(items.get(position).Name);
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
    
}
