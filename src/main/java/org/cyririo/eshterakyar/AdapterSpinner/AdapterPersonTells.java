/*
 * Lists a person's phone numbers in a spinner, labelling each row with the number and, when
 * present, its name in parentheses. The closed and open spinner views both come from
 * getCustomView, which inflates spinner_item and applies the light font to the whole row layout
 * through Lib.setLightFont.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonTellViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterPersonTells extends ArrayAdapter
{

    private ArrayList<PersonTellViewModel> items = new ArrayList<PersonTellViewModel>();
    public AdapterPersonTells(Context context, int textViewResourceId, ArrayList<PersonTellViewModel> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);
        Lib.setLightFont(v.findViewById(R.id.layout_spinnerItem_main));
        PersonTellViewModel personTell = items.get(position);
        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        String tell = personTell.Tell;
        // The name is appended only when it is non-empty and not the literal text "null". For
        // example, Tell "555" with TellName "Office" shows "555 (Office)", while TellName "null"
        // shows just "555".
        if (!personTell.TellName.isEmpty() && !personTell.TellName.equals("") && !personTell.TellName.equals("null") && !personTell.TellName.equals(null)){
            tell = tell + " (" + personTell.TellName + ")";
        }
        title.setText(tell);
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
