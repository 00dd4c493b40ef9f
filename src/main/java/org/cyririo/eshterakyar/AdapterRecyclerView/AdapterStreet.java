package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.EshterakEditActivity;
import org.cyririo.eshterakyar.Activiy.MyEshterakActivity;
import org.cyririo.eshterakyar.Activiy.MyGhabzActivity;
import org.cyririo.eshterakyar.Activiy.VosooliReportActivity;
import org.cyririo.eshterakyar.BottomSheet.BtsAddEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.Frgment.MoshtarakFolderEshterakInfo;
import org.cyririo.eshterakyar.Model.StreetViewModel;
import org.cyririo.eshterakyar.R;

/**
 * Lists streets for search. A row click sends the chosen street to one of six screens chosen by
 * source and closes the search sheet.
 */
public class AdapterStreet extends RecyclerView.Adapter<AdapterStreet.ViewHolder> {

    //Data member
    private ArrayList<StreetViewModel> StreetList = new ArrayList<>();
    private int source=0;


    //--------------------------------------------------------------------------------------------------------------

    //Adapter constructor
    public AdapterStreet(ArrayList<StreetViewModel> streets, int source) {
        // Keeps the caller's list, not a copy.
        StreetList=streets;
        this.source=source;
    }

    //Method for assigning new value to Street list
    public void setItems(ArrayList<StreetViewModel> items) {
        // Only swaps the reference. The caller must notify the adapter for rows to redraw.
        StreetList=items;
    }



    //Function for creating a new row in list
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_street, parent, false);
        return new ViewHolder(view);
    }


    //Function for updating recycler contents
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // StreetName must not be null, since equals and startsWith are called on it below.
        final StreetViewModel street = StreetList.get(position);

        //if StreetName is neither "متفرقه" nor starts with "خیابان", the word خیابان is added at start
        if (street.StreetName.equals("متفرقه")){
            holder.TxtStreetName.setText(street.StreetName);
        }else if(street.StreetName.startsWith("خیابان")){
            holder.TxtStreetName.setText(street.StreetName);
        }else{
            // Example: a name "Azadi" is shown with the prefix and a space, while a name already
            // starting with the prefix is shown as is.
            holder.TxtStreetName.setText("خیابان "+street.StreetName);
        }
        holder.TxtStreetId.setText(String.valueOf(street.StreetId));


        //Function for deciding what to do when user clicks a row in list
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cases 1, 2 and 6 fill filter sheets and store the id as a String next to the
                // bare name. Cases 3 to 5 keep the numeric id. Every case shows the row's own label,
                // so the street word is added only where the row adds it. Values other than 1 to 6,
                // including the default 0, leave the sheet open.
                switch (source) {
                    case 1:
                        MyEshterakActivity.FilterEshterakBottomSheet.BtsFilteredStreetId=String.valueOf(street.StreetId);
                        MyEshterakActivity.FilterEshterakBottomSheet.BtsFilteredStreetName=street.StreetName;
                        MyEshterakActivity.FilterEshterakBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 2:
                        MyGhabzActivity.FilterGhabzBottomSheet.BtsFilteredStreetId=String.valueOf(street.StreetId);
                        MyGhabzActivity.FilterGhabzBottomSheet.BtsFilteredStreetName=street.StreetName;
                        MyGhabzActivity.FilterGhabzBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    // These write to static fields, so the target screen must exist when the row
                    // is clicked.
                    case 3:
                        EshterakEditActivity.StreetId=street.StreetId;
                        EshterakEditActivity.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 4:
                        BtsAddEshterak.StreetId=street.StreetId;
                        BtsAddEshterak.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 5:
                        MoshtarakFolderEshterakInfo.StreetId=street.StreetId;
                        MoshtarakFolderEshterakInfo.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;

                    case 6:
                        VosooliReportActivity.FilterVosooliBottomSheet.BtsFilteredStreetId=String.valueOf(street.StreetId);
                        VosooliReportActivity.FilterVosooliBottomSheet.BtsFilteredStreetName=street.StreetName;
                        VosooliReportActivity.FilterVosooliBottomSheet.TxtStreetName.setText(holder.TxtStreetName.getText());
                        BtsSearchStreet.BtsDialog.dismiss();
                        break;
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return StreetList.size();
    }



    //View holder for each list item (row)
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtStreetName;
        TextView TxtStreetId;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtStreetName =itemView.findViewById(R.id.txt_lItem_streetName);
            TxtStreetId =itemView.findViewById(R.id.txt_lItem_streetId);

        }
    }

}
