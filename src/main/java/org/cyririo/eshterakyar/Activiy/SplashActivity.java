/*
 * Shows the app version and, if stored, a logo and a background color. After one second it routes
 * to LicenseActivity, LoginActivity or MainActivity and finishes itself. The version name is kept
 * in the static VersionName for MainActivity to display.
 */
package org.cyririo.eshterakyar.Activiy;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

public class SplashActivity extends Activity {
    private RelativeLayout MainLayout;
    private TextView txtVersionName;
    private ImageView ImgLogo;
    public static String VersionName;
    /** The delayed routing, removed when the screen is left before it runs. */
    private Runnable route;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        txtVersionName = findViewById(R.id.txt_a_splash_versionName);
        MainLayout=findViewById(R.id.main_layout);
        ImgLogo=findViewById(R.id.img_logo);

        try {
            // On NameNotFoundException, the version label stays as laid out and VersionName keeps
            // its earlier value, which is null in a fresh process.
            VersionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
            txtVersionName.setText("V " + VersionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i("fffff",Master.PREFERENCES.getString("name",
                "")+Master.PREFERENCES.getString("color",
                "")+Master.PREFERENCES.getString("api",
                ""));
        String hexColor=Master.PREFERENCES.getString("color","");
        Bitmap logo= PicDownloader.getImageFromSharedPreferences(this,"white");
        if (logo!=null){
            // Clearing the background removes the layout's background drawable behind the stored
            // image; without a stored image, both stay as laid out.
            ImgLogo.setBackground(null);
            ImgLogo.setImageBitmap(logo);
        }
        if (!hexColor.equals("")) {
            // A non-empty value that is not a valid color string makes Color.parseColor throw
            // IllegalArgumentException here.
            MainLayout.setBackgroundColor(Color.parseColor(hexColor));
        }
        // Assigning route inside the call keeps the reference that onDestroy needs to cancel it.
        Master.HANDLER.postDelayed(route = new Runnable() {
            @Override
            public void run() {
                // A missing MAMOR_ID defaults to "-1", the same value logout writes, so both cases
                // send the user to LoginActivity.
                String mamorId = Master.PREFERENCES.getString("MAMOR_ID", "-1");

                // Without LicenseIsEntered, MAMOR_ID is ignored and LicenseActivity opens. Every
                // branch finishes this screen, so Back does not return to it.
                if (Master.PREFERENCES.getBoolean("LicenseIsEntered", false)) {
                    if (mamorId.equals("-1")) {
                        Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                        startActivity(i);
                        finish();
                    } else {
                        Intent i = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Intent i = new Intent(SplashActivity.this, LicenseActivity.class);
                    startActivity(i);
                    finish();
                }

                // Called after startActivity, so the fade replaces the default transition to the
                // screen just started.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        Master.HANDLER.removeCallbacks(route);
        super.onDestroy();
    }

}
