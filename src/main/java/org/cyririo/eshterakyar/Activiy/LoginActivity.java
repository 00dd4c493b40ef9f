/*
 * Screen that asks for a mobile number and sends it to the login endpoint, which is expected to
 * send an activation code. On creation it colours the layout from the saved color preference and
 * shows the logo saved by PicDownloader under the name white. The submit handler checks the
 * network, an empty entry, the length and a ten-second throttle, then posts the number through the
 * shared Volley queue. A response containing Active Code is Send opens VerificationCodeActivity
 * with the number; any other non-empty response shows a not-found toast.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.cyririo.eshterakyar.CustomView.CustomInput1;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

public class LoginActivity extends BaseActivity {

    private RelativeLayout MainLayout;
    private ProgressBar PrgLoading;
    private CustomInput1 CIMobile;
    private Button BtnSubmit;
    /**
     * Time of the last request sent, in milliseconds; it stays zero until the first request, and
     * the throttle reads zero as no previous request.
     */
    private long timeMillis;

    private ImageView ImgCharityLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Lib.setLightFont((ViewGroup) getWindow().getDecorView());
        MainLayout = findViewById(R.id.main_layout);
        CIMobile = findViewById(R.id.customInput1_a_identify_mobile);
        BtnSubmit = findViewById(R.id.btn_a_login_submit);
        ImgCharityLogo = findViewById(R.id.img_a_login_charity_logo);
        PrgLoading = findViewById(R.id.prgBar_loading);

        // Set Color
        String hexColor = Master.PREFERENCES.getString("color","");
        Log.i("TESTTTT",hexColor);

        String logoFileName = "white";
        // Null when no such image was saved, in which case the layout's own image stays.
        Bitmap logoBitmap = PicDownloader.getImageFromSharedPreferences(this, logoFileName);

        if (logoBitmap != null) {
            ImgCharityLogo.setImageBitmap(logoBitmap);
        }

        // An empty preference leaves the layout's own background; a non-empty value must be a
        // colour string that Color.parseColor accepts.
        if(!hexColor.equals("")){
            MainLayout.setBackgroundColor(Color.parseColor(hexColor));
        }

        // Custom Input
        CIMobile.initProperties("تلفن همراه" , Color.parseColor("#ffffff") , getResources().getDrawable(R.drawable.ic_mobile_white));

        // Submit Button
        BtnSubmit.setOnClickListener(v -> {
            String mobile = CIMobile.getText();
            if (!Lib.isNetworkReachable(LoginActivity.this)) {
                Toast.makeText(LoginActivity.this, "خطا در برقراری ارتباط با اینترنت", Toast.LENGTH_LONG).show();
            } else {
                // not empty
                if (mobile.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "تلفن همراه وارد نشده است", Toast.LENGTH_LONG).show();
                }
                // is mobile true ?
                else if (mobile.length() < 11) {
                    Toast.makeText(LoginActivity.this, "شماره موبایل باید 11 کاراکتر باشد", Toast.LENGTH_LONG).show();
                } else if (timeMillis != 0 && (timeMillis == 0 || System.currentTimeMillis() <= timeMillis + 10 * 1000)) {
                    Toast.makeText(LoginActivity.this, "عملیات هر 10 ثانیه امکان پذیر میباشد. لطفا صبر کنید", Toast.LENGTH_LONG).show();
                } else {
                    timeMillis = System.currentTimeMillis();
                    PrgLoading.setVisibility(View.VISIBLE);
                    // The number is converted with Lib.englishNumber and sent as a query parameter
                    // even though the method is POST; the same conversion is used for the MOBILE
                    // extra.
                    final String url = Master.LOGIN_URL() + "?mobile=" + Lib.englishNumber(mobile);
                    Log.i("TEST",Master.LOGIN_URL());
                    StringRequest request = new StringRequest(Request.Method.POST, url
                            , new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            PrgLoading.setVisibility(View.INVISIBLE);
                            // A null or empty response only hides the spinner and shows no
                            // message.
                            if (response != null && response.length() > 0) {
                                 if (!response.contains("Active Code is Send")){
                                    Toast.makeText(LoginActivity.this, "شخصی با این تلفن همراه یافت نشد", Toast.LENGTH_LONG).show();
                                } else {
                                    Intent i = new Intent(LoginActivity.this, VerificationCodeActivity.class);
                                    // Animates the logo as a shared element named
                                    // transition_a_login_logo, which pairs with the view of that
                                    // transition name on the next screen.
                                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this, ImgCharityLogo, "transition_a_login_logo");
                                    i.putExtra("MOBILE", Lib.englishNumber(mobile));
                                    startActivity(i, options.toBundle());
                                }
                            }
                        }
                    }
                            , new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            PrgLoading.setVisibility(View.INVISIBLE);
                            Toast.makeText(LoginActivity.this, "در روند عملیات خطایی رخ داد", Toast.LENGTH_LONG).show();
                        }
                    });
                    // A 10-second timeout with zero retries, so one slow response goes straight to
                    // the error listener.
                    request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Uses the app-wide queue held in Master.
                    Master.REQUEST_QUEUE.add(request);
                }
            }
        });
    }
}
