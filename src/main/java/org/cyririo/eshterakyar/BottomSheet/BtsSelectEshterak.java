/*
 * Shows a full-height bottom sheet listing subscriptions that the caller has already loaded; it
 * fetches nothing itself. The caller fills the public fields source, PersonFullName and
 * EshterakList before the dialog is created. onCreateDialog reads them once to pick the header
 * text and to build the AdapterEshterakList. The finished dialog is then published through the
 * static BtsDialog field.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterEshterakList;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.R;

public class BtsSelectEshterak extends BottomSheetDialogFragment {

    /**
     * Static, so it holds the dialog of the most recently created instance; nothing in this class
     * ever clears it.
     */
    public static Dialog BtsDialog;
    public int source = 0;
    /**
     * The literal string "null" is treated the same as empty, and either one skips setting the
     * header text.
     */
    public String PersonFullName = "";
    public ArrayList<EshterakListViewModel> EshterakList = new ArrayList<>();
    private TextView TxtBtsMessage;
    private RecyclerView RecyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass.
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This local shadows the static field of the same name; the static one is assigned only at
        // the end.
        BottomSheetDialog BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_select_eshterak, null);
        BtsDialog.setContentView(view);
        TxtBtsMessage = view.findViewById(R.id.txt_bts_message);
        RecyclerView = view.findViewById(R.id.recyclerView_bts_selectEshterak);

        if (!PersonFullName.isEmpty() && !PersonFullName.equals("null")) {
            // More than one subscription gets one header text and exactly one gets another; with
            // none, or with no usable name, the layout's own text stays.
            if (EshterakList.size() > 1) {
                TxtBtsMessage.setText("برای " + PersonFullName + " بیش از یک اشتراک ثبت شده است. لطفا اشتراک موردنظر را از لیست زیر انتخاب کنید");
            } else if (EshterakList.size() == 1) {
                TxtBtsMessage.setText("لیست اشتراک های ثبت شده برای " + PersonFullName);
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Master.MASTER_CONTEXT);
        RecyclerView.setLayoutManager(linearLayoutManager);
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Built once per dialog; source is an int passed by value, so changing it later does not
        // affect this adapter.
        RecyclerView.setAdapter(new AdapterEshterakList(EshterakList, source));

        // Expand the sheet to the full screen height when shown
        BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialog1.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Sizes the sheet to the full display height and expands it, so it opens covering
                // the screen rather than at its peek height.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowHeight = displayMetrics.heightPixels;
                if (layoutParams != null) {
                    layoutParams.height = windowHeight;
                }
                bottomSheet.setLayoutParams(layoutParams);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });

        // Publishes the dialog only after it is fully set up.
        BtsSelectEshterak.BtsDialog = BtsDialog;
        return BtsDialog;
    }

}
