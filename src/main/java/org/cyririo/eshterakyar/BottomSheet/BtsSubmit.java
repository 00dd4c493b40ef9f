/*
 * A bottom sheet that shows the progress and outcome of a submission through a title, a message,
 * and either a spinner or a status icon. Callers create the dialog, then drive it through
 * setBtsTitle, setBtsMessage and the four setState methods.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.cyririo.eshterakyar.R;

public class BtsSubmit extends BottomSheetDialogFragment {

    /**
     * An instance field here, unlike the static dialog fields of the other sheets.
     */
    public BottomSheetDialog BtsDialog;
    public int source = 0;
    public TextView TxtBtsTitle;
    public ImageView ImgBts;
    public ProgressBar PrgLoading;
    public TextView TxtMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_submit, null);
        BtsDialog.setContentView(view);

        // These views exist only after onCreateDialog runs, so every setter below must be called
        // after the dialog is created.
        TxtBtsTitle = view.findViewById(R.id.txt_btsSubmit_title);
        ImgBts = view.findViewById(R.id.img_btsSubmit);
        PrgLoading = view.findViewById(R.id.prgBar_btsSubmit_loading);
        TxtMessage = view.findViewById(R.id.txt_btsSubmit_message);

        return BtsDialog;

    }

    public void setBtsTitle(String value){
        TxtBtsTitle.setText(value);
    }

    public void setBtsMessage(String value){
        TxtMessage.setText(value);
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space, so swapping the icon and the spinner
     * does not shift the layout.
     */
    public void setStateLoading() {
        ImgBts.setVisibility(View.INVISIBLE);
        PrgLoading.setVisibility(View.VISIBLE);
    }
    public  void setStateError(){
        PrgLoading.setVisibility(View.INVISIBLE);
        // The error, success and warning states differ only in the drawable, and each hides the
        // spinner first.
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.error));
        ImgBts.setVisibility(View.VISIBLE);
    }
    public void setStateSuccess(){
        PrgLoading.setVisibility(View.INVISIBLE);
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.tick));
        ImgBts.setVisibility(View.VISIBLE);
    }
    public void setStateWarning(){
        PrgLoading.setVisibility(View.INVISIBLE);
        ImgBts.setImageDrawable(getResources().getDrawable(R.drawable.warning));
        ImgBts.setVisibility(View.VISIBLE);
    }
}
