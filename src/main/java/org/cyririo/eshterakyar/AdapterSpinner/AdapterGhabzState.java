/*
 * Renders GhabzStateViewModel entries in a spinner, one text row per entry showing GhabzStateName
 * in the light font. The collapsed view and the drop-down list are both built by getCustomView, so
 * they look the same.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzStateViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterGhabzState extends ArrayAdapter
{
    /**
     * The empty list created here is replaced in the constructor by the caller's list, which is
     * also the one given to ArrayAdapter, so both read the same data.
     */
    public ArrayList<GhabzStateViewModel> items = new ArrayList<GhabzStateViewModel>();

    public AdapterGhabzState(Context context, int textViewResourceId, ArrayList<GhabzStateViewModel> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    /**
     * Builds a new spinner_item view on each call and fills its title from the entry at position.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {

        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);

        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        title.setTypeface(Master.MAIN_FONT_LIGHT);
        title.setText(items.get(position).GhabzStateName);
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
