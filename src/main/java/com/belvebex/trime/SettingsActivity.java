/*
 * Starts the system's input-method settings screen and finishes straight away, so this activity
 * shows nothing of its own and does not stay on the back stack.
 */
package com.belvebex.trime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Leads to the system's input-method settings, where this keyboard is switched on.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS));
        finish();
    }
}
