/*
 * Lists a person's mobile numbers in a spinner, labelling each row with the number and, when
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
import org.cyririo.eshterakyar.Model.PersonMobileViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterPersonMobiles extends ArrayAdapter
{

    private ArrayList<PersonMobileViewModel> items = new ArrayList<PersonMobileViewModel>();
    public AdapterPersonMobiles(Context context, int textViewResourceId, ArrayList<PersonMobileViewModel> objects) {
        super(context, textViewResourceId, objects);
        items = objects;
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        View v = Master.LAYOUT_INFLATER.inflate(R.layout.spinner_item, parent, false);
        Lib.setLightFont(v.findViewById(R.id.layout_spinnerItem_main));
        PersonMobileViewModel personMobile = items.get(position);
        TextView title=v.findViewById(R.id.txt_spinner_item_itemTitle);
        String mobile = personMobile.Mobile;
        // The name is appended only when it is non-empty and not the literal text "null". For
        // example, Mobile "123" with MobileName "Home" shows "123 (Home)", while MobileName "null"
        // shows just "123".
        if (!personMobile.MobileName.isEmpty() && !personMobile.MobileName.equals("") && !personMobile.MobileName.equals("null") && !personMobile.MobileName.equals(null)){
            mobile = mobile + " (" + personMobile.MobileName + ")";
        }
        title.setText(mobile);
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
