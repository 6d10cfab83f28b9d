/*
 * Shows the congratulations screen; its continue button opens the main screen through
 * ActivityLauncher and closes this one.
 */
package com.bravetro.android.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bravetro.android.R;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.views.ColorButton;

public class CongratulationsActivity extends Activity implements View.OnClickListener {

    private ColorButton continueButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_congratulations);

        continueButton = findViewById(R.id.continueGreenButton);
        continueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.continueGreenButton) {
            ActivityLauncher.startMain(this, true, false, false);
            // Finishing removes this screen from the back stack, so it is not shown again.
            finish();
        }
    }

    /**
     * Left empty, so the back key does not close this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
