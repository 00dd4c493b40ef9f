/*
 * Binds subscription records to rows that show the id, person, Ehdakonandeh, bill type, street,
 * formatted amount and state. The source value chosen at construction sets the mode: 1 hides the
 * select button, while 2 and 3 show it and make a click write the chosen EshterakId into
 * GhabzEditActivity's static fields and views, then dismiss the bottom sheet that holds the list.
 * The folder button opens MoshtarakFolderActivity only when StreetIdStorage contains the record's
 * street id; otherwise it shows a toast. Both paths work on static state shared with other screens
 * rather than on anything the adapter owns.
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.GhabzEditActivity;
import org.cyririo.eshterakyar.Activiy.MoshtarakFolderActivity;
import org.cyririo.eshterakyar.Activiy.MyEshterakActivity;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectEshterak;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Storage.StreetIdStorage;

public class AdapterEshterakList extends RecyclerView.Adapter<AdapterEshterakList.ViewHolder> {

    private ArrayList<EshterakListViewModel> EshterakList = new ArrayList<>();
    /**
     * Mode flag read on every bind and click; 2 and 3 select into GhabzEditActivity, 1 is browse
     * only.
     */
    private int source;

    public AdapterEshterakList(ArrayList<EshterakListViewModel> EshterakList, int source) {
        this.EshterakList = EshterakList;
        this.source = source;
    }

    /**
     * Replaces the reference only; nothing is notified here, so the caller must refresh the view.
     */
    public void setItems(ArrayList<EshterakListViewModel> EshterakList) {
        this.EshterakList = EshterakList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_eshterak_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final EshterakListViewModel eshterak = EshterakList.get(position);

        holder.TxtEshterakId.setText(Lib.persianNumber(String.valueOf(eshterak.EshterakId)));
        holder.TxtPersonFullName.setText(eshterak.PersonFullName);
        holder.TxtEhdakonandeh.setText(eshterak.EhdaKonandeh);
        holder.TxtGhabzTypeName.setText("قبض " + eshterak.GhabzTypeName);
        holder.TxtStreetName.setText(eshterak.StreetName);
        // The amount goes through String.valueOf, then Lib.formatAmount, then Lib.persianNumber,
        // in that order, so formatting works on the plain digits before they are converted.
        holder.TxtEshterakAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(eshterak.Amount))));

        // Hazf true shows the deleted label "حذف"; every other record shows "فعال".
        if (eshterak.Hazf) {
            holder.TxtEshterakState.setText("حذف");
        } else {
            holder.TxtEshterakState.setText("فعال");
        }

        // Source 1 hides the select button, and 2 or 3 show it; the button stays INVISIBLE, so it
        // keeps its space in the row.
        if (source==1)
        {
            holder.BtnSelect.setVisibility(View.INVISIBLE);
        }

        if (source==2)
        {
            holder.BtnSelect.setVisibility(View.VISIBLE);
        }

        if (source==3)
        {
            holder.BtnSelect.setVisibility(View.VISIBLE);
        }


        holder.BtnMoshtarakFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Access check: the folder opens only for streets held in StreetIdStorage, and a
                // record from any other street only gets the long toast.
                if (StreetIdStorage.contains(eshterak.StreetId)) {
                    Intent intent = new Intent(Master.MASTER_CONTEXT, MoshtarakFolderActivity.class);
                    intent.putExtra("EshterakId", eshterak.EshterakId);
                    intent.putExtra("PersonId", eshterak.PersonId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The shared static flag on MyEshterakActivity is set just before
                    // startActivity, so it is already true when the folder screen starts.
                    MyEshterakActivity.GoingToMoshtarakFolderActivity = true;
                    Master.MASTER_CONTEXT.startActivity(intent);
                } else {
                    // The toast uses the clicked view's context, not Master.MASTER_CONTEXT.
                    Toast.makeText(v.getContext(), "این نیکوکار متعلق به فرد دیگریست", Toast.LENGTH_LONG).show();
                }
            }
        });

        holder.BtnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Source 1 has no case, so a click does nothing in that mode, and the button is
                // hidden there anyway.
                switch (source)
                {
                    case 2:
                        // Assumes GhabzEditActivity's static views and BtsSearchEshterak.Dialog
                        // are already set up; a click before then throws a NullPointerException.
                        // The id is shown with String.valueOf and without persianNumber, unlike in
                        // the row.
                        GhabzEditActivity.EshterakId = eshterak.EshterakId;
                        GhabzEditActivity.TxtEshterakId.setText(String.valueOf(eshterak.EshterakId));
                        GhabzEditActivity.PersonId= eshterak.PersonId;
                        GhabzEditActivity.PersonFullName= eshterak.PersonFullName;
                        GhabzEditActivity.TxtPersonFullName.setText(eshterak.PersonFullName);

                        BtsSearchEshterak.Dialog.dismiss();
                        break;
                    case 3:
                        // Source 3 copies only the EshterakId, leaving GhabzEditActivity's person
                        // fields as they were, and closes BtsSelectEshterak.BtsDialog instead of
                        // the search dialog.
                        GhabzEditActivity.EshterakId = eshterak.EshterakId;
                        GhabzEditActivity.TxtEshterakId.setText(String.valueOf(eshterak.EshterakId));

                        BtsSelectEshterak.BtsDialog.dismiss();
                        break;
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return EshterakList.size();
    }

    /**
     * Each field is looked up once when the row is inflated, so binding does no findViewById
     * calls.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtEshterakId;
        TextView TxtPersonFullName;
        TextView TxtEhdakonandeh;
        TextView TxtGhabzTypeName;
        TextView TxtStreetName;
        TextView TxtEshterakAmount;
        TextView TxtEshterakState;
        Button BtnMoshtarakFolder;
        Button BtnSelect;

        public ViewHolder(View view) {
            super(view);
            MainLayout = view.findViewById(R.id.layout_list_item_a_myEshterak_main);
            TxtEshterakId = view.findViewById(R.id.txt_eshterakId);
            TxtPersonFullName = view.findViewById(R.id.txt_personFullName);
            TxtEhdakonandeh = view.findViewById(R.id.txt_ehdakonandeh);
            TxtGhabzTypeName = view.findViewById(R.id.txt_ghabzTypeName);
            TxtStreetName = view.findViewById(R.id.txt_streetName);
            TxtEshterakAmount = view.findViewById(R.id.txt_eshterakAmount);
            TxtEshterakState = view.findViewById(R.id.txt_State);
            BtnMoshtarakFolder = view.findViewById(R.id.btn_moshtarakFolder);
            BtnSelect = view.findViewById(R.id.btn_select);
        }
    }
}
