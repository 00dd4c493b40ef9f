package org.cyririo.eshterakyar.BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterPerson;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonListViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bottom sheet that searches donors (persons) on the server and lists them with AdapterPerson. A
 * tap on a row writes the person into the screen chosen by source and dismisses the sheet through
 * the static Dialog.
 */
public class BtsSearchPerson extends BottomSheetDialogFragment {

    /**
     * 1 fills EshterakEditActivity, 2 fills GhabzEditActivity (see AdapterPerson).
     */
    public int source = 0;
    /**
     * The dialog of the sheet created last; AdapterPerson dismisses it after a pick.
     */
    public static Dialog Dialog;
    private EditText EdtSearch;
    private ProgressBar PrgLoading;
    private TextView TxtMessage;
    private RecyclerView RecyclerView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog = super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_search_list, null);
        Dialog.setContentView(view);

        EdtSearch = view.findViewById(R.id.edt_bts_search);
        Button btnSearch = view.findViewById(R.id.btn_bts_search);
        PrgLoading = view.findViewById(R.id.prgBar_bts_search);
        TxtMessage = view.findViewById(R.id.txt_bts_search_message);
        RecyclerView = view.findViewById(R.id.recyclerView_bts_search);
        RecyclerView.setLayoutManager(new LinearLayoutManager(Master.MASTER_CONTEXT));
        Lib.setLightFont(view.findViewById(R.id.layout_bts_search_main));
        EdtSearch.setHint("نام، نام خانوادگی، موبایل یا کد نیکوکار");

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search_Person_From_Server();
            }
        });

        // Expand the sheet to the full screen height when shown
        Dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                if (layoutParams != null) {
                    layoutParams.height = displayMetrics.heightPixels;
                }
                bottomSheet.setLayoutParams(layoutParams);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return Dialog;
    }

    private void Search_Person_From_Server() {
        RecyclerView.setAdapter(null);
        TxtMessage.setVisibility(View.GONE);
        if (!Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            showMessage("خطا هنگام اتصال به اینترنت");
            return;
        }
        PrgLoading.setVisibility(View.VISIBLE);
        String url = Master.Search_Person_URL() + "?searchText=" + Uri.encode(Lib.englishNumber(EdtSearch.getText().toString().trim()));
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            PrgLoading.setVisibility(View.GONE);
            if (response.length() == 0) {
                showMessage("هیچ نیکوکاری یافت نشد");
                return;
            }
            try {
                ArrayList<PersonListViewModel> personList = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject p = response.getJSONObject(i);
                    personList.add(new PersonListViewModel(p.getLong("PersonId"), p.getString("Name"), p.getString("Family"),
                            p.getString("NationalCode"), p.getString("FatherName"), p.getString("Job"), p.getString("Tell"),
                            p.getString("Mobile"), p.getString("Mobile2"), p.getString("HomeTell"), p.getString("OfficeTell"),
                            p.getString("Fax"), p.getString("Address"), p.getString("HomeAddr"), p.getString("OfficeAddr")));
                }
                RecyclerView.setAdapter(new AdapterPerson(personList, source));
            } catch (Exception e) {
                showMessage("خطایی رخ داد");
            }
        }, error -> {
            PrgLoading.setVisibility(View.GONE);
            showMessage("خطایی رخ داد");
        });
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    private void showMessage(String message) {
        TxtMessage.setText(message);
        TxtMessage.setVisibility(View.VISIBLE);
    }
}
