package org.cyririo.eshterakyar.Activiy;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.Model.GhabzListVeiwModel;
import org.cyririo.eshterakyar.Model.MonthTypeViewModel;
import org.cyririo.eshterakyar.NewPOS.NEWPOS_Util;
import org.cyririo.eshterakyar.Other.CustomSpinner;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

public class MyGhabzActivity extends BaseActivity {

    /**
     * These are static so the static adapter and its click handlers can reach the current screen's
     * views.
     */
    public static LinearLayout MainLayout;
    public static RecyclerView RecyclerView;
    public static RelativeLayout LayoutGroupPay;
    public static RelativeLayout LayoutGroupPayInfo;
    public static TextView TxtGroupPayNumber;
    public static TextView TxtTotalPrice;
    /**
     * Used as the context for the POS transaction.
     */
    public static MyGhabzActivity MyGhabzActivityContext;
    public static ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
    public static boolean GoingToGhabzDetailActivity = false;

    public interface GhabzInfoSetCallback {
        void onInfoSet();
    }

    /**
     * Binds bill rows and handles their detail, group-pay and pay taps. It uses the activity's
     * static views, so those must be assigned before any row is bound or tapped.
     */
    public static class AdapterMyGhabzActivity extends RecyclerView.Adapter<AdapterMyGhabzActivity.ViewHolder> {
        private ArrayList<GhabzListVeiwModel> GhabzList = new ArrayList<>();
        private MyGhabzActivity activity;

        /**
         * The adapter keeps the caller's list itself, not a copy.
         */
        public AdapterMyGhabzActivity(MyGhabzActivity activity, ArrayList<GhabzListVeiwModel> GhabzList) {
            this.GhabzList = GhabzList;
            this.activity = activity;
        }

        /**
         * This only swaps the list reference. The caller must notify the adapter before rows
         * change.
         */
        public void setItems(ArrayList<GhabzListVeiwModel> GhabzList) {
            this.GhabzList = GhabzList;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_a_myghabz, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GhabzListVeiwModel ghabz = GhabzList.get(position);

            // The background is read from preferences on every bind. When it is null, the row's
            // background is left as it was.
            Bitmap bitmap = PicDownloader.getImageFromSharedPreferences(MainLayout.getContext(), "background");
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(holder.ItemListLayout.getResources(), bitmap);
                bitmapDrawable.setGravity(Gravity.CENTER);
                // Null tile modes turn tiling off, so the bitmap is drawn once and centered,
                // without filtering when scaled.
                bitmapDrawable.setTileModeXY(null, null);
                bitmapDrawable.setFilterBitmap(false);

                holder.ItemListLayout.setBackground(bitmapDrawable);
            }

            // The name is cleared when it is empty, so a recycled row never keeps the previous
            // company name.
            String name = Master.PREFERENCES.getString("name", "");
            if (!name.equals("")) {
                holder.TxtCompanyName.setText(name);
            } else {
                holder.TxtCompanyName.setText("");
            }

            // The row keeps its bill id so the holder can identify the bill after recycling.
            holder.EshterakGhabzId = ghabz.EshterakGhabzId;
            holder.TxtEshterakId.setText(Lib.persianNumber(String.valueOf(ghabz.EshterakId)));
            holder.TxtGhabzStateName.setText(ghabz.GhabzStateName);

            holder.TxtRadifGhabz.setText(Lib.persianNumber(String.valueOf(ghabz.Radif)));
            holder.TxtGhabzTypeName.setText("قبض " + ghabz.GhabzTypeName);
            holder.TxtYear.setText(Lib.persianNumber(String.valueOf(ghabz.Year)));
            holder.TxtMonthTypeName.setText(ghabz.MonthTypeName);
            holder.TxtEhdakonandeh.setText(ghabz.Ehdakonandeh);
            // The amount is grouped first, and its digits are converted afterwards.
            holder.TxtAmout.setText(Lib.persianNumber(Lib.formatAmount(String.valueOf(ghabz.Amount))));


            // A phone value counts as absent when it is null, empty or the literal text "null".
            // When both are present the text is "mobile, tell".
            if (ghabz.Mobile != null && !ghabz.Mobile.equals("") && !ghabz.Mobile.equals("null")) {
                if (ghabz.Tell != null && !ghabz.Tell.equals("") && !ghabz.Tell.equals("null")) {
                    String txt = Lib.persianNumber(ghabz.Mobile) + ", " + Lib.persianNumber(ghabz.Tell);
                    holder.TxtMobile.setText(txt);
                } else {
                    holder.TxtMobile.setText(Lib.persianNumber(ghabz.Mobile));
                }
            } else if (ghabz.Tell != null && !ghabz.Tell.isEmpty() && !ghabz.Tell.equals("null")) {
                holder.TxtMobile.setText(Lib.persianNumber(ghabz.Tell));
            } else {
                holder.TxtMobile.setText("");
            }

            holder.TxtAddress.setText(Lib.persianNumber(ghabz.Address));
            holder.TxtNumRadif.setText(Lib.persianNumber(String.valueOf(ghabz.GhabzRadif)));

            // States 4 and 5 each have their own badge. Every other state shares the third style.
            if (ghabz.EshterakGhabzStateId == 4) {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_13));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(94, 91, 9));
            } else if (ghabz.EshterakGhabzStateId == 5) {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_16));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 37, 16));
            } else {
                holder.TxtGhabzStateName.setBackground(Master.MASTER_CONTEXT.getResources().getDrawable(R.drawable.custom_background_15));
                holder.TxtGhabzStateName.setTextColor(Color.rgb(129, 36, 16));
            }


            // Only states 1, 2 and 6 can be paid. INVISIBLE keeps the button's space, so every row
            // keeps the same layout.
            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                holder.LayoutPayGhabz.setVisibility(View.VISIBLE);
            } else {
                holder.LayoutPayGhabz.setVisibility(View.INVISIBLE);
            }

            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                holder.LayoutGroupPay.setVisibility(View.VISIBLE);
            } else {
                holder.LayoutGroupPay.setVisibility(View.INVISIBLE);
            }


            // The activity is started from Master.MASTER_CONTEXT rather than an activity, which is
            // why FLAG_ACTIVITY_NEW_TASK is set. The flag is raised before the start call.
            holder.LayoutGhabzDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Master.MASTER_CONTEXT, GhabzDetailActivity.class);
                    intent.putExtra("EshterakGhabzId", ghabz.EshterakGhabzId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    GoingToGhabzDetailActivity = true;
                    Master.MASTER_CONTEXT.startActivity(intent);
                }
            });


            // Group pay adds the bill to sets stored in preferences and updates the count and
            // total shown on the screen.
            holder.LayoutGroupPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences sharedPreferences = Master.PREFERENCES;
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    long ghabzId = ghabz.EshterakGhabzId;
                    long eshterakId = ghabz.EshterakId;
                    // Copies, since the sets returned by SharedPreferences must not be modified
                    Set<String> uniqueEshterakGhabzIds = new HashSet<>(sharedPreferences.getStringSet("UniqueEshterakGhabzIds", new HashSet<>()));
                    Set<String> eshterakIds = new HashSet<>(sharedPreferences.getStringSet("EshterakIds", new HashSet<>()));

                    if (!uniqueEshterakGhabzIds.contains(String.valueOf(ghabzId))) {
                        uniqueEshterakGhabzIds.add(String.valueOf(ghabzId));
                        eshterakIds.add(String.valueOf(eshterakId));

                        editor.putStringSet("UniqueEshterakGhabzIds", uniqueEshterakGhabzIds);
                        editor.putStringSet("EshterakIds", eshterakIds);
                        editor.apply();

                        // The count is the size of the id set, not the number of taps, because a
                        // repeated bill never reaches this branch.
                        int count = uniqueEshterakGhabzIds.size();
                        editor.putInt("ClickCount", count);
                        editor.apply();

                        // The running total is the stored total plus this bill. For example, 50000
                        // stored plus an amount of 12000 stores 62000.
                        long total = sharedPreferences.getLong("TotalAmount", 0) + ghabz.Amount;
                        editor.putLong("TotalAmount", total);
                        editor.apply();

                        TxtGroupPayNumber.setText(MessageFormat.format("تعداد تجمیعی اضافه شده : {0}", count));
                        // MessageFormat formats the number with the default locale's grouping, so
                        // 62000 shows as "62,000" in an English locale.
                        TxtTotalPrice.setText(MessageFormat.format("مجموع قیمت : {0}", total));

                        LayoutGroupPayInfo.setVisibility(View.VISIBLE);
                    } else {
                        Lib.bottomErrorMessage(MainLayout, "این قبض تکراری است!");
                    }
                }
            });

            holder.LayoutPayGhabz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialogPay = new Dialog(MainLayout.getContext());
                    dialogPay.setContentView(R.layout.dialog_pay);
                    dialogPay.setCancelable(true);

                    Button BtnPay = dialogPay.findViewById(R.id.btn_pay);
                    Button BtnVarizPayment = dialogPay.findViewById(R.id.btn_varizPayment);

                    BtnPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This is set before the busy check, so it is already true when the
                            // tap is turned away as busy.
                            PayGhabzInList = true;

                            // IN_PROGRESS is static and shared by every row, so only one payment
                            // can start at a time.
                            if (IN_PROGRESS) {
                                Lib.bottomErrorMessage(MainLayout, "یک عملیات دیگر در حال انجام است" + "\n" + "لطفا تا پایان انجام عملیات فعلی صبر نمایید");
                                return;
                            }

                            // This rechecks states 1, 2 and 6 at tap time, the same states that
                            // make the pay buttons visible.
                            if (ghabz.EshterakGhabzStateId == 1 || ghabz.EshterakGhabzStateId == 2 || ghabz.EshterakGhabzStateId == 6) {
                                if (Lib.isNetworkReachable(Master.MASTER_CONTEXT)) {
                                    // A bill id of zero, or a non-positive amount, returns here
                                    // before IN_PROGRESS is set. The dialog stays open in that
                                    // case.
                                    if (ghabz.EshterakGhabzId == 0) {
                                        Lib.bottomErrorMessage(MainLayout, "شماره قبض نامعتبر است");
                                        return;
                                    }
                                    if (ghabz.Amount <= 0) {
                                        Lib.bottomErrorMessage(MainLayout, "مبلغ قبض نامعتبر است");
                                        return;
                                    }
                                    Lib.bottomWarningMessage(MainLayout, "لطفا منتظر بمانید");
                                    // This is set only after every check has passed. The network
                                    // and state failures below clear it again.
                                    IN_PROGRESS = true;

                                    // These shared Master fields describe the bill being paid.
                                    // They are filled before the location request, because the
                                    // callback reads Master.EshterakGhabzIdToPay.
                                    Master.PersonIdOfGhabzToPay = ghabz.PersonId;
                                    Master.EshterakIdOfGhabzToPay = ghabz.EshterakId;
                                    Master.EshterakGhabzIdToPay = ghabz.EshterakGhabzId;
                                    Master.RadifGhabzToPay = ghabz.Radif;
                                    Master.EhdakonandehOfGhabzToPay = ghabz.Ehdakonandeh;
                                    Master.GhabzAmountToPay = ghabz.Amount;
                                    Master.BabatOfGhabzToPay = ghabz.Babat;

                                    // The transaction is sent only from the location-confirmed
                                    // callback, never directly from this tap.
                                    activity.GetLocationFromServer(Master.EshterakIdOfGhabzToPay, new LocationCallback() {
                                        @Override
                                        public void onLocationConfirmed() {
                                            try {
                                                userConfirmedOnce = false;
                                                // Any exception from sending is reported as "POS
                                                // only", whatever caused it.
                                                NEWPOS_Util.sendTransaction(MyGhabzActivityContext, String.valueOf(Master.EshterakGhabzIdToPay), String.valueOf(ghabz.Amount));
                                            } catch (Exception e) {
                                                Lib.bottomErrorMessage(MainLayout, "این عملیات فقط با پوز قابل انجام است");
                                            }
                                        }
                                    });
                                } else {
                                    Lib.bottomErrorMessage(MainLayout, "خطا هنگام اتصال به اینترنت");
                                    IN_PROGRESS = false;
                                    PayGhabzInList = false;
                                }
                            } else {
                                Lib.bottomErrorMessage(MainLayout, "این قبض قابل پرداخت نیست");
                                IN_PROGRESS = false;
                                PayGhabzInList = false;
                            }

                            // This is reached on every path except the early returns, which leave
                            // the dialog showing.
                            dialogPay.dismiss();
                        }
                    });

                    BtnVarizPayment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the location check, and the Master
                            // fields are filled before the request is made.
                            dialogPay.dismiss();
                            Master.EshterakGhabzIdToPay = ghabz.EshterakGhabzId;
                            Master.EshterakIdOfGhabzToPay = ghabz.EshterakId;
                            // The radif comes from the static ghabzRadif, not from this row's
                            // Radif.
                            Master.RadifGhabzToPay = ghabzRadif;
                            Master.EhdakonandehOfGhabzToPay = ghabz.Ehdakonandeh;
                            Master.BabatOfGhabzToPay = ghabz.Babat;
                            Master.GhabzAmountToPay = ghabz.Amount;

                            activity.GetLocationFromServer(ghabz.EshterakId, new LocationCallback() {
                                @Override
                                public void onLocationConfirmed() {
                                    activity.VarizGhabz();
                                    userConfirmedOnce = false;
                                    Lib.bottomInfoMessage(MainLayout, "لطفا منتظر بمانید ...");
                                }
                            });
                        }
                    });

                    // The dialog is shown 350 ms after the tap.
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialogPay.show();
                        }
                    }, 350);
                }
            });
        }


        @Override
        public int getItemCount() {
            return GhabzList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout MainLayout;
            LinearLayout ItemListLayout;
            TextView TxtCompanyName;
            TextView TxtEshterakId;
            TextView TxtGhabzStateName;
            TextView TxtRadifGhabz;
            TextView TxtGhabzTypeName;
            TextView TxtMonthTypeName;
            TextView TxtYear;
            TextView TxtEhdakonandeh;
            TextView TxtAmout;
            LinearLayout LayoutGhabzDetail;
            LinearLayout LayoutGroupPay;
            LinearLayout LayoutPayGhabz;
            LinearLayout LayoutVarizPayment;
            TextView TxtMobile;
            TextView TxtAddress;
            TextView TxtNumRadif;
            public long EshterakGhabzId = 0;

            public ViewHolder(View itemView) {
                super(itemView);
                MainLayout = itemView.findViewById(R.id.layout_list_item_a_myGhabz_main);
                ItemListLayout = itemView.findViewById(R.id.list_layout);
                TxtCompanyName = itemView.findViewById(R.id.comapny_name);
                TxtEshterakId = itemView.findViewById(R.id.txt_eshterakId);
                TxtGhabzStateName = itemView.findViewById(R.id.txt_ghabzStateName);
                TxtRadifGhabz = itemView.findViewById(R.id.txt_radif);
                TxtGhabzTypeName = itemView.findViewById(R.id.txt_ghabzTypeName);
                TxtMonthTypeName = itemView.findViewById(R.id.txt_monthType);
                TxtYear = itemView.findViewById(R.id.txt_year);
                TxtEhdakonandeh = itemView.findViewById(R.id.txt_ehdakonandeh);
                TxtAmout = itemView.findViewById(R.id.txt_ghabzAmount);
                LayoutGhabzDetail = itemView.findViewById(R.id.layout_lItem_ghabzDetail);
                LayoutGroupPay = itemView.findViewById(R.id.group_Pay);
                LayoutPayGhabz = itemView.findViewById(R.id.layout_lItem_pay);
                TxtMobile = itemView.findViewById(R.id.txt_mobile);
                TxtAddress = itemView.findViewById(R.id.txt_address);
                TxtNumRadif = itemView.findViewById(R.id.txt_num_radif);
            }
        }
    }

    /**
     * Both payment callbacks reset this to false once the location is confirmed.
     */
    private static boolean userConfirmedOnce = false;

    public interface LocationCallback {
        void onLocationConfirmed();
    }

    public interface GhabzInfoCallback {
        void onFailure(String message);

        void onSuccess();
    }

    public static class FilterGhabzBottomSheet extends BottomSheetDialogFragment {
        private int SelectedYear, ThisYear;
        private int lastSelectedGhabzTypeId = -1;
        private ArrayList<MonthTypeViewModel> MonthTypeList = new ArrayList<>();
        EditText EdtEshterakId;
        EditText EdtCreateDateFromDay;
        EditText EdtCreateDateFromMonth;
        EditText EdtCreateDateToDay;
        EditText EdtCreateDateToMonth;
        EditText EdtVosoolDateFromDay;
        EditText EdtVosoolDateFromMonth;
        EditText EdtVosoolDateToDay;
        EditText EdtVosoolDateToMonth;
        EditText EdtAmountFrom;
        EditText EdtAmountTo;
        EditText EdtRadif;
        EditText EdtEhdakonandeh;
        Button BtnTodaysDateCreate;
        Button BtnTodaysDate;
        Button BtnDeleteDateCreate;
        Button BtnDeleteDate;
        Button BtnClearFilter;
        Button BtnFilter;
        LinearLayout BtsMainLayout;
        CheckBox CheckBoxPardakht;
        CheckBox CheckBoxBatel;
        CheckBox CheckBoxAyandeh;
        CheckBox CheckBoxChap;
        CheckBox CheckBoxEnseraf;
        CheckBox CheckBoxSader;
        CustomSpinner BtsGhabzTestSpinner;
        CustomSpinner BtsGhabzStateSpinner;
        CustomSpinner BtsGhabzYearSpinner;
        CustomSpinner BtsGhabzTypesSpinner;
        public static CustomSpinner BtsMonthTypeSpinner;
        public static TextView TxtStreetName;
        ImageView BtsImgGhabzTypeDropDown;
        ImageView BtsImgGhabzYearDropDown;
        ImageView BtsImgGhabzTestDropDown;
        ImageView BtsImgMonthTypeDropDown;
        RelativeLayout LayoutSearchStreet;
        RelativeLayout LayoutSearchStreetDelete;
        public static Dialog dialog;
        /**
         * This is static, so the checked ids outlive a single bottom sheet and are shared by all
         * of them.
         */
        public static HashSet<Integer> checkedIds = new HashSet<>();


        public static String BtsFilteredStreetId = "";
        public static String BtsFilteredStreetName = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

    }

    /**
     * Shared busy flag for the pay flow. It is set after validation and cleared on the network and
     * state failures.
     */
    public static boolean IN_PROGRESS = false;
    public static boolean PayGhabzInList = false;
    /**
     * The Variz button copies this into Master.RadifGhabzToPay.
     */
    static int ghabzRadif;
}
