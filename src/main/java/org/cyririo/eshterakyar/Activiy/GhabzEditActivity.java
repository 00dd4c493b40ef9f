/*
 * Collects a person, one of that person's Eshterak records, an amount and a Babat value, then
 * posts them as JSON to create an Eshterak ghabz and opens GhabzCreateResultActivty with the id
 * the server returns. People and Eshterak records are picked through bottom sheets. The current
 * selection lives in public static fields and static views, which the static
 * Get_EshterakList_From_Server fills after a person is known. Babat comes either from free text or
 * from a fixed spinner, and the WithText flag records which one is active. The submit handler
 * validates the form in a fixed order and keeps the submit button disabled while a request is in
 * flight; onDestroy clears the selection.
 */
package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.cyririo.eshterakyar.BottomSheet.BtsAddEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsAddPerson;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchEshterak;
import org.cyririo.eshterakyar.BottomSheet.BtsSearchPerson;
import org.cyririo.eshterakyar.BottomSheet.BtsSelectEshterak;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.EshterakListViewModel;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The layout and handlers are built in onCreate, which must run before
 * Get_EshterakList_From_Server, because that method writes to the static views and FragmentManager
 * assigned there.
 */
public class GhabzEditActivity extends BaseActivity {

    /**
     * Static so the static Get_EshterakList_From_Server can anchor its error message here; every
     * error message in this class is shown against this layout.
     */
    public static LinearLayout MainLayout;
    public RelativeLayout LayoutBack;
    public RelativeLayout LayoutAddPerson;
    public RelativeLayout LayoutSearchPerson;
    public RelativeLayout LayoutAddEshterak;
    public RelativeLayout LayoutSelectEshterak;
    public LinearLayout LayoutBabatWithText;
    public LinearLayout LayoutBabatWithSpinner;
    /**
     * Static because Get_EshterakList_From_Server writes the auto-selected Eshterak id into
     * TxtEshterakId without an activity instance.
     */
    public static TextView TxtPersonFullName;
    public static TextView TxtEshterakId;
    public static Button BtnEditBabat;
    public static Button BtnChooseBabat;
    public EditText EdtBabat;
    public CustomSpinner BabatSpinner;
    public ImageView ImgBabatDropDown;
    public EditText EdtGhabzAmount;
    public Button BtnSubmit;

    /**
     * False means the spinner supplies Babat and true means EdtBabat does; it starts false,
     * matching the spinner-first state the two Babat buttons switch between.
     */
    public Boolean WithText = false;
    /**
     * Kept as a field so the response and error callbacks can dismiss the progress snackbar opened
     * by the submit handler.
     */
    private Snackbar snackbar;

    /**
     * PersonId and EshterakId are the values checked before submit; onDestroy resets them to 0 so a
     * later visit starts with no selection.
     */
    public static long PersonId;
    public static String PersonFullName = "";
    public static long EshterakId;
    /**
     * Filled from the numeric body of a successful create response and forwarded as an extra to
     * the result screen.
     */
    public static long EshterakGhabzId;
    public static long Radif;
    public static String Ehdakonandeh = "";
    public static long GhabzAmount;
    public static String Babat = "";

    /**
     * Static copy of the support fragment manager so the static loader can show the Eshterak
     * selection sheet; it is null after onDestroy.
     */
    public static FragmentManager FragmentManager;

    /**
     * One shared list that is cleared and refilled per person; bottom sheets receive this same
     * instance by reference, not a copy.
     */
    public static ArrayList<EshterakListViewModel> EshterakList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_edit);

        MainLayout = findViewById(R.id.layout_main);
        LayoutBack = findViewById(R.id.layout_back);

        LayoutAddPerson = findViewById(R.id.layout_addPerson);
        LayoutSearchPerson = findViewById(R.id.layout_searchPerson);
        LayoutBabatWithText = findViewById(R.id.lyt_babat_with_text);
        LayoutBabatWithSpinner = findViewById(R.id.lyt_babat_with_spinner);
        LayoutAddEshterak = findViewById(R.id.layout_addEshterak);
        LayoutSelectEshterak = findViewById(R.id.layout_searchEshterak);

        //Toggle between text and spinner Babat input
        BtnEditBabat = findViewById(R.id.btn_edtBabat);
        BtnChooseBabat = findViewById(R.id.btn_chooseBabat);

        EdtBabat = findViewById(R.id.edt_a_ghabzEdit_babat);

        TxtPersonFullName = findViewById(R.id.txt_personFullName);
        TxtEshterakId = findViewById(R.id.txt_eshterakId);
        EdtGhabzAmount = findViewById(R.id.edt_ghabzAmount);

        //DropDown Babat
        BabatSpinner = findViewById(R.id.spinner_a_ghabzEdit_babat);
        ImgBabatDropDown = findViewById(R.id.img_a_ghabzEdit_babat_dropDown);

        BtnSubmit = findViewById(R.id.btn_submit);

        FragmentManager = getSupportFragmentManager();

        // Opens the person search sheet; the source value passed here differs from the ones used
        // for the Eshterak sheets below.
        LayoutSearchPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsSearchPerson customBottomSheetFragment = new BtsSearchPerson();
                customBottomSheetFragment.source = 2;
                customBottomSheetFragment.show(getSupportFragmentManager(), "GhabzEditActivity-SearchPerson");
            }
        });

        //Fill The Babat DropDown
        Fill_Babat_DropDown();

        //set the Spinner Dropdown mark animation
        BabatSpinner.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spin) {
                // Rotates the drop-down arrow from 0 to 180 degrees over 300 ms when the list
                // opens; onSpinnerClosed plays the reverse so the arrow returns to 0.
                ObjectAnimator.ofFloat(ImgBabatDropDown, "Rotation", 0, 180).setDuration(300).start();
            }

            @Override
            public void onSpinnerClosed(Spinner spin) {
                ObjectAnimator.ofFloat(ImgBabatDropDown, "Rotation", 180, 0).setDuration(300).start();
            }
        });

        LayoutAddPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BtsAddPerson customBottomSheetFragment = new BtsAddPerson();
                customBottomSheetFragment.source = 2;
                customBottomSheetFragment.show(getSupportFragmentManager(), "GhabzEditActivity-AddPerson");
            }
        });

        // With a person chosen, the cached EshterakList is offered for selection, or an error is
        // shown if it is empty; with no person, a general Eshterak search sheet is opened instead.
        LayoutSelectEshterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PersonId != 0) {
                    if (!EshterakList.isEmpty()) {
                        BtsSelectEshterak customBottomSheetFragment = new BtsSelectEshterak();
                        customBottomSheetFragment.source = 3;
                        customBottomSheetFragment.PersonFullName = PersonFullName;
                        customBottomSheetFragment.EshterakList = EshterakList;
                        customBottomSheetFragment.show(getSupportFragmentManager(), "GhabzEditActivity-SelectEshterak");
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "هیچ اشتراکی برای این نیکوکار ثبت نشده است");
                    }
                } else {
                    BtsSearchEshterak customBottomSheetFragment = new BtsSearchEshterak();
                    customBottomSheetFragment.source = 2;
                    customBottomSheetFragment.show(getSupportFragmentManager(), "GhabzEditActivity-SearchEshterak");

                }
            }
        });

        LayoutAddEshterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding an Eshterak needs an owner, so the sheet receives PersonId and uses
                // PersonFullName as its Ehdakonandeh; without a person only an error is shown.
                if (PersonId != 0) {
                    BtsAddEshterak customBottomSheetFragment = new BtsAddEshterak();
                    customBottomSheetFragment.source = 1;
                    customBottomSheetFragment.PersonId = PersonId;
                    customBottomSheetFragment.Ehdakonandeh = PersonFullName;
                    customBottomSheetFragment.show(getSupportFragmentManager(), "GhabzEditActivity-AddEshterak");
                } else {
                    Lib.bottomErrorMessage(MainLayout, "نیکوکار مشخص نشده است");
                }
            }
        });

        BtnEditBabat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the text input and hides the spinner; the active button gets background 17
                // and the other 18, and BtnChooseBabat below does the mirror image.
                LayoutBabatWithSpinner.setVisibility(View.GONE);
                LayoutBabatWithText.setVisibility(View.VISIBLE);
                WithText = true;
                BtnEditBabat.setBackground(ContextCompat.getDrawable(GhabzEditActivity.this, R.drawable.custom_background_17));
                BtnChooseBabat.setBackground(ContextCompat.getDrawable(GhabzEditActivity.this, R.drawable.custom_background_18));
            }
        });

        BtnChooseBabat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutBabatWithSpinner.setVisibility(View.VISIBLE);
                LayoutBabatWithText.setVisibility(View.GONE);
                WithText = false;
                BtnEditBabat.setBackground(ContextCompat.getDrawable(GhabzEditActivity.this, R.drawable.custom_background_18));
                BtnChooseBabat.setBackground(ContextCompat.getDrawable(GhabzEditActivity.this, R.drawable.custom_background_17));
            }
        });

        EdtGhabzAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The listener detaches itself before calling setText, otherwise rewriting the
                // text would re-enter afterTextChanged without end; it is re-attached after the
                // cursor is moved to the end.
                EdtGhabzAmount.removeTextChangedListener(this);
                String value = EdtGhabzAmount.getText().toString();

                // An empty field is left as it is, so clearing the amount does not call
                // formatAmount; any commas it inserts are stripped again before submit.
                if (!TextUtils.isEmpty(value)) {
                    String formattedValue = Lib.formatAmount(value);
                    EdtGhabzAmount.setText(formattedValue);
                    EdtGhabzAmount.setSelection(formattedValue.length());
                }

                EdtGhabzAmount.addTextChangedListener(this);
            }
        });

        BtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When offline, nothing is validated or sent; only the connection error is shown.
                if (Lib.isNetworkReachable(GhabzEditActivity.this)) {
                    try {
                        // This local shadows the static Babat field, so submitting never updates
                        // the static value.
                        String Babat;
                        if (WithText) {
                            Babat = EdtBabat.getText().toString();
                        } else {
                            Babat = BabatSpinner.getSelectedItem().toString();
                        }

                        // Checks run in this order (person, Eshterak, amount, Babat), and only the
                        // first failure is reported before returning. In spinner mode the Babat
                        // check always passes, because every spinner item is non-empty.
                        if (PersonId == 0) {
                            Lib.bottomErrorMessage(MainLayout, "نیکوکار انتخاب نشده است");
                            return;
                        }
                        if (EshterakId == 0) {
                            Lib.bottomErrorMessage(MainLayout, "اشتراک مشخص نشده است");
                            return;
                        }
                        if (EdtGhabzAmount.getText().toString().isEmpty()) {
                            Lib.bottomErrorMessage(MainLayout, "مبلغ قبض وارد نشده است");
                            return;
                        }

                        if (Babat.equals("")) {
                            Lib.bottomErrorMessage(MainLayout, "بابت مشخص نشده است");
                            return;
                        }
                        //Progress Dialog Message Snackbar
                        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                        View snackbarView = snackbar.getView();
                        snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
                        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        textView.setTypeface(Master.MAIN_FONT_LIGHT);
                        snackbar.show();
                        // Disabling the button blocks a second POST while this one is pending;
                        // every failure path below enables it again.
                        BtnSubmit.setEnabled(false);

                        JSONObject jsonObject = new JSONObject();
                        // The officer id is read from preferences as a string, with "-1" as the
                        // default when none is stored.
                        jsonObject.put("MamorId", Master.PREFERENCES.getString("MAMOR_ID", "-1"));
                        jsonObject.put("EshterakId", EshterakId);
                        // Grouping commas added by the amount watcher are removed so the server
                        // gets digits only, for example 1,250,000 becomes 1250000.
                        jsonObject.put("Amount", EdtGhabzAmount.getText().toString().replaceAll(",", ""));
                        jsonObject.put("Babat", Babat);
                        final String postString = jsonObject.toString();

                        final String finalBabat = Babat;
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.CreateEshterakGhabz_URL(), new com.android.volley.Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                snackbar.dismiss();
                                // The body is read as a plain number: a non-zero value is the new
                                // ghabz id and means success, while 0 means the server refused to
                                // create it.
                                if (Long.valueOf(response) != 0) {

                                    //Go to GhabzCreateResultActivty
                                    EshterakGhabzId = Long.valueOf(response);

                                    Log.e("sampletag", String.valueOf(EshterakGhabzId));

                                    Intent intent = new Intent(GhabzEditActivity.this, GhabzCreateResultActivty.class);
                                    // The static GoToPay flag on the result screen is set to false
                                    // before that screen is started, so it takes effect when the
                                    // screen opens.
                                    GhabzCreateResultActivty.GoToPay = false;
                                    intent.putExtra("PersonId", PersonId);
                                    intent.putExtra("EshterakId", EshterakId);
                                    intent.putExtra("EshterakGhabzId", EshterakGhabzId);
                                    intent.putExtra("Radif", Radif);
                                    intent.putExtra("Ehdakonandeh", PersonFullName);
                                    intent.putExtra("GhabzAmount", GhabzAmount);
                                    intent.putExtra("Babat", finalBabat);
                                    startActivity(intent);
                                    // Finishing removes this screen from the back stack and leads
                                    // to onDestroy, which clears PersonId, PersonFullName and
                                    // EshterakId.
                                    finish();

                                } else {
                                    BtnSubmit.setEnabled(true);
                                    Lib.bottomErrorMessage(MainLayout, "هنگام ایجاد قبض خطایی رخ داد");
                                }
                            }
                        }, new com.android.volley.Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                BtnSubmit.setEnabled(true);
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            }
                        }) {
                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    return postString == null ? null : postString.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }

                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }
                        };

                        // A 60-second timeout with zero retries means the create request goes out
                        // once and is not resent after a timeout, so a slow server cannot receive
                        // duplicates from retries.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);

                    } catch (Exception e) {
                        snackbar.dismiss();
                        BtnSubmit.setEnabled(true);
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });

        LayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Gives the spinner nine fixed, non-empty choices using the platform's simple drop-down item
     * layout; the first item is what getSelectedItem returns until the user picks another.
     */
    public void Fill_Babat_DropDown() {
        List<String> babatList = new ArrayList<>();
        babatList.add("درمان بیماران نیازمند تحت پوشش");
        babatList.add("ذبح گوسفند");
        babatList.add("رد مظالم");
        babatList.add("خمس");
        babatList.add("سهم امام");
        babatList.add("درمان بیماران قلبی نیازمند");
        babatList.add("تجهیزات پزشکی");
        babatList.add("نذر");
        babatList.add("صدقه");
        ArrayAdapter<String> Babat_Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, babatList);
        BabatSpinner.setAdapter(Babat_Adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection and the FragmentManager reference when the screen is destroyed.
        // Babat, Radif and the other static fields are not reset here.
        PersonId = 0;
        PersonFullName = "";
        EshterakId = 0;
        FragmentManager = null;
    }

    /**
     * Does nothing when the network is unreachable or no person is selected. Otherwise it clears
     * the previous Eshterak selection and list before the GET request, so a stale id cannot be
     * submitted while the new list is loading.
     */
    public static void Get_EshterakList_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if (PersonId != 0) {
                TxtEshterakId.setText("");
                EshterakId = 0;
                EshterakList.clear();

                // The person is passed as a PersonId query parameter appended to the list URL.
                JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, Master.GET_EshterakListOfPerson_URL() + "?PersonId=" + String.valueOf(PersonId),
                        null, new com.android.volley.Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        // An empty array leaves the list empty and shows nothing; a later tap on
                        // the select-Eshterak layout then reports that no Eshterak exists.
                        if (response.length() != 0) {
                            try {
                                for (int i = 0; i < response.length(); i++) {
                                    final JSONObject jsonObject = response.getJSONObject(i);
                                    // These loop locals shadow the static EshterakId, PersonId and
                                    // PersonFullName only inside the loop body; after the loop,
                                    // the names refer to the static fields again.
                                    long EshterakId = jsonObject.getLong("EshterakId");
                                    long PersonId = jsonObject.getLong("PersonId");
                                    String PersonFullName = jsonObject.getString("PersonFullName");
                                    String EhdaKonandeh = jsonObject.getString("EhdaKonandeh");
                                    String GhabzTypeName = jsonObject.getString("GhabzTypeName");
                                    String StreetName = jsonObject.getString("StreetName");
                                    String Phone = jsonObject.getString("Phone");
                                    String Mobile = jsonObject.getString("Mobile");
                                    long Amount = jsonObject.getLong("Amount");
                                    String Address = jsonObject.getString("Address");
                                    int StreetId = jsonObject.getInt("StreetId");
                                    Double StreetRadif = jsonObject.getDouble("StreetRadif");
                                    boolean Hazf = jsonObject.getBoolean("Hazf");

                                    // Each server object must contain every key read above; a
                                    // missing or mistyped key throws and is handled by the catch
                                    // below.
                                    EshterakList.add(new EshterakListViewModel(EshterakId, PersonId, PersonFullName, GhabzTypeName, EhdaKonandeh, StreetName, StreetId, StreetRadif, Phone, Mobile, Amount, Address, Hazf));
                                }

                                // With exactly one Eshterak it is selected automatically and
                                // shown; with two or more, the selection sheet opens using the
                                // static FragmentManager and the person's full name.
                                if (response.length() == 1) {
                                    TxtEshterakId.setText(String.valueOf(EshterakList.get(0).EshterakId));
                                    EshterakId = EshterakList.get(0).EshterakId;
                                } else {
                                    BtsSelectEshterak customBottomSheetFragment = new BtsSelectEshterak();
                                    customBottomSheetFragment.source = 3;
                                    customBottomSheetFragment.PersonFullName = PersonFullName;
                                    customBottomSheetFragment.EshterakList = EshterakList;
                                    customBottomSheetFragment.show(FragmentManager, "GhabzEditActivity-SelectEshterak");
                                }
                            } catch (Exception e) {
                                // If parsing fails partway, the partly filled list and the
                                // selection are both cleared, so no half-loaded data is offered
                                // for selection.
                                EshterakId = 0;
                                EshterakList.clear();
                                e.printStackTrace();
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request also resets the selection, and the user sees the same
                        // message as when no Eshterak is registered.
                        EshterakId = 0;
                        Lib.bottomErrorMessage(MainLayout, "هیچ اشتراکی برای این نیکوکار ثبت نشده است");
                        error.printStackTrace();
                    }
                });
                // The same single-attempt, 60-second policy as the create request applies to this
                // read.
                jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(jsonArrayRequest);
            }
        }
    }
}
