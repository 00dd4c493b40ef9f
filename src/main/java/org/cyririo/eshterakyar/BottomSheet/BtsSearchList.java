/*
 * Provides the base for the searchable bottom sheets. onCreateDialog inflates the shared layout,
 * sets the subclass's hint, wires the search button and stretches the sheet to the screen height
 * when it is shown. Each search clears the previous rows and message, then sends the trimmed text,
 * with Latin digits, as searchText to the subclass's URL. The reply ends in the nothing-found
 * message, the rows built by makeAdapter, or a general error.
 */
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

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Bottom sheet (layout bottomsheet_search_list) that sends the typed text to the server and lists
 * the answer. BtsSearchPerson and BtsSearchEshterak supply the hint, the URL, the message for an
 * empty answer and the adapter of the rows.
 */
public abstract class BtsSearchList extends BottomSheetDialogFragment {

    /**
     * The screen that a pick fills (see the adapter of the subclass).
     */
    public int source = 0;
    /**
     * These are set in onCreateDialog, and Search_From_Server relies on them, so a search can only
     * run after the dialog has been created.
     */
    private EditText EdtSearch;
    private ProgressBar PrgLoading;
    private TextView TxtMessage;
    private RecyclerView RecyclerView;

    protected abstract String getSearchHint();

    protected abstract String getSearchUrl();

    protected abstract String getNothingFoundMessage();

    /**
     * The adapter of the rows of a non-empty answer.
     */
    protected abstract RecyclerView.Adapter<?> makeAdapter(JSONArray response) throws JSONException;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog sheetDialog = super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_search_list, null);
        sheetDialog.setContentView(view);

        EdtSearch = view.findViewById(R.id.edt_bts_search);
        Button btnSearch = view.findViewById(R.id.btn_bts_search);
        PrgLoading = view.findViewById(R.id.prgBar_bts_search);
        TxtMessage = view.findViewById(R.id.txt_bts_search_message);
        RecyclerView = view.findViewById(R.id.recyclerView_bts_search);
        RecyclerView.setLayoutManager(new LinearLayoutManager(Master.MASTER_CONTEXT));
        Lib.setLightFont(view.findViewById(R.id.layout_bts_search_main));
        EdtSearch.setHint(getSearchHint());

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search_From_Server();
            }
        });

        // Expand the sheet to the full screen height when shown
        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the container frame that the Material BottomSheetDialog
                // creates. Giving it the display height and the expanded state opens it fully
                // instead of at its peek height.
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
        return sheetDialog;
    }

    private void Search_From_Server() {
        // The old rows and message are cleared first, so results from an earlier search never stay
        // visible while a new one loads or fails.
        RecyclerView.setAdapter(null);
        TxtMessage.setVisibility(View.GONE);
        if (!Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            showMessage("خطا هنگام اتصال به اینترنت");
            return;
        }
        PrgLoading.setVisibility(View.VISIBLE);
        // For example, the typed text " 12 ab " is trimmed to "12 ab" and Uri.encode turns it into
        // "12%20ab". Empty text is sent as "searchText=".
        String url = getSearchUrl() + "?searchText=" + Uri.encode(Lib.englishNumber(EdtSearch.getText().toString().trim()));
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            PrgLoading.setVisibility(View.GONE);
            // An empty array means nothing was found; only a non-empty array reaches makeAdapter.
            if (response.length() == 0) {
                showMessage(getNothingFoundMessage());
                return;
            }
            try {
                // The catch covers the JSONException that makeAdapter throws on a missing key or a
                // wrong type, so one bad row drops the whole list.
                RecyclerView.setAdapter(makeAdapter(response));
            } catch (Exception e) {
                showMessage("خطایی رخ داد");
            }
        }, error -> {
            PrgLoading.setVisibility(View.GONE);
            showMessage("خطایی رخ داد");
        });
        // A 60-second timeout with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * The progress bar is left as it is here; each caller hides it before calling.
     */
    private void showMessage(String message) {
        TxtMessage.setText(message);
        TxtMessage.setVisibility(View.VISIBLE);
    }
}
