/*
 * Runs the full donor registration screen. On create it fetches the pre-name and post-name lists
 * in two separate requests and fills the two spinners. On submit it reads the shared person form
 * through BtsAddPerson, checks the required fields, adds the ids chosen in the spinners and hands
 * the person to BtsAddPerson.Create_Person. That call's callback re-enables the button and then
 * either shows an error or opens the result screen. Network reachability is checked both before
 * the lists are loaded and before a person is submitted.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterSpinner.AdapterPostName;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPreName;
import org.cyririo.eshterakyar.BottomSheet.BtsAddPerson;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonViewModel;
import org.cyririo.eshterakyar.Model.PostNameViewModel;
import org.cyririo.eshterakyar.Model.PreNameViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new donor (person): the form_person fields shared with BtsAddPerson, plus pre-name
 * and post-name. On success it opens PersonCreateResultActivity with the new "PersonId" and
 * "PersonFullName".
 */
public class PersonEditActivity extends BaseActivity {
    public LinearLayout MainLayout;
    public ImageView ImgBack;
    public Spinner SpinnerPreName, SpinnerPostName;
    public Button BtnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_edit);

        MainLayout = findViewById(R.id.layout_a_personEdit_main);
        ImgBack = findViewById(R.id.img_back);
        SpinnerPreName = findViewById(R.id.spinner_personEdit_preName);
        SpinnerPostName = findViewById(R.id.spinner_personEdit_postName);
        BtnSubmit = findViewById(R.id.btn_personEdit_submit);

        // When there is no network, neither list is requested, so both spinners stay without an
        // adapter. Their getSelectedItem then returns null, and Submit leaves both ids unset.
        if (Lib.isNetworkReachable(this)) {
            // The two requests run independently and can finish in either order; each reply fills
            // only the spinner named by its kind.
            Get_Names_From_Server(Master.GET_PRENAMES_URL(), "PreName");
            Get_Names_From_Server(Master.GET_POSTNAMES_URL(), "PostName");
        } else
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");

        BtnSubmit.setOnClickListener(view -> Submit());
        ImgBack.setOnClickListener(view -> onBackPressed());
    }

    /**
     * Fills the pre-name or post-name spinner from a reply such as
     * [{"PreNameId":1,"PreNameText":"..."}]; kind is "PreName" or "PostName".
     */
    private void Get_Names_From_Server(String url, String kind) {
        // Both lists are created, but only the one matching kind is filled. The spinner's adapter
        // is set only after the whole array has parsed, so one object with a missing key or a
        // wrong type throws JSONException and leaves the spinner as it was.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET, url, null, (JSONArray response) -> {
            try {
                ArrayList<PreNameViewModel> preNames = new ArrayList<>();
                ArrayList<PostNameViewModel> postNames = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject obj = response.getJSONObject(i);
                    // Any kind other than "PreName" is read as a post-name, with the PostNameId
                    // and PostNameText keys.
                    if (kind.equals("PreName"))
                        preNames.add(new PreNameViewModel(obj.getInt("PreNameId"), obj.getString("PreNameText")));
                    else
                        postNames.add(new PostNameViewModel(obj.getInt("PostNameId"), obj.getString("PostNameText")));
                }
                if (kind.equals("PreName"))
                    SpinnerPreName.setAdapter(new AdapterPreName(this, R.layout.spinner_item, preNames));
                else
                    SpinnerPostName.setAdapter(new AdapterPostName(this, R.layout.spinner_item, postNames));
            } catch (JSONException e) {
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام دریافت اطلاعات");
            }
        }, (VolleyError error) -> Lib.bottomErrorMessage(MainLayout, "هنگام دریافت اطلاعات از سرور خطایی رخ داد"));
        // A 60-second timeout with no retries, so a request that times out is reported once
        // through the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }

    /**
     * Checks the required fields, then creates the person. An unchosen pre-name or post-name is
     * sent as 0.
     */
    private void Submit() {
        // The form is searched below MainLayout, so the form_person fields must sit inside
        // layout_a_personEdit_main.
        PersonViewModel person = BtsAddPerson.Read_Person_Form(MainLayout);
        String emptyField = BtsAddPerson.Empty_Field_Message(person);
        if (emptyField != null) {
            Lib.bottomErrorMessage(MainLayout, emptyField);
            return;
        }
        if (!Lib.isNetworkReachable(this)) {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            return;
        }
        // The selected items are cast to the view-model types that the two adapters were built
        // from in Get_Names_From_Server.
        if (SpinnerPreName.getSelectedItem() != null)
            person.PreNameId = ((PreNameViewModel) SpinnerPreName.getSelectedItem()).PreNameId;
        if (SpinnerPostName.getSelectedItem() != null)
            person.PostNameId = ((PostNameViewModel) SpinnerPostName.getSelectedItem()).PostNameId;
        // The button stays disabled while the create request is pending, so a second tap cannot
        // create the same person twice. The callback enables it again on success and on failure
        // alike.
        BtnSubmit.setEnabled(false);
        BtsAddPerson.Create_Person(person, personId -> {
            BtnSubmit.setEnabled(true);
            // Create_Person reports a refusal, an unreachable server and a non-numeric reply all
            // as 0, so this one test covers every failure.
            if (personId <= 0) {
                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                return;
            }
            Intent intent = new Intent(PersonEditActivity.this, PersonCreateResultActivity.class);
            intent.putExtra("PersonId", personId);
            // Built from the trimmed fields; for example, name "A" and family "B" give "A B".
            intent.putExtra("PersonFullName", person.Name + " " + person.Family);
            // This activity is not finished here, so going back from the result screen returns to
            // this form with its fields still filled.
            startActivity(intent);
        });
    }
}
