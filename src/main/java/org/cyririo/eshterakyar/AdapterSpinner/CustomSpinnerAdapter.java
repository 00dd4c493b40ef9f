/*
 * Displays plain strings in spinner rows built from spinner_item_checkbox, and shows each row's
 * checkbox only while this instance's isSpinnerOpened flag is true. getView and getDropDownView
 * share one private builder, so a change made through setSpinnerOpened affects rows the next time
 * they are drawn.
 */
package org.cyririo.eshterakyar.AdapterSpinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import org.cyririo.eshterakyar.R;

public class CustomSpinnerAdapter extends ArrayAdapter<String> {
    private List<String> items;
    private boolean isSpinnerOpened;
    private LayoutInflater inflater;

    public CustomSpinnerAdapter(Context context, List<String> items) {
        // A resource of 0 works here because both view methods are overridden, so ArrayAdapter
        // never inflates its own layout.
        super(context, 0, items);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setSpinnerOpened(boolean spinnerOpened) {
        this.isSpinnerOpened = spinnerOpened;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    /**
     * Unlike the other spinner adapters in this package, it sets no typeface, so the text uses the
     * layout's font. The checkbox only reflects visibility and has no listener.
     */
    private View getCustomView(int position, View convertView, ViewGroup parent) {
        View v = inflater.inflate(R.layout.spinner_item_checkbox, parent, false);
        CheckBox checkBox = v.findViewById(R.id.checkBox);
        TextView textView = v.findViewById(R.id.textView);
        textView.setText(items.get(position));
        checkBox.setVisibility(isSpinnerOpened ? View.VISIBLE : View.GONE);
        return v;
    }
}
