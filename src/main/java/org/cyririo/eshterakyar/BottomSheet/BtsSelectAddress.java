/*
 * Shows a bottom sheet that fetches one person's address list with a Volley GET and renders it in
 * a RecyclerView, or shows a status message instead. onCreateDialog inflates the layout, binds the
 * three views and immediately starts the request. The person id must therefore already be set by
 * SetPersonId, or restored in onCreate from the arguments. The response or error callback then
 * toggles the progress bar, the message and the list adapter. The static BtsDialog and Source
 * fields are shared by every instance of the sheet.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterPersonAddress;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.AddressListViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that loads one person's addresses from the server and lists them. SetPersonId must
 * be called before the dialog is created, because loading starts inside onCreateDialog. The id is
 * kept in the arguments too, so a sheet the system recreates loads the same person.
 */
public class BtsSelectAddress extends BottomSheetDialogFragment {

    /**
     * Static, so it holds the dialog of whichever instance was created last. Every new sheet
     * replaces the one held before, and the sheet releases its own when its view is destroyed.
     */
    public static Dialog BtsDialog;
    /**
     * Static, so one value applies to all instances; it is read only when a response arrives and
     * is handed to AdapterPersonAddress, so it must be set before the request completes.
     */
    public static int Source;
    private RecyclerView RecyclerView;
    private ProgressBar PrgLoading;
    private TextView TxtMessage;
    /**
     * Filled by the response callback and passed to the adapter; it is cleared only when a
     * non-empty response arrives.
     */
    private ArrayList<AddressListViewModel> addressList = new ArrayList<>();
    /**
     * Zero means no person, in which case no request is sent.
     */
    private long PersonId;


    public void SetPersonId(long value) {
        PersonId = value;
        Bundle arguments = new Bundle();
        // Same key that onCreate reads back.
        arguments.putLong("PersonId", value);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // getLong returns 0 when the key is absent, which later suppresses the request.
            PersonId = getArguments().getLong("PersonId");
        }
    }

    @Override
    public void onDestroyView() {
        // Compares by identity so that a newer sheet's dialog, stored after this one, is not
        // cleared when this older sheet is torn down.
        if (BtsDialog == getDialog()) {
            BtsDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_select_address, null);
        BtsDialog.setContentView(view);

        // The views must be bound before the load call below, because Get_Addresses_From_Server
        // touches all three straight away.
        RecyclerView = view.findViewById(R.id.recyclerView_bts_selectAddress);
        PrgLoading = view.findViewById(R.id.prgBar_bts_selectAddr_loading);
        TxtMessage = view.findViewById(R.id.txt_bts_selectAddr_message);

        Get_Addresses_From_Server();

        // Expand the sheet to the full screen height when shown
        BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialog1.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Reads the activity at show time and uses the full display height in pixels, e.g.
                // 2340 on a 1080×2340 screen, so the sheet covers the screen.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowHeight = displayMetrics.heightPixels;
                if (layoutParams != null) {
                    layoutParams.height = windowHeight;
                }
                bottomSheet.setLayoutParams(layoutParams);
                // Without this the behavior would stop at its peek height rather than at the new
                // full height.
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        return BtsDialog;
    }

    private void Get_Addresses_From_Server() {

        // Resets the views to a blank state first, so a repeat call drops any earlier message or
        // list; with PersonId 0 the sheet simply stays blank.
        TxtMessage.setVisibility(View.GONE);
        PrgLoading.setVisibility(View.GONE);
        RecyclerView.setAdapter(null);
        if (PersonId != 0) {

            // When offline no request is queued and the message is shown at once.
            if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                PrgLoading.setVisibility(View.VISIBLE);

                // The id is appended as a query string, e.g. base URL + "?personId=42". Volley
                // delivers both listeners on the main thread, so they may touch the views
                // directly.
                JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                        Master.GET_PersonAddress_URL() + "?personId=" + PersonId,
                        null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array shows a message in place of an empty list.
                        if (response.length() != 0) {
                            // Clears old entries so a reload does not append to earlier results.
                            addressList.clear();
                            try {

                                for (int i = 0; i < response.length(); i++) {

                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // Each object must carry string fields AddressName and
                                    // Address; a missing key throws JSONException and lands in the
                                    // catch below. Both values pass through Lib.persianNumber
                                    // before display.
                                    String AddressName = Lib.persianNumber(jsonObject.getString("AddressName"));
                                    String Address = Lib.persianNumber(jsonObject.getString("Address"));
                                    addressList.add(new AddressListViewModel(AddressName, Address));
                                }

                                PrgLoading.setVisibility(View.GONE);
                                // A fresh layout manager and adapter are attached for each
                                // response; the adapter gets the list and the static Source value.
                                RecyclerView.setLayoutManager(new LinearLayoutManager(Master.MASTER_CONTEXT));
                                RecyclerView.setItemAnimator(new DefaultItemAnimator());
                                RecyclerView.setAdapter(new AdapterPersonAddress(addressList, Source));

                            } catch (JSONException e) {
                                // Same text as the request error path, so parse failures and
                                // request failures look alike to the user.
                                TxtMessage.setText("خطایی رخ داد");
                                PrgLoading.setVisibility(View.GONE);
                                TxtMessage.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        } else {
                            TxtMessage.setText("هیچ آدرسی یافت نشد");
                            PrgLoading.setVisibility(View.GONE);
                            TxtMessage.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TxtMessage.setText("خطایی رخ داد");
                        PrgLoading.setVisibility(View.GONE);
                        TxtMessage.setVisibility(View.VISIBLE);
                        error.printStackTrace();
                    }
                });

                // Runs asynchronously on the shared queue; this method returns before any result
                // arrives.
                Master.REQUEST_QUEUE.add(request);


            } else {
                TxtMessage.setText("خطا هنگام اتصال به اینترنت");
                // Unlike the other failure paths, this one also hides the list itself.
                RecyclerView.setVisibility(View.GONE);
                PrgLoading.setVisibility(View.GONE);
                TxtMessage.setVisibility(View.VISIBLE);

            }

        }

    }
}
