package org.cyririo.eshterakyar.Activiy;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.R;
import org.cyririo.eshterakyar.Util.ShamsiDateUtil;

/**
 * Paged list of GhabzListVeiwModel entries with single and group payment. State is static so the
 * static methods can reach views and counters.
 */
public class MyGhabzActivity extends BaseActivity {
    private static LinearLayoutManager layoutManager;
    private static Snackbar snackbar;
    /**
     * -1 is the value restored on every reset, together with CurrentPage 1.
     */
    private static int previousPage = -1;
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public static int CurrentPage = 1;
    private static boolean InProgress = false;
    public static RecyclerView RecyclerView;
    public static AdapterMyGhabzActivity AdapterGhabzList;
    public static MyGhabzActivity MyGhabzActivityContext;
    public static LinearLayout MainLayout;
    public static RelativeLayout LayoutGroupPayInfo;
    public static TextView TxtGroupPayNumber, TxtTotalPrice;
    public static boolean GiveReceipt = false, PayGhabzInList = false, IN_PROGRESS = false;
    static int ghabzRadif = 0; // با شروع پرداخت، ردیف قبوض مجددا از ابتدا شروع خواهد شد


      private static Set<Long> addedGhabzIds = new HashSet<>();


    /**
     * Records payment of Master.EshterakGhabzIdToPay with vosoolType -1. MAMOR_ID falls back to
     * "-1" when it is not stored.
     */
    private void VarizGhabz() {
        if (Lib.isNetworkReachable(this)) {
            try {
                SharedPreferences _preferences = Master.PREFERENCES;
                // Set before any request. The success branch, the failure branch, the error
                // listener and the catch each clear it again.
                InProgress = true;
                int position = layoutManager.findFirstVisibleItemPosition();
                // Stores one less than CurrentPage, but never below 1: CurrentPage 4 saves page 3,
                // and CurrentPage 1 saves page 1.
                int Page = CurrentPage == 1 ? 1 : CurrentPage - 1;
                _preferences.edit().putInt("last_position",position).putInt("last_page",Page).apply();

                String url = Master.PayGhabz_URL() + "?mamorId=" + _preferences.getString("MAMOR_ID", "-1") + "&ghabzId=" + Master.EshterakGhabzIdToPay + "&vosoolType=-1&vosoolDate=" + ShamsiDateUtil.getCurrentShamsiDate() + "&cmnt=واریز به حساب خیریه توسط نیکوکار";
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        response -> {
                            String res;
                            // Success is only a body that is exactly "1" with its double quotes;
                            // any other body is shown to the user as the error text.
                            if (response.equals("\"1\"")) {

                                String msg = "";
                                msg += "شماره اشتراک: " + Master.EshterakIdOfGhabzToPay + "\n";
                                msg += "ردیف قبض: " + Master.RadifGhabzToPay + "\n";
                                msg += "تاریخ چاپ: " + ShamsiDateUtil.getCurrentShamsiDate() + "\n";
                                msg += "نیکوکار محترم: " + Master.EhdakonandehOfGhabzToPay + "\n";
                                msg += "مبلغ: " + Lib.formatAmount(String.valueOf(Master.GhabzAmountToPay)) + " ریال \n";
                                msg += "بابت: " + Master.BabatOfGhabzToPay + "\n";
                                msg += "به حسابهای بانکی خیریه واریز یا بصورت نقدی پرداخت گردید.\n";
                                msg += _preferences.getString("thanks", "") + "\n";
                                msg += "--------------------------------------" + "\n";
                                msg += _preferences.getString("phone", "") + "\n";
                                msg += _preferences.getString("address", "") + "\n";
                                msg += _preferences.getString("social", "") + "\n";

                                showPrintConfirmationDialog(msg);
                                InProgress = false;

                            } else {
                                res = response;
                                Lib.bottomErrorMessage(MainLayout, res);
                                InProgress = false;
                            }
                        },
                        error -> {
                            Log.i("Debug2", error.toString());
                            Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات2");
                            InProgress = false;
                        });
                // Timeout is 60000 ms with zero retries, so Volley never sends this POST a second
                // time; the multiplier 1f has no effect with no retries.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1f));
                Master.REQUEST_QUEUE.add(stringRequest);
            } catch (Exception e) {
                Lib.bottomErrorMessage(MainLayout, "خطا هنگام ذخیره اطلاعات3");
                InProgress = false;
            }
        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
        }
    }

    private void showPrintConfirmationDialog(String description) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_resid);
        // The dialog cannot be cancelled, so the user must pick print or skip. Both choices reset
        // the list and reload it.
        dialog.setCancelable(false);

        Button btnPrint = dialog.findViewById(R.id.btn_dialog_resid_yes);
        Button btnPass = dialog.findViewById(R.id.btn_dialog_resid_no);

        btnPrint.setOnClickListener(v -> {
            snackbar.dismiss();
            NEWPOS_Util.printText(description);
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
            dialog.dismiss();
            // Back to the first page with every counter reset. The list and addedGhabzIds are
            // cleared together, and the adapter is dropped before loadPagesSequentially rebuilds
            // the list.
            CurrentPage = 1;
            ghabzRadif = 0;
            previousPage = -1;
            GhabzList.clear();
            AdapterGhabzList = null;
            RecyclerView.setAdapter(null);
            addedGhabzIds.clear();
            MyGhabzActivity.this.loadPagesSequentially();
        });

        btnPass.setOnClickListener(v -> {
            snackbar.dismiss();
                Lib.bottomInfoMessage(MainLayout, "اطلاعات پرداخت با موفقیت ذخیره شد");
            dialog.dismiss();
            CurrentPage = 1;
            ghabzRadif = 0;
            previousPage = -1;
            GhabzList.clear();
            AdapterGhabzList = null;
            RecyclerView.setAdapter(null);
            addedGhabzIds.clear();
            MyGhabzActivity.this.loadPagesSequentially();
        });
        // The dialog is shown 350 ms later through Master.HANDLER, after both listeners are set.
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }

    private void Print_Preparation(){
        // Prints a single space ahead of a group payment that asks for a receipt.
        NEWPOS_Util.printText1(" ");
    }

    private void showGroupPayDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_group_variz);
        dialog.setCancelable(true);

        Button btnGroupPay = dialog.findViewById(R.id.btn_dialog_grouppay);
        Button btnGroupVariz = dialog.findViewById(R.id.btn_dialog_variz);


        btnGroupPay.setOnClickListener(v -> {
            // The location check runs first. Group_Pay runs only as its callback, while this
            // dialog closes at once without waiting.
            CheckAndSetLocationsForAllEshterakIdsThenDo(() -> Group_Pay());
            dialog.dismiss();
        });

        btnGroupVariz.setOnClickListener(v -> {
            CheckAndSetLocationsForAllEshterakIdsThenDo(() -> showPrintConfirmationDialog_GroupPay());
            dialog.dismiss();
        });


        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }

    private void showPrintConfirmationDialog_GroupPay() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_resid);
        dialog.setCancelable(true);

        Button btnPrint = dialog.findViewById(R.id.btn_dialog_resid_yes);
        Button btnPass = dialog.findViewById(R.id.btn_dialog_resid_no);

        btnPrint.setOnClickListener(v -> {

            Print_Preparation();
            // GiveReceipt is set before Group_VarizGhabz is called in both branches. The skip
            // branch prints nothing beforehand.
            MyGhabzActivity.GiveReceipt = true;
            Group_VarizGhabz();
            dialog.dismiss();

        });

        btnPass.setOnClickListener(v -> {

            MyGhabzActivity.GiveReceipt = false;
            Group_VarizGhabz();
            dialog.dismiss();

        });
        Master.HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        }, 350);
    }


    private static void checkAndApplyVisibilityChanges() {
        SharedPreferences preferences = Master.PREFERENCES;
        // Shows the group bar when either the stored id set is non-empty or the stored total is
        // non-zero.
        boolean hasData = !preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>()).isEmpty() || preferences.getLong("TotalAmount", 0) != 0;

        if (!hasData) {
            LayoutGroupPayInfo.setVisibility(View.GONE);
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            LayoutGroupPayInfo.setVisibility(View.VISIBLE);
            Set<String> GroupEshterakIds = preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());
            Set<String> EshterakIds = preferences.getStringSet("EshterakIds", new HashSet<>());
            editor.putStringSet("UniqueEshterakGhabzIds", GroupEshterakIds);
            editor.putStringSet("EshterakIds", EshterakIds);
            editor.apply();
            // ClickCount is the number of unique ids, so three stored ids give 3.
            int Groupclickcount = GroupEshterakIds.size(); // Use the size of the set
            editor.putInt("ClickCount", Groupclickcount);
            editor.apply();
            long TotalAmount = preferences.getLong("TotalAmount", 0);
            long TotalAmountPerAdd = 0;

            TotalAmount = TotalAmount + TotalAmountPerAdd;
            editor.putLong("TotalAmount", TotalAmount);
            editor.apply();

            TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", Groupclickcount));
            TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0} ریال ", TotalAmount));
        }
    }

    public static void Group_Pay() {
        SharedPreferences _preferences = Master.PREFERENCES;
        // Uses Master.MASTER_CONTEXT because this static method has no instance.
        if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
            Lib.bottomWarningMessage(MainLayout, "لطفا منتظر بمانید");
            IN_PROGRESS = true;
            PayGhabzInList = true;
            long TotalAmount = _preferences.getLong("TotalAmount", 0);
            Set<String> Groupid = _preferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>());

            // The single-bill fields are zeroed or emptied, so a group payment carries only the
            // summed amount and Master.GroupEshterakGhabzIdToPay.
            Master.PersonIdOfGhabzToPay = 0;
            Master.EshterakIdOfGhabzToPay = 0;
            Master.EshterakGhabzIdToPay = 0;
            Master.RadifGhabzToPay = 0;
            Master.EhdakonandehOfGhabzToPay = "";
            Master.GhabzAmountToPay = TotalAmount;
            Master.BabatOfGhabzToPay = "";

                Master.GroupPay=true;
                Master.GroupEshterakGhabzIdToPay=Groupid;

                try {
                    // Groupid goes out as the set's toString form, for example "[12, 15]".
                    // TotalAmount goes out as a plain number.
                    NEWPOS_Util.sendTransaction(MyGhabzActivityContext, String.valueOf(Groupid), String.valueOf(TotalAmount));

                } catch (Exception ex) {
                    Lib.bottomErrorMessage(MainLayout, "این عملیات فقط با پوز قابل انجام است");
                    IN_PROGRESS = false;
                }

        } else {
            Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
            IN_PROGRESS = false;
            PayGhabzInList = false;
            Master.GroupPay=false;

        }

    }

}
