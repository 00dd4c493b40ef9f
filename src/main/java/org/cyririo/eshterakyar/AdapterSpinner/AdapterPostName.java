/*
 * Shows PostNameViewModel entries as single-line spinner rows with each entry's PostNameText in
 * the light font. getView and getDropDownView both go through getCustomView, so the closed spinner
 * and its open list look the same.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PostNameViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterPostName extends ArrayAdapter
{
    /**
     * Refers to the same list given to ArrayAdapter, so both read the same entries.
     */
    private ArrayList<PostNameViewModel> items;
    public AdapterPostName(Context context, int textViewResourceId, ArrayList<PostNameViewModel> objects) {
        super(context, textViewResourceId, objects);

        items = objects;
    }

    /**
     * Inflates a new row on each call; a position outside the list throws from ArrayList.get.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);

        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        title.setText(items.get(position).PostNameText);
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
