package org.cyririo.eshterakyar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;

import org.json.JSONException;

import java.util.ArrayList;

import org.cyririo.eshterakyar.Storage.StreetIdStorage;

/**
 * Background fetches of the officer's data that later screens rely on.
 */
public class GetInfoFromServer {

    /**
     * Fetches the officer's streets (all of them: no name or state filter) and keeps their ids in
     * StreetIdStorage.
     */
    public static void Get_StreetList_From_Server() {
        if (!Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            return;
        }
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                Master.GET_Street_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&filterStreetName=&filterActive=",
                null, response -> {
            ArrayList<Integer> streetIds = new ArrayList<>();
            try {
                for (int i = 0; i < response.length(); i++) {
                    streetIds.add(response.getJSONObject(i).getInt("StreetId"));
                }
                StreetIdStorage.setAll(streetIds);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace());
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
