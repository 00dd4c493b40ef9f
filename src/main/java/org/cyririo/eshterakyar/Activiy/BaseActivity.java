package org.cyririo.eshterakyar.Activiy;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. It is an AppCompatActivity so the screens can use
 * getSupportFragmentManager() for their bottom sheets.
 */
public class BaseActivity extends AppCompatActivity {
}
