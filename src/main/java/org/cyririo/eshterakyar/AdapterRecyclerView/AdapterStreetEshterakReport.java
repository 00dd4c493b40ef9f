/*
 * Shows a read-only report list in a RecyclerView, one row per report item with its GhabzTypeName,
 * EshterakCount and SumAmount. onCreateViewHolder inflates each row, and ViewHolder looks up its
 * text views once. onBindViewHolder only fills text, so the rows have no click behaviour.
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Model.StreetEshterakReportViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterStreetEshterakReport extends RecyclerView.Adapter<AdapterStreetEshterakReport.ViewHolder> {

    //Data member
    private ArrayList<StreetEshterakReportViewModel> ItemsList = new ArrayList<>();


    //--------------------------------------------------------------------------------------------------------------

    //Adapter constructor
    public AdapterStreetEshterakReport(ArrayList<StreetEshterakReportViewModel> items) {
        // Kept by reference; getItemCount and binding read whatever this list holds at that
        // moment.
        ItemsList=items;
    }

    //Method for assigning new value to items list
    public void setItems(ArrayList<StreetEshterakReportViewModel> items) {
        ItemsList=items;
    }



    //Function for creating a new row in list
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_street_eshterak_report, parent, false);
        return new ViewHolder(view);
    }


    //Function for updating recycler contents
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StreetEshterakReportViewModel item = ItemsList.get(position);
        holder.TxtGhabzTypeName.setText(item.GhabzTypeName);
        // The count is turned into a string first, then passed through Lib.persianNumber for
        // display.
        holder.TxtCount.setText(Lib.persianNumber(String.valueOf(item.EshterakCount)));
        // formatAmount gets the plain string from String.valueOf, and persianNumber gets
        // formatAmount's result. The currency word is appended last, so it passes through neither
        // helper. For SumAmount 2500 the chain is "2500", then formatAmount, then persianNumber,
        // then the text plus " ریال".
        holder.TxtSumAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(item.SumAmount)))+" ریال");
    }


    @Override
    public int getItemCount() {
        return ItemsList.size();
    }



    //View holder for each list item (row)
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtGhabzTypeName;
        TextView TxtCount;
        TextView TxtSumAmount;

        /**
         * Looks up the row's views once, so binding does not search the layout each time a row is
         * reused.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtGhabzTypeName =itemView.findViewById(R.id.txt_lItem_ghabzTypeName);
            TxtCount=itemView.findViewById(R.id.txt_lItem_eshterakCount);
            TxtSumAmount =itemView.findViewById(R.id.txt_lItem_sumAmount);

        }
    }

}
