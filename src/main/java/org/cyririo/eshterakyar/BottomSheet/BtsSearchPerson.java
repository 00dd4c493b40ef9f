package org.cyririo.eshterakyar.BottomSheet;

import android.app.Dialog;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterRecyclerView.AdapterPerson;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonListViewModel;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bottom sheet that searches donors (persons) on the server and lists them with AdapterPerson. A
 * tap on a row writes the person into the screen chosen by source (1 fills EshterakEditActivity,
 * 2 fills GhabzEditActivity) and dismisses the sheet through the static Dialog.
 */
public class BtsSearchPerson extends BtsSearchList {

    /**
     * The dialog of the sheet created last; AdapterPerson dismisses it after a pick.
     */
    public static Dialog Dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog = super.onCreateDialog(savedInstanceState);
        return Dialog;
    }

    @Override
    protected String getSearchHint() {
        return "نام، نام خانوادگی، موبایل یا کد نیکوکار";
    }

    @Override
    protected String getSearchUrl() {
        return Master.Search_Person_URL();
    }

    @Override
    protected String getNothingFoundMessage() {
        return "هیچ نیکوکاری یافت نشد";
    }

    @Override
    protected RecyclerView.Adapter<?> makeAdapter(JSONArray response) throws JSONException {
        ArrayList<PersonListViewModel> personList = new ArrayList<>();
        for (int i = 0; i < response.length(); i++) {
            JSONObject p = response.getJSONObject(i);
            personList.add(new PersonListViewModel(p.getLong("PersonId"), p.getString("Name"), p.getString("Family"),
                    p.getString("NationalCode"), p.getString("FatherName"), p.getString("Job"), p.getString("Tell"),
                    p.getString("Mobile"), p.getString("Mobile2"), p.getString("HomeTell"), p.getString("OfficeTell"),
                    p.getString("Fax"), p.getString("Address"), p.getString("HomeAddr"), p.getString("OfficeAddr")));
        }
        return new AdapterPerson(personList, source);
    }
}
