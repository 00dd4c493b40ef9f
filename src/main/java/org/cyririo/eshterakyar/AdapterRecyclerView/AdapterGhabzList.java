/*
 * Binds bill records to rows that show the subscription id, state, Radif, bill type, month,
 * Ehdakonandeh, year, amount, contact numbers and address. The state badge's background and text
 * colour are picked from EshterakGhabzStateId, and the two pay areas are always hidden. Tapping
 * the detail area opens GhabzDetailActivity for the bill's EshterakGhabzId and sets a static flag
 * on MyGhabzActivity first. The list is held by reference and replaced through setItems without
 * any change notification.
 */
package org.cyririo.eshterakyar.AdapterRecyclerView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Activiy.GhabzDetailActivity;
import org.cyririo.eshterakyar.Activiy.MyGhabzActivity;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;

public class AdapterGhabzList extends RecyclerView.Adapter<AdapterGhabzList.ViewHolder> {

    private ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public Context context;

    public AdapterGhabzList(ArrayList<GhabzListVeiwModel> GhabzList) {
        this.GhabzList = GhabzList;
        this.context = context;
    }

    /**
     * Reference swap only; the caller must notify the adapter for visible rows to change.
     */
    public void setItems(ArrayList<GhabzListVeiwModel> GhabzList) {
        this.GhabzList = GhabzList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_myghabz, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final GhabzListVeiwModel ghabz = GhabzList.get(position);

        holder.TxtEshterakId.setText(Lib.persianNumber(String.valueOf(ghabz.EshterakId)));
        holder.TxtGhabzStateName.setText(ghabz.GhabzStateName);
        holder.TxtRadif.setText(Lib.persianNumber(String.valueOf(ghabz.Radif)));
        holder.TxtGhabzTypeName.setText("قبض " + ghabz.GhabzTypeName);
        holder.TxtMonthTypeName.setText(ghabz.MonthTypeName);
        holder.TxtEhdakonandeh.setText(ghabz.Ehdakonandeh);
        holder.TxtYear.setText(Lib.persianNumber(String.valueOf(ghabz.Year)));
        // The amount is formatted as plain digits by Lib.formatAmount first, then converted to
        // Persian digits.
        holder.TxtAmout.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(ghabz.Amount))));
        // A number counts as absent when it is null, empty or the literal text "null", a value
        // that can come from data serialised as a string. Both absent gives a blank field, and
        // only one present gives that one. Both present gives "Mobile, Tell" with each side
        // converted separately, so Mobile "12" and Tell "34" show as the Persian digits of "12,
        // 34".
        if (ghabz.Mobile == null || ghabz.Mobile.equals("") || ghabz.Mobile.equals("null")) {
            if (ghabz.Tell == null || ghabz.Tell.isEmpty() || ghabz.Tell.equals("null")) {
                holder.TxtMobile.setText("");
            } else {
                holder.TxtMobile.setText(Lib.persianNumber(ghabz.Tell));
            }
        } else {
            if (ghabz.Tell == null || ghabz.Tell.equals("") || ghabz.Tell.equals("null")) {
                holder.TxtMobile.setText(Lib.persianNumber(ghabz.Mobile));
            } else {
                holder.TxtMobile.setText(Lib.persianNumber(ghabz.Mobile) + ", " + Lib.persianNumber(ghabz.Tell));
            }
        }

        // Unlike the numbers, an address is blanked only when null or empty, so the literal "null"
        // would be shown. A real address is passed through persianNumber so any digits in it are
        // converted.
        if (ghabz.Address == null || ghabz.Address.equals("")) {
            holder.TxtAddress.setText("");
        } else {
            holder.TxtAddress.setText(Lib.persianNumber(ghabz.Address));
        }

        // State 4 gets background 13 with rgb(94,91,9), state 5 gets background 16 with
        // rgb(129,37,16), and any other id gets background 15 with rgb(129,36,16). Each branch
        // sets both values, so a recycled row never keeps the previous bill's badge.
        if (ghabz.EshterakGhabzStateId == 4) {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(94, 91, 9));
        } else if (ghabz.EshterakGhabzStateId == 5) {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 37, 16));
        } else {
            holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
            holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
        }

        // Both pay areas are hidden on every bind, and INVISIBLE keeps their space in the layout.
        holder.LayoutPayGhabz.setVisibility(View.INVISIBLE);
        holder.LayoutGroupPay.setVisibility(View.INVISIBLE);
        // Set again on every bind with the final ghabz captured, so a reused holder opens the bill
        // now in that position.
        holder.LayoutGhabzDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Master.MASTER_CONTEXT, GhabzDetailActivity.class);
                intent.putExtra("EshterakGhabzId", ghabz.EshterakGhabzId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The static flag is set before startActivity so MyGhabzActivity can tell that the
                // detail screen is being opened.
                MyGhabzActivity.GoingToGhabzDetailActivity = true;
                Master.MASTER_CONTEXT.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return GhabzList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout MainLayout;
        TextView TxtEshterakId;
        TextView TxtGhabzStateName;
        TextView TxtRadif;
        TextView TxtGhabzTypeName;
        TextView TxtMonthTypeName;
        TextView TxtEhdakonandeh;
        TextView TxtYear;
        TextView TxtAmout;
        TextView TxtMobile;
        TextView TxtAddress;
        LinearLayout LayoutGhabzDetail;
        LinearLayout LayoutPayGhabz;
        LinearLayout LayoutGroupPay;

        public ViewHolder(View view) {
            super(view);
            MainLayout = view.findViewById(R.id.layout_list_item_a_myGhabz_main);
            TxtEshterakId = view.findViewById(R.id.txt_eshterakId);
            TxtGhabzStateName = view.findViewById(R.id.txt_ghabzStateName);
            TxtRadif = view.findViewById(R.id.txt_radif);
            TxtGhabzTypeName = view.findViewById(R.id.txt_ghabzTypeName);
            TxtMonthTypeName = view.findViewById(R.id.txt_monthType);
            TxtEhdakonandeh = view.findViewById(R.id.txt_ehdakonandeh);
            TxtYear = view.findViewById(R.id.txt_year);
            TxtAmout = view.findViewById(R.id.txt_ghabzAmount);
            TxtMobile = view.findViewById(R.id.txt_mobile);
            TxtAddress = view.findViewById(R.id.txt_address);
            LayoutGhabzDetail = view.findViewById(R.id.layout_lItem_ghabzDetail);
            LayoutPayGhabz = view.findViewById(R.id.layout_lItem_pay);
            LayoutGroupPay = view.findViewById(R.id.group_Pay);
        }
    }
}
