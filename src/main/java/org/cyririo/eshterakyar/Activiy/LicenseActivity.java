/*
 * Screen that takes a license code, checks that a settings file exists on the server for it, then
 * downloads that file and the pictures before moving on to the login screen. A press of submit
 * saves the code in preferences and builds Ini_URL from Master.FILES_URL. After the network and
 * empty checks it calls CheckURL, which runs off the main thread. When the URL answers, the
 * handler shows an indefinite snackbar and starts DownloadSettings and DownloadPics together.
 * Their listeners set iniDownloaded and picsDownloaded, and checkIfAllDownloadsFinished moves on
 * only once both are set.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;

import org.cyririo.eshterakyar.CustomView.CustomInput2;
import org.cyririo.eshterakyar.IniDownloader;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

public class LicenseActivity extends BaseActivity {

    private RelativeLayout MainLayout;
    private ProgressBar PrgLoading;
    private CustomInput2 CILicenseCode;
    private Button BtnSubmit;
    private long timeMillis;
    private ImageView ImgCharityLogo;
    /**
     * Ini_URL is static; each press rebuilds it from the code typed then.
     */
    public static String LicenseCode, Ini_URL = "";
    /**
     * Set only on the settings listener's success path, so a failed settings download keeps this
     * false and the screen never advances.
     */
    private boolean iniDownloaded = false;
    /**
     * Set by both the success and the error path of the picture listener, so picture failures do
     * not block advancing.
     */
    private boolean picsDownloaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        Lib.setLightFont((ViewGroup) getWindow().getDecorView());
        MainLayout = findViewById(R.id.main_layout);
        CILicenseCode = findViewById(R.id.customInput2_a_identify_company);
        BtnSubmit = findViewById(R.id.btn_a_license_submit);
        ImgCharityLogo = findViewById(R.id.img_a_login_charity_logo);
        PrgLoading = findViewById(R.id.prgBar_loading);

        // Custom Input
        CILicenseCode.initProperties("کد لایسنس" ,  Color.parseColor("#ffffff") , getResources().getDrawable(R.drawable.ic_password));

        Log.i("fffff2" ,  Master.PREFERENCES.getString("name" , "")
                +
                Master.PREFERENCES.getString("color" , "")
                +
                Master.PREFERENCES.getString("api" , ""));

        // Submit Button
        BtnSubmit.setOnClickListener(v -> {

            // The code is saved under the LicenseCode key before any check, so an empty code, or
            // one later refused, is still stored.
            LicenseCode = CILicenseCode.getText().toString();
            Master.PREFERENCES.edit().putString("LicenseCode" , LicenseCode).apply();

            // Each press looks up the code typed at that press.
            Ini_URL = Master.FILES_URL + LicenseCode + "/setting.ini";

            // Network is checked only after Ini_URL is built, so a press without network still
            // overwrites it.
            if (!Lib.isNetworkReachable(LicenseActivity.this)) {
                Toast.makeText(LicenseActivity.this, "خطا در برقراری ارتباط با اینترنت", Toast.LENGTH_LONG).show();
                return;
            }

            if (LicenseCode.isEmpty()) {
                Toast.makeText(LicenseActivity.this, "کد لایسنس وارد نشده است", Toast.LENGTH_LONG).show();
            }else{
                Log.i("Debug" , Ini_URL);


                // CheckURL reads the static Ini_URL when its thread runs, so it checks whatever
                // URL is stored at that moment.
                CheckURL(available -> {
                    if (!available) {

                        Toast.makeText(LicenseActivity.this, "کد لایسنس اشتباه است", Toast.LENGTH_LONG).show();
                        // A refused code leaves no URL behind.
                        Ini_URL = "";
                    } else {

                        // Appends the code to FILES_URL only when preferences have no key equal to
                        // the code. Ini_URL was built before this, so with base F and code abc,
                        // Ini_URL is F + abc/setting.ini while FILES_URL becomes F + abc.
                        if (!Master.PREFERENCES.contains(LicenseCode)) {
                            Master.FILES_URL += LicenseCode;
                        }

                        // Indefinite, so it stays until checkIfAllDownloadsFinished dismisses it
                        // after both downloads report.
                        snackbar = Snackbar.make(MainLayout, "در حال دریافت اطلاعات... لطفا منتظر بمانید", Snackbar.LENGTH_INDEFINITE);

                        View rootView = snackbar.getView();
                        rootView.setBackgroundColor(Color.rgb(30, 30, 30));

                        TextView tv = (TextView) rootView.findViewById(org.cyririo.eshterakyar.R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        tv.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                        tv.setTypeface(Master.MAIN_FONT_LIGHT);

                        snackbar.show();

                        // Both downloads start back to back and may finish in any order; the two
                        // flags let whichever finishes last trigger navigation.
                        DownloadSettings();
                        DownloadPics(LicenseActivity.this);

                    }
                });
            }
        });
    }

    /**
     * On the second of the two completions it records LicenseIsEntered as true, opens
     * LoginActivity and finishes this screen; a call made while one flag is still false does
     * nothing.
     */
    private void checkIfAllDownloadsFinished() {
        if (iniDownloaded && picsDownloaded) {
            Master.PREFERENCES.edit().putBoolean("LicenseIsEntered", true).apply();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            snackbar.dismiss();
            Log.i("TESTT" , "LicenseIsEntered: " + Master.PREFERENCES.getBoolean("LicenseIsEntered", false));
            Log.i("CHECK", "checkIfAllDownloadsFinished Called");
        }
    }

    /**
     * Static, so it is shared across instances; it holds the snackbar made by the last successful
     * check, which is dismissed on completion.
     */
    private static Snackbar snackbar;


    /**
     * Holds the result of the most recent URL check; the submit flow itself uses the callback
     * argument instead.
     */
    public boolean IsTrue = false;
    /**
     * Starts a new thread that asks Lib.URLChecker whether Ini_URL is reachable, passes the answer
     * to the callback and then logs it.
     */
    public void CheckURL(Lib.URLChecker.UrlCheckCallback callback) {
        new Thread(() -> {
            Lib.URLChecker.isUrlAvailable(Ini_URL, available -> {
                IsTrue = available;
                callback.onResult(available); // <-- callback رو فرا بخوان
                if (available) {
                    System.out.println("✅ URL موجود است!");
                } else {
                    System.out.println("❌ URL در دسترس نیست!");
                }
            });
        }).start();
    }

    /**
     * Fetches the settings file at Ini_URL with IniDownloader. On success it marks the settings as
     * done, checks for completion, then logs each key and value of the parsed map; errors are only
     * logged.
     */
    public void DownloadSettings() {
        new IniDownloader(this, new IniDownloader.OnIniDownloadListener() {
            @Override
            public void onIniDownloaded(Map<String, String> data) {
                iniDownloaded = true;
                checkIfAllDownloadsFinished();
                for (Map.Entry<String, String> entry : data.entrySet()) {
                    Log.i("INI", entry.getKey() + " = " + entry.getValue());
                }
            }

            @Override
            public void onError(String errorMessage) {
                Log.e("INI", errorMessage);
            }
        })
                .execute(Ini_URL);
    }


    public void DownloadPics(Context context) {
        PicDownloader.DownloadPics(context, new PicDownloader.OnPicsDownloadListener() {
            @Override
            public void onDownloadComplete() {
                picsDownloaded = true;
                checkIfAllDownloadsFinished();
                Log.i("Pics", "تمام تصاویر با موفقیت دانلود شدند.");
            }

            @Override
            public void onError(String error) {

                // Errors also count as finished, so a failed picture download still lets the user
                // continue.
                picsDownloaded = true;
                checkIfAllDownloadsFinished();
                Log.e("Pics", error);
            }
        });
    }
}
