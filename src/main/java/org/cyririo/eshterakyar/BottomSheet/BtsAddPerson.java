/*
 * Combines the short donor form, shown as a bottom sheet, with static helpers that both this sheet
 * and PersonEditActivity use. Read_Person_Form collects the trimmed fields from a view tree.
 * Empty_Field_Message names the first missing required field. Create_Person posts the person and
 * reports the new id through OnPersonCreated. The sheet's save button runs these three in that
 * order. On success it writes the id and full name into the static fields of the screen chosen by
 * source and asks that screen to reload its lists for the new person. Every error is shown in the
 * sheet's own message line, and the sheet stays open.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.nio.charset.StandardCharsets;

import org.cyririo.eshterakyar.Activiy.EshterakEditActivity;
import org.cyririo.eshterakyar.Activiy.GhabzEditActivity;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.PersonViewModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;

/**
 * Bottom sheet with the short person (donor) form (layout form_person). Save creates the person on
 * the server and writes the new person into the screen chosen by source, as a pick in
 * BtsSearchPerson does. Read_Person_Form and Create_Person are shared with PersonEditActivity.
 */
public class BtsAddPerson extends BottomSheetDialogFragment {

    /**
     * 1 fills EshterakEditActivity, 2 fills GhabzEditActivity.
     */
    public int source = 0;

    /**
     * Called with the new PersonId, or with 0 when the server refused or could not be reached.
     */
    public interface OnPersonCreated {
        void onPersonCreated(long personId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.bottomsheet_add_person, null);
        dialog.setContentView(view);
        TextView txtMessage = view.findViewById(R.id.txt_bts_addPerson_message);
        Button btnSave = view.findViewById(R.id.btn_bts_addPerson_save);
        Lib.setLightFont(view.findViewById(R.id.layout_bts_addPerson_main));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonViewModel person = Read_Person_Form(view);
                String emptyField = Empty_Field_Message(person);
                // A missing field is reported inside the sheet, which stays open so the user can
                // correct the form.
                if (emptyField != null) {
                    txtMessage.setText(emptyField);
                    return;
                }
                txtMessage.setText("در حال ذخیره... لطفا منتظر بمانید");
                // The button stays disabled until Create_Person calls back, so a second tap cannot
                // create a duplicate person.
                btnSave.setEnabled(false);
                Create_Person(person, personId -> {
                    btnSave.setEnabled(true);
                    if (personId <= 0) {
                        txtMessage.setText("هنگام ثبت نیکوکار خطایی رخ داد");
                        return;
                    }
                    String fullName = person.Name + " " + person.Family;
                    // For a source other than 1 or 2, the person is still created, but no screen
                    // is filled and the sheet stays open with the saving message.
                    switch (source) {
                        case 1:
                            EshterakEditActivity.PersonId = personId;
                            EshterakEditActivity.TxtPersonFullName.setText(fullName);
                            EshterakEditActivity.EdtEhdakonandeh.setText(fullName);
                            // Any address chosen for an earlier person is reset, so the address
                            // button asks for a new selection.
                            EshterakEditActivity.Address = "";
                            EshterakEditActivity.TxtAddress.setText("آدرس انتخاب نشده است. جهت انتخاب آدرس، روی کلید زیر کلیک کنید");
                            EshterakEditActivity.BtnSelectAddress.setText("انتخاب آدرس");
                            // The sheet closes first. The phone and mobile lists of the new person
                            // are then requested through EshterakEditActivity's static methods.
                            dialog.dismiss();
                            EshterakEditActivity.Get_Person_Tells_From_Server();
                            EshterakEditActivity.Get_Person_Mobiles_From_Server();
                            break;
                        case 2:
                            GhabzEditActivity.PersonId = personId;
                            // GhabzEditActivity keeps the full name in a field as well as showing
                            // it. Its subscription list is then reloaded for the new person.
                            GhabzEditActivity.PersonFullName = fullName;
                            GhabzEditActivity.TxtPersonFullName.setText(fullName);
                            dialog.dismiss();
                            GhabzEditActivity.Get_EshterakList_From_Server();
                            break;
                    }
                });
            }
        });
        view.findViewById(R.id.btn_bts_addPerson_cancel).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * Reads the form_person fields found below root, digits turned Latin.
     */
    public static PersonViewModel Read_Person_Form(View root) {
        PersonViewModel person = new PersonViewModel();
        // root must contain all five form_person EditTexts; a missing one makes findViewById
        // return null and the cast call throw.
        person.Name = ((EditText) root.findViewById(R.id.edt_person_name)).getText().toString().trim();
        person.Family = ((EditText) root.findViewById(R.id.edt_person_family)).getText().toString().trim();
        // Only mobile and telephone get Latin digits; name, family and address are kept as typed,
        // apart from trimming.
        person.Mobile = Lib.englishNumber(((EditText) root.findViewById(R.id.edt_person_mobile)).getText().toString().trim());
        person.Tell = Lib.englishNumber(((EditText) root.findViewById(R.id.edt_person_tell)).getText().toString().trim());
        person.Address = ((EditText) root.findViewById(R.id.edt_person_address)).getText().toString().trim();
        return person;
    }

    /**
     * The message for the first empty required field (name, family, mobile), or null.
     */
    public static String Empty_Field_Message(PersonViewModel person) {
        // The checks run in this order, and telephone and address are optional. For example, a
        // form with both name and mobile empty gets only the name message.
        if (person.Name.isEmpty()) return "نام نیکوکار وارد نشده است";
        if (person.Family.isEmpty()) return "نام خانوادگی نیکوکار وارد نشده است";
        if (person.Mobile.isEmpty()) return "موبایل نیکوکار وارد نشده است";
        return null;
    }

    /**
     * Posts the person as JSON to CREATE_PERSON_URL; the reply is the new PersonId as a bare
     * number.
     */
    public static void Create_Person(PersonViewModel person, OnPersonCreated listener) {
        try {
            JSONObject body = new JSONObject();
            body.put("PreNameId", person.PreNameId);
            body.put("Name", person.Name);
            body.put("Family", person.Family);
            body.put("PostNameId", person.PostNameId);
            body.put("Mobile", person.Mobile);
            body.put("Tell", person.Tell);
            body.put("Address", person.Address);
            // The body is encoded once as UTF-8 bytes, which matches the charset declared in
            // getBodyContentType, and getBody returns the same array each time it is called.
            final byte[] bodyBytes = body.toString().getBytes(StandardCharsets.UTF_8);
            StringRequest request = new StringRequest(Request.Method.POST, Master.CREATE_PERSON_URL(), response -> {
                long personId;
                try {
                    // trim removes surrounding whitespace, so "42\n" gives 42. A quoted "\"42\""
                    // or any text reply fails to parse and is reported as 0.
                    personId = Long.parseLong(response.trim());
                } catch (NumberFormatException e) {
                    personId = 0;
                }
                listener.onPersonCreated(personId);
            }, error -> listener.onPersonCreated(0)) {
                @Override
                public byte[] getBody() {
                    return bodyBytes;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            // A 60-second timeout with no retries, so a timeout ends in the error listener with 0.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(request);
        } catch (Exception e) {
            // An exception while building the body or the request is also reported as 0, and in
            // that case no request is queued.
            listener.onPersonCreated(0);
        }
    }
}
