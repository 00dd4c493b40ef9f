/*
 * Binds a list of street records to rows that show a display name, the street id in Persian digits
 * and an active or inactive badge. The list given to the constructor or to setItems is kept by
 * reference and read again on every bind. onCreateViewHolder inflates the row, ViewHolder looks up
 * its views once, and onBindViewHolder fills them for each position. Only active streets show a
 * report button, which opens StreetEshterakReportActivity for that street through the shared
 * Master.MASTER_CONTEXT.
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.StreetEshterakReportActivity;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.StreetViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterActivityMyStreets extends RecyclerView.Adapter<AdapterActivityMyStreets.ViewHolder> {

    private ArrayList<StreetViewModel> StreetList = new ArrayList<>();

    public AdapterActivityMyStreets(ArrayList<StreetViewModel> StreetList) {
        this.StreetList = StreetList;
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so rows already on screen
     * keep their old content until the adapter is notified.
     */
    public void setItems(ArrayList<StreetViewModel> StreetList) {
        this.StreetList = StreetList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_my_streets, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final StreetViewModel street = StreetList.get(position);
        // The fixed label "متفرقه" and names that already begin with "خیابان" are shown as they
        // are; any other name gets that word and a space in front, so "X" becomes "خیابان X".
        if (street.StreetName.equals("متفرقه")) {
            holder.TxtStreetName.setText(street.StreetName);
        } else {
            if (street.StreetName.startsWith("خیابان")) {
                holder.TxtStreetName.setText(street.StreetName);
            } else {
                holder.TxtStreetName.setText("خیابان " + street.StreetName);
            }
        }
        holder.TxtStreetId.setText(Lib.persianNumber(String.valueOf(street.StreetId)));
        // Both branches set the text, background, colour and button visibility, because holders
        // are recycled and a row bound as inactive would otherwise carry its badge into an active
        // street.
        if (street.Active) {
            holder.TxtStreetState.setText("فعال");
            holder.TxtStreetState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
            holder.TxtStreetState.setTextColor(Color.rgb(94, 91, 9));
            holder.BtnEshterakReport.setVisibility(View.VISIBLE);
        } else {
            holder.TxtStreetState.setText("غیر فعال");
            holder.TxtStreetState.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
            holder.TxtStreetState.setTextColor(Color.rgb(129, 37, 16));
            // INVISIBLE rather than GONE keeps the button's space, so active and inactive rows
            // keep the same layout.
            holder.BtnEshterakReport.setVisibility(View.INVISIBLE);
        }

        // The listener is replaced on every bind and captures the final street, so a reused holder
        // opens the street now in that position.
        holder.BtnEshterakReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.MASTER_CONTEXT, StreetEshterakReportActivity.class);
                intent.putExtra("StreetId", street.StreetId);
                // FLAG_ACTIVITY_NEW_TASK is required by Android when the starting context is not
                // an Activity, which Master.MASTER_CONTEXT may not be.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Master.MASTER_CONTEXT.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return StreetList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView TxtStreetName;
        TextView TxtStreetState;
        TextView TxtStreetId;
        Button BtnEshterakReport;


        public ViewHolder(View view) {
            super(view);
            TxtStreetName = view.findViewById(R.id.txt_lItem_streetName);
            TxtStreetState = view.findViewById(R.id.txt_lItem_streetState);
            TxtStreetId = view.findViewById(R.id.txt_lItem_streetId);
            BtnEshterakReport = view.findViewById(R.id.btn_lItem_streetEshterakReport);
        }
    }
}
