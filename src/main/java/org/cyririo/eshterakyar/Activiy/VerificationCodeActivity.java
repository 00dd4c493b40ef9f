/*
 * Handles the second login step. It shows the mobile number received from the intent and mirrors
 * the typed code, digit by digit, into four CustomInfo1 tiles. On submit it posts the mobile and
 * code to the verification URL. On success it stores the officer's id, full name and mobile in
 * Master.PREFERENCES and replaces the task with MainActivity. A 401 reply is reported as a wrong
 * code and any other failure as a general error. The button is disabled while a check is pending,
 * so only one request is in flight at a time.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import org.cyririo.eshterakyar.CustomView.CustomInfo1;
import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.Master;
import org.cyririo.eshterakyar.PicDownloader;
import org.cyririo.eshterakyar.R;

/**
 * Takes the code sent to the mobile given by LoginActivity (extra "MOBILE"), checks it with the
 * server, stores the officer's id, name and mobile and opens MainActivity.
 */
public class VerificationCodeActivity extends BaseActivity {

    private RelativeLayout MainLayout;
    private ImageView ImgCharityLogo;
    private TextView TxtMobile;
    private EditText EdtCode;
    /**
     * Tile i shows the i-th digit of the typed code; digits past the fourth have no tile and the
     * watcher ignores them.
     */
    private CustomInfo1[] CICodeDigits;
    private Button BtnSubmit;
    private ProgressBar PrgLoading;
    private String Mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification_code);
        Lib.setLightFont((ViewGroup) getWindow().getDecorView());
        MainLayout = findViewById(R.id.main_layout);
        ImgCharityLogo = findViewById(R.id.img_a_verification_charity_logo);
        TxtMobile = findViewById(R.id.txt_a_verification_mobile);
        EdtCode = findViewById(R.id.edt_a_verification_code);
        BtnSubmit = findViewById(R.id.btn_a_verification_submit);
        PrgLoading = findViewById(R.id.prgBar_loading);
        CICodeDigits = new CustomInfo1[]{
                findViewById(R.id.customInfo1_a_verification_digit1),
                findViewById(R.id.customInfo1_a_verification_digit2),
                findViewById(R.id.customInfo1_a_verification_digit3),
                findViewById(R.id.customInfo1_a_verification_digit4)};

        Mobile = getIntent().getStringExtra("MOBILE");
        // The Persian digits are for display only; Mobile itself is kept exactly as received and
        // is what goes into the request URL.
        TxtMobile.setText(Lib.persianNumber(Mobile));

        // The same stored logo and colour as the login screen, so the shared logo lands unchanged.
        Bitmap logoBitmap = PicDownloader.getImageFromSharedPreferences(this, "white");
        if (logoBitmap != null) {
            ImgCharityLogo.setImageBitmap(logoBitmap);
        }
        // An empty stored colour keeps the layout's own background. A non-empty value has to be a
        // string that Color.parseColor accepts, such as "#RRGGBB"; otherwise parseColor throws
        // IllegalArgumentException.
        String hexColor = Master.PREFERENCES.getString("color", "");
        if (!hexColor.equals("")) {
            MainLayout.setBackgroundColor(Color.parseColor(hexColor));
        }

        // Each tile flips to show one typed digit, and back to empty when it is deleted.
        EdtCode.addTextChangedListener(new TextWatcher() {
            // The code as it was last drawn, so that only the tiles whose digit changed are
            // redrawn.
            private String shown = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is converted to Latin digits so that it compares equal with shown,
                // whichever digits the keyboard produced.
                String code = Lib.englishNumber(s.toString());
                for (int i = 0; i < CICodeDigits.length; i++) {
                    // Trace: shown is "123" and the text becomes "12". Tiles 0 and 1 are unchanged
                    // and skipped. Tile 2 has the new digit "" against the old "3", so it is
                    // cleared. Tile 3 is "" on both sides and is skipped.
                    String digit = i < code.length() ? code.substring(i, i + 1) : "";
                    String old = i < shown.length() ? shown.substring(i, i + 1) : "";
                    if (digit.equals(old)) {
                        continue;
                    }
                    if (digit.isEmpty()) {
                        CICodeDigits[i].clearNumber();
                    } else {
                        CICodeDigits[i].setNumber(digit);
                    }
                }
                // Updated only after the loop, because the loop compares each tile against the
                // previous code.
                shown = code;
            }
        });

        BtnSubmit.setOnClickListener(v -> {
            // Reachability is checked before emptiness, so an empty code typed while offline shows
            // the network message.
            String code = Lib.englishNumber(EdtCode.getText().toString());
            if (!Lib.isNetworkReachable(VerificationCodeActivity.this)) {
                Toast.makeText(VerificationCodeActivity.this, "خطا در برقراری ارتباط با اینترنت", Toast.LENGTH_LONG).show();
            } else if (code.isEmpty()) {
                Toast.makeText(VerificationCodeActivity.this, "کد تایید وارد نشده است", Toast.LENGTH_LONG).show();
            } else {
                CheckCode(code);
            }
        });
    }

    private void CheckCode(String code) {
        PrgLoading.setVisibility(View.VISIBLE);
        BtnSubmit.setEnabled(false);
        // Mobile and code travel as query parameters of a POST with no body.
        final String url = Master.Verification_URL() + "?mobile=" + Mobile + "&code=" + code;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, null, response -> {
            PrgLoading.setVisibility(View.INVISIBLE);
            BtnSubmit.setEnabled(true);
            // A missing MamorId is stored as "0" by optLong, and a missing Mobile falls back to
            // the number entered at login. apply() writes to disk in the background, but the new
            // values can be read at once in memory.
            Master.PREFERENCES.edit()
                    .putString("MAMOR_ID", String.valueOf(response.optLong("MamorId")))
                    .putString("MAMOR_FULL_NAME", response.optString("FullName"))
                    .putString("MAMOR_MOBILE", response.optString("Mobile", Mobile))
                    .apply();
            Intent i = new Intent(VerificationCodeActivity.this, MainActivity.class);
            // The login screens are left behind: back from the main menu closes the app.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }, error -> {
            PrgLoading.setVisibility(View.INVISIBLE);
            BtnSubmit.setEnabled(true);
            // The server refuses a wrong code with 401; anything else is a failed request.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                Toast.makeText(VerificationCodeActivity.this, "کد تایید اشتباه است", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(VerificationCodeActivity.this, "در روند عملیات خطایی رخ داد", Toast.LENGTH_LONG).show();
            }
        });
        // A 10-second timeout with no retries, so a slow server shows the general error after
        // about ten seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Master.REQUEST_QUEUE.add(request);
    }
}
