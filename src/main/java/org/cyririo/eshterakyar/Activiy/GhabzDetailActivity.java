/*
 * Shows one Ghabz record fetched from the server by EshterakGhabzId and lets the user act on it:
 * card payment through NEWPOS_Util, Variz and cheque payment, Ebtal, NoPay, pay-in-future,
 * printing, saving a comment, sending an SMS, and adding the record to a group-pay total kept in
 * SharedPreferences. Get_GhabzInfo_From_Server and Set_Ghabz_Info load the server JSON into static
 * fields and views. GhabzStateId then decides both the button styling and which click handlers go
 * ahead. Most actions post a Volley request and update the state from the reply, with
 * GhabzDetail_InProgress as a shared guard. Card payment is split: the Pay button hands off to the
 * POS, and onStart records the result when the activity comes back.
 */
package org.cyririo.eshterakyar.Activiy;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONObject;

/**
 * Nearly all views and record values are static, so the static Get_GhabzInfo_From_Server and
 * Set_Ghabz_Info, and the static nested BtsChequePayment, can reach them without an activity
 * reference. That also means the values outlive one instance: a new GhabzDetailActivity starts
 * with whatever the last one left, until onCreate or a server reply overwrites them. The static
 * snackbar field is likewise shared. Each method replaces it with its own progress Snackbar, and a
 * later dismiss() acts on whichever Snackbar was assigned last.
 */
public class GhabzDetailActivity extends BaseActivity {
    //*****Icon
    public static ImageView ImgBack;
    //*****
    public static LinearLayout MainLayout;
    /**
     * Filled by Set_Ghabz_Info from the server JSON. Most of them receive text passed through
     * Lib.persianNumber. Optional fields are set to an empty string when the server sends them
     * empty or as null.
     */
    public static TextView TxtGhabzId, TxtEshterakId, TxtRadifGhabz, TxtGhabzTypeName, TxtMonthTypeName, TxtGhabzDate,
            TxtGhabzAmount, TxtCreateAmount, TxtPersonId, TxtPersonFullName, TxtEhdakonandeh,
            TxtEshterakAmount, TxtEshterakGhabzType, TxtRadifStreet, TxtStreetName, TxtGhabzState,
            TxtEbtalDate, TxtVosoolDate, TxtTell, TxtMobile, TxtMamoorVosool, TxtPardakhtType, TxtVosoolKonandeh, TxtBabat, TxtAddress;
    public static EditText EdtCmnt;
    /**
     * The click handlers wired in onCreate check GhabzStateId and GhabzDetail_InProgress
     * themselves. Set_Ghabz_Info only changes their background and text colour per state and never
     * enables or disables them, so a grey-styled button still responds and shows an error message
     * instead.
     */
    public static Button BtnVarizGhabz, BtnPayGhabz, BtnPrintGhabz, BtnEbtalGhabz, BtnNoPay, BtnChequePayment, BtnPayInFuture, BtnNextGhabz, BtnPreviousGhabz, BtnSaveGhabzCmnt, BtnSendMessage, BtnGroupPay;
    public static LinearLayout LayoutSendMessage;
    //*****
    public static Snackbar snackbar;
    /**
     * Key values of the record on screen, set by Set_Ghabz_Info. Pay, PrintGhabz and the cheque
     * sheet read them, and the Pay and print paths copy them into the Master fields.
     * EshterakGhabzId also comes from the intent extra and is the id that
     * Get_GhabzInfo_From_Server requests. A value of 0 is treated as "no record" by the checks in
     * this file.
     */
    public static long EshterakId, PersonId, EshterakGhabzId, GhabzAmount, CreateAmount, Radif;
    /**
     * GhabzStateId selects the allowed actions: 1, 2 and 6 allow most payment actions, 4 allows
     * printing, and 0 is the value while a load is pending. StreetId uses -1 as its "unknown"
     * marker, which the previous/next handlers reject.
     */
    public static int GhabzStateId, StreetId;
    /**
     * Copied into Master.EhdakonandehOfGhabzToPay for the POS and print paths, and placed in the
     * Variz receipt text.
     */
    public static String Ehdakonandeh = "";
    public static String Babat = "";
    /**
     * Boxed so that null can mark a missing street row. The previous/next navigation refuses to
     * run while it is null. It is appended to the request URL as a Double, so a row of 12 is sent
     * as "12.0".
     */
    public static Double StreetRadif;
    /**
     * GhabzDetail_InProgress blocks most actions while a request or POS transaction is pending.
     * GoToPay tells onStart that the activity is returning from the card reader. PayedWithVariz
     * and PayedWithCard are only set to true in this file.
     */
    public static boolean GhabzDetail_InProgress, GoToPay, PayedWithVariz, PayedWithCard;
    private CustomSpinner SpinnerMessage;
    private ImageView ImgMessageDropDown;
    /**
     * Sent in the SMS request body. Fill_Message_DropDown sets it to 1 or 2 from the spinner. It
     * stays 0 until a real option is picked, and picking the placeholder again later keeps the
     * previous choice.
     */
    public int smsTypeId = 0;

    /**
     * Binds every view and fills the message spinner. It reads the record id from the intent and
     * starts loading it, then wires a click handler for each action. The handlers share a pattern:
     * check GhabzDetail_InProgress (not all do), check the allowed GhabzStateId values, check the
     * network, then call the matching private method or post a request inline.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_detail);

        MainLayout = findViewById(R.id.layout_a_ghabzDetail_main);

        ImgBack = findViewById(R.id.img_back);

        TxtGhabzId = findViewById(R.id.txt_ghabzId);
        TxtEshterakId = findViewById(R.id.txt_eshterakId);
        TxtRadifGhabz = findViewById(R.id.txt_radifGhabz);
        TxtGhabzTypeName = findViewById(R.id.txt_ghabzTypeName);
        TxtMonthTypeName = findViewById(R.id.txt_monthType);
        TxtGhabzDate = findViewById(R.id.txt_date);
        TxtGhabzAmount = findViewById(R.id.txt_ghabzAmount);
        TxtCreateAmount = findViewById(R.id.txt_createAmount);
        TxtPersonId = findViewById(R.id.txt_personId);
        TxtPersonFullName = findViewById(R.id.txt_personFullName);
        TxtEhdakonandeh = findViewById(R.id.txt_ehdakonandeh);
        TxtEshterakAmount = findViewById(R.id.txt_eshterakAmount);
        TxtEshterakGhabzType = findViewById(R.id.txt_eshterakGhabzType);
        TxtRadifStreet = findViewById(R.id.txt_radifInStreet);
        TxtStreetName = findViewById(R.id.txt_streetName);
        TxtTell = findViewById(R.id.txt_tell);
        TxtMobile = findViewById(R.id.txt_mobile);
        TxtGhabzState = findViewById(R.id.txt_ghabzstate);
        TxtEbtalDate = findViewById(R.id.txt_ebtalDate);
        TxtVosoolDate = findViewById(R.id.txt_vosoolDate);
        TxtVosoolKonandeh = findViewById(R.id.txt_vosoolKonandeh);
        TxtMamoorVosool = findViewById(R.id.txt_mamorVosool);
        TxtPardakhtType = findViewById(R.id.txt_pardakhtType);
        TxtBabat = findViewById(R.id.txt_babat);
        SpinnerMessage = findViewById(R.id.spinner_message);
        ImgMessageDropDown = findViewById(R.id.img_spinner_message);
        EdtCmnt = findViewById(R.id.edt_GhabzCmnt);
        TxtAddress = findViewById(R.id.txt_address);

        BtnVarizGhabz = findViewById(R.id.btn_varizPayment);
        BtnPayGhabz = findViewById(R.id.btn_pay);
        BtnPrintGhabz = findViewById(R.id.btn_printGhabz);
        BtnEbtalGhabz = findViewById(R.id.btn_ebtal);
        BtnNoPay = findViewById(R.id.btn_noPay);
        BtnChequePayment = findViewById(R.id.btn_chequePayment);
        BtnPayInFuture = findViewById(R.id.btn_payInFuture);
        BtnPreviousGhabz = findViewById(R.id.btn_previousGhabz);
        BtnNextGhabz = findViewById(R.id.btn_nextGhabz);
        BtnSaveGhabzCmnt = findViewById(R.id.btn_saveGhabzCmnt);
        BtnSendMessage = findViewById(R.id.btn_SendMessage);
        BtnGroupPay = findViewById(R.id.group_pay);

        LayoutSendMessage = findViewById(R.id.layout_sendmessage);

        //**********Fill Spinner
        Fill_Message_DropDown();

        // Retrieve data from intent extras and assign to fields
        Bundle bundle = getIntent().getExtras();
        // The extra is optional. Without it, EshterakGhabzId keeps the value from an earlier
        // screen because the field is static, and a value of 0 skips the load below.
        if (bundle != null && bundle.containsKey("EshterakGhabzId")) {
            EshterakGhabzId = bundle.getLong("EshterakGhabzId");
        }
        //**********

        //***Get Ghabz Info
        if (EshterakGhabzId != 0) {
            // Runs asynchronously. Until its reply arrives GhabzStateId is 0, so the
            // state-dependent buttons report that the operation is not possible.
            Get_GhabzInfo_From_Server();
        }

        // Variz records a payment made outside the POS. It is allowed only in states 1, 2 or 6 and
        // only when no other operation is running. VarizGhabz is reached only through
        // GetLocationFromServer's callback, so it never runs if the location request fails or
        // eshterakId is 0.
        BtnVarizGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    if (GhabzStateId == 1 || GhabzStateId == 2 || GhabzStateId == 6) { // 1- بدهکار * 2- نیمه بدهکار *  6-پرداخت در آینده
                        // The callback runs either right after the location check (no stored
                        // location) or after the user answers the location dialog. VarizGhabz then
                        // sets GhabzDetail_InProgress itself.
                        GetLocationFromServer(EshterakId, new MyGhabzActivity.LocationCallback() {
                            @Override
                            public void onLocationConfirmed() {
                                VarizGhabz();
                                Lib.bottomInfoMessage(MainLayout, "لطفا منتظر بمانید ...");
                            }
                        });
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });

        // Adds the current record to a running group-pay selection kept in Master.PREFERENCES. The
        // selection survives across screens and app restarts. This handler does not consult
        // GhabzDetail_InProgress. It is allowed in states 1, 2 and 6, and only for a non-zero id
        // with a positive amount.
        BtnGroupPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (GhabzStateId == 1 ||    //بدهکار
                        GhabzStateId == 2 ||    //نیمه بدهکار
                        GhabzStateId == 6) {    //پرداخت در آینده
                    if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
                        if (EshterakGhabzId == 0) {
                            Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                            return;
                        }

                        // GhabzAmount comes from Set_Ghabz_Info and is reset to 0 at the start of
                        // each load. A tap before the reply arrives therefore fails here.
                        if (GhabzAmount <= 0) {
                            Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                            return;
                        }

                        // ذخیره سازی منحصر بفرد برای EshterakGhabzId ها
                        SharedPreferences preferences = Master.PREFERENCES;
                        SharedPreferences.Editor editor = preferences.edit();

                        // Snapshot of the static fields, so the values stored below belong to the
                        // record shown at the time of the tap.
                        long eshterakGhabzId = EshterakGhabzId;
                        long amount = GhabzAmount; // مبلغ هر EshterakGhabzId

                        // مجموعه برای ذخیره شناسه‌های منحصر به فرد
                        Set<String> savedIds = preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());

                        // بررسی اینکه آیا EshterakGhabzId قبلاً ذخیره شده است یا خیر
                        if (!savedIds.contains(String.valueOf(eshterakGhabzId))) {
                            // The id is stored as a string because SharedPreferences holds string
                            // sets. Membership in UniqueEshterakGhabzIds is what rejects a
                            // duplicate, so the same record can be added only once until the set
                            // is cleared elsewhere.
                            savedIds.add(String.valueOf(eshterakGhabzId)); // اضافه کردن EshterakGhabzId به مجموعه


                            savedIds.add(String.valueOf(eshterakGhabzId));
                            // ذخیره مجموعه در SharedPreferences
                            editor.putStringSet("UniqueEshterakGhabzIds", savedIds);
                            // EshterakIds is copied into a new HashSet before adding. It collects
                            // the EshterakId of every record added, and since it is a set, several
                            // records with the same EshterakId leave one entry.
                            Set<String> eshterakIds = new HashSet<>(preferences.getStringSet("EshterakIds", new HashSet<>()));
                            eshterakIds.add(String.valueOf(EshterakId));
                            editor.putStringSet("EshterakIds", eshterakIds);
                            editor.apply();

                            // محاسبه تعداد منحصر به فرد
                            int clickCount = savedIds.size();
                            // ClickCount mirrors the size of the id set rather than counting taps.
                            // For example, with two ids already stored, adding a third gives 3.
                            editor.putInt("ClickCount", clickCount);
                            editor.apply();

                            // TotalAmount accumulates the amounts of added records. For example, a
                            // stored 50000 plus a record of 20000 becomes 70000. Because a
                            // duplicate is rejected above, an amount is added at most once per id.
                            long totalAmount = preferences.getLong("TotalAmount", 0);
                            totalAmount += amount; // اضافه کردن مبلغ هر EshterakGhabzId
                            editor.putLong("TotalAmount", totalAmount);
                            editor.apply();


                            // Update UI elements
                            MyGhabzActivity.TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", clickCount));
                            // These TextViews are static fields of MyGhabzActivity. They must
                            // already have been assigned there, which holds when that screen was
                            // opened before this one.
                            MyGhabzActivity.TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0} ریال  ", totalAmount));

                            // checkAndApplyVisibilityChanges re-reads the same preferences and
                            // shows the group-pay panel on MyGhabzActivity. After a successful add
                            // the set is non-empty, so the panel becomes visible.
                            Lib.bottomInfoMessage(MainLayout, "قبض با موفقیت اضافه شد!");
                            // Call a new method to handle validation and visibility
                            checkAndApplyVisibilityChanges();

                        } else {
                            // پیام خطا در صورتی که EshterakGhabzId تکراری باشد
                            Lib.bottomErrorMessage(MainLayout, "این قبض تکراری است!");
                        }


                    } else {
                        Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                }
            }
        });
//################################### Send Message
        BtnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends an SMS request for the current EshterakId with the chosen smsTypeId. It
                // runs regardless of GhabzDetail_InProgress and GhabzStateId, and sends smsTypeId
                // 0 if the spinner was never changed from its placeholder.
                if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {

                    // LENGTH_INDEFINITE keeps the Snackbar until a response or error handler
                    // dismisses it. The same colour, RTL direction and font block is repeated
                    // before every network call in this file.
                    snackbar = Snackbar.make(MainLayout, "در حال ارسال... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE); // Set text color
                    textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                    snackbar.show();

                    try {
                        // Body is {"EshterakId": ..., "smsTypeId": ...}. It is built once, and the
                        // final string is captured by getBody below.
                        JSONObject jsonbody = new JSONObject();
                        jsonbody.put("EshterakId", EshterakId);
                        jsonbody.put("smsTypeId", smsTypeId);
                        final String requestBodyJson = jsonbody.toString();

                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.SEND_EshterakSms_URL(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        snackbar.dismiss();
                                        // Any non-null body counts as success. The content of the
                                        // reply is not inspected.
                                        if (response != null) {
                                            snackbar.dismiss();
                                            Lib.bottomInfoMessage(MainLayout, "با موفقیت ارسال شد");
                                        } else {
                                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است \nلطفا بعدا اقدام نمایید");
                                        }
                                    }
                                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // error
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, error + "");

                            }
                        }) {
                            // Overriding both methods sends the JSON as a raw UTF-8 body instead
                            // of StringRequest's default form-encoded parameters.
                            @Override
                            public String getBodyContentType() {
                                return "application/json; charset=utf-8";
                            }

                            @Override
                            public byte[] getBody() throws AuthFailureError {
                                try {
                                    // If UTF-8 encoding fails, null is returned and the request
                                    // goes out with no body.
                                    return requestBodyJson == null ? null : requestBodyJson.getBytes("utf-8");
                                } catch (UnsupportedEncodingException uee) {
                                    return null;
                                }
                            }
                        };
                        // Volley's DefaultRetryPolicy takes an initial timeout in milliseconds, a
                        // retry count and a backoff multiplier. This gives one attempt with a 60
                        // second timeout. Every request in this file uses the same policy.
                        stringRequest.setRetryPolicy(new
                                DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);
                    } catch (Exception ex) {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "خطایی رخ داد");
                    }


                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });
//################################### Pay
        BtnPayGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a card payment. After the location step, the record values are copied
                // into Master, GoToPay is set, and NEWPOS_Util.sendTransaction is called. The
                // outcome is recorded later in onStart, and GhabzDetail_InProgress stays true
                // until then.
                if (!GhabzDetail_InProgress) {
                    if (GhabzStateId == 1 || GhabzStateId == 2 || GhabzStateId == 6) { // 1- بدهکار * 2- نیمه بدهکار *  6-پرداخت در آینده
                        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
                            if (EshterakGhabzId == 0) {
                                Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                                return;
                            }
                            String s = TxtGhabzAmount.getText().toString();
                            if (GhabzAmount <= 0) {
                                Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                                return;
                            }

                            // The block inside runs only once GetLocationFromServer calls back. If
                            // the location lookup fails, nothing below runs and
                            // GhabzDetail_InProgress is left unchanged.
                            GetLocationFromServer(EshterakId, new MyGhabzActivity.LocationCallback() {
                                @Override
                                public void onLocationConfirmed() {
                                    Lib.bottomInfoMessage(MainLayout, "لطفا منتظر بمانید ...");

                                    GhabzDetail_InProgress = true;


                                    // GoToPay must be set before sendTransaction, because the
                                    // return from the card reader triggers onStart, which only
                                    // records the payment when this flag is true.
                                    GoToPay = true;
                                    // onStart and NEWPOS_Util read these Master fields instead of
                                    // this activity's own fields. They are cleared there once the
                                    // payment result is handled.
                                    Master.PersonIdOfGhabzToPay = PersonId;
                                    Master.EshterakIdOfGhabzToPay = EshterakId;
                                    Master.EshterakGhabzIdToPay = EshterakGhabzId;
                                    Master.RadifGhabzToPay = Radif;
                                    Master.EhdakonandehOfGhabzToPay = Ehdakonandeh;
                                    Master.GhabzAmountToPay = GhabzAmount;
                                    Master.BabatOfGhabzToPay = Babat;

                                    // The id and amount are passed as decimal strings, for example
                                    // EshterakGhabzId 1234 and GhabzAmount 50000 as "1234" and
                                    // "50000".
                                    NEWPOS_Util.sendTransaction(GhabzDetailActivity.this, String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(GhabzAmount));
                                }
                            });

                        } else {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                            // Reached only when the network check fails. GhabzDetail_InProgress
                            // was already false here, because the guard above passed.
                            GhabzDetail_InProgress = false;
                        }
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });

//################################### Ebtal Ghabz
        BtnEbtalGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    if (GhabzStateId == 1 || GhabzStateId == 2 || GhabzStateId == 6) { // 1- بدهکار * 2- نیمه بدهکار *  6-پرداخت در آینده
                        // EbtalGhabz sets the guard and, on a "true" reply, moves the state to 5.
                        EbtalGhabz();
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });
//################################### Print Ghabz
        BtnPrintGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    // Printing is offered only for state 4. PrintGhabz prints directly from the
                    // loaded fields without a network call.
                    if (GhabzStateId == 4) { // 4- پرداخت شده

                        PrintGhabz();

                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });

//################################### Pay In Future

        //*** Pay Ghabz In Future ***//
        BtnPayInFuture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    // Allowed only from states 1 and 2. State 6 is what a successful
                    // PayGhabzInFuture sets, so the action cannot be repeated on the same record.
                    if (GhabzStateId == 1) { // 1 - بدهکار
                        PayGhabzInFuture();
                    } else if (GhabzStateId == 2) { // 2 - نیمه بدهکار
                        PayGhabzInFuture();
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });
//################################### No Pay
        BtnNoPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    // On a "true" reply, NoPayGhabz moves the record to state 3, which closes off
                    // the payment buttons.
                    if (GhabzStateId == 1 || GhabzStateId == 2 || GhabzStateId == 6) { // 1- بدهکار * 2- نیمه بدهکار *  6-پرداخت در آینده
                        NoPayGhabz();
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });
//################################### Previous Ghabz Detail
        BtnPreviousGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the previous record by street row, for the logged-in MAMOR_ID. This
                // handler does not check GhabzDetail_InProgress but sets it. Set_Ghabz_Info clears
                // it on success, and the catch and error branches clear it otherwise.
                if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
                    // Both street values are reset to their markers at the start of every load.
                    // Navigation is therefore refused until a record with street data has been
                    // shown.
                    if (StreetRadif == null) {
                        Lib.bottomErrorMessage(MainLayout, "شماره ردیف خیابان، نامعتبر است");
                        return;
                    }
                    if (StreetId == -1) {
                        Lib.bottomErrorMessage(MainLayout, "شماره خیابان اشتراک این قبض، نامعتبر است");
                        return;
                    }

                    // Set here so other buttons refuse to run while the navigation request is
                    // pending.
                    GhabzDetail_InProgress = true;

                    snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE); // Set text color
                    textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                    snackbar.show();


                    // For example, MAMOR_ID 7, StreetId 3 and StreetRadif 12.0 give
                    // "?mamorId=7&streetId=3&streetRadif=12.0". If MAMOR_ID is missing from the
                    // preferences, "-1" is sent.
                    String url = Master.GET_PreviousGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&streetId=" + StreetId + "&streetRadif=" + StreetRadif;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    snackbar.dismiss();
                                    // The reply replaces every static field and view, so the
                                    // screen now shows the other record and later actions apply to
                                    // it.
                                    Set_Ghabz_Info(response);
                                } catch (Exception ex) {
                                    snackbar.dismiss();
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    GhabzDetail_InProgress = false;
                                }
                            } else {
                                GhabzDetail_InProgress = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            snackbar.dismiss();
                            // Every Volley error, including a timeout, is shown with this same "no
                            // previous record" message.
                            Lib.bottomErrorMessage(MainLayout, "قبض قبلی بر اساس ردیف خیابان وجود ندارد");
                            GhabzDetail_InProgress = false;
                        }
                    });

                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Master.REQUEST_QUEUE.add(jsonObjectRequest);
                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });
//################################### Next Ghabz Detail
        BtnNextGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the previous-record handler, using GET_NextGhabz_URL and its own error
                // text.
                if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
                    if (StreetRadif == null) {
                        Lib.bottomErrorMessage(MainLayout, "شماره ردیف خیابان، نامعتبر است");
                        return;
                    }
                    if (StreetId == -1) {
                        Lib.bottomErrorMessage(MainLayout, "شماره خیابان اشتراک این قبض، نامعتبر است");
                        return;
                    }

                    GhabzDetail_InProgress = true;

                    snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE); // Set text color
                    textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                    snackbar.show();


                    // Same query layout as the previous-record request; only the base URL differs.
                    String url = Master.GET_NextGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&streetId=" + StreetId + "&streetRadif=" + StreetRadif;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                try {
                                    snackbar.dismiss();
                                    Set_Ghabz_Info(response);
                                } catch (Exception ex) {
                                    snackbar.dismiss();
                                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                                    GhabzDetail_InProgress = false;
                                }
                            } else {
                                GhabzDetail_InProgress = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MainLayout, "قبض بعدی بر اساس ردیف خیابان وجود ندارد");
                            GhabzDetail_InProgress = false;
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Master.REQUEST_QUEUE.add(jsonObjectRequest);
                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });
//################################### Cheque Payment
        BtnChequePayment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!GhabzDetail_InProgress) {
                    // Opens the cheque bottom sheet, which does the validation and posting itself.
                    // Allowed states and the guard match the Pay button.
                    if (GhabzStateId == 1 || GhabzStateId == 2 || GhabzStateId == 6) { // 1- بدهکار * 2- نیمه بدهکار *  6-پرداخت در آینده
                        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
                            if (EshterakGhabzId == 0) {
                                Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                                return;
                            }
                            // Unlike the Pay button, this checks the displayed amount text rather
                            // than GhabzAmount. That text is set by Set_Ghabz_Info, so an empty
                            // value means no record has been loaded into the view.
                            if (TxtGhabzAmount.getText().toString().equals("")) {
                                Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                                return;
                            }

                            // The fragment is static and reads the record from the activity's
                            // static fields. It also reloads the record after a successful save.
                            new BtsChequePayment().show(getSupportFragmentManager(), "GahbzDetailActivity-ChequePayment");
                        } else {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                        }
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این عملیات قابل انجام نیست");
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است\nلطفا تا پایان انجام عملیات فعلی صبر نمایید");
                }
            }
        });

//################################### Save Ghabz Comment
        BtnSaveGhabzCmnt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves the text of EdtCmnt for the current record. It runs regardless of
                // GhabzDetail_InProgress and GhabzStateId.
                snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE); // Set text color
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                snackbar.show();

                // The comment goes in the query string of a GET request. Uri.encode
                // percent-escapes spaces, non-ASCII letters and characters such as & so they
                // cannot split the query.
                StringRequest stringRequest = new StringRequest(Request.Method.GET, Master.SetGhabzCmnt_URL() + "?filterEshterakGhabzId=" + EshterakGhabzId + "&cmnt=" + Uri.encode(EdtCmnt.getText().toString()),
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                if (response != null) {
                                    try {
                                        snackbar.dismiss();

                                        // The server replies with plain "true" or "false". Any
                                        // other body only dismisses the Snackbar and shows no
                                        // message.
                                        if (response.equals("true")) {
                                            Lib.bottomInfoMessage(MainLayout, "اطلاعات با موفقیت ذخیره شد");
                                        } else if (response.equals("false")) {
                                            Lib.bottomErrorMessage(MainLayout, "هنگام ذخیره اطلاعات خطایی رخ داد");
                                        }

                                    } catch (Exception ex) {
                                        snackbar.dismiss();
                                        Lib.bottomErrorMessage(MainLayout, "هنگام ذخیره اطلاعات خطایی رخ داد");
                                        GhabzDetail_InProgress = false;
                                    }
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "پاسخ دریافت شده از سرور نامعتبر است");
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "هنگام ذخیره اطلاعات خطایی رخ داد");
                        GhabzDetail_InProgress = false;
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            }
        });
//#######################################################
        ImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the back icon through onBackPressed so GoToPay is cleared the same way as
                // with the system back button.
                onBackPressed();
            }
        });
    }

    /**
     * Asks the server whether the EshterakId already has a stored location, and then calls
     * callback.onLocationConfirmed. With no stored location, it first captures and posts the
     * device location and continues at once. With a stored location, it shows a dialog where Yes
     * overwrites it and No keeps it; both continue 400 ms after the dialog closes. On a zero id,
     * no network, a failed request or an exception, the callback is never invoked, so the caller's
     * action does not start.
     */
    public void GetLocationFromServer(long eshterakId, MyGhabzActivity.LocationCallback callback) {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if (eshterakId == 0) {
                Lib.bottomErrorMessage(MainLayout, "شماره اشتراک نامعتبر است");
                return;
            }

            Log.d("DEBUG", "GetLocationFromServer called for eshterakId: " + eshterakId);

            snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
            TextView snackbarTextView = snackbarView.findViewById(R.id.snackbar_text);
            snackbarTextView.setTextColor(Color.WHITE);
            snackbarTextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            snackbarTextView.setTypeface(Master.MAIN_FONT_LIGHT);
            snackbar.show();


            // For example, eshterakId 1234 gives the query "?eshterakId=1234".
            String _currentUrl = Master.GetLocation_URL() + "?eshterakId=" + eshterakId;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, _currentUrl, null,
                    response -> {
                        if (response != null) {
                            try {
                                Log.d("DEBUG", "onResponse called for eshterakId: " + eshterakId);

                                // optString returns "" for a missing key. The explicit "null"
                                // comparison covers a JSON null read as text. Either value counts
                                // as "no stored location".
                                String x = response.optString("X", "");
                                String y = response.optString("Y", "");

                                if (x.equals("null") || y.equals("null") || x.isEmpty() || y.isEmpty()) {
                                    // SetLocation runs asynchronously and replaces the shared
                                    // snackbar with its own. The dismiss on the next line
                                    // therefore closes SetLocation's Snackbar, and the callback
                                    // proceeds without waiting for the save to finish.
                                    SetLocation(eshterakId);
                                    snackbar.dismiss();
                                    callback.onLocationConfirmed();
                                } else {
                                    // The dialog is built here but shown 350 ms later through
                                    // Master.HANDLER. It is not cancelable, so the user must
                                    // choose Yes or No for the callback to run.
                                    final Dialog _dialog = new Dialog(GhabzDetailActivity.this);
                                    _dialog.setContentView(R.layout.dialog_location);
                                    _dialog.setCancelable(false);

                                    Button _btnYes = _dialog.findViewById((R.id.btn_dialog_resid_yes));
                                    Button _btnNo = _dialog.findViewById(R.id.btn_dialog_resid_no);

                                    _btnYes.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Starts the device location fetch and the upload. The
                                            // success message below appears right away, before the
                                            // upload has answered.
                                            SetLocation(eshterakId);

                                            Lib.bottomInfoMessage(MainLayout, "مکان با موفقیت ذخیره شد");

                                            _dialog.dismiss();
                                            // The 400 ms delay lets the dialog close before the
                                            // next step starts.
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                }
                                            }, 400);
                                        }
                                    });

                                    _btnNo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Keeps the stored location and continues with the
                                            // caller's action after the same 400 ms delay as the
                                            // Yes branch.
                                            _dialog.dismiss();
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                }
                                            }, 400);
                                        }
                                    });
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("DEBUG", "Showing dialog...");
                                            _dialog.show();
                                        }
                                    }, 350);
                                }

                                // Runs on both branches, after the dialog has been scheduled. It
                                // closes whatever Snackbar the shared field holds at this point.
                                snackbar.dismiss();
                            } catch (Exception ex) {
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");

                            }
                        }
                    },
                    error -> {
                        // Any network error ends the chain here without calling the callback.
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                    });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(jsonObjectRequest);
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Reads the device position through LocationFetcher, then posts it for the given EshterakId.
     * It reports only failures. A true reply is silent, and any other reply, an error or a
     * location failure shows an error message.
     */
    private void SetLocation(long _EshterakId) {
        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
            try {
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();

                // The request is built inside onLocationReceived, so nothing is sent until the
                // device reports a position. onLocationFailed only dismisses the Snackbar and
                // shows a message.
                GetLocationFromDevice(new LocationFetcher.Callback() {
                    @Override
                    public void onLocationReceived(double latitude, double longitude) {
                        // Latitude is kept in Master.EshterakXLoc and longitude in
                        // Master.EshterakYLoc.
                        Master.EshterakXLoc = String.valueOf(latitude);
                        Master.EshterakYLoc = String.valueOf(longitude);
                        // Note the order used: the x parameter carries EshterakYLoc (the
                        // longitude) and y carries EshterakXLoc (the latitude). For example,
                        // latitude 35.7 and longitude 51.4 are sent as "&x=51.4&y=35.7".
                        String url = Master.SetLocation_URL() + "?eshterakId=" + _EshterakId + "&x=" + Master.EshterakYLoc + "&y=" + Master.EshterakXLoc;
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                snackbar.dismiss();
                                // trim removes surrounding whitespace and newlines before parsing.
                                response = response.trim();
                                // Boolean.parseBoolean ignores case, so "true" or "TRUE" count as
                                // success. Anything else, including a quoted "\"true\"", is false
                                // and shows the error.
                                boolean SetLocationResult = Boolean.parseBoolean(response);

                                if (!SetLocationResult) {
                                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات1");
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                snackbar.dismiss();
                                Log.i("Debug1", error.toString());
                                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");

                            }
                        });
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);


                    }

                    // If the device location cannot be read, nothing is sent.
                    @Override
                    public void onLocationFailed(String errorMessage) {
                        snackbar.dismiss();

                        // نمایش خطا
                        Log.e("Location", "Error: " + errorMessage);
                        Lib.bottomErrorMessage(MainLayout, "خطا در دریافت موقعیت مکانی");
                    }
                });


            } catch (Exception ex) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Creates a new LocationFetcher bound to this activity for each call, and passes the caller's
     * callback straight through.
     */
    private void GetLocationFromDevice(LocationFetcher.Callback resultCallback) {
        LocationFetcher fetcher = new LocationFetcher(this);
        fetcher.fetchLocation(resultCallback);
    }

    /**
     * Syncs the group-pay panel on MyGhabzActivity with the stored selection. It hides the panel
     * when no ids are stored and TotalAmount is 0. Otherwise it shows the panel, stores the id set
     * and ClickCount again, and writes the count and total into that screen's TextViews.
     */
    private static void checkAndApplyVisibilityChanges() {
        SharedPreferences preferences = Master.PREFERENCES;
        Set<String> savedIds = preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());

        // Both conditions must hold to hide the panel. A stored total with an empty id set still
        // shows it.
        if (savedIds.isEmpty() && preferences.getLong("TotalAmount", 0) == 0) {
            MyGhabzActivity.LayoutGroupPayInfo.setVisibility(View.GONE);
        } else {
            // Retrieve and apply the saved data
            SharedPreferences.Editor editor = preferences.edit();
            MyGhabzActivity.LayoutGroupPayInfo.setVisibility(View.VISIBLE);

            // Retrieve saved values
            savedIds = preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());
            // Writes back the same set just read, and ClickCount is recomputed as its size. The
            // net effect is that ClickCount always matches the number of stored ids.
            editor.putStringSet("UniqueEshterakGhabzIds", savedIds);
            editor.apply();

            // محاسبه تعداد منحصر به فرد
            int clickCount = savedIds.size();
            editor.putInt("ClickCount", clickCount);
            editor.apply();

            // Adding 0 leaves the total unchanged. The value is re-stored and then displayed.
            long totalAmount = preferences.getLong("TotalAmount", 0);
            totalAmount += 0;
            editor.putLong("TotalAmount", totalAmount);
            editor.apply();


            // Update UI elements
            MyGhabzActivity.TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", clickCount));
            // For example, 3 stored ids and a total of 70000 fill the two TextViews with 3 and
            // 70000 through MessageFormat.
            MyGhabzActivity.TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0} ریال ", totalAmount));

        }
    }

    /**
     * Fills the SMS-type spinner with a placeholder at position 0 and two options, and links the
     * selection to smsTypeId. It also rotates the arrow icon while the CustomSpinner is open.
     */
    private void Fill_Message_DropDown() {
        List<String> spinnerItems = new ArrayList<>();
        spinnerItems.add("انتخاب کنید");
        spinnerItems.add("اطلاع حضور");
        spinnerItems.add("عدم حضور");


        // The list is captured by the selection listener, which reads the chosen text from it by
        // position.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItems);
        SpinnerMessage.setAdapter(arrayAdapter);
        // Selecting position 0 on setup fires onItemSelected with the placeholder, which leaves
        // smsTypeId at 0.
        SpinnerMessage.setSelection(0);

        SpinnerMessage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The mapping compares the displayed strings, so the second entry gives 1 and the
                // third gives 2. Changing the list labels requires changing these comparisons too.
                String selectedItem = spinnerItems.get(position);

                if (!selectedItem.equals("انتخاب کنید")) {

                    if (selectedItem.equals("اطلاع حضور")) {
                        smsTypeId = 1;
                    } else if (selectedItem.equals("عدم حضور")) {
                        smsTypeId = 2;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The arrow turns from 0 to 180 degrees over 300 ms when the list opens, and back when it
        // closes.
        SpinnerMessage.setSpinnerEventsListener(new CustomSpinner.OnSpinnerEventsListener() {
            @Override
            public void onSpinnerOpened(Spinner spin) {
                // Rotate arrow
                ObjectAnimator.ofFloat(ImgMessageDropDown, "Rotation", 0f, 180f).setDuration(300).start();
            }

            @Override
            public void onSpinnerClosed(Spinner spin) {
                // Rotate arrow back
                ObjectAnimator.ofFloat(ImgMessageDropDown, "Rotation", 180f, 0f).setDuration(300).start();
            }
        });
    }

    /**
     * Static so the cheque sheet and payment callbacks can refresh the screen. It resets the state
     * values, requests the record by EshterakGhabzId, and passes the JSON to Set_Ghabz_Info. With
     * a zero id or no network, it only shows an error and leaves the current fields as they are.
     */
    public static void Get_GhabzInfo_From_Server() {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // Uses the static EshterakGhabzId. Callers that want a different record must assign
            // the field first.
            if (EshterakGhabzId == 0) {
                Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                return;
            }

            snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE); // Set text color
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
            snackbar.show();


            // Clearing these before the request makes the amount, state and street checks in the
            // click handlers fail until the new reply arrives. This stops actions on values from a
            // previous record.
            GhabzStateId = 0;
            GhabzAmount = 0;
            CreateAmount = 0;
            StreetRadif = null;
            StreetId = -1;
            // The id is appended as a path segment, for example ".../1234" for EshterakGhabzId
            // 1234.
            String url = Master.GET_GhabzInfo_URL() + "/" + String.valueOf(EshterakGhabzId);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
                @Override

                public void onResponse(JSONObject response) {
                    // A parse failure inside Set_Ghabz_Info is caught there, so this catch only
                    // sees exceptions thrown outside it.
                    if (response != null) {
                        try {
                            snackbar.dismiss();
                            Set_Ghabz_Info(response);
                        } catch (Exception ex) {
                            Log.e("", ex.toString());
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید2");
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Every Volley error, including the 60 second timeout, ends here with a
                    // generic message. No retry is made.
                    Log.e("ghabz_detail", error.toString());
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                }
            });

            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(jsonObjectRequest);
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Marks the record for payment in the future. On a "true" reply, GhabzStateId becomes 6 and
     * the label is updated locally without reloading from the server.
     */
    private void PayGhabzInFuture() {
        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
            try {
                GhabzDetail_InProgress = true;

                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE); // Set text color
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                snackbar.show();

                // The query carries MAMOR_ID from preferences ("-1" if missing) and the record id.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.PayGhabzInFuture_URL()
                        + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                        + "&ghabzId=" + String.valueOf(EshterakGhabzId)
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();

                        // Exact comparison, so only the bare body true counts as success and only
                        // false shows an error. Any other body just clears the guard.
                        if (response.equals("true")) {
                            Lib.bottomInfoMessage(MainLayout, "اطلاعات با موفقیت ذخیره شد");
                            GhabzStateId = 6;
                            TxtGhabzState.setText("پرداخت در آینده");
                        } else if (response.equals("false")) {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات");
                        }
                        // Cleared on every response, so the guard is released even when the reply
                        // was neither true nor false.
                        GhabzDetail_InProgress = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GhabzDetail_InProgress = false;
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception ex) {
                GhabzDetail_InProgress = false;
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Records a payment with vosoolType -1 and today's Shamsi date. On a reply of "1", it builds a
     * receipt text and offers to print it through showPrintConfirmationDialog.
     */
    private void VarizGhabz() {
        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
            try {
                GhabzDetail_InProgress = true;

                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE); // Set text color
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                snackbar.show();
                // The vosoolType values used in this file are -1 here, -2 in the cheque sheet and
                // 0 for the card payment in onStart. The cmnt text is appended without Uri.encode.
                String url = Master.PayGhabz_URL()
                        + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                        + "&ghabzId=" + String.valueOf(EshterakGhabzId)
                        + "&vosoolType=" + -1 // وریز بحساب خیریه
                        + "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate()
                        + "&cmnt=واریز به حساب خیریه توسط نیکوکار";

                StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();
                        // The expected body includes the double quotes: the server returns the
                        // JSON string "1", so the comparison is with the three characters quote,
                        // 1, quote, not with 1 alone.
                        if (response.equals("\"1\"")) {

                            // The receipt combines the record fields with thanks, phone, address
                            // and social texts from preferences. Any missing preference adds an
                            // empty line. The amount goes through Lib.formatAmount.
                            String finalText_ =
                                    "شماره اشتراک: " + EshterakId + "\n" +
                                            "ردیف قبض: " + Radif + "\n" +
                                            "تاریخ چاپ: " + ShamsiDateUtil.getCurrentShamsiDate() + "\n" +
                                            "نیکوکار محترم: " + Ehdakonandeh + "\n" +
                                            "مبلغ: " + Lib.formatAmount(String.valueOf(GhabzAmount)) + " ریال " + "\n" +
                                            "بابت: " + Babat + "\n" +
                                            "به حسابهای بانکی خیریه واریز یا بصورت نقدی پرداخت گردید." + "\n" +
                                            Master.PREFERENCES.getString("thanks", "") + "\n"
                                    + "--------------------------------------" + "\n"
                                    + Master.PREFERENCES.getString("phone", "") + "\n"
                                    + Master.PREFERENCES.getString("address", "") + "\n"
                                    + Master.PREFERENCES.getString("social", "") + "\n";
                            // Set before the dialog, so it is true whether or not the receipt is
                            // printed.
                            PayedWithVariz = true;
                            showPrintConfirmationDialog(finalText_);
                        } else {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات1");
                        }
                        // Cleared on every reply, while the print dialog may still be waiting for
                        // an answer.
                        GhabzDetail_InProgress = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                        GhabzDetail_InProgress = false;
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception ex) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
                GhabzDetail_InProgress = false;
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Shows a non-cancelable Yes/No dialog 350 ms after the call. Both answers set GhabzStateId to
     * 4 and update TxtGhabzState. Only Yes prints the text and reloads the record from the server.
     */
    private void showPrintConfirmationDialog(String finalText_) {
        final Dialog _dialog = new Dialog(GhabzDetailActivity.this);
        _dialog.setContentView(R.layout.dialog_resid);
        _dialog.setCancelable(false);

        Button _btnYes = _dialog.findViewById((R.id.btn_dialog_resid_yes));
        Button _btnNo = _dialog.findViewById(R.id.btn_dialog_resid_no);

        _btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing happens before the reload request is queued.
                NEWPOS_Util.printText(finalText_);

                // Asynchronous. The local state 4 set just below shows at once and is later
                // overwritten by the server's values when Set_Ghabz_Info runs.
                Get_GhabzInfo_From_Server();
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                GhabzStateId = 4;
                TxtGhabzState.setText("پرداخت شده");

                _dialog.dismiss();
            }
        });

        _btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No reload on this branch, so the other fields keep their pre-payment values
                // until the screen is refreshed.
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                GhabzStateId = 4;
                TxtGhabzState.setText("پرداخت شده");

                _dialog.dismiss();
            }
        });

        // Shown through Master.HANDLER after 350 ms rather than at once.
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                _dialog.show();
            }
        }, 350);
    }

    /**
     * Sends the Ebtal request for the current record. On a "true" reply it sets GhabzStateId to 5
     * and updates the label locally. The same exact true/false handling applies as in
     * PayGhabzInFuture.
     */
    private void EbtalGhabz() {
        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
            try {
                GhabzDetail_InProgress = true;

                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE); // Set text color
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                snackbar.show();

                // Same query layout as the pay-in-future and no-pay requests; only the base URL
                // differs.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.EbtalGhabz_URL()
                        + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                        + "&ghabzId=" + String.valueOf(EshterakGhabzId)
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();

                        if (response.equals("true")) {
                            Lib.bottomInfoMessage(MainLayout, "اطلاعات با موفقیت ذخیره شد");
                            // In state 5, all the action handlers refuse except the navigation,
                            // comment and SMS buttons.
                            GhabzStateId = 5;
                            TxtGhabzState.setText("باطل شده");
                        } else if (response.equals("false")) {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات");
                        }
                        GhabzDetail_InProgress = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GhabzDetail_InProgress = false;
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception ex) {
                GhabzDetail_InProgress = false;
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    /**
     * Prints a payment bill from the loaded record through NEWPOS_Util.printGhabzPaymentBill,
     * passing true as the last argument, whereas onStart passes false. It treats the call as
     * finished when it returns: right after it the Snackbar closes, the guard is released, and the
     * Master fields are reset.
     */
    private void PrintGhabz() {
        try {
            // Set and cleared in this same method, so the guard covers only the time spent inside
            // the print call.
            GhabzDetail_InProgress = true;

            snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
            TextView textView = snackbarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE); // Set text color
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
            snackbar.show();

            // The print call reads its values from these Master fields, which are the same ones
            // the card payment path uses.
            Master.PersonIdOfGhabzToPay = PersonId;
            Master.EshterakGhabzIdToPay = EshterakGhabzId;
            Master.EhdakonandehOfGhabzToPay = Ehdakonandeh;
            Master.GhabzAmountToPay = GhabzAmount;
            Master.RadifGhabzToPay = Radif;
            Master.EshterakIdOfGhabzToPay = EshterakId;
            Master.BabatOfGhabzToPay = Babat;

            // Numbers are passed as strings, and null is given as the eighth argument.
            NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay)
                    , String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay)
                    , Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, true);


            //after printing:
            snackbar.dismiss();
            GhabzDetail_InProgress = false;

            //Clear the Variable:
            Master.PersonIdOfGhabzToPay = 0;
            // Only these Master fields are reset here. RadifGhabzToPay and EshterakIdOfGhabzToPay
            // keep their values until the next payment or print overwrites them.
            Master.EshterakGhabzIdToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = 0;
            Master.BabatOfGhabzToPay = "";


        } catch (Exception ex) {
            GhabzDetail_InProgress = false;
            snackbar.dismiss();
            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
        }
    }


    /**
     * Sends the NoPay request for the current record. On a "true" reply it sets GhabzStateId to 3
     * and updates the label, which leaves every payment button styled as inactive after the next
     * reload.
     */
    private void NoPayGhabz() {
        if (Lib.isNetworkReachable(GhabzDetailActivity.this)) {
            try {
                GhabzDetail_InProgress = true;

                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE); // Set text color
                textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                snackbar.show();

                StringRequest stringRequest = new StringRequest(Request.Method.POST, Master.NoPayGhabz_URL()
                        + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                        + "&ghabzId=" + String.valueOf(EshterakGhabzId)
                        , new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();

                        // Only the exact body true updates the state. Any other reply leaves the
                        // record unchanged apart from releasing the guard.
                        if (response.equals("true")) {
                            Lib.bottomInfoMessage(MainLayout, "اطلاعات با موفقیت ذخیره شد");
                            GhabzStateId = 3;
                            TxtGhabzState.setText("انصراف از پرداخت");
                        } else if (response.equals("false")) {
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات");
                        }
                        GhabzDetail_InProgress = false;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GhabzDetail_InProgress = false;
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                    }
                });
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception ex) {
                GhabzDetail_InProgress = false;
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }


    /**
     * Copies one record JSON into the static fields and views, then restyles the action buttons
     * for GhabzStateId. It is called for the initial load and for previous/next navigation. It
     * resets the state values first, so a missing key (a JSONException) leaves them at their
     * markers, shows the exception message and releases the guard. Fields read before the failing
     * key keep their new values.
     */
    public static void Set_Ghabz_Info(JSONObject ghabz) {
        try {
            // Same reset as in Get_GhabzInfo_From_Server, so that a partial parse cannot leave the
            // previous record's state or amount in place.
            GhabzStateId = 0;
            GhabzAmount = 0;
            CreateAmount = 0;
            StreetRadif = null;
            StreetId = -1;

            //***Principle ID Info
            EshterakGhabzId = ghabz.getLong("EshterakGhabzId");
            // getLong and getString throw when the key is absent, which sends control to the
            // catch. All these keys are therefore required in the reply.
            EshterakId = ghabz.getLong("EshterakId");
            PersonId = ghabz.getLong("PersonId");
            Ehdakonandeh = ghabz.getString("Ehdakonandeh");
            Babat = ghabz.getString("Babat");
            Radif = ghabz.getLong("Radif");

            //***Fill Controls
            TxtGhabzId.setText(Lib.persianNumber(String.valueOf(ghabz.getLong("EshterakGhabzId"))));
            // The digits are converted by Lib.persianNumber after String.valueOf. The stored long
            // fields keep the plain values used in URLs.
            TxtEshterakId.setText(Lib.persianNumber(String.valueOf(ghabz.getLong("EshterakId"))));
            TxtRadifGhabz.setText(Lib.persianNumber(String.valueOf(ghabz.getInt("Radif"))));
            TxtPersonId.setText(Lib.persianNumber(String.valueOf(ghabz.getLong("PersonId"))));
            TxtGhabzTypeName.setText(ghabz.getString("GhabzTypeName"));
            TxtMonthTypeName.setText(ghabz.getString("MonthTypeName"));
            TxtGhabzDate.setText(Lib.persianNumber(ghabz.getString("Date")));
            TxtPersonFullName.setText(ghabz.getString("Name") + " " + ghabz.getString("Family"));

            // Read from the JSON before the switch below, which keys the button styling on it.
            GhabzStateId = ghabz.getInt("EshterakGhabzStateId");
            TxtGhabzState.setText(ghabz.getString("EshterakGhabzStateName"));

            String ehdakonandeh = ghabz.getString("Ehdakonandeh");
            // A JSON null read with getString arrives as the text "null". Each optional field
            // below therefore treats both "" and "null" as absent and shows an empty string.
            if (ehdakonandeh.isEmpty() || ehdakonandeh.equals("null")) {
                TxtEhdakonandeh.setText("");
            } else {
                TxtEhdakonandeh.setText(Lib.persianNumber(ehdakonandeh));
            }

            String streetRadif = ghabz.getString("StreetRadif");
            // The field is read once as text for the null checks and display, then again with
            // getDouble for the stored value. A numeric string such as "12" parses to 12.0.
            if (streetRadif == null || streetRadif.isEmpty() || streetRadif.equals("null")) {
                StreetRadif = null;
                TxtRadifStreet.setText("");
            } else {
                StreetRadif = ghabz.getDouble("StreetRadif");
                TxtRadifStreet.setText(Lib.persianNumber(String.valueOf(streetRadif)));
            }

            String vosoolDate = ghabz.getString("VosoolDate");
            if (vosoolDate.isEmpty() || vosoolDate.equals("null")) {
                TxtVosoolDate.setText("");
            } else {
                TxtVosoolDate.setText(Lib.persianNumber(vosoolDate));
            }


            String pardakhtTypeName = ghabz.getString("PardakhtTypeName");
            if (pardakhtTypeName.isEmpty() || pardakhtTypeName.equals("null")) {
                TxtPardakhtType.setText("");
            } else {
                TxtPardakhtType.setText(pardakhtTypeName);
            }

            String ebtalDate = ghabz.getString("EbtalDate");
            if (ebtalDate.isEmpty() || ebtalDate.equals("null")) {
                TxtEbtalDate.setText("");
            } else {
                TxtEbtalDate.setText(Lib.persianNumber(ebtalDate));
            }

            String tell = ghabz.getString("Tell");
            if (tell.isEmpty() || tell.equals("null")) {
                TxtTell.setText("");
            } else {
                TxtTell.setText(Lib.persianNumber(tell));
            }

            String mobile = ghabz.getString("Mobile");
            if (mobile.isEmpty() || mobile.equals("null")) {
                TxtMobile.setText("");
            } else {
                TxtMobile.setText(Lib.persianNumber(mobile));
            }

            String babat = ghabz.getString("Babat");
            if (babat.isEmpty() || babat.equals("null")) {
                TxtBabat.setText("");
            } else {
                TxtBabat.setText(Lib.persianNumber(babat));
            }


            String cmnt = ghabz.getString("Cmnt");
            if (cmnt.isEmpty() || cmnt.equals("null")) {
                EdtCmnt.setText("");
            } else {
                EdtCmnt.setText(Lib.persianNumber(cmnt));
            }


            String address = ghabz.getString("Address");
            if (address.isEmpty() || address.equals("null")) {
                TxtAddress.setText("");
            } else {
                TxtAddress.setText(Lib.persianNumber(address));
            }


            // Required: getInt throws if the key is missing. After a successful parse, StreetId
            // leaves the -1 marker and navigation becomes possible.
            StreetId = ghabz.getInt("StreetId");
            TxtStreetName.setText(ghabz.getString("StreetName"));

            // Both amounts go through Lib.formatAmount before Lib.persianNumber, so grouping is
            // applied to the ASCII digits before they are converted.
            GhabzAmount = ghabz.getLong("Amount");
            TxtGhabzAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(GhabzAmount))));

            CreateAmount = ghabz.getLong("AmountCreate");
            TxtCreateAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(CreateAmount))));

            TxtEshterakAmount.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(ghabz.getLong("EshterakAmount")))));

            TxtEshterakGhabzType.setText(ghabz.getString("EshterakGhabzTypeName"));

            String mamorVosool = ghabz.getString("MamorFullName");
            if (mamorVosool.isEmpty() || mamorVosool.equals("null")) {
                TxtMamoorVosool.setText("");
            } else {
                TxtMamoorVosool.setText(Lib.persianNumber(mamorVosool));
            }

            //***Ghabz State
            switch (GhabzStateId) {
                // States 1 and 2 get identical styling: print grey, the four payment buttons in
                // custom_background_13, Ebtal in 16, NoPay and pay-in-future in 15, and the SMS
                // row visible.
                case 1: // 1 - بدهکار
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnVarizGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnPayGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnGroupPay.setTextColor(Color.rgb(94, 91, 9));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnChequePayment.setTextColor(Color.rgb(94, 91, 9));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                    BtnEbtalGhabz.setTextColor(Color.rgb(129, 37, 16));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnNoPay.setTextColor(Color.rgb(129, 36, 16));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnPayInFuture.setTextColor(Color.rgb(129, 36, 16));
                    LayoutSendMessage.setVisibility(View.VISIBLE);
                    break;
                case 2: // 2 - نیمه بدهکار
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnVarizGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnPayGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnGroupPay.setTextColor(Color.rgb(94, 91, 9));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnChequePayment.setTextColor(Color.rgb(94, 91, 9));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                    BtnEbtalGhabz.setTextColor(Color.rgb(129, 37, 16));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnNoPay.setTextColor(Color.rgb(129, 36, 16));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnPayInFuture.setTextColor(Color.rgb(129, 36, 16));
                    LayoutSendMessage.setVisibility(View.VISIBLE);
                    break;

                // States 3 and 5 grey out every action and hide the SMS row.
                case 3: // 3- انصراف از پرداخت
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnVarizGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnGroupPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnChequePayment.setTextColor(Color.rgb(56, 55, 52));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnEbtalGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnNoPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayInFuture.setTextColor(Color.rgb(56, 55, 52));
                    LayoutSendMessage.setVisibility(View.GONE);
                    break;

                // State 4 highlights only the print button, the one action its handler allows, and
                // hides the SMS row.
                case 4: // 4- پرداخت شده
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnPrintGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnVarizGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnGroupPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnChequePayment.setTextColor(Color.rgb(56, 55, 52));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnEbtalGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnNoPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayInFuture.setTextColor(Color.rgb(56, 55, 52));
                    LayoutSendMessage.setVisibility(View.GONE);
                    break;

                // Same styling as state 3.
                case 5:
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnVarizGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnGroupPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnChequePayment.setTextColor(Color.rgb(56, 55, 52));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnEbtalGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnNoPay.setTextColor(Color.rgb(56, 55, 52));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayInFuture.setTextColor(Color.rgb(56, 55, 52));
                    LayoutSendMessage.setVisibility(View.GONE);
                    break;

                // Like states 1 and 2, except pay-in-future is grey, matching its handler, which
                // refuses state 6.
                case 6: // 6- پرداخت در آینده
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnVarizGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnPayGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnGroupPay.setTextColor(Color.rgb(94, 91, 9));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnChequePayment.setTextColor(Color.rgb(94, 91, 9));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                    BtnEbtalGhabz.setTextColor(Color.rgb(129, 37, 16));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnNoPay.setTextColor(Color.rgb(129, 36, 16));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPayInFuture.setTextColor(Color.rgb(56, 55, 52));
                    LayoutSendMessage.setVisibility(View.VISIBLE);
                    break;

                // Any other value, including 0, gets the same styling as state 1. The click
                // handlers still refuse state 0.
                default:
                    //***Background Buttons
                    BtnPrintGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_14));
                    BtnPrintGhabz.setTextColor(Color.rgb(56, 55, 52));
                    BtnVarizGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnVarizGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnPayGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnPayGhabz.setTextColor(Color.rgb(94, 91, 9));
                    BtnGroupPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnGroupPay.setTextColor(Color.rgb(94, 91, 9));
                    BtnChequePayment.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                    BtnChequePayment.setTextColor(Color.rgb(94, 91, 9));
                    BtnEbtalGhabz.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                    BtnEbtalGhabz.setTextColor(Color.rgb(129, 37, 16));
                    BtnNoPay.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnNoPay.setTextColor(Color.rgb(129, 36, 16));
                    BtnPayInFuture.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                    BtnPayInFuture.setTextColor(Color.rgb(129, 36, 16));
                    LayoutSendMessage.setVisibility(View.VISIBLE);
                    break;
            }

            // Released only after the whole record has been applied, which is what ends the
            // previous/next navigation guard.
            GhabzDetail_InProgress = false;
        } catch (Exception ex) {
            snackbar.dismiss();
            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nerror:" + ex.getMessage());
            GhabzDetail_InProgress = false;
        }
    }

    /**
     * GoToPay is static. Clearing it when leaving stops a later onStart, of this or another
     * instance, from trying to record a card payment.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GoToPay = false;
    }

    /**
     * Finishes a card payment after NEWPOS_Util.sendTransaction returns control. It runs only when
     * GoToPay is set and Master holds a non-zero record id. Without a usable RRN it reports
     * failure and clears the Master fields. Otherwise it posts the payment with vosoolType 0 and
     * the RRN as cmnt. On a "1" reply it prints the receipt, clears the Master fields and GoToPay,
     * and reloads the record. Any other reply leaves the Master fields and GoToPay set, so the
     * next onStart goes through this block again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // onStart also runs on first launch and on every return to the foreground. This flag
        // limits the work to a pending card payment.
        if (GoToPay) { // بازگشت از صفحه کارت خوان
            if (Master.EshterakGhabzIdToPay != 0) {

                //**********************************************************
                if (Master.LastTransactionRRN.isEmpty() || Master.LastTransactionRRN.equals("-1")) {
                    // An empty RRN or "-1" is treated as a failed or missing POS result. The
                    // payment is not posted, and the pending state is dropped.
                    Lib.bottomErrorMessage(MainLayout, "عملیات پرداخت انجام نشد\nخطا در دریافت کد رهگیری از سمت پوز");
                    GhabzDetail_InProgress = false;

                    Master.PersonIdOfGhabzToPay = 0;
                    Master.EshterakGhabzIdToPay = 0;
                    Master.EhdakonandehOfGhabzToPay = "";
                    Master.GhabzAmountToPay = 0;
                    Master.BabatOfGhabzToPay = "";

                    GoToPay = false;
                    return;
                }
                //**********************************************************

                try {
                    snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.rgb(255, 94, 19)); // Set background color
                    TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE); // Set text color
                    textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT); // Set font type
                    snackbar.show();


                    //Pay
                    String vosoolDate = ShamsiDateUtil.getCurrentShamsiDate();
                    // Uses Master.EshterakGhabzIdToPay rather than the activity's own
                    // EshterakGhabzId, so the id sent is the one given to the POS, even if the
                    // static fields changed meanwhile. The RRN is appended to the URL without
                    // Uri.encode.
                    String url = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                            + "&ghabzId=" + String.valueOf(Master.EshterakGhabzIdToPay)
                            + "&vosoolType=" + 0
                            + "&vosoolDate=" + vosoolDate
                            + "&cmnt=" + Master.LastTransactionRRN;


                    StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            snackbar.dismiss();
                            // Same quoted "1" reply as in VarizGhabz. The labels are updated
                            // locally first, and the reload below then replaces them with the
                            // server's values.
                            if (response.equals("\"1\"")) {//true
                                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                                TxtGhabzState.setText("پرداخت شده");
                                TxtVosoolDate.setText(vosoolDate);
                                PayedWithCard = true;

                                //Print
                                NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay), String.valueOf(Master.EshterakGhabzIdToPay)
                                        , String.valueOf(Master.RadifGhabzToPay), Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, false);


                                // The print call above reads the Master fields, so they must stay
                                // set until it returns. That is why the clearing comes after it.
                                GhabzDetail_InProgress = false;

                                //Clear the Variable:
                                Master.PersonIdOfGhabzToPay = 0;
                                Master.EshterakGhabzIdToPay = 0;
                                Master.EhdakonandehOfGhabzToPay = "";
                                Master.GhabzAmountToPay = 0;
                                Master.BabatOfGhabzToPay = "";

                                GoToPay = false;


                                // Reloads through the static EshterakGhabzId, which still holds
                                // the record that was paid.
                                Get_GhabzInfo_From_Server();
                            } else {
                                // The Master fields and GoToPay are not cleared on this branch,
                                // unlike the error branch below.
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                            }
                            GhabzDetail_InProgress = false;
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the pending payment is dropped. The user is told
                            // to contact support because the POS may already have charged the
                            // card.
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                            GhabzDetail_InProgress = false;

                            //Clear the Variable:
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";

                            GoToPay = false;
                        }
                    });
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Master.REQUEST_QUEUE.add(stringRequest);
                } catch (Exception ex) {
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                    GhabzDetail_InProgress = false;

                    //Clear the Variable:
                    Master.PersonIdOfGhabzToPay = 0;
                    Master.EshterakGhabzIdToPay = 0;
                    Master.EhdakonandehOfGhabzToPay = "";
                    Master.GhabzAmountToPay = 0;
                    Master.BabatOfGhabzToPay = "";

                    GoToPay = false;
                }
            }
        }
    }

    /**
     * Bottom sheet that records a cheque payment for the record currently held in the activity's
     * static fields. Save checks the cheque number, a four-digit year, the month and day (each
     * padded to two digits) and the bank name, then posts a payment with vosoolType -2. On a "1"
     * reply it prints a confirmation line and calls Get_GhabzInfo_From_Server. Messages go to
     * TxtBtsMessage inside the sheet, and the sheet is not dismissed after a successful save.
     */
    public static class BtsChequePayment extends BottomSheetDialogFragment {
        LinearLayout BtsMainLayout;
        EditText EdtChequeNumber, EdtChequeDay, EdtChequeMonth, EdtChequeYear, EdtChequeBankName;
        TextView TxtBtsMessage;
        Button BtsBtnSave, BtsBtnCancel;
        //*****Dialog
        public Dialog BtsDialog;

        /***Override Methods***/
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * The content view and all listeners are set up here rather than in onCreateView, so the
         * sheet is built entirely as a Dialog.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            BtsDialog = super.onCreateDialog(savedInstanceState);
            // Inflated with Master.MASTER_CONTEXT instead of the fragment's own context.
            View contentView = View.inflate(Master.MASTER_CONTEXT, R.layout.bottomsheet_cheque_payment, null);
            BtsDialog.setContentView(contentView);

            BtsMainLayout = contentView.findViewById(R.id.bts_layout_main);
            EdtChequeNumber = contentView.findViewById(R.id.edt_bts_cheque_number);
            EdtChequeDay = contentView.findViewById(R.id.edt_bts_cheque_day);
            EdtChequeMonth = contentView.findViewById(R.id.edt_bts_cheque_month);
            EdtChequeYear = contentView.findViewById(R.id.edt_bts_cheque_year);
            EdtChequeBankName = contentView.findViewById(R.id.edt_bts_cheque_bank);
            TxtBtsMessage = contentView.findViewById(R.id.bts_txt_message);
            BtsBtnSave = contentView.findViewById(R.id.btn_bts_save);
            BtsBtnCancel = contentView.findViewById(R.id.btn_bts_cancel);


            // Runs after the sheet is shown, when design_bottom_sheet exists. It sets the sheet's
            // height to the full screen height and expands it, so the whole form is visible
            // without dragging.
            BtsDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    BottomSheetDialog dialog1 = (BottomSheetDialog) dialog;
                    FrameLayout bottomSheet = dialog1.findViewById(org.cyririo.eshterakyar.R.id.design_bottom_sheet);
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

                    //set height
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    // The display metrics come from the host activity's window. getActivity() must
                    // be non-null, which holds while the dialog is showing.
                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                    int height = displayMetrics.heightPixels;
                    //set Height
                    if (layoutParams != null) {
                        // The height is set in pixels from heightPixels, for example 1920 on a
                        // 1080x1920 screen.
                        layoutParams.height = height;
                    }
                    bottomSheet.setLayoutParams(layoutParams);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            Lib.setLightFont(BtsMainLayout);

            BtsBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message line is cleared first, so each tap shows only the result of the
                    // current attempt.
                    TxtBtsMessage.setText("");
                    if (EdtChequeNumber.getText().toString().isEmpty()) {
                        TxtBtsMessage.setText("شماره چک وارد نشده است");
                        return;
                    }

                    // The year must be exactly four characters. Its value is not checked.
                    if (EdtChequeYear.getText().toString().isEmpty()) {
                        TxtBtsMessage.setText("تاریخ چک نامعتبر است");
                        return;
                    } else if (EdtChequeYear.getText().toString().length() != 4) {
                        TxtBtsMessage.setText("سال در تاریخ چک باید چهار رقم باشد");
                        return;
                    }
                    // The date is built as year/month/day with the separators included. For
                    // example, year 1400, month 7 and day 3 give 1400/07/03.
                    String chequeDate = EdtChequeYear.getText().toString() + "/";


                    // An empty month is rejected. A one-character month gets a leading zero, and
                    // longer input is used as typed without a range check.
                    if (EdtChequeMonth.getText().toString().isEmpty()) {
                        TxtBtsMessage.setText("تاریخ چک نامعتبر است");
                        return;
                    } else if (EdtChequeMonth.getText().toString().length() == 1) {
                        chequeDate += "0" + EdtChequeMonth.getText().toString() + "/";
                    } else {
                        chequeDate += EdtChequeMonth.getText().toString() + "/";
                    }

                    // Same padding rule for the day: 3 becomes 03 and 15 stays 15.
                    if (EdtChequeDay.getText().toString().isEmpty()) {
                        TxtBtsMessage.setText("تاریخ چک نامعتبر است");
                        return;
                    } else if (EdtChequeDay.getText().toString().length() == 1) {
                        chequeDate += "0" + EdtChequeDay.getText().toString();
                    } else {
                        chequeDate += EdtChequeDay.getText().toString();
                    }

                    if (EdtChequeBankName.getText().toString().isEmpty()) {
                        TxtBtsMessage.setText("نام بانک وارد نشده است");
                        return;
                    }

                    TxtBtsMessage.setText("در حال ذخیره اطلاعات... لطفا منتظر بمانید");

                    // Set just before the request is built. The catch and both response handlers
                    // release it.
                    GhabzDetail_InProgress = true;
                    try {
                        // The literal %20 after each label is an encoded space. The cheque number
                        // and bank name go through Uri.encode, while the date is inserted with its
                        // slashes unencoded. For example, number 12 gives "...%2012|..." in the
                        // cmnt.
                        String url = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1")
                                + "&ghabzId=" + String.valueOf(EshterakGhabzId)
                                + "&vosoolType=" + -2 // چک
                                + "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate()
                                + "&cmnt=شماره:%20" + Uri.encode(EdtChequeNumber.getText().toString()) + "|تاریخ:%20" + chequeDate + "|بانک:%20" + Uri.encode(EdtChequeBankName.getText().toString());

                        // A copy that is effectively final, because the lambda-style listener
                        // cannot capture chequeDate while it is still reassigned.
                        String finalChequeDate = chequeDate;
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // Same quoted "1" success reply as the other pay requests.
                                if (response.equals("\"1\"")) //true
                                {


                                    TxtBtsMessage.setText("اطلاعات پرداخت با موفقیت ذخیره شد");

                                    String finalText_ =
                                            "چک به شماره " + EdtChequeNumber.getText().toString()
                                                    + " به تاریخ " + finalChequeDate
                                                    + " از بانک " + EdtChequeBankName.getText().toString()
                                                    + " بابت قبض به شماره " + String.valueOf(EshterakGhabzId)
                                                    + " به مامور خیریه ";

                                    // When MAMOR_FULL_NAME is empty, an empty string is appended.
                                    // Otherwise the name is added inside parentheses.
                                    if (Master.PREFERENCES.getString("MAMOR_FULL_NAME", "").isEmpty())
                                        finalText_ += Master.PREFERENCES.getString("MAMOR_FULL_NAME", "");
                                    else
                                        finalText_ += "(" + Master.PREFERENCES.getString("MAMOR_FULL_NAME", "") + ")";


                                    finalText_ += " تحویل داده شد";
                                    NEWPOS_Util.printText(finalText_);
                                    // Reloads the record in the activity behind the sheet.
                                    // Set_Ghabz_Info will restyle the buttons for the new state.
                                    Get_GhabzInfo_From_Server();


                                } else {
                                    TxtBtsMessage.setText("خطا هنگام ذخیره اطلاعات");
                                }
                                // Released on every reply, whether it reported success or not.
                                GhabzDetail_InProgress = false;
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                TxtBtsMessage.setText("خطا هنگام ذخیره اطلاعات");
                                GhabzDetail_InProgress = false;
                            }
                        });
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        Master.REQUEST_QUEUE.add(stringRequest);
                    } catch (Exception ex) {
                        TxtBtsMessage.setText("خطا هنگام ذخیره اطلاعات");
                        GhabzDetail_InProgress = false;
                    }
                }
            });

            BtsBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the sheet. No request is made and the guard is left as it
                    // is.
                    BtsDialog.dismiss();
                }
            });


            return BtsDialog;
        }

    }
}
