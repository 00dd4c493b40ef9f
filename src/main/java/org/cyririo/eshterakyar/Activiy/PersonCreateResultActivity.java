/*
 * Shows a person ID taken from the intent extras in Persian digits and offers two ways on:
 * EshterakEditActivity, which receives the same extras, or MainActivity. Back is disabled on this
 * screen.
 */
package org.cyririo.eshterakyar.Activiy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.cyririo.eshterakyar.Lib;
import org.cyririo.eshterakyar.R;

public class PersonCreateResultActivity extends BaseActivity {
    /**
     * 0 means no PersonId extra was given; in that case the ID text is left as the layout sets it.
     */
    public long PersonId = 0;
    public String PersonFullName;
    Button BtnGoHome, BtnAddEshterak;
    TextView TxtPersonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_create_result);

        TxtPersonId = findViewById(R.id.txt_personId);
        BtnGoHome = findViewById(R.id.btn_go_home);
        BtnAddEshterak = findViewById(R.id.btn_addEshterak);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("PersonId")) {
                PersonId = bundle.getLong("PersonId");
            }
            if (bundle.containsKey("PersonFullName")) {
                PersonFullName = bundle.getString("PersonFullName");
            }
        }

        if (PersonId != 0) {
            TxtPersonId.setText("کد نیکوکار: " + Lib.persianNumber(String.valueOf(PersonId)));
        }

        BtnAddEshterak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PersonCreateResultActivity.this, EshterakEditActivity.class);
                // Both values are forwarded unchanged, so PersonId may be 0 and PersonFullName
                // null when the extras were missing.
                intent.putExtra("PersonId", PersonId);
                intent.putExtra("PersonFullName", PersonFullName);
                startActivity(intent);
            }
        });

        BtnGoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts MainActivity without finishing this screen.
                Intent intent = new Intent(PersonCreateResultActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Swallows Back without calling super, so this screen can be left only through its buttons.
     */
    @Override
    public void onBackPressed() {
        return;
    }
}
