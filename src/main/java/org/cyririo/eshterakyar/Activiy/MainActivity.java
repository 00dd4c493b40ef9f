/*
 * Acts as the home screen: it starts Bugsnag, asks for storage, camera and location permissions,
 * fills a header from the stored preferences, and wires eight buttons, seven of which each open
 * another activity. Initialize calls GetInfoFromServer.Get_StreetList_From_Server before the
 * header is built. The header text, version, logo and color come from Master.PREFERENCES and
 * SplashActivity.VersionName, both of which are set elsewhere. The logout button writes "-1" into
 * the MAMOR_* keys, which SplashActivity reads as no logged-in user, and then finishes this
 * screen. Permission outcomes arrive in onRequestPermissionsResult and are matched by
 * PERMISSION_REQUEST_CODE.
 */
package org.cyririo.eshterakyar.Activiy;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bugsnag.android.Bugsnag;
import com.bugsnag.android.performance.BugsnagPerformance;

import org.cyririo.eshterakyar.GetInfoFromServer;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

public class MainActivity extends BaseActivity {
    private Button BtnMyGhabzList, BtnPersonEdit, BtnEshterakEdit, BtnMyEshterak, BtnGhabzEdit, BtnMyStreets, BtnLogout, BtnVosooli;
    private LinearLayout MainLayout;
    private TextView TxtMamorFullName, TxtVersionName, TxtCompanyName;
    private ImageView ImgLogo;
    /**
     * Tags the request made in checkAndRequestPermissions, so onRequestPermissionsResult reacts
     * only to its own request and passes any other code just to the super call.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    private static final String KEY_ICON_COLOR = "icon_color";

    /**
     * Checked and requested as one group: if any one entry is missing, all four are requested
     * again, including those already granted.
     */
    private final String[] permissions = new String[] {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bugsnag.start(this);
        BugsnagPerformance.start(this);
        setContentView(R.layout.activity_main);

        // بررسی و درخواست مجوزها
        checkAndRequestPermissions();

        MainLayout = findViewById(R.id.layout_main);

        BtnMyGhabzList = findViewById(R.id.btn_a_main_myGhabz);
        BtnPersonEdit = findViewById(R.id.btn_a_main_personEdit);
        BtnEshterakEdit = findViewById(R.id.btn_a_main_eshterakEdit);
        BtnMyEshterak = findViewById(R.id.btn_a_main_myEshterak);
        BtnGhabzEdit = findViewById(R.id.btn_a_main_ghabzEdit);
        BtnVosooli = findViewById(R.id.btn_a_main_vosooli);
        BtnMyStreets = findViewById(R.id.btn_a_main_myStreets);
        BtnLogout = findViewById(R.id.btn_a_main_logout);

        TxtMamorFullName = findViewById(R.id.txt_mamorFullName);
        TxtVersionName = findViewById(R.id.txt_main_versionName);
        ImgLogo=findViewById(R.id.img_logo);
        TxtCompanyName = findViewById(R.id.txt_Company_Name);

        Initialize();
        Log.i("SharedPrefs", "name: " + Master.PREFERENCES.getString("name", ""));
        Log.i("SharedPrefs", "api: " + Master.PREFERENCES.getString("api", ""));
        Log.i("SharedPrefs", "color: " + Master.PREFERENCES.getString("color", ""));
        Lib.setBoldFont(MainLayout);

        // The header is filled only when MAMOR_ID and MAMOR_FULL_NAME are both non-empty;
        // otherwise the name, company, version, logo and color keep the layout's defaults.
        if (!Master.PREFERENCES.getString("MAMOR_ID", "").isEmpty()) {
            String mamorFullName = Master.PREFERENCES.getString("MAMOR_FULL_NAME", "");
            if (!mamorFullName.isEmpty()) {
                if (!Master.PREFERENCES.getString("MAMOR_MOBILE", "").isEmpty()) {
                    // Example: a full name "X Y" with mobile "123" shows as "X Y (123)"; with no
                    // stored mobile, only "X Y" is shown.
                    mamorFullName += " (" + Master.PREFERENCES.getString("MAMOR_MOBILE", "") + ")";
                }

                TxtMamorFullName.setText(mamorFullName);
                TxtCompanyName.setText(Master.PREFERENCES.getString("name",""));
                // VersionName is a static field assigned in SplashActivity.onCreate, so it holds
                // whatever that screen read earlier in this process.
                TxtVersionName.setText(SplashActivity.VersionName);
                // When this gives null, the layout's own image stays in place.
                Bitmap logo = PicDownloader.getImageFromSharedPreferences(this, "logo");
                if (logo != null) {
                    ImgLogo.setImageBitmap(logo);
                }
                String hexColor = Master.PREFERENCES.getString("color", "");
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything else, including "". With no stored color,
                // the layout's text color stays.
                if (!hexColor.equals("")) {
                    TxtMamorFullName.setTextColor(Color.parseColor(hexColor));
                }
            }
        }

        // Each of the seven navigation buttons starts its screen on top of this one without
        // finishing it, so Back returns here.
        BtnMyGhabzList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyGhabzActivity.class);
                startActivity(intent);
            }
        });

        BtnPersonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, PersonEditActivity.class);
                startActivity(intent);
            }
        });

        BtnEshterakEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, EshterakEditActivity.class);
                startActivity(intent);
            }
        });

        BtnMyEshterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyEshterakActivity.class);
                startActivity(intent);
            }
        });

        BtnGhabzEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, GhabzEditActivity.class);
                startActivity(intent);
            }
        });

        BtnVosooli.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, VosooliReportActivity.class);
                startActivity(intent);
            }
        });

        BtnMyStreets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, MyStreetsActivity.class);
                startActivity(intent);
            }
        });

        BtnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is offered only while MAMOR_ID is non-empty; with an empty ID, the
                // tap does nothing.
                if (!Master.PREFERENCES.getString("MAMOR_ID", "").isEmpty()) {
                    final Dialog dialog = new Dialog(MainActivity.this);
                    dialog.setContentView(R.layout.dialog_logout);
                    // The dialog is not cancelable, so Back or a tap outside cannot close it; only
                    // the Yes and No buttons dismiss it.
                    dialog.setCancelable(false);

                    Button btnYes = dialog.findViewById(R.id.btn_dialog_logout_yes);
                    Button btnNo = dialog.findViewById(R.id.btn_dialog_logout_no);

                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences.Editor editor = Master.PREFERENCES.edit();
                            // Writes "-1" rather than removing the keys; SplashActivity compares
                            // MAMOR_ID with "-1" and sends the user to LoginActivity on the next
                            // launch.
                            editor.putString("MAMOR_ID", "-1");
                            editor.putString("MAMOR_FULL_NAME", "-1");
                            editor.putString("MAMOR_MOBILE", "-1");
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.apply();
                            dialog.dismiss();
                            // Finishing closes this screen; no other activity is started here.
                            finish();
                        }
                    });

                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    // The dialog is shown 350 ms after the tap, posted through the shared
                    // Master.HANDLER rather than shown at once.
                    Master.HANDLER.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    }, 350);
                }
            }
        });

    }
    /**
     * The loop stops at the first permission not yet granted and then requests the whole array;
     * when all four are already granted, nothing is requested and no result callback follows.
     */
    private void checkAndRequestPermissions() {
        boolean allGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }

        if (!allGranted) {
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only responses to PERMISSION_REQUEST_CODE are handled here; other request codes go just
        // to the super implementation.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            boolean allGranted = true;
            // A single denied entry means failure. If grantResults is empty, the loop never runs
            // and the granted message is shown.
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (allGranted) {
                // همه مجوزها داده شده‌اند
                Toast.makeText(this, "All Granted", Toast.LENGTH_LONG).show();
            } else {
                // حداقل یک مجوز رد شده است
                Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Public and called from onCreate; it only delegates to the static
     * GetInfoFromServer.Get_StreetList_From_Server, whose work lies outside this class.
     */
    public void Initialize() {
        GetInfoFromServer.Get_StreetList_From_Server();
    }

}
