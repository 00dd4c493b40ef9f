/*
 * Lists saved addresses in a RecyclerView and, when a row is tapped, hands that address to
 * whichever screen opened the address picker. The constructor stores the list and a Source code.
 * onBindViewHolder fills each row's name and address text and attaches a click listener. By
 * Source, the listener writes the address into static fields of the edit activity, the add sheet
 * or the info fragment, then dismisses the BtsSelectAddress dialog.
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.EshterakEditActivity;
import org.cyririo.eshterakyar.BottomSheet.BtsAddEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.eshterakyar.Frgment.MoshtarakFolderEshterakInfo;
import org.cyririo.eshterakyar.Model.AddressListViewModel;
import org.cyririo.eshterakyar.R;

public class AdapterPersonAddress extends RecyclerView.Adapter<AdapterPersonAddress.ViewHolder> {

    //Data member
    private ArrayList<AddressListViewModel> AddressList = new ArrayList<>();
    /**
     * Static, so every instance shares it: constructing another AdapterPersonAddress changes where
     * rows of all existing instances send their address when clicked.
     */
    public static int Source;


    //--------------------------------------------------------------------------------------------------------------

    //Adapter constructor
    public AdapterPersonAddress(ArrayList<AddressListViewModel> addresses, int source) {
        // The caller's list is kept by reference, not copied, so later changes the caller makes to
        // it show up in getItemCount and binding.
        AddressList=addresses;
        Source=source;
    }

    //Method for assigning new value to AddressList
    public void setItems(ArrayList<AddressListViewModel> items) {
        // Swaps in the new list by reference; any position bound after this call indexes into
        // items.
        AddressList=items;
    }



    //Function for creating a new row in list
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent without attaching, so the row gets the parent's layout params
        // while RecyclerView does the attaching itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_person_address, parent, false);
        return new ViewHolder(view);
    }


    //Function for updating recycler contents
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // item is final so the listener below keeps the address of this position; each rebind of a
        // recycled holder sets a fresh listener, so a reused row never acts on its earlier item.
        final AddressListViewModel item = AddressList.get(position);
        holder.TxtAddressName.setText(item.AddressName);
        holder.TxtAddress.setText(item.Address);

        //Function for deciding what to do when user clicks a row in list
        holder.MainLayout.setOnClickListener(new View.OnClickListener() {
            //it uses a trigger number (Source) to decide whether to set selected address to Eshterak edit activity,
            // to Eshterak add btsheet or to Eshterak info fragment
            @Override
            public void onClick(View v) {
                // Source is read when the row is clicked, not when it is bound. Any value other
                // than 1, 2 or 3 does nothing and leaves the dialog open.
                switch(Source) {
                    case 1:
                        EshterakEditActivity.Address=item.Address;
                        EshterakEditActivity.TxtAddress.setText(item.Address);
                        EshterakEditActivity.BtnSelectAddress.setText("تغییر آدرس");
                        // Each case needs BtsSelectAddress.BtsDialog and the target screen's
                        // static views to be set before a row is clicked.
                        BtsSelectAddress.BtsDialog.dismiss();
                        break;

                    case 2:
                        BtsAddEshterak.Address=item.Address;
                        BtsAddEshterak.TxtAddress.setText(item.Address);
                        BtsAddEshterak.BtnSelectAddress.setText("تغییر آدرس");
                        BtsSelectAddress.BtsDialog.dismiss();
                        break;

                    // Unlike cases 1 and 2, the info fragment gets the address and its text but no
                    // button label change.
                    case 3:
                        MoshtarakFolderEshterakInfo.Address=item.Address;
                        MoshtarakFolderEshterakInfo.TxtAddress.setText(item.Address);
                        BtsSelectAddress.BtsDialog.dismiss();
                        break;
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return AddressList.size();
    }


    //View holder for each list item (row)
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout MainLayout;
        TextView TxtAddressName;
        TextView TxtAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            MainLayout = itemView.findViewById(R.id.layout_lItem_main);
            TxtAddressName =itemView.findViewById(R.id.txt_lItem_addressName);
            TxtAddress =itemView.findViewById(R.id.txt_lItem_address);

        }
    }

}
