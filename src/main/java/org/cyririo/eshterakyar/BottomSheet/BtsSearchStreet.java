/*
 * Runs a street-name search for the logged-in officer and shows the matches in a bottom sheet.
 * onCreateDialog binds the list to StreetList and starts a first search with the name field still
 * empty. The search button and the keyboard's search key start later searches. Each search sends
 * one Volley GET through Master.REQUEST_QUEUE, and its reply refills StreetList and refreshes the
 * adapter.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterStreet;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.StreetViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches the officer's streets by name and lists them with AdapterStreet, which writes the
 * chosen street into the screen named by source (see AdapterStreet) and dismisses BtsDialog.
 */
public class BtsSearchStreet extends BottomSheetDialogFragment {

    /**
     * Static and overwritten by each onCreateDialog, so it holds the dialog of the most recently
     * created sheet.
     */
    public static Dialog BtsDialog;
    /**
     * Read only once, when the adapter is built in onCreateDialog, so it must be set before the
     * dialog is created.
     */
    public int source = 0;
    /**
     * Only ever cleared and appended to, never replaced, so the list handed to the adapter stays
     * the same object across searches.
     */
    private final ArrayList<StreetViewModel> StreetList = new ArrayList<>();
    private LinearLayout MainLayout;
    private EditText EdtStreetName;
    private ProgressBar PrgLoading;
    private RecyclerView RecyclerView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BtsDialog = super.onCreateDialog(savedInstanceState);
        View view = View.inflate(getContext(), R.layout.bottomsheet_search_street, null);
        BtsDialog.setContentView(view);
        MainLayout = view.findViewById(R.id.layout_bts_searchStreet_main);
        EdtStreetName = view.findViewById(R.id.edt_bts_searchStreet_name);
        PrgLoading = view.findViewById(R.id.prgBar_bts_searchStreet);
        RecyclerView = view.findViewById(R.id.recyclerView_bts_searchStreet);
        Button BtnSearch = view.findViewById(R.id.btn_bts_searchStreet);

        RecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.setItemAnimator(new DefaultItemAnimator());
        RecyclerView.setAdapter(new AdapterStreet(StreetList, source));

        BtnSearch.setOnClickListener(v -> Get_StreetList_From_Server());
        EdtStreetName.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false so the EditText keeps its default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            Get_StreetList_From_Server();
            return true;
        });

        Get_StreetList_From_Server();
        return BtsDialog;
    }

    /**
     * The same request as the officer's street list: GET_Street_URL with the stored MAMOR_ID and
     * the typed name; the reply is an array of {StreetId, StreetName, Active}.
     */
    private void Get_StreetList_From_Server() {
        // When offline it returns before the progress bar is shown, so nothing is left spinning.
        if (!Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            Lib.bottomErrorMessage(MainLayout, "دسترسی به اینترنت ندارید");
            return;
        }
        PrgLoading.setVisibility(View.VISIBLE);
        // An unset MAMOR_ID is sent as -1. The typed name is URL-encoded so spaces and Persian
        // letters survive, and filterActive goes out empty, as in GetInfoFromServer's unfiltered
        // fetch.
        String url = Master.GET_Street_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                + "&filterStreetName=" + Uri.encode(EdtStreetName.getText().toString()) + "&filterActive=";
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, response -> {
            PrgLoading.setVisibility(View.GONE);
            // Cleared before parsing, so a new reply replaces the previous results instead of
            // extending them.
            StreetList.clear();
            try {
                for (int i = 0; i < response.length(); i++) {
                    JSONObject object = response.getJSONObject(i);
                    // Street names get Persian digits, so "12" becomes "۱۲". A missing key or a
                    // wrong type throws JSONException.
                    StreetList.add(new StreetViewModel(object.getInt("StreetId"),
                            Lib.persianNumber(object.getString("StreetName")), object.getBoolean("Active")));
                }
                if (StreetList.isEmpty()) Lib.bottomErrorMessage(MainLayout, "هیچ خیابانی یافت نشد");
            } catch (JSONException e) {
                // Drops rows added before the bad element, so a half-parsed reply is never shown.
                StreetList.clear();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
            }
            RecyclerView.getAdapter().notifyDataSetChanged();
        }, error -> {
            // A failed request leaves StreetList and the shown rows as the last search left them.
            PrgLoading.setVisibility(View.GONE);
            Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد");
        });
        // A 60-second timeout and zero retries give one error snackbar instead of repeated
        // requests.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
