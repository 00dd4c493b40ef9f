/*
 * Loads one person's contact details from a server into a bottom sheet form and posts the edited
 * details back. onCreateDialog inflates the form, sizes the sheet to the full screen height when
 * shown, and starts the GET request at once, so PersonId must be set before the dialog is created.
 * The submit button validates the mobile fields, builds a JSON body and POSTs it through the
 * shared Master.REQUEST_QUEUE. On a "true" reply the caller screen named by source is told to
 * reload its data and the sheet is dismissed.
 */
package org.cyririo.eshterakyar.BottomSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;

import org.cyririo.eshterakyar.Activiy.EshterakEditActivity;
import org.cyririo.eshterakyar.Frgment.MoshtarakFolderEshterakInfo;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;

/**
 * The form's fields are public, and the dialog and snackbar are static, so other classes can reach
 * them directly.
 */
public class BtsEditContactInfo extends BottomSheetDialogFragment {

    public LinearLayout MainLayout;
    public EditText EdtTell;
    public EditText EdtMobile;
    public EditText EdtMobile2;
    public EditText EdtAddress;
    public EditText EdtHomeTell;
    public EditText EdtHomeAddress;
    public EditText EdtOfficeTell;
    public EditText EdtOfficeAddress;
    public EditText EdtFax;

    public Button BtnSubmit;
    public TextView TxtMessage;
    /**
     * Static, so it is shared by every instance; each call to onCreateDialog overwrites it, and
     * the submit callbacks dismiss whichever dialog was created last.
     */
    public static BottomSheetDialog BtsDialog;
    public static Snackbar snackbar;

    /**
     * Any value other than 1 or 2 still saves and shows the success message, but no screen is
     * refreshed and the sheet stays open.
     */
    public int source = 0; //1:MoshtarakFolderEshterakInfo - 2:EshterakEditActivity
    /**
     * Must be non-zero before the dialog is created, because loading starts inside onCreateDialog;
     * with 0, loading shows an invalid-code toast and submit refuses to send.
     */
    public long PersonId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // The cast holds because BottomSheetDialogFragment's own onCreateDialog builds a
        // BottomSheetDialog.
        BtsDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Inflated with no parent, since setContentView on the next line attaches it to the
        // dialog.
        View view = View.inflate(getContext(), R.layout.bottomsheet_edit_contact_info, null);

        BtsDialog.setContentView(view);

        MainLayout = view.findViewById(R.id.bts_layout_main);
        EdtTell = view.findViewById(R.id.bts_edt_tell);
        EdtMobile = view.findViewById(R.id.bts_edt_mobile);
        EdtMobile2 = view.findViewById(R.id.bts_edt_mobile2);
        EdtAddress = view.findViewById(R.id.bts_edt_address);
        EdtHomeTell = view.findViewById(R.id.bts_edt_homeTell);
        EdtHomeAddress = view.findViewById(R.id.bts_edt_homeAddr);
        EdtOfficeTell = view.findViewById(R.id.bts_edt_officeTell);
        EdtOfficeAddress = view.findViewById(R.id.bts_edt_officeAddr);
        EdtFax = view.findViewById(R.id.bts_edt_fax);
        BtnSubmit = view.findViewById(R.id.bts_btn_submit);
        TxtMessage = view.findViewById(R.id.bts_txt_message);

        // Sizing waits for the show event because the sheet's container view and its layout params
        // only exist once the dialog is displayed.
        BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // design_bottom_sheet is the Material library's id for the frame that holds the
                // sheet content.
                View bottomSheetInternal = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetInternal);
                ViewGroup.LayoutParams layoutParams = bottomSheetInternal.getLayoutParams();

                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;


                if (layoutParams != null) {
                    // Setting the height to the full display height in pixels, and then forcing
                    // STATE_EXPANDED, makes the sheet open fully instead of at its collapsed peek
                    // height.
                    layoutParams.height = height;
                }
                bottomSheetInternal.setLayoutParams(layoutParams);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        // Runs once per dialog creation; when the reply arrives later it overwrites whatever is in
        // the fields.
        Get_ContactInfo_From_Server();

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the result of any earlier submit so a stale success or error message is
                // not shown during a new attempt.
                TxtMessage.setVisibility(View.INVISIBLE);

                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                    // PersonId is checked first, so an invalid id is reported even when the mobile
                    // fields are also wrong; each check returns after one toast.
                    if (PersonId == 0) {
                        Toast.makeText(Master.MASTER_CONTEXT, "کد نیکوکار نامعتبر است", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (EdtMobile.getText().toString().isEmpty()) {
                        Toast.makeText(Master.MASTER_CONTEXT, "تلفن همراه وارد نشده است", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The length is counted in characters with no digit check, so "12345" (5) is
                    // rejected while any 11-character text passes.
                    if (EdtMobile.getText().toString().length() != 11) {
                        Toast.makeText(Master.MASTER_CONTEXT, "تلفن همراه وارد شده نامعتبر است", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Mobile2 is optional: empty text skips the check, and otherwise it must also
                    // be exactly 11 characters.
                    if (!EdtMobile2.getText().toString().isEmpty()) {
                        if (EdtMobile2.getText().toString().length() != 11) {
                            Toast.makeText(Master.MASTER_CONTEXT, "تلفن همراه2 وارد شده نامعتبر است", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    try {
                        // Every field is sent, empty ones as "", so the server receives the full
                        // set of keys on each save; the key names match the ones read back in
                        // Get_ContactInfo_From_Server.
                        JSONObject jsonBody = new JSONObject();
                        jsonBody.put("PersonId", PersonId);
                        jsonBody.put("Tell", EdtTell.getText().toString());
                        jsonBody.put("Mobile", EdtMobile.getText().toString());
                        jsonBody.put("Mobile2", EdtMobile2.getText().toString());
                        jsonBody.put("Address", EdtAddress.getText().toString());
                        jsonBody.put("HomeTell", EdtHomeTell.getText().toString());
                        jsonBody.put("HomeAddr", EdtHomeAddress.getText().toString());
                        jsonBody.put("OfficeTell", EdtOfficeTell.getText().toString());
                        jsonBody.put("Fax", EdtFax.getText().toString());
                        jsonBody.put("OfficeAddr", EdtOfficeAddress.getText().toString());

                        // Final so the anonymous StringRequest subclass below can capture it in
                        // getBody.
                        final String requestBody = jsonBody.toString();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.EditPersonContactInfo_URL(), new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Only the exact text "true" counts as success; any other body,
                                // such as "True" or "\"true\"", goes to the error branch.
                                if (response.equals("true")) {
                                    TxtMessage.setText("اطلاعات با موفقیت ذخیره شد");
                                    Toast.makeText(Master.MASTER_CONTEXT, "اطلاعات با موفقیت ذخیره شد", Toast.LENGTH_SHORT).show();
                                    Lib.successTextView(TxtMessage);

                                    // Each case calls static methods and fields of the caller
                                    // screen, so that screen must already be set up when the save
                                    // completes.
                                    switch (source) {
                                        case 1: //MoshtarakFolderEshterakInfo
                                            MoshtarakFolderEshterakInfo.Get_EshterakInfo_From_Server();
                                            BtsDialog.dismiss();
                                            break;
                                        case 2: //EshterakEditActivity
                                            EshterakEditActivity.Get_Person_Tells_From_Server();
                                            EshterakEditActivity.Get_Person_Mobiles_From_Server();
                                            // Clears the address chosen on that screen and
                                            // restores its prompt and button text, so the address
                                            // must be selected again after saving.
                                            EshterakEditActivity.Address = "";
                                            EshterakEditActivity.TxtAddress.setText("آدرس انتخاب نشده است. جهت انتخاب آدرس، روی کلید زیر کلیک کنید");
                                            EshterakEditActivity.BtnSelectAddress.setText("انتخاب آدرس");
                                            BtsDialog.dismiss();
                                            break;
                                    }

                                }
                                else {
                                    TxtMessage.setText("در روند عملیات خطایی رخ داد");
                                    Lib.errorTextView(TxtMessage);
                                }
                            }
                        }, new Response.ErrorListener() {
                            // Covers network failures, timeouts and non-2xx replies; the sheet
                            // stays open so the user can retry.
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TxtMessage.setText("در روند عملیات خطایی رخ داد");
                                Lib.errorTextView(TxtMessage);
                            }
                        }) {

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };
                        // 60 * 1000 gives a 60000 ms timeout, and 0 retries means exactly one
                        // attempt, so a slow save is not sent twice.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        // The request runs asynchronously, and its listeners are delivered later
                        // on the main thread.
                        Master.REQUEST_QUEUE.add(stringRequest);


                    } catch (Exception exp) {
                    }

                } else {
                    Toast.makeText(Master.MASTER_CONTEXT, "خطا هنگام اتصال به اینترنت", Toast.LENGTH_SHORT).show();
                }

            }
        });

        return BtsDialog;
    }


    /**
     * Fills the form from the server for PersonId. It does nothing but show a toast when the id is
     * 0 or the network is unreachable, and otherwise the fields stay as they are until the reply
     * arrives.
     */
    private void Get_ContactInfo_From_Server() {
        if (PersonId != 0) {

            if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                Toast.makeText(Master.MASTER_CONTEXT, "در حال دریافت اطلاعات...لطفا منتظر بمانید", Toast.LENGTH_SHORT).show();

                // The id is appended as a path segment, so PersonId 42 requests the GET base URL
                // followed by "/42".
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Master.GET_PersonContactInfo_URL() + "/" + String.valueOf(PersonId), null, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // the response is already constructed as a JSONObject!
                        try {

                            // Fields are set in order, one at a time; if a later key is missing,
                            // getString throws and the fields already filled keep their new
                            // values.
                            if (response != null) {

                                // With org.json, getString on a JSON null returns the text "null",
                                // so each field treats both "" and "null" as empty, and otherwise
                                // shows the value passed through Lib.englishNumber.
                                String tell = response.getString("Tell");
                                if (!tell.isEmpty() && !tell.equals("null")) {
                                    EdtTell.setText(Lib.englishNumber(tell));
                                } else {
                                    EdtTell.setText("");
                                }

                                String mobile = response.getString("Mobile");
                                if (!mobile.isEmpty() && !mobile.equals("null")) {
                                    EdtMobile.setText(Lib.englishNumber(mobile));
                                } else {
                                    EdtMobile.setText("");
                                }

                                String mobile2 = response.getString("Mobile2");
                                if (!mobile2.isEmpty() && !mobile2.equals("null")) {
                                    EdtMobile2.setText(Lib.englishNumber(mobile2));
                                } else {
                                    EdtMobile2.setText("");
                                }

                                String address = response.getString("Address");
                                if (!address.isEmpty() && !address.equals("null")) {
                                    EdtAddress.setText(Lib.englishNumber(address));
                                } else {
                                    EdtAddress.setText("");
                                }

                                String homeTell = response.getString("HomeTell");
                                if (!homeTell.isEmpty() && !homeTell.equals("null")) {
                                    EdtHomeTell.setText(Lib.englishNumber(homeTell));
                                } else {
                                    EdtHomeTell.setText("");
                                }

                                String homeAddress = response.getString("HomeAddr");
                                if (!homeAddress.isEmpty() && !homeAddress.equals("null")) {
                                    EdtHomeAddress.setText(Lib.englishNumber(homeAddress));
                                } else {
                                    EdtHomeAddress.setText("");
                                }

                                String officeTell = response.getString("OfficeTell");
                                if (!officeTell.isEmpty() && !officeTell.equals("null")) {
                                    EdtOfficeTell.setText(Lib.englishNumber(officeTell));
                                } else {
                                    EdtOfficeTell.setText("");
                                }

                                String officeAddress = response.getString("OfficeAddr");
                                if (!officeAddress.isEmpty() && !officeAddress.equals("null")) {
                                    EdtOfficeAddress.setText(Lib.englishNumber(officeAddress));
                                } else {
                                    EdtOfficeAddress.setText("");
                                }

                                String fax = response.getString("Fax");
                                if (!fax.isEmpty() && !fax.equals("null")) {
                                    EdtFax.setText(Lib.englishNumber(fax));
                                } else {
                                    EdtFax.setText("");
                                }


                            }

                        } catch (Exception exp) {
                            // Reached when a key is missing or cannot be read as a string; the
                            // user sees only a generic error toast.
                            Toast.makeText(Master.MASTER_CONTEXT, "در روند عملیات خطایی رخ داد", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(Master.MASTER_CONTEXT, "در روند عملیات خطایی رخ داد", Toast.LENGTH_SHORT).show();
                    }
                });
                // Same single-attempt, 60-second policy as the save request, so a slow load is not
                // repeated.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60 * 1000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(jsonObjectRequest);

            } else {
                Toast.makeText(Master.MASTER_CONTEXT, "خطا هنگام اتصال به اینترنت", Toast.LENGTH_SHORT).show();
            }

        } else {
            Toast.makeText(Master.MASTER_CONTEXT, "کد نیکوکار نامعتبر است", Toast.LENGTH_SHORT).show();
        }

    }

}
