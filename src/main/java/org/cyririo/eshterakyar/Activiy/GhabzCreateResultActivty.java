/*
 * Shows the result of creating a Ghabz and offers three actions: pay it on a card terminal, record
 * it as paid another way, or go home. onCreate reads the ids and amount from the intent extras,
 * then refreshes them from the server by EshterakGhabzId. Paying copies the fields into Master
 * statics and hands off to NEWPOS_Util.sendTransaction; when the screen starts again, onStart sees
 * GoToPay and posts the terminal's reference number to the server. The other path posts directly,
 * then offers to print a receipt and reloads GhabzStateId. The static fields are shared by every
 * instance and by the static Get_GhabzInfo_From_Server.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONObject;

public class GhabzCreateResultActivty extends BaseActivity {

    /**
     * Static so that the static Get_GhabzInfo_From_Server and the Volley callbacks can reach it.
     * Each network step replaces it with a new indefinite snackbar, and that step's callback
     * dismisses the one it made.
     */
    public static Snackbar snackbar;
    public static LinearLayout MainLayout;
    /**
     * Zero means there is no Ghabz id, and the pay, record and reload paths all refuse to go on.
     * Because the field is static, it keeps the previous screen's value when new extras lack the
     * key.
     */
    public static long EshterakGhabzId = 0;
    /**
     * Read only by the record button, where the value 4 blocks the action. It stays 0 until a
     * response to Get_GhabzInfo_From_Server arrives, and that method resets it to 0 before each
     * request, so the block applies only after a successful reload.
     */
    public static int GhabzStateId;

    /**
     * Set when the card payment is handed to the terminal. onStart uses it together with
     * Master.EshterakGhabzIdToPay to tell a return from the payment apart from any other start;
     * onStart's branches, the dialog buttons and the home button clear it.
     */
    public static boolean GoToPay = false;

    public TextView TxtGhabzId;
    public Button BtnGoHome;
    public Button BtnPayGhabz;
    public Button BtnVarizGhabz;

    //Bundle
    public long PersonId = 0;
    /**
     * These start from the extras and are then overwritten by the server response in onCreate. A
     * GhabzAmount of 0 blocks both payment paths.
     */
    public long EshterakId = 0;
    public long Radif = 0;
    public long GhabzAmount = 0;
    public String Ehdakonandeh = "";
    public String Babat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ghabz_create_result);

        Log.e("eshterakyar", "ورود به فرم جدید");

        MainLayout = findViewById(R.id.layout_main);
        TxtGhabzId = findViewById(R.id.txt_ghabzId);
        BtnGoHome = findViewById(R.id.btn_go_home);
        BtnPayGhabz = findViewById(R.id.btn_payGhabz);
        BtnVarizGhabz = findViewById(R.id.btn_varizPayment);

        // Extras are optional. Without them no server fetch runs, and the fields keep their
        // defaults, or the previous value in the case of the static id.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PersonId")) PersonId = bundle.getLong("PersonId");
            if (bundle.containsKey("EshterakId")) EshterakId = bundle.getLong("EshterakId");
            if (bundle.containsKey("EshterakGhabzId"))
                EshterakGhabzId = bundle.getLong("EshterakGhabzId");
            if (bundle.containsKey("Radif")) Radif = bundle.getLong("Radif");
            if (bundle.containsKey("GhabzAmount"))
                GhabzAmount = bundle.getLong("GhabzAmount");
            if (bundle.containsKey("Ehdakonandeh"))
                Ehdakonandeh = bundle.getString("Ehdakonandeh");
            if (bundle.containsKey("Babat"))
                Babat = bundle.getString("Babat");


            // An indefinite snackbar stays shown until a callback, or the offline branch, dismisses it.
            snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
            TextView textView = snackBarView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT);
            snackbar.show();


            if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {

                Log.e("eshterakyar", "Get_Ghabz_From_Server:" + String.valueOf(EshterakGhabzId));
                // For EshterakGhabzId 125 the request goes to GET_GhabzInfo_URL() + "/125". The
                // response replaces all six values read from the extras, so the server's copy wins
                // over the caller's.
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Master.GET_GhabzInfo_URL() + "/" + String.valueOf(EshterakGhabzId), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject result) {
                                if (result != null) {
                                    try {
                                        snackbar.dismiss();


                                        // getLong and getString throw on a missing key. Fields
                                        // assigned before the failing key keep their new values,
                                        // and the rest keep the values from the extras.
                                        PersonId = result.getLong("PersonId");
                                        EshterakId = result.getLong("EshterakId");
                                        Radif = result.getLong("Radif");
                                        Ehdakonandeh = result.getString("Ehdakonandeh");
                                        GhabzAmount = result.getLong("Amount");
                                        Babat = result.getString("Babat");


                                    } catch (Exception e) {

                                        snackbar.dismiss();
                                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + e.toString());
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("eshterakyar", error.toString());
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + error.toString());
                    }
                });
                // The timeout is 60 seconds and there are 0 retries, so the request is sent once
                // and falls to the error listener after a minute without an answer.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(request);
            } else {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            }


        }



        // This runs right after the request is queued, so it shows the id from the extras. The
        // response does not change the id, so the text stays correct after it arrives.
        if (EshterakGhabzId != 0)
            TxtGhabzId.setText("شماره قبض: " + Lib.persianNumber(String.valueOf(EshterakGhabzId)));


        //FunctionButtons
        BtnPayGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks reachability, then the id, then the amount, and shows one error message
                // for the first check that fails.
                if (Lib.isNetworkReachable(GhabzCreateResultActivty.this)) {
                    if (EshterakGhabzId == 0) {
                        Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                    } else if (GhabzAmount == 0) {
                        Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                    } else {
                        // Set before leaving for the terminal so that onStart, when this screen
                        // comes back, knows a payment attempt is pending.
                        GoToPay = true;

                        Log.e("eshterakyar", "sallam");
                        Log.e("eshterakyar", "EshterakGhabzId:" + String.valueOf(EshterakGhabzId));
                        Log.e("eshterakyar", "PersonId:" + String.valueOf(PersonId));
                        Log.e("eshterakyar", "EshterakId:" + String.valueOf(EshterakId));
                        Log.e("eshterakyar", "Radif:" + String.valueOf(Radif));
                        Log.e("eshterakyar", "GhabzAmount:" + String.valueOf(GhabzAmount));

                        // Copied into Master statics because onStart reads them back to print the
                        // receipt after the terminal returns.
                        Master.PersonIdOfGhabzToPay = PersonId;
                        Master.EshterakIdOfGhabzToPay = EshterakId;
                        Master.EshterakGhabzIdToPay = EshterakGhabzId;
                        Master.RadifGhabzToPay = Radif;
                        Master.EhdakonandehOfGhabzToPay = Ehdakonandeh;
                        Master.BabatOfGhabzToPay = Babat;
                        Master.GhabzAmountToPay = GhabzAmount;


                        // Both values go to the terminal as decimal strings: id 125 and amount
                        // 50000 become "125" and "50000".
                        NEWPOS_Util.sendTransaction(GhabzCreateResultActivty.this, String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(GhabzAmount));
                    }
                } else {
                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                }
            }
        });
        BtnVarizGhabz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EshterakGhabzId == 0) {
                    Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                } else if (GhabzAmount == 0) {
                    Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                } else {
                    // A GhabzStateId of 4 is refused. Any other value, including the initial 0,
                    // lets the request go out.
                    if (GhabzStateId == 4) {
                        Lib.bottomErrorMessage(MainLayout, "عملیات قابل انجام نیست");
                    } else {
                        VarizGhabz();

                    }
                }
            }
        });
        BtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that the onStart of a later instance of this screen does not treat a
                // payment as pending.
                GoToPay = false;
                Intent intent = new Intent(GhabzCreateResultActivty.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Records the Ghabz as paid outside the terminal by POSTing to PayGhabz_URL with vosoolType
     * -1, today's Shamsi date and a fixed comment, all sent as query parameters. The mamorId comes
     * from preferences and falls back to "-1" when it is not stored. On success a receipt text is
     * built from the current fields and offered for printing.
     */
    private void VarizGhabz() {
        if (Lib.isNetworkReachable(GhabzCreateResultActivty.this)) {
            try {
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                String vosoolUrl = Master.PayGhabz_URL() +
                        "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
                        "&ghabzId=" + String.valueOf(EshterakGhabzId) +
                        "&vosoolType=" + "-1" +
                        "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate()+
                        "&cmnt=" + "واریز به حساب خیریه توسط نیکوکار";
                StringRequest request = new StringRequest(Request.Method.POST, vosoolUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();
                        // The server answers with a JSON string, so success is the three-character
                        // body "1" including its quotes. A bare 1 or any other body shows the
                        // error message.
                        if (response.equals("\"1\"")) {
                            String printTxt = "شماره اشتراک: " + String.valueOf(EshterakId) + "\n";
                            printTxt += "ردیف قبض: " + String.valueOf(Radif) + "\n";
                            printTxt += "تاریخ چاپ: " + ShamsiDateUtil.getCurrentShamsiDate() + "\n";
                            printTxt += "نیکوکار محترم: " + Ehdakonandeh + "\n";
                            // Lib.formatAmount receives the plain decimal digits, for example
                            // "50000" for a GhabzAmount of 50000.
                            printTxt += "مبلغ: " + Lib.formatAmount(String.valueOf(GhabzAmount)) + " ریال \n";
                            printTxt += "بابت: " + Babat + "\n";
                            printTxt += "به حسابهای بانکی خیریه واریز یا بصورت نقدی پرداخت گردید." + "\n";
                            // The thanks, phone, address and social preferences default to "", so
                            // any that are missing still add an empty line to the receipt.
                            printTxt += Master.PREFERENCES.getString("thanks", "") + "\n";
                            printTxt += "--------------------------------------" + "\n";
                            printTxt += Master.PREFERENCES.getString("phone", "") + "\n";
                            printTxt += Master.PREFERENCES.getString("address", "") + "\n";
                            printTxt += Master.PREFERENCES.getString("social", "") + "\n";

                            showPrintConfirmationDialog(printTxt);

                        }else Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات1");


                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //FAILED INSERT
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                    }
                });
                // A single attempt with a 60-second timeout. Volley does not resend this POST on a
                // timeout.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(request);

            } catch (Exception ex) {
                //ERROR
                snackbar.dismiss();
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
    }

    /**
     * Builds a dialog that back presses and outside taps cannot dismiss, so the user must choose
     * one of its two buttons. Both buttons show the success message and clear GoToPay. Only Yes
     * passes description to NEWPOS_Util.printText and reloads GhabzStateId. The dialog is shown
     * through Master.HANDLER 350 ms later rather than at once.
     */
    private void showPrintConfirmationDialog(final String description) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_resid);
        dialog.setCancelable(false);

        Button btnYes = dialog.findViewById(R.id.btn_dialog_resid_yes);
        Button btnNo = dialog.findViewById(R.id.btn_dialog_resid_no);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NEWPOS_Util.printText(description);
                // After printing, the bill is fetched again to read its new state.
                Get_GhabzInfo_From_Server();
                // The success message is shown at once and does not wait for the reload started
                // above.
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                GoToPay = false;
                dialog.dismiss();

            }
        });
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                dialog.dismiss();
                GoToPay = false;
                dialog.dismiss();
            }
        });
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);

    }

    /**
     * Reloads only the state of the current Ghabz into GhabzStateId. It is static, so it works
     * through the static MainLayout and snackbar, which belong to the most recently created
     * screen.
     */
    public static void Get_GhabzInfo_From_Server() {

        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            if (EshterakGhabzId == 0) {
                Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
            } else {
                snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View snackBarView = snackbar.getView();
                snackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                textView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();

                // Reset before the request, so a failed or unreadable response leaves 0, which the
                // record button treats as allowed.
                GhabzStateId = 0;
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, Master.GET_GhabzInfo_URL() + "/" + String.valueOf(EshterakGhabzId), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject result) {
                                if (result != null) {
                                    try {
                                        snackbar.dismiss();
                                        // Only the state is taken from this response. The other
                                        // fields keep the values loaded in onCreate.
                                        GhabzStateId = result.getInt("EshterakGhabzStateId");
                                    } catch (Exception e) {
                                        Log.e("", e.toString());
                                        snackbar.dismiss();
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("eshterakyar", error.toString());
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + "لطفا بعدا اقدام نمایید3");
                    }
                });
                // A single attempt with a 60-second timeout, as with the other requests here.
                request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                Master.REQUEST_QUEUE.add(request);
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    /**
     * Completes a terminal payment when this screen starts again, but only if GoToPay is set and
     * Master still holds a Ghabz id. An empty or "-1" reference number counts as a failed payment.
     * Otherwise the POST uses vosoolType 0 and carries the reference number in its comment. Every
     * branch clears GoToPay and the person, Ghabz id, Ehdakonandeh, Babat and amount copies once
     * it finishes, so a later start does not send the payment again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(GoToPay && Master.EshterakGhabzIdToPay != 0) {
            if (!Master.LastTransactionRRN.isEmpty() && !Master.LastTransactionRRN.equals("-1")) {
                try {
                    snackbar = Snackbar.make(MainLayout, "در حال ذخیره اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                    View snackBarView = snackbar.getView();
                    snackBarView.setBackgroundColor(Color.rgb(255, 94, 19));
                    TextView textView = snackBarView.findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    textView.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_RTL);
                    textView.setTypeface(Master.MAIN_FONT_LIGHT);
                    snackbar.show();

                    // ghabzId comes from the static field here, while the receipt below reads the
                    // Master copies made when the pay button was pressed.
                    String url = Master.PayGhabz_URL() +
                            "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") +
                            "&vosoolType=" + "0" +
                            "&&ghabzId=" + EshterakGhabzId +
                            "&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate()+
                            "&cmnt=" + "پرداخت با پوز بانکی اپلیکیشن ماموران - کد رهگیری پرداخت: " + Master.LastTransactionRRN;
                    StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            snackbar.dismiss();
                            // As in VarizGhabz, only the body "1" including its JSON quotes is
                            // treated as saved.
                            if (response.equals("\"1\"")) {
                                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
                                 // The Master copies are read here before the resets below clear
                                 // them, so this call must stay ahead of those lines.
                                 NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay), String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay), Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null,false);
                                //Save ok
                                Master.PersonIdOfGhabzToPay = 0 ;
                                // EshterakIdOfGhabzToPay and RadifGhabzToPay keep their values.
                                // Zeroing EshterakGhabzIdToPay is enough to stop onStart from
                                // taking this path again.
                                Master.EshterakGhabzIdToPay = 0;
                                Master.EhdakonandehOfGhabzToPay = "";
                                Master.BabatOfGhabzToPay = "";
                                Master.GhabzAmountToPay = 0 ;
                                GoToPay = false;



                            } else {
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + "لطفا با پشتیبانی تماس بگیرید");
                                Master.PersonIdOfGhabzToPay = 0 ;
                                Master.EshterakGhabzIdToPay = 0;
                                Master.EhdakonandehOfGhabzToPay = "";
                                Master.BabatOfGhabzToPay = "";
                                Master.GhabzAmountToPay = 0 ;
                                GoToPay = false;
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            snackbar.dismiss();
                            // A timeout or HTTP error lands here after the single attempt. The
                            // payment data is cleared anyway, so a later start will not retry it.
                            Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + "لطفا با پشتیبانی تماس بگیرید");
                            //FAILED INSERT
                            Master.PersonIdOfGhabzToPay = 0 ;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.BabatOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0 ;
                            GoToPay = false;
                        }
                    });
                    request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    Master.REQUEST_QUEUE.add(request);

                } catch (Exception ex) {
                    snackbar.dismiss();
                    //ERROR
                    Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\n" + "لطفا با پشتیبانی تماس بگیرید");
                    Master.PersonIdOfGhabzToPay = 0 ;
                    Master.EshterakGhabzIdToPay = 0;
                    Master.EhdakonandehOfGhabzToPay = "";
                    Master.BabatOfGhabzToPay = "";
                    Master.GhabzAmountToPay = 0 ;
                    GoToPay = false;
                }
            } else {
                // Reached when the terminal left no usable reference number, such as "" or "-1".
                // Nothing is sent to the server in this case.
                Lib.bottomErrorMessage(MainLayout, "عملیات پرداخت انجام نشد\nخطا در دریافت کد رهگیری از سمت پوز");
                Master.PersonIdOfGhabzToPay = 0 ;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.BabatOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0 ;
                GoToPay = false;
            }
        }
    }
}
