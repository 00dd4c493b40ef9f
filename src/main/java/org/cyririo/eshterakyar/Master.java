/*
 * Holds app-wide shared objects and state as static fields, which onCreate fills once when the
 * process starts: the application context, layout inflater, default preferences, two asset fonts,
 * a Volley request queue and a broadcast receiver. Each endpoint method builds its URL at call
 * time by putting API_HOST_NAME in front of a fixed path, so a change to the host applies to the
 * next call. The ...ToPay and Group fields carry the bill chosen for payment from one screen to
 * another. Code that reads these statics relies on onCreate having already run.
 */
package org.cyririo.eshterakyar;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Set;

import org.cyririo.eshterakyar.NewPOS.NEWPOS_BroadCast;

public class Master extends Application {
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     */
    public static final Handler HANDLER = new Handler();

    /**
     * Set from getApplicationContext, so it is tied to the process rather than to any activity.
     */
    public static Context MASTER_CONTEXT;
    public static LayoutInflater LAYOUT_INFLATER;
    public static RequestQueue REQUEST_QUEUE;
    public static SharedPreferences PREFERENCES;

    public static Typeface MAIN_FONT_LIGHT, MAIN_FONT_BOLD;


    /**
     * State for a single pending payment, held in mutable statics; each value stays at zero or
     * empty until some screen stores a selection.
     */
    public static long PersonIdOfGhabzToPay = 0;
    public static String EhdakonandehOfGhabzToPay = "";
    public static String BabatOfGhabzToPay = "";
    public static long EshterakGhabzIdToPay = 0;
    public static long EshterakIdOfGhabzToPay = 0;
    public static long RadifGhabzToPay = 0;
    public static long GhabzAmountToPay = 0;
    public static String LastTransactionRRN = "";

    /**
     * The two sets stay null until assigned, so readers must check for null before iterating.
     */
    public static boolean GroupPay = false;
    public static Set<String> GroupEshterakGhabzIdToPay = null;
    public static Set<String> GroupEshterakIdToPay = null;

    public static String EshterakXLoc;
    public static String EshterakYLoc;

    /**
     * Kept in a static field so the receiver registered in onCreate stays reachable.
     */
    public static NEWPOS_BroadCast newpos_broadCast ;

    /**
     * Empty until onCreate reads the "api" preference. If that preference was never saved, the URL
     * methods return bare paths such as "/api/LoginApi/SendOTP2".
     */
    public static String API_HOST_NAME = "";
    public static String FILES_URL = "https://files.company.example/app/mobile/collector/";

    /**
     * Written as methods rather than constants so the current host is read on every call. For
     * example, a host of "h" gives "h/api/LoginApi/SendOTP2".
     */
    public static String LOGIN_URL() {
        return API_HOST_NAME + "/api/LoginApi/SendOTP2";
    }

    public static String Verification_URL() {
        return API_HOST_NAME + "/Api/LoginApi/CheckOTP";
    }

    public static String GET_MyGhabz_URL() {
        return API_HOST_NAME + "/api/EshterakGhabzApi/GetAllFilteredEshterakGhabzState";
    }
    public static String GET_MyEshterak_URL() {
        return API_HOST_NAME + "/api/EshterakApi/GetAllFilteredTotal";
    }


   public static String GET_POSTNAMES_URL() { return API_HOST_NAME + "/api/PostNameApi/GetAll"; }
    public static String GET_PRENAMES_URL() { return API_HOST_NAME + "/api/PreNameApi/GetAll"; }
    public static String GET_GhabzTypes_URL() { return API_HOST_NAME + "/api/EshterakApi/GetAllGhabzType"; }
    public static String GET_Street_URL() { return API_HOST_NAME + "/api/StreetApi/GetAllByMamorVosoolId"; }
    public static String Search_Person_URL() { return API_HOST_NAME + "/api/PersonApi/SearchEshterakPerson"; }
    public static String Search_Eshterak_URL() { return API_HOST_NAME + "/api/EshterakApi/SearchEshterak"; }
    public static String GET_PersonAddress_URL() { return API_HOST_NAME + "/api/PersonApi/GetPersonAddress"; }
    public static String CREATE_PERSON_URL() { return API_HOST_NAME + "/api/PersonApi/Create"; }
    public static String GET_GhabzInfo_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/Get"; }
    public static String GET_EshterakListOfPerson_URL() { return API_HOST_NAME + "/api/EshterakApi/GetAllByPersonId"; }
    public static String GET_PreviousGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetPreviousGhabzByStreetRadif"; }
    public static String GET_NextGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetNextGhabzByStreetRadif"; }
    public static String GET_PersonMobiles_URL() { return API_HOST_NAME + "/api/PersonApi/GetPersonMobiles"; }
    public static String SEND_EshterakSms_URL() { return API_HOST_NAME + "/api/EshterakApi/SendEshterakSms"; }
    public static String GET_PersonTells_URL() { return API_HOST_NAME + "/api/PersonApi/GetPersonTells"; }
    public static String GET_MoshtarakFolderInfo_URL() { return API_HOST_NAME + "/api/EshterakApi/Get"; }
    public static String GET_CreateEshterak_URL() { return API_HOST_NAME + "/api/EshterakApi/Create"; }
    public static String GET_MoshtarakGhabzList_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetAllByEshterakId"; }
    public static String PayGhabzInFuture_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/PayGhabzInFuture"; }
    public static String PayGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/PayGhabz"; }
    public static String EbtalGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/EbtalGhabz"; }
    public static String NoPayGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/NoPayGhabz"; }
    public static String StreetEshterakReport_URL() { return API_HOST_NAME + "/api/EshterakApi/GetStreetReport"; }
    public static String CreateEshterakGhabz_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/CreateGhabzMoredi"; }
    public static String Get_Vosooli_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetVosooli"; }
    public static String Get_VosooliSum_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetVosooliSum"; }
    public static String Get_Vosooli_Report_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/GetVosooliReport"; }
    public static String Set_Ghabz_StreetRadif_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/SetStreetRadif"; }
    public static String Set_Eshterak_StreetRadif_URL() { return API_HOST_NAME + "/api/EshterakApi/SetStreetRadif"; }
    public static String GET_PersonContactInfo_URL() { return API_HOST_NAME + "/api/PersonApi/GetPersonContactInfo"; }
    public static String EditPersonContactInfo_URL() { return API_HOST_NAME + "/api/PersonApi/EditPersonContactInfo"; }
    public static String EditEshterak_URL() { return API_HOST_NAME + "/api/EshterakApi/Edit"; }
    public static String GetSecurityActions_URL() { return API_HOST_NAME + "/api/MamorApi/GetMamorSecurityActions"; }

    public static String SetGhabzCmnt_URL() { return API_HOST_NAME + "/api/EshterakGhabzApi/SetGhabzCmnt"; }

    public static String GetLocation_URL() { return API_HOST_NAME + "/api/EshterakApi/getEshterakLocation"; }
    public static String SetLocation_URL() { return API_HOST_NAME + "/api/EshterakApi/setEshterakLocation"; }



    @Override
    public void onCreate() {
        super.onCreate();

        // Order matters here: PREFERENCES must be assigned before API_HOST_NAME is read from it
        // below.
        MASTER_CONTEXT = getApplicationContext();
        LAYOUT_INFLATER = (LayoutInflater) MASTER_CONTEXT.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        PREFERENCES = PreferenceManager.getDefaultSharedPreferences(this);
        // createFromAsset throws if the font file is missing from assets, which would stop the app
        // at startup.
        MAIN_FONT_LIGHT = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobile_Light.ttf");
        MAIN_FONT_BOLD = Typeface.createFromAsset(getAssets(),"fonts/IRANSansMobile_Bold.ttf");

        // One request queue shared by the whole app, built from the application context so it does
        // not hold any activity.
        REQUEST_QUEUE = Volley.newRequestQueue(MASTER_CONTEXT);

        // Falls back to an empty string, which gives the bare-path URLs described at
        // API_HOST_NAME.
        API_HOST_NAME = PREFERENCES.getString("api","");

        // The receiver is registered here rather than in an activity, so receiving this action
        // does not depend on any screen being open.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pec.ThirdCompany");
        newpos_broadCast = new NEWPOS_BroadCast();
        registerReceiver(newpos_broadCast, intentFilter);
    }


}
