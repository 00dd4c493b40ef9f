package org.cyririo.eshterakyar.Activiy;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import java.util.HashSet;
import java.util.Set;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;
import org.json.JSONObject;

public class MyGhabzActivity extends BaseActivity {

    /**
     * These static flags outlive any single request. Both payment methods set IN_PROGRESS and
     * PayGhabzInList back to false when the payment call fails.
     */
    public static boolean IN_PROGRESS = false;
    public static LinearLayout MainLayout;
    public static boolean PayGhabzInList = false;
    /**
     * Cleared once a payment has been registered and its receipt printed.
     */
    private static Set<Long> addedGhabzIds = new HashSet<>();
    /**
     * A single snackbar is shared by all methods. Each method replaces it when it shows its own,
     * so a later dismiss() acts on whichever snackbar was created last.
     */
    private static Snackbar snackbar;



    // Callback interface for tracking completion
    public interface GhabzInfoCallback {
        void onSuccess();
        void onFailure(String error);
    }


    /**
     * Called only when all seven bill fields were parsed without error.
     */
    public interface GhabzInfoSetCallback {
        void onInfoSet();
    }

    /**
     * Registers a bill as paid by a transfer to the charity account and prints the payment receipt.
     */
    public static void RunApiPayGhabzWithVariz(long ghabzIdToPay) {

        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        // Orange background (255, 94, 19) with white text. The layout is right-to-left for the
        // Persian message.
        view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();

        // vosoolType -1 marks this as the charity-transfer payment, while RunApiPayGhabz sends 0.
        // If MAMOR_ID was never stored, the id sent is -1.
        final String URL = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(ghabzIdToPay) + "&vosoolType=-1&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";
        // Captured by the response listener so the follow-up info request uses the id that was
        // paid.
        final long currentGhabzId = ghabzIdToPay; // Use the passed Ghabz ID

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();


                        // The body must equal the quoted literal exactly, quotes included. Any
                        // other body, including an unquoted 1, takes the failure branch.
                        if (response.equals("\"1\"")) {
                            Get_GhabzInfo_From_Server(currentGhabzId, new GhabzInfoCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // printGhabzPaymentBill takes its values from the
                                            // Master fields that Set_Ghabz_Info just filled.
                                            // Printing must happen before the reset below zeroes
                                            // them.
                                            NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay),
                                                    String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay),
                                                    Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, false);
                                            Master.PersonIdOfGhabzToPay = 0;
                                            Master.EshterakGhabzIdToPay = 0;
                                            Master.EshterakIdOfGhabzToPay = 0;
                                            Master.EhdakonandehOfGhabzToPay = "";
                                            Master.GhabzAmountToPay = 0;
                                            Master.BabatOfGhabzToPay = "";
                                            addedGhabzIds.clear();

                                            // At this point snackbar refers to the one
                                            // Get_GhabzInfo_From_Server created, because that call
                                            // replaced the saving snackbar.
                                            snackbar.dismiss();

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید\nکد خطا: 2");
                                            Log.e("Get_GhabzInfo", "Failed: " + error);
                                        }
                                    }
                            );
                        } else {
                            // The rejected-payment branch resets the shared payment state so a new
                            // payment can start.
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید");
                            // Reset the payment state
                            IN_PROGRESS = false;
                            PayGhabzInList = false;
                            Master.GroupPay = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP errors reset the same shared state as a rejected response.
                snackbar.dismiss();
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید2");
                // Reset the payment state
                IN_PROGRESS = false;
                PayGhabzInList = false;
                Master.GroupPay = false;
                Master.PersonIdOfGhabzToPay = 0;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0;
                Master.BabatOfGhabzToPay = "";
            }
        });
        // The 60-second timeout and zero retries mean Volley sends this payment POST only once and
        // never resends it after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }


    /**
     * Registers a bill as paid through the bank POS and prints the payment receipt.
     */
    public static void RunApiPayGhabz(long ghabzIdToPay) {

        snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
        View view = snackbar.getView();
        view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        textView.setTypeface(Master.MAIN_FONT_LIGHT);
        snackbar.show();

        // The comment includes Master.LastTransactionRRN, so it must be set from the POS
        // transaction before this call.
        final String URL = Master.PayGhabz_URL() + "?mamorId=" + Master.PREFERENCES.getString("MAMOR_ID", "-1") + "&ghabzId=" + String.valueOf(ghabzIdToPay) + "&vosoolType=0&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=پرداخت تجمیعی با پوز بانکی اپلیکیشن ماموران - کد رهگیری پرداخت: " + Master.LastTransactionRRN;
        final long currentGhabzId = ghabzIdToPay; // Use the passed Ghabz ID

        StringRequest request = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        snackbar.dismiss();


                        // The body must equal the quoted literal exactly, quotes included. Any
                        // other body takes the failure branch.
                        if (response.equals("\"1\"")) {
                            Get_GhabzInfo_From_Server(currentGhabzId, new GhabzInfoCallback() {
                                        @Override
                                        public void onSuccess() {
                                            NEWPOS_Util.printGhabzPaymentBill(String.valueOf(Master.PersonIdOfGhabzToPay), String.valueOf(Master.EshterakIdOfGhabzToPay),
                                                    String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(Master.RadifGhabzToPay),
                                                    Master.EhdakonandehOfGhabzToPay, String.valueOf(Master.GhabzAmountToPay), Master.BabatOfGhabzToPay, null, false);
                                            Master.PersonIdOfGhabzToPay = 0;
                                            Master.EshterakGhabzIdToPay = 0;
                                            Master.EshterakIdOfGhabzToPay = 0;
                                            Master.EhdakonandehOfGhabzToPay = "";
                                            Master.GhabzAmountToPay = 0;
                                            Master.BabatOfGhabzToPay = "";
                                            addedGhabzIds.clear();

                                            snackbar.dismiss();

                                        }

                                        @Override
                                        public void onFailure(String error) {
                                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید\nکد خطا: 1");
                                            Log.e("Get_GhabzInfo", "Failed: " + error);
                                        }
                                    }
                            );
                        } else {
                            snackbar.dismiss();
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید4");
                            // Reset the payment state
                            IN_PROGRESS = false;
                            PayGhabzInList = false;
                            Master.GroupPay = false;
                            Master.PersonIdOfGhabzToPay = 0;
                            Master.EshterakGhabzIdToPay = 0;
                            Master.EhdakonandehOfGhabzToPay = "";
                            Master.GhabzAmountToPay = 0;
                            Master.BabatOfGhabzToPay = "";
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                snackbar.dismiss();
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا با پشتیبانی تماس بگیرید5");
                // Reset the payment state
                IN_PROGRESS = false;
                PayGhabzInList = false;
                Master.GroupPay = false;
                Master.PersonIdOfGhabzToPay = 0;
                Master.EshterakGhabzIdToPay = 0;
                Master.EhdakonandehOfGhabzToPay = "";
                Master.GhabzAmountToPay = 0;
                Master.BabatOfGhabzToPay = "";
            }
        });
        // The 60-second timeout and zero retries mean Volley sends this payment POST only once and
        // never resends it after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }


    /**
     * Fetches a bill's details from the server and stores them through Set_Ghabz_Info.
     */
    public static void Get_GhabzInfo_From_Server(long EshterakGhabzId, GhabzInfoCallback callback) {
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            // An id of 0 returns before any request is made, and the callback is not invoked.
            if (EshterakGhabzId == 0) {
                Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "شماره قبض نامعتبر است");
                return;
            }

            snackbar = Snackbar.make(MyGhabzActivity.MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
            View view = snackbar.getView();
            view.setBackgroundColor(Color.rgb(0xff, 0x5e, 0x13));
            TextView textView = view.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            textView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            textView.setTypeface(Master.MAIN_FONT_LIGHT);
            snackbar.show();

            // The bill id is appended as the last path segment, e.g. id 1234 gives ".../1234".
            final String URL = Master.GET_GhabzInfo_URL() + "/" + String.valueOf(EshterakGhabzId);
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL, null, new com.android.volley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        try {
                            // The loading snackbar is dismissed before parsing, so it is gone even
                            // if Set_Ghabz_Info fails.
                            snackbar.dismiss();
                            Set_Ghabz_Info(response, new GhabzInfoSetCallback() {
                                @Override
                                public void onInfoSet() {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                }
                            });
                        } catch (Exception ex) {
                            Log.e("Error", ex.toString());
                            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            if (callback != null) {
                                callback.onFailure(ex.getMessage());
                            }
                        }
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("jelvegaran", error.toString());
                    snackbar.dismiss();
                    Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                    if (callback != null) {
                        callback.onFailure(error.toString());
                    }
                }
            });

            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            Master.REQUEST_QUEUE.add(request);
        } else {
            // When there is no network, onFailure is called right away, before this method
            // returns.
            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout, "خطا هنگام اتصال به اینترنت");
            if (callback != null) {
                callback.onFailure("خطا هنگام اتصال به اینترنت");
            }
        }
    }


    /**
     * Stores the bill details received from the server for the pending payment.
     *
     * @param ghabz The JSONObject received from the server.
     */
    public static void Set_Ghabz_Info(JSONObject ghabz, GhabzInfoSetCallback callback) {
        try {
            // These values overwrite the pending-payment fields in Master, so the receipt shows
            // what the server returned for this bill.
            Master.EshterakGhabzIdToPay = ghabz.getLong("EshterakGhabzId");
            Master.EshterakIdOfGhabzToPay = ghabz.getLong("EshterakId");
            Master.PersonIdOfGhabzToPay = ghabz.getLong("PersonId");
            Master.EhdakonandehOfGhabzToPay = ghabz.getString("Ehdakonandeh");
            Master.BabatOfGhabzToPay = ghabz.getString("Babat");
            Master.RadifGhabzToPay = ghabz.getLong("Radif");
            Master.GhabzAmountToPay = ghabz.getLong("Amount");

            if (callback != null) {
                callback.onInfoSet();
            }
        } catch (Exception ex) {
            snackbar.dismiss();
            Lib.bottomErrorMessage(MyGhabzActivity.MainLayout,
                    "در روند عملیات خطایی پیش آمده است\nerror:" + ex.getMessage());
        }
    }

}
