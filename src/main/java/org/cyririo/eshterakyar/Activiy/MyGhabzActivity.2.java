package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.R;
import org.json.JSONObject;

public class MyGhabzActivity extends BaseActivity {
    public static LinearLayout MainLayout;
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public static AdapterMyGhabzActivity AdapterGhabzList;
    public static RecyclerView RecyclerView;
    public static int CurrentPage = 1;
    public static boolean GiveReceipt   = false;
    public static boolean IN_PROGRESS   = false;
    public static boolean PayGhabzInList   = false;
    static int ghabzRadif = 0;
    private static LinearLayoutManager layoutManager;
    private static Snackbar snackbar;
    private static Set<Long> addedGhabzIds = new HashSet<>();
    private static int previousPage = -1;
    private static boolean userConfirmedOnce = false;

    public interface LocationCallback {
        void onLocationConfirmed();
    }

    /**
     * Runs onComplete only after every stored subscription id has gone through the location check,
     * one at a time. With no stored ids it shows a message and onComplete never runs.
     */
    private void CheckAndSetLocationsForAllEshterakIdsThenDo(Runnable onComplete) {
        Set<String> eshterakIdSet = Master.PREFERENCES.getStringSet("EshterakIds", new HashSet<>());
        if (eshterakIdSet == null || eshterakIdSet.isEmpty()) {
            Lib.bottomInfoMessage(MainLayout, "هیچ اشتراکی برای بررسی موقعیت وجود ندارد");
            return;
        }
        snackbar = Snackbar.make(MainLayout, "در حال بررسی موقعیت‌ها...", Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.rgb(255, 94, 19));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        // The set is copied into a list so the index-based recursion walks a fixed order. Set
        // iteration order itself is not guaranteed.
        List<String> eshterakIdList = new ArrayList<>(eshterakIdSet);
        CheckAndSetLocationsSequentially(eshterakIdList, 0, () -> {
            snackbar.dismiss();
            Lib.bottomInfoMessage(MainLayout, "بررسی موقعیت همه اشتراک‌ها به پایان رسید");
            if (onComplete != null) onComplete.run();
        });
    }

    /**
     * Moves to the next id only when the callback for the current one fires. If
     * GetLocationFromServer returns without calling it (id 0, no network, an error response or an
     * exception), the chain stops there and onAllDone never runs.
     */
    private void CheckAndSetLocationsSequentially(List<String> idList, int index, Runnable onAllDone) {
        if (index >= idList.size()) {
            if (onAllDone != null) onAllDone.run();
            return;
        }
        // Throws NumberFormatException if a stored id is not a decimal long.
        long eshterakId = Long.parseLong(idList.get(index));
        GetLocationFromServer(eshterakId, new LocationCallback() {
            @Override
            public void onLocationConfirmed() {
                CheckAndSetLocationsSequentially(idList, index + 1, onAllDone);
            }
        });
    }

    /**
     * Fetches the stored coordinates for one subscription. Missing coordinates are filled from the
     * device without asking. Existing ones are overwritten only after the user confirms in a
     * dialog, or without asking once a dialog has already been shown.
     */
    private void GetLocationFromServer(long EshterakId, LocationCallback callback) {
        Boolean networkConnected = Lib.isNetworkReachable(Master.MASTER_CONTEXT);
        if (networkConnected) {
            // Id 0 is rejected before any request is sent, and the callback is not called.
            if (EshterakId == 0) {
                Lib.bottomErrorMessage(MainLayout, "شماره اشتراک نامعتبر است");
                return;
            } else {
                Log.d("DEBUG", "GetLocationFromServer called for eshterakId: " + EshterakId);
                snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.GET, Master.GetLocation_URL() + "?eshterakId=" + EshterakId, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            try {
                                Log.d("DEBUG", "onResponse called for eshterakId: " + EshterakId);
                                String xStr = response.optString("X", "");
                                String yStr = response.optString("Y", "");
                                // A missing X or Y gives "" through the fallback. A JSON null
                                // gives the text "null". Either way the device location is saved
                                // without asking.
                                if (
                                        xStr.equals("null") || yStr.equals("null") ||
                                                xStr.isEmpty() || yStr.isEmpty()
                                ) {
                                    SetLocation(EshterakId);
                                    // SetLocation has just replaced the shared snackbar field with
                                    // its own "saving" snackbar, so this hides that one.
                                    snackbar.dismiss();
                                    callback.onLocationConfirmed();
                                } else if (userConfirmedOnce) {
                                    SetLocation(EshterakId);
                                    callback.onLocationConfirmed();
                                } else {
                                    snackbar.dismiss();
                                    final Dialog dialog = new Dialog(MyGhabzActivity.this);
                                    dialog.setContentView(R.layout.dialog_location);
                                    dialog.setCancelable(false);
                                    // Set as soon as the dialog is built, whichever button is
                                    // pressed. Every later id in this and following runs skips the
                                    // dialog and overwrites its location. It is cleared only after
                                    // a successful group payment is scheduled.
                                    userConfirmedOnce = true; // Mark as confirmed only when dialog is shown
                                    Button yesButton = (Button) dialog.findViewById(R.id.btn_dialog_resid_yes);
                                    Button noButton = (Button) dialog.findViewById(R.id.btn_dialog_resid_no);
                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SetLocation(EshterakId);
                                            dialog.dismiss();
                                            // The next id starts 400 ms after the click.
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                }
                                            }, 400);
                                        }
                                    });
                                    noButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Master.HANDLER.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    callback.onLocationConfirmed();
                                                    dialog.dismiss();
                                                }
                                            }, 400);
                                        }
                                    });
                                    // The dialog appears 350 ms after the progress snackbar is
                                    // dismissed.
                                    Master.HANDLER.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.d("DEBUG", "Showing dialog...");
                                            dialog.show();
                                        }
                                    }, 350);
                                }
                                snackbar.dismiss();
                            } catch (Exception ex) {
                                snackbar.dismiss();
                                Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        snackbar.dismiss();
                        Lib.bottomErrorMessage(MainLayout, "در روند عملیات خطایی پیش آمده است\nلطفا بعدا اقدام نمایید3");
                    }
                });
                // 60 s timeout with 0 retries, so each request is tried exactly once. The
                // multiplier 1 has no effect without retries.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        0,
                        1f));
                Master.REQUEST_QUEUE.add(stringRequest);
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }


    private void SetLocation(long eshterakId) {
        Boolean networkConnected = Lib.isNetworkReachable(MyGhabzActivity.this);
        if (networkConnected) {
            try {
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = (TextView) sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                // The save request is built only after the device reports a fix. If the fix fails,
                // only an error message is shown.
                GetLocationFromDevice(new LocationFetcher.Callback() {
                    @Override
                    public void onLocationReceived(double latitude, double longitude) {
                        Master.EshterakXLoc = String.valueOf(latitude);
                        Master.EshterakYLoc = String.valueOf(longitude);
                        // The server's x parameter receives the longitude and y receives the
                        // latitude. Master.EshterakXLoc itself holds the latitude.
                        String apiCall = Master.SetLocation_URL() + "?eshterakId=" + eshterakId + "&x=" + Master.EshterakYLoc + "&y=" + Master.EshterakXLoc;
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, apiCall, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                snackbar.dismiss();
                                // parseBoolean is true only for "true", ignoring case. Any other
                                // body counts as a failed save.
                                boolean success = Boolean.parseBoolean(response.trim());
                                if (success) {
                                    Lib.bottomInfoMessage(MainLayout, "مکان با موفقیت ذخیره شد");
                                } else {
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
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                                60000,
                                0,
                                1f));
                        Master.REQUEST_QUEUE.add(stringRequest);
                    }

                    @Override
                    public void onLocationFailed(String errorMessage) {
                        snackbar.dismiss();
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
     * Schedules one payment call per stored bill id, then a full list reload. The shared payment
     * fields are cleared first, so each call relies on the id set at run time.
     */
    private void Group_VarizGhabz() {
        boolean networkConnected = Lib.isNetworkReachable(this);
        if (networkConnected) {
            // Retrieve the set of unique ghabze del ids from SharedPreferences
            Set<String> UniqueEshterakGhabzIdSet = Master.PREFERENCES.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());
            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.RadifGhabzToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = 0;
            Master.BabatOfGhabzToPay = "";
            Master.GroupPay = true;
            // Holds the set returned from preferences. The loops below read it before the field is
            // nulled further down.
            Master.GroupEshterakGhabzIdToPay = UniqueEshterakGhabzIdSet;
            try {
                // Save scroll position to SharedPreferences
                int currentScrollPosition = layoutManager.findFirstVisibleItemPosition();
                // With CurrentPage 4 the saved page is 3. With CurrentPage 1 it stays 1.
                int lastPage = (CurrentPage != 1) ? CurrentPage - 1 : 1;
                Master.PREFERENCES.edit()
                        .putInt("last_position", currentScrollPosition)
                        .putInt("last_page", lastPage)
                        .apply();
                // Set Snackbar
                snackbar = Snackbar.make(MainLayout, "در حال ذخیره... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(255, 94, 19));
                TextView sntextView = (TextView) sbView.findViewById(R.id.snackbar_text);
                sntextView.setTextColor(Color.WHITE);
                sntextView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                sntextView.setTypeface(Master.MAIN_FONT_LIGHT);
                snackbar.show();
                // Use cumulative delay approach consistently - always 3000ms for each item
                long cumulativeDelay = 0;
                long delayIncrement = 3000;
                if (GiveReceipt) {
                    // If true, pay ghabz with receipt
                    for (String ghabzDelId : Master.GroupEshterakGhabzIdToPay) {
                        final String currentGhabzId = ghabzDelId;
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set when the runnable runs, so it holds the id of the payment
                                // being sent at that moment.
                                Master.EshterakGhabzIdToPay = Long.parseLong(currentGhabzId);
                                RunApiPayGhabzWithVariz(Long.parseLong(currentGhabzId));
                            }
                        }, cumulativeDelay);
                        cumulativeDelay += delayIncrement;
                    }
                    // Final delay for refresh
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The paging state, list, adapter and recorded ids are all reset
                            // together, so loadPagesSequentially rebuilds from page 1 with nothing
                            // left over.
                            CurrentPage = 1;
                            ghabzRadif = 0;
                            previousPage = -1;
                            GhabzList.clear();
                            AdapterGhabzList = null;
                            RecyclerView.setAdapter(null);
                            addedGhabzIds.clear();
                            loadPagesSequentially();
                        }
                    }, cumulativeDelay);
                } else {
                    // If false, pay ghabz without receipt
                    for (String ghabzDelId : Master.GroupEshterakGhabzIdToPay) {
                        final String currentGhabzId = ghabzDelId;
                        Master.HANDLER.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Master.EshterakGhabzIdToPay = Long.parseLong(currentGhabzId);
                                RunApiPayGhabzWithoutReceipt(Long.parseLong(currentGhabzId));
                            }
                        }, cumulativeDelay);
                        cumulativeDelay += delayIncrement;
                    }
                    // Final delay for refresh
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CurrentPage = 1;
                            ghabzRadif = 0;
                            previousPage = -1;
                            GhabzList.clear();
                            AdapterGhabzList = null;
                            RecyclerView.setAdapter(null);
                            addedGhabzIds.clear();
                            loadPagesSequentially();
                        }
                    }, cumulativeDelay);
                }
                // Everything from here on runs right after the payments are queued, before they
                // complete. The success message reports scheduling, not confirmed payments.
                snackbar.dismiss();
                // Reset values
                Master.GroupPay = false;
                // The posted runnables captured their own id strings, so nulling this does not
                // affect them.
                Master.GroupEshterakGhabzIdToPay = null;
                IN_PROGRESS = false;
                PayGhabzInList = false;
                GiveReceipt = false;
                // The next session asks for location confirmation again.
                userConfirmedOnce = false; // Reset location confirmation for next payment session
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت تجمیعی با موفقیت ذخیره شد");
                // Clear SharedPreferences values
                SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                editor.putLong("TotalAmount", 0);
                // Remove UniqueEshterakGhabzIds and EshterakIds from SharedPreferences
                editor.putStringSet("UniqueEshterakGhabzIds", null);
                editor.putStringSet("EshterakIds", null);
                editor.apply();
                // Check and apply visibility changes
                checkAndApplyVisibilityChanges();
            } catch (Exception ex) {
                snackbar.dismiss();
                IN_PROGRESS = false;
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
            }
        } else {
            // With no network nothing is scheduled. Only the flags and payment fields listed here
            // are cleared.
            Lib.bottomErrorMessage(MainLayout, "حطا در برقراری ارتباط");
            IN_PROGRESS = false;
            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = 0;
            Master.BabatOfGhabzToPay = "";
            Master.GroupPay = false;
            PayGhabzInList = false;
            GiveReceipt = false;
        }
    }

}
