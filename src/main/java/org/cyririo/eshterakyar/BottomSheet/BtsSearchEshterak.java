package org.cyririo.eshterakyar.BottomSheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterEshterakList;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that searches subscriptions (eshterak) on the server and lists them with
 * AdapterEshterakList. Its select button writes the subscription and its donor into the screen
 * chosen by source (2 fills GhabzEditActivity) and dismisses the sheet through the static Dialog.
 */
public class BtsSearchEshterak extends BtsSearchList {

    /**
     * The dialog of the sheet created last; AdapterEshterakList dismisses it after a pick.
     */
    public static Dialog Dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog = super.onCreateDialog(savedInstanceState);
        return Dialog;
    }

    @Override
    protected String getSearchHint() {
        return "شماره اشتراک، نام نیکوکار، اهداکننده یا موبایل";
    }

    @Override
    protected String getSearchUrl() {
        return Master.Search_Eshterak_URL();
    }

    @Override
    protected String getNothingFoundMessage() {
        return "هیچ اشتراکی یافت نشد";
    }

    @Override
    protected RecyclerView.Adapter<?> makeAdapter(JSONArray response) throws JSONException {
        ArrayList<EshterakListViewModel> eshterakList = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject e = response.getJSONObject(i);
            eshterakList.add(new EshterakListViewModel(e.getLong("EshterakId"), e.getLong("PersonId"), e.getString("PersonFullName"),
                    e.getString("GhabzTypeName"), e.getString("EhdaKonandeh"), e.getString("StreetName"), e.getInt("StreetId"),
                    e.isNull("StreetRadif") ? null : e.getDouble("StreetRadif"), e.getString("Phone"), e.getString("Mobile"),
                    e.getLong("Amount"), e.getString("Address"), e.getBoolean("Hazf")));
        }
        return new AdapterEshterakList(eshterakList, source);
    }
}
