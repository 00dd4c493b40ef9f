/*
 * Shows the EshterakId from the launching intent's extras and offers two ways onward: the folder
 * button opens MoshtarakFolderActivity with both the EshterakId and the PersonId it was given, and
 * the home button opens MainActivity.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.R;

public class EshterakCreateResultActivity extends BaseActivity {

    public TextView TxtEshtearkId;
    public Button BtnGoHome, BtnMosharakFolder;
    /**
     * Both ids stay 0 when the intent has no extras or lacks the matching key, so 0 means "not
     * given".
     */
    public long EshterakId = 0, PersonId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eshterak_create_result);

        TxtEshtearkId = findViewById(R.id.txt_eshterakId);
        BtnGoHome = findViewById(R.id.btn_go_home);
        BtnMosharakFolder = findViewById(R.id.btn_moshtarakFolder);

        Bundle extras = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so the keys are only read
        // after this check.
        if (extras != null) {
            if (extras.containsKey("EshterakId"))
                EshterakId = extras.getLong("EshterakId");
            if (extras.containsKey("PersonId"))
                PersonId = extras.getLong("PersonId");
        }
        // With EshterakId 0 the text view keeps its layout text, so a missing id shows no number.
        if (EshterakId != 0)
            TxtEshtearkId.setText(
                "شماره اشتراک: " +
                    Lib.persianNumber(String.valueOf(EshterakId))
            );

        BtnMosharakFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =
                    new Intent(EshterakCreateResultActivity.this, MoshtarakFolderActivity.class);
                // Both ids are forwarded even when still 0, so the folder screen gets 0 rather
                // than a missing extra.
                intent.putExtra("EshterakId", EshterakId);
                intent.putExtra("PersonId", PersonId);
                startActivity(intent);
            }
        });
        BtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent =
                    new Intent(EshterakCreateResultActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

    }

    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {
    }
}
