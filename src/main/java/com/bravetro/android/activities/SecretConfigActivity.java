package com.bravetro.android.activities;

import android.os.Bundle;
import android.widget.Switch;

import com.bravetro.android.Application;
import com.bravetro.android.R;

/**
 * Hidden settings, opened by five taps on the sign-in logo: the debug mode switch.
 */
public class SecretConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret_config);

        Switch debugSwitch = findViewById(R.id.debug_mode_switch);
        debugSwitch.setChecked(Application.debugMode);
        debugSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            Application.debugMode = isChecked;
            Application.sharedPreferences.edit().putBoolean("debug_mode", isChecked).commit();
        });
    }
}
