/*
 * Shows one subscription record (eshterak) for editing and saves the changes back to the server.
 * onCreateView binds the layout to static view fields and wires the buttons. setParams stores the
 * eshterak id and calls Get_EshterakInfo_From_Server, which fetches the record, fills the fields
 * and sets the shared EshterakId, PersonId and StreetId. It then builds the type spinner and,
 * through Fill_Tell_DropDown and Fill_Mobile_DropDown, loads the person's phone lists. The submit
 * button checks the form, sends it as a JSON POST and reports the server's status code. onStop
 * resets the two ids, so a record must be loaded again before address selection or submit will
 * proceed.
 */
package org.cyririo.eshterakyar.Frgment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.cyririo.eshterakyar.AdapterSpinner.AdapterGhabzType;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonMobiles;
import org.cyririo.eshterakyar.AdapterSpinner.AdapterPersonTells;
import org.cyririo.eshterakyar.BottomSheet.BtsEditContactInfo;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchStreet;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectAddress;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzTypeViewModel;
import org.cyririo.eshterakyar.Model.PersonMobileViewModel;
import org.cyririo.eshterakyar.Model.PersonTellViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoshtarakFolderEshterakInfo extends Fragment {

    /**
     * Progress bar shown while a save is in flight; both Volley listeners of the save request
     * dismiss it through this field.
     */
    public Snackbar snackbar;
    /**
     * Views are held in static fields so that the static fetch and fill methods can write to them.
     * They are reassigned on every onCreateView and must be bound before any server response
     * arrives.
     */
    public static LinearLayout MainLayout,LayoutButtons;
    public static TextView TxtName,TxtFamily,TxtFatherName,TxtEshterakId,TxtPersonId,TxtAddress,TxtStreetName;
    public static EditText EdtEhdakonandeh,EdtStreetRadif,EdtEshterakAmount,EdtComment;
    public static CustomSpinner SpinnerGhabzType,SpinnerTell,SpinnerMobile;
    public static ImageView ImgSpinnerGhabzType,ImgSpinnerTell,ImgSpinnerMobile;
    public static Button BtnEditPersonContactInfo,BtnSelectAddress,BtnSubmit;
    public static RelativeLayout LayoutSearchStreet;

    /**
     * 0 means no record is loaded, and Get_EshterakInfo_From_Server then sends no request. The
     * fetch overwrites it with the id the server returns.
     */
    public static long EshterakId=0;
    /**
     * Set from the fetched record. The address and submit handlers reject 0 and -1, and both fill
     * methods send no request while it is 0.
     */
    public static long PersonId=0;
    /**
     * Refreshed from TxtAddress on each submit, just before the empty check and the payload.
     */
    public static String Address="";
    /**
     * Taken from the fetched record. Submit refuses while it is 0. It is public and static, so any
     * code in the app can read or replace it.
     */
    public static int StreetId=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_moshtarakfolder_eshterakinfo, container, false);

        MainLayout = view.findViewById(R.id.layout_f_moshtarakInfo_main);
        TxtName = view.findViewById(R.id.txt_name);
        TxtFamily = view.findViewById(R.id.txt_family);
        TxtFatherName = view.findViewById(R.id.txt_fatherName);
        EdtEhdakonandeh = view.findViewById(R.id.edt_ehdakonandeh);
        EdtStreetRadif = view.findViewById(R.id.edt_radifInStreet);
        SpinnerGhabzType = view.findViewById(R.id.spinner_ghabzType);
        ImgSpinnerGhabzType = view.findViewById(R.id.img_spinner_ghabzType);
        EdtEshterakAmount = view.findViewById(R.id.edt_eshterakAmount);
        TxtEshterakId = view.findViewById(R.id.txt_eshterakid);
        TxtPersonId = view.findViewById(R.id.txt_personId);
        SpinnerTell = view.findViewById(R.id.spinner_tell);
        ImgSpinnerTell = view.findViewById(R.id.img_spinner_tell);
        SpinnerMobile = view.findViewById(R.id.spinner_mobile);
        ImgSpinnerMobile = view.findViewById(R.id.img_spinner_mobile);
        BtnSelectAddress = view.findViewById(R.id.frg_btn_selectAddress);
        LayoutSearchStreet = view.findViewById(R.id.layout_search_street);
        TxtStreetName = view.findViewById(R.id.txt_streetName);
        TxtAddress = view.findViewById(R.id.txt_address);
        EdtComment = view.findViewById(R.id.edt_comment);
        BtnEditPersonContactInfo = view.findViewById(R.id.f_btn_edit_personContactInfo);
        LayoutButtons = view.findViewById(R.id.lyt_buttons);
        BtnSubmit = view.findViewById(R.id.f_btn_save);


        // Tapping the street row opens the street search sheet, tagged with source 5.
        LayoutSearchStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsSearchStreet btsSearchStreet = new BtsSearchStreet();
                btsSearchStreet.source = 5;
                btsSearchStreet.show(getFragmentManager(), "Fragment-MoshtarakFolder-EshterakInfo-SearchStreet");
            }
        });


        BtnSelectAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The connectivity check runs before the id check, so with no network the
                // connection error is shown even when PersonId is invalid.
                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                    // 0 means no record has been loaded, or onStop has reset the id. -1 is
                    // rejected the same way.
                    if(PersonId==0 || PersonId==-1){
                        Lib.bottomErrorMessage(MainLayout,"کد نیکوکار نامعتبر است");
                    }else{
                        BtsSelectAddress BA_MoshtarakAddress = new BtsSelectAddress();
                        BA_MoshtarakAddress.SetPersonId(PersonId);
                        // Source is assigned through the class name, so it is static state. The
                        // value 3 stays until other code changes it.
                        BtsSelectAddress.Source=3;
                        BA_MoshtarakAddress.show(getFragmentManager(), "FragmentMoshtarakInfo-SelectAddress");
                    }

                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });

        BtnEditPersonContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is given whatever PersonId is held when the button is clicked. No
                // network or id check is made here, unlike the address button.
                BtsEditContactInfo btsEditContactInfo = new BtsEditContactInfo();
                btsEditContactInfo.source = 1;
                btsEditContactInfo.PersonId = PersonId;
                btsEditContactInfo.show(getFragmentManager(), "FragmentMoshtarakInfo-EditPersonContactInfo");
            }
        });


        // Eshterak Amount Change Listener
        EdtEshterakAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The listener detaches itself before setText, because setText would otherwise
                // call afterTextChanged again and recurse without end. It is reattached on the
                // last line.
                EdtEshterakAmount.removeTextChangedListener(this);
                String txt = EdtEshterakAmount.getText().toString();
                // An empty field is left as it is, so clearing the amount does not call
                // Lib.formatAmount.
                if (!TextUtils.isEmpty(txt)) {
                    String num = Lib.formatAmount(txt);
                    EdtEshterakAmount.setText(num);
                    // Keeps the caret at the end after reformatting, so typing keeps appending
                    // digits.
                    EdtEshterakAmount.setSelection(num.length());
                }
                EdtEshterakAmount.addTextChangedListener(this);
            }
        });


        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Check Internet Connection
                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                    // Any exception thrown during the checks lands in the catch at the bottom.
                    // Examples are a non-numeric amount in Long.parseLong or a JSONException from
                    // put. No request is sent in that case.
                    try{

                        // The checks run in a fixed order: person, donor name, amount, type,
                        // mobile, address, street. Each failure shows one message and returns
                        // before anything is sent.
                        if(PersonId==0 || PersonId==-1){
                            Lib.bottomErrorMessage(MainLayout,"کد نیکوکار نامعتبر است");
                            return;
                        }


                        if(EdtEhdakonandeh.getText().toString().isEmpty()){
                            Lib.bottomErrorMessage(MainLayout,"نام اهداکننده وارد نشده است");
                            return;
                        }

                        if(EdtEshterakAmount.getText().toString().isEmpty()){
                            Lib.bottomErrorMessage(MainLayout,"مبلغ اشتراک وارد نشده است");
                            return;
                        }else{

                            // Check Eshterak Amount
                            long eshterakAmount=Long.parseLong(EdtEshterakAmount.getText().toString().replaceAll(",",""));
                            // Zero and negative amounts are refused. For example, "0" parses to 0
                            // and stops here.
                            if(eshterakAmount<=0){
                                Lib.bottomErrorMessage(MainLayout,"مبلغ اشتراک نامعتبر است");
                                return;
                            }else{
                                // Check GhabzType
                                GhabzTypeViewModel ghabzTypeViewModel = (GhabzTypeViewModel) SpinnerGhabzType.getSelectedItem();
                                if (ghabzTypeViewModel.GhabzTypeId == -1) {
                                    Lib.bottomErrorMessage(MainLayout, "نوع اشتراک تعیین نشده است");
                                    return;
                                } else {

                                    String tell = "";
                                    PersonTellViewModel personTellViewModel = (PersonTellViewModel) SpinnerTell.getSelectedItem();
                                    // A phone is optional. An empty value or the placeholder row
                                    // is sent as an empty string instead of being rejected.
                                    if (personTellViewModel.Tell.equals("") || personTellViewModel.Tell.equals("انتخاب کنید")) {
                                        tell = "";
                                    } else {
                                        tell = personTellViewModel.Tell;
                                    }

                                    // Check Mobile Is Null
                                    PersonMobileViewModel personMobileViewModel = (PersonMobileViewModel) SpinnerMobile.getSelectedItem();
                                    // A mobile is required. A null value, an empty value or the
                                    // placeholder label stops the submit.
                                    if (personMobileViewModel.Mobile == null || personMobileViewModel.Mobile.equals("") || personMobileViewModel.Mobile.equals("انتخاب کنید")) {
                                        Lib.bottomErrorMessage(MainLayout, "تلفن همراه تعیین نشده است");
                                        return;
                                    } else {

                                        // Check Person Address Is Null
                                        Address = TxtAddress.getText().toString();
                                        // The address comes only from the TxtAddress text, so it
                                        // must already have been filled by the fetch or by other
                                        // code writing to TxtAddress.
                                        if (Address.equals("")) {
                                            Lib.bottomErrorMessage(MainLayout, "آدرس تعیین نشده است");
                                            return;
                                        } else {

                                            // Check Person Street Is Null
                                            if (StreetId == 0) {
                                                Lib.bottomErrorMessage(MainLayout, "خیابان تعیین نشده است");
                                                return;
                                            } else {


                                                // LENGTH_INDEFINITE keeps the bar visible until one
                                                // of the two response listeners below dismisses it.
                                                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                                                View mSnackBarView = snackbar.getView();
                                                mSnackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
                                                TextView mainTextView = mSnackBarView.findViewById(R.id.snackbar_text);
                                                mainTextView.setTextColor(Color.WHITE);
                                                mainTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                                                mainTextView.setTypeface(Master.MAIN_FONT_LIGHT);
                                                snackbar.show();

                                                //region Prepare Data
                                                JSONObject dataObject = new JSONObject();
                                                // The officer id is read from preferences and
                                                // defaults to "-1" when it is missing.
                                                dataObject.put("MamorId", Master.PREFERENCES.getString("MAMOR_ID", "-1"));
                                                dataObject.put("PersonId", PersonId);
                                                dataObject.put("EshterakId", EshterakId);
                                                dataObject.put("Ehdakonandeh", EdtEhdakonandeh.getText().toString());
                                                dataObject.put("StreetRadif", EdtStreetRadif.getText().toString());
                                                dataObject.put("GhabzTypeId", ghabzTypeViewModel.GhabzTypeId);
                                                dataObject.put("Amount", eshterakAmount);
                                                // Phone, mobile and comment go through
                                                // Lib.englishNumber before sending. The fill methods
                                                // show numbers through Lib.persianNumber.
                                                dataObject.put("Phone", Lib.englishNumber(tell));
                                                dataObject.put("Mobile", Lib.englishNumber(personMobileViewModel.Mobile));
                                                dataObject.put("StreetId", StreetId);
                                                dataObject.put("Address", Address);
                                                dataObject.put("Cmnt", Lib.englishNumber(EdtComment.getText().toString()));
                                                // final so that the anonymous request subclass below
                                                // can capture the body in getBody.
                                                final String mRequestBody = dataObject.toString();
                                                //endregion


                                                StringRequest Req_EditEshterak = new StringRequest(Request.Method.POST, Master.EditEshterak_URL(), new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        snackbar.dismiss();
                                                        // The server replies with a plain status string. "1"
                                                        // means saved, "-1" means a database error, "-2"
                                                        // means the row in the street is already taken, and
                                                        // anything else is reported as an unknown reply.
                                                        if (response.equals("1")) {
                                                            Lib.bottomInfoMessage(MainLayout , "اطلاعات با موفقیت ذخیره شد");
                                                        } else if (response.equals("-1")) {
                                                            Lib.bottomErrorMessage(MainLayout , "خطا هنگام ذخیره اطلاعات در پایگاه داده");
                                                        } else if (response.equals("-2")) {
                                                            Lib.bottomErrorMessage(MainLayout , "ردیف در خیابان، تکراری است");
                                                        } else {
                                                            Lib.bottomErrorMessage(MainLayout , "پاسخ نامشخص از سرور دریافت شد");
                                                        }
                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        snackbar.dismiss();
                                                        // The Volley error text itself is shown to the user.
                                                        Lib.bottomErrorMessage(MainLayout , error.toString());
                                                    }
                                                }) {
                                                    @Override
                                                    public byte[] getBody() throws AuthFailureError {
                                                        try {
                                                            // The JSON text is sent as UTF-8 bytes. A null
                                                            // return sends the request with no body.
                                                            return mRequestBody == null ? null : mRequestBody.getBytes("utf-8");
                                                        } catch (UnsupportedEncodingException uee) {
                                                            return null;
                                                        }
                                                    }

                                                    @Override
                                                    public String getBodyContentType() {
                                                        // Declares the body as JSON so that the server
                                                        // parses it as an object rather than as form fields.
                                                        return "application/json; charset=utf-8";
                                                    }
                                                };
                                                // Volley's DefaultRetryPolicy arguments are a
                                                // 60-second timeout, 0 retries and the default
                                                // backoff, so the POST is sent only once and is not
                                                // repeated on timeout.
                                                Req_EditEshterak.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                                                Master.REQUEST_QUEUE.add(Req_EditEshterak);


                                            }
                                        }

                                    }
                                }
                            }
                        }

                    }catch (Exception ex){
                        // The exception is logged under the tag "test". Two messages follow: a
                        // generic one, then the exception text.
                        Log.i("test",ex.toString());
                        Lib.bottomErrorMessage(MainLayout,"در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                        Lib.bottomErrorMessage(MainLayout,ex.toString());
                    }



                }else{
                    Lib.bottomErrorMessage(MainLayout,"خطا هنگام اتصال به اینترنت");
                }
            }
        });



        return view;

    }


    /**
     * Only the eshterak id is stored. PersonId is not taken from the argument; it is set later
     * from the server's reply.
     */
    public void setParams(long eshterakId, long personId) {
        EshterakId=eshterakId;
        Get_EshterakInfo_From_Server();
    }

    /**
     * Static, so it can be called without an instance. The response handler writes to the static
     * views, so onCreateView must have bound them before the reply arrives.
     */
    public static void Get_EshterakInfo_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if(EshterakId!=0){
                // The id is appended as a path segment; for example, EshterakId 42 requests the
                // base URL followed by "/42".
                JsonObjectRequest Req_Get_EshterakInfo = new JsonObjectRequest(Request.Method.GET, Master.GET_MoshtarakFolderInfo_URL()+"/"+String.valueOf(EshterakId), null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                // Both ids are replaced by the server's values before any spinner
                                // is filled. Fill_Tell_DropDown and Fill_Mobile_DropDown read
                                // PersonId and would send no request while it is still 0.
                                EshterakId = response.getLong("EshterakId");
                                PersonId = response.getLong("PersonId");


                                String name=response.getString("Name");
                                // Name and family treat "NULL" in any letter case as empty. The
                                // fields below match only the lowercase "null".
                                if(name!=null && name!="" && !name.toUpperCase().equals("NULL")){
                                    TxtName.setText(name);
                                }else{
                                    TxtName.setText("");
                                }

                                String family=response.getString("Family");
                                if(family!=null && family!="" && !family.toUpperCase().equals("NULL")){
                                    TxtFamily.setText(family);
                                }else{
                                    TxtFamily.setText("");
                                }

                                String fatherName=response.getString("FatherName");
                                if(fatherName!=null && fatherName!="" && !fatherName.equals("null")){
                                    TxtFatherName.setText(fatherName);
                                }else{
                                    TxtFatherName.setText("");
                                }

                                String ehdaKonandeh=response.getString("EhdaKonandeh");
                                if(ehdaKonandeh!=null && ehdaKonandeh!="" && !ehdaKonandeh.equals("null")){
                                    EdtEhdakonandeh.setText(ehdaKonandeh);
                                }else{
                                    EdtEhdakonandeh.setText("");
                                }

                                String streetRadif=response.getString("StreetRadif");
                                if(streetRadif!=null && streetRadif!="" && !streetRadif.equals("null")){
                                    EdtStreetRadif.setText(streetRadif);
                                }else{
                                    EdtStreetRadif.setText("");
                                }

                                // A record flagged Hazf has its buttons hidden, so it cannot be
                                // submitted from this screen. Any other record shows them.
                                if(response.getBoolean("Hazf")){
                                    LayoutButtons.setVisibility(View.GONE);
                                }else{
                                    LayoutButtons.setVisibility(View.VISIBLE);
                                }


                                // The type spinner is rebuilt on each fetch with the record's type
                                // preselected.
                                Fill_GhabzType_DropDown(response.getInt("GhabzTypeId"));


                                String amount=response.getString("Amount");
                                if(amount!=null && amount!="" && !amount.equals("null")){
                                    EdtEshterakAmount.setText(amount);
                                }else{
                                    EdtEshterakAmount.setText("");
                                }


                                // The id comes from a long and is never "null", so the id shown is
                                // the one the server returned.
                                String eshterakid=String.valueOf(EshterakId);
                                if(eshterakid!=null && eshterakid!="" && !eshterakid.equals("null")){
                                    TxtEshterakId.setText(eshterakid);
                                }else{
                                    TxtEshterakId.setText("");
                                }

                                String personid=String.valueOf(PersonId);
                                // The person id is shown blank when it is 0.
                                if(personid.equals("") || personid.equals("null") || personid.equals("0")){
                                    TxtPersonId.setText("");
                                }else{
                                    TxtPersonId.setText(personid);
                                }

                                // Check Tell
                                if (response.getString("Phone").equals("")) {
                                    ArrayList<PersonTellViewModel> tells = new ArrayList<>();
                                    tells.add(new PersonTellViewModel(
                                            PersonId,
                                            "",
                                            "انتخاب کنید"
                                    ));
                                    AdapterPersonTells adapterTell = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, tells);
                                    SpinnerTell.setAdapter(adapterTell);
                                    SpinnerTell.setSelection(0);
                                } else {
                                    // The record's phone goes through Lib.persianNumber, and
                                    // Fill_Tell_DropDown converts each listed phone the same way,
                                    // so the two are compared in the same digit form.
                                    Fill_Tell_DropDown(Lib.persianNumber(response.getString("Phone")));
                                }

                                // Check Mobiles
                                if (response.getString("Mobile").equals("")) {
                                    ArrayList<PersonMobileViewModel> mobiles = new ArrayList<>();
                                    mobiles.add(new PersonMobileViewModel(
                                            PersonId,
                                            "",
                                            "انتخاب کنید"
                                    ));
                                    AdapterPersonMobiles adapterMobile = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, mobiles);
                                    SpinnerMobile.setAdapter(adapterMobile);
                                    SpinnerMobile.setSelection(0);
                                } else {
                                    // The mobile is passed without conversion, and
                                    // Fill_Mobile_DropDown also keeps the listed values raw, so
                                    // the comparison stays in one digit form.
                                    Fill_Mobile_DropDown(response.getString("Mobile"));
                                }


                                String address=response.getString("Address");
                                if(address!=null && address!="" && !address.equals("null")){
                                    TxtAddress.setText(address);
                                }else{
                                    TxtAddress.setText("");
                                }


                                String comment=response.getString("Comment");
                                if(comment!=null && comment!="" && !comment.equals("null")){
                                    EdtComment.setText(comment);
                                }else{
                                    EdtComment.setText("");
                                }


                                // Stored for the submit check. The street name only gives the
                                // label, which is shown with a prefix word.
                                StreetId=response.getInt("StreetId");
                                String streetName=response.getString("StreetName");
                                if(streetName!=null && streetName!="" && !streetName.equals("null")){
                                    TxtStreetName.setText("خیابان "+streetName);
                                }else{
                                    TxtStreetName.setText("");
                                }


                            } catch (Exception ex) {
                                // A missing key or a wrong type in the reply stops filling at that
                                // field; the fields already set keep their new values and the
                                // exception text is shown.
                                Lib.bottomErrorMessage(MainLayout, ex.toString());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server failures show only a generic message, and the fields
                        // keep whatever they held before.
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                });
                Master.REQUEST_QUEUE.add(Req_Get_EshterakInfo);
            }
        }
    }


    /**
     * Clearing the ids makes the address and submit buttons refuse until a record is loaded again
     * through setParams.
     */
    @Override
    public void onStop() {
        EshterakId=0;
        PersonId=0;
        super.onStop();
    }

    /**
     * Rebuilds the type spinner from a fixed list: a placeholder with id -1, then ids 1 to 7 in
     * order. It selects the row whose id equals ghabzTypeId.
     */
    public static void Fill_GhabzType_DropDown(int ghabzTypeId) {
        ArrayList<GhabzTypeViewModel> items = new ArrayList<>();
        items.add(new GhabzTypeViewModel(
                -1,
                "انتخاب کنید"
        ));
        items.add(new GhabzTypeViewModel(
                1,
                "یک ماهه"
        ));
        items.add(new GhabzTypeViewModel(
                2,
                "دو ماهه"
        ));
        items.add(new GhabzTypeViewModel(
                3,
                "سه ماهه"
        ));
        items.add(new GhabzTypeViewModel(
                4,
                "چهار ماهه"
        ));
        items.add(new GhabzTypeViewModel(
                5,
                "شش ماهه"
        ));
        items.add(new GhabzTypeViewModel(
                6,
                "یکساله"
        ));
        items.add(new GhabzTypeViewModel(
                7,
                "متفرقه"
        ));
        AdapterGhabzType adapter = new AdapterGhabzType(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
        SpinnerGhabzType.setAdapter(adapter);


        // The scan runs to the end, so the last match wins. With ids unique, ghabzTypeId 3 selects
        // index 3, while an unknown id such as 9 finds nothing and falls back to row 0, the
        // placeholder.
        int selectedIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).GhabzTypeId == ghabzTypeId) {
                selectedIndex = i;
            }
        }

        if (selectedIndex != -1) {
            SpinnerGhabzType.setSelection(selectedIndex);
        } else {
            SpinnerGhabzType.setSelection(0);
        }
    }

    /**
     * Fetches the person's phones and selects recordTell among them. Nothing is fetched while
     * PersonId is 0 or the network is down, and the spinner keeps its previous adapter.
     */
    public static void Fill_Tell_DropDown(String recordTell) {
        // The request goes only when the network is reachable and PersonId is set. Otherwise the
        // method returns at once and the spinner is left as it was.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if(PersonId!=0){
                // The person id is sent as a query parameter; for example, PersonId 7 requests the
                // base URL with "?personId=7".
                JsonArrayRequest Req_GetPersonTells = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonTells_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        ArrayList<PersonTellViewModel> items = new ArrayList<>();

                        // An empty list gives a spinner holding only the placeholder row, and
                        // recordTell is not added.
                        if(response.length()==0 || response.equals("null")){
                            items.add(new PersonTellViewModel(
                                    PersonId,
                                    "",
                                    "انتخاب کنید"
                            ));
                            AdapterPersonTells adapter = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                            SpinnerTell.setAdapter(adapter);
                            SpinnerTell.setSelection(0);
                        }else {

                            // Records whether any listed phone equals recordTell. If none does,
                            // the record's own phone is appended after the list below.
                            boolean recordTellListed = false;
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject tell = response.getJSONObject(i);
                                    long personId = tell.getLong("PersonId");
                                    String name = Lib.persianNumber(tell.getString("TellName"));
                                    String value = Lib.persianNumber(tell.getString("Tell"));
                                    // Both sides are in Lib.persianNumber form, so the match does
                                    // not depend on the digit script the server uses.
                                    if (value.equals(recordTell)) {
                                        recordTellListed = true;
                                    }
                                    items.add(new PersonTellViewModel(
                                            personId,
                                            name,
                                            value
                                    ));
                                }

                                // The first branch keeps the record's phone selectable even when
                                // the person's list lacks it. For example, a list with two phones
                                // and a recordTell that is neither gives three rows, with
                                // recordTell last. When recordTell is empty, the second branch
                                // puts the placeholder at index 0 instead.
                                if (recordTellListed == false && !recordTell.equals("") && !recordTell.equals("null") && !recordTell.equals(null)) {
                                    // Add Tell To Tell Spinner In Fragment
                                    items.add(new PersonTellViewModel(
                                            PersonId,
                                            "",
                                            recordTell
                                    ));
                                }else if (recordTellListed == false && (recordTell.isEmpty() || recordTell.equals("") || recordTell.equals("null") || recordTell.equals(null)) && items.isEmpty()==false) {
                                    // Add placeholder item to the top of Tell Spinner
                                    items.add(0, new PersonTellViewModel(
                                            PersonId,
                                            "",
                                            "انتخاب کنید"
                                    ));
                                }

                                // The selection loop below finds recordTell at the index where the
                                // list or the append above placed it.
                                if (items.size() > 0) {
                                    AdapterPersonTells adapter = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                                    SpinnerTell.setAdapter(adapter);


                                    // The last row equal to recordTell is selected. With no match,
                                    // row 0 is used.
                                    int selectedIndex = -1;
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).Tell.equals(recordTell)) {
                                            selectedIndex = i;
                                        }
                                    }

                                    if (selectedIndex != -1) {
                                        SpinnerTell.setSelection(selectedIndex);
                                    } else {
                                        SpinnerTell.setSelection(0);
                                    }
                                }
                            } catch (JSONException e) {
                                // items still holds any rows parsed before the failure, so
                                // recordTell is appended after them and row 0 is selected. If
                                // recordTell is empty, the spinner keeps its previous adapter.
                                if (!recordTell.equals("") && !recordTell.equals("null") && !recordTell.equals(null)) {
                                    items.add(new PersonTellViewModel(
                                            PersonId,
                                            "",
                                            recordTell
                                    ));
                                    AdapterPersonTells adapter = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                                    SpinnerTell.setAdapter(adapter);
                                    SpinnerTell.setSelection(0);
                                }
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the request fails, the spinner shows only the record's own phone.
                        // If recordTell is empty, the spinner is left untouched.
                        if (!recordTell.equals("") && !recordTell.equals("null") && !recordTell.equals(null)) {
                            ArrayList<PersonTellViewModel> items = new ArrayList<>();
                            items.add(new PersonTellViewModel(
                                    PersonId,
                                    "",
                                    recordTell
                            ));
                            AdapterPersonTells adapter = new AdapterPersonTells(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                            SpinnerTell.setAdapter(adapter);
                            SpinnerTell.setSelection(0);
                        }
                        error.printStackTrace();
                    }
                });
                Master.REQUEST_QUEUE.add(Req_GetPersonTells);
            }
        }

    }

    /**
     * Loads the person's mobiles into SpinnerMobile and selects recordMobile. It needs a reachable
     * network and a PersonId other than 0; otherwise it returns without changing the spinner.
     */
    public static void Fill_Mobile_DropDown(String recordMobile) {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if(PersonId!=0){
                JsonArrayRequest Req_GetPersonMobiles = new JsonArrayRequest(Request.Method.GET, Master.GET_PersonMobiles_URL() + "?personId=" + String.valueOf(PersonId), null, new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        ArrayList<PersonMobileViewModel> items = new ArrayList<>();

                        // A non-empty list is parsed here. An empty list takes the else branch at
                        // the bottom and shows only the placeholder row.
                        if (response.length() != 0) {
                            boolean recordMobileListed = false;
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject mobile = response.getJSONObject(i);
                                    long personId = mobile.getLong("PersonId");
                                    String name = Lib.persianNumber(mobile.getString("MobileName"));
                                    // Values are kept as the server sends them, with no digit
                                    // conversion, to match the raw recordMobile passed in from the
                                    // fetch.
                                    String value = mobile.getString("Mobile");
                                    if (value.equals(recordMobile)) {
                                        recordMobileListed = true;
                                    }
                                    items.add(new PersonMobileViewModel(
                                            personId,
                                            name,
                                            value
                                    ));
                                }

                                // An unlisted record mobile is appended as the last row, so it
                                // stays selectable. An empty recordMobile puts the placeholder
                                // first instead, so index 0 means no mobile chosen and the submit
                                // check refuses it.
                                if (recordMobileListed == false && !recordMobile.equals("") && !recordMobile.equals("null") && !recordMobile.equals(null)) {
                                    // Add Mobile To Mobile Spinner In Fragment
                                    items.add(new PersonMobileViewModel(
                                            PersonId,
                                            "",
                                            recordMobile
                                    ));
                                } else if (recordMobileListed == false && (recordMobile.isEmpty() || recordMobile.equals("") || recordMobile.equals("null") || recordMobile.equals(null)) && items.isEmpty()==false) {
                                    // Add placeholder item to the top of Mobile Spinner
                                    items.add(0, new PersonMobileViewModel(
                                            PersonId,
                                            "",
                                            "انتخاب کنید"
                                    ));
                                    // An adapter is set for this case here, and again by the block
                                    // below, which selects a row.
                                    AdapterPersonMobiles adapter = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                                    SpinnerMobile.setAdapter(adapter);
                                    SpinnerMobile.setSelection(0);
                                }


                                // Always true at this point, because the loop added one row per
                                // array entry and the array is not empty.
                                if (items.size() > 0) {
                                    AdapterPersonMobiles adapter = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                                    SpinnerMobile.setAdapter(adapter);


                                    // The last row equal to recordMobile is selected. With no match,
                                    // row 0 is used.
                                    int selectedIndex = -1;
                                    // The last matching row wins. For example, rows A, B, C with
                                    // recordMobile C select index 2, while recordMobile A selects
                                    // index 0.
                                    for (int i = 0; i < items.size(); i++) {
                                        if (items.get(i).Mobile.equals(recordMobile)) {
                                            selectedIndex = i;
                                        }
                                    }

                                    if (selectedIndex != -1) {
                                        SpinnerMobile.setSelection(selectedIndex);
                                    } else {
                                        SpinnerMobile.setSelection(0);
                                    }
                                }

                            } catch (JSONException e) {
                                // Rows parsed before the failure stay in items, recordMobile is
                                // added after them, and row 0 is selected. If recordMobile is
                                // empty, the spinner is left as it was.
                                if (!recordMobile.equals("") && !recordMobile.equals("null") && !recordMobile.equals(null)) {
                                    items.add(new PersonMobileViewModel(
                                            PersonId,
                                            "",
                                            recordMobile
                                    ));
                                    AdapterPersonMobiles adapter = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                                    SpinnerMobile.setAdapter(adapter);
                                    SpinnerMobile.setSelection(0);
                                }
                                e.printStackTrace();
                            }
                        }else{
                            // With no mobiles on file, the placeholder is the only row, so a
                            // submit from this state is refused until a mobile exists.
                            items.add(0, new PersonMobileViewModel(
                                    PersonId,
                                    "",
                                    "انتخاب کنید"
                            ));
                            AdapterPersonMobiles adapter = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                            SpinnerMobile.setAdapter(adapter);
                            SpinnerMobile.setSelection(0);
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When the request fails, the spinner shows only the record's own mobile.
                        // If that is empty, the spinner keeps its previous adapter.
                        if (!recordMobile.equals("") && !recordMobile.equals("null") && !recordMobile.equals(null)) {
                            ArrayList<PersonMobileViewModel> items = new ArrayList<>();
                            items.add(new PersonMobileViewModel(
                                    PersonId,
                                    "",
                                    recordMobile
                            ));
                            AdapterPersonMobiles adapter = new AdapterPersonMobiles(Master.MASTER_CONTEXT, R.layout.spinner_item, items);
                            SpinnerMobile.setAdapter(adapter);
                            SpinnerMobile.setSelection(0);
                        }
                        error.printStackTrace();
                    }
                });
                Master.REQUEST_QUEUE.add(Req_GetPersonMobiles);
            }
        }

    }

}
