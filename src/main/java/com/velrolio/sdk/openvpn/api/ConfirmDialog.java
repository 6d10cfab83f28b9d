/*
 * Starts when another app calls it for a result, and shows a dialog naming that app with its icon
 * and label. The OK button starts disabled and is enabled only while the checkbox is checked. OK
 * passes the caller's package to VpnAuthorizer.approvePackage and returns RESULT_OK. Cancel or
 * Back returns RESULT_CANCELED, and every outcome finishes the activity.
 */
package com.velrolio.sdk.openvpn.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrolio.sdk.R;

/**
 * Asks the user to allow or deny access for the calling app.
 */
public class ConfirmDialog extends Activity implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private AlertDialog alertDialog;
    private String callingPackage;
    private Button confirmButton;

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // getCallingPackage is null unless the activity was started for a result, so a plain
            // start finishes without showing a dialog.
            callingPackage = getCallingPackage();
            if (callingPackage == null) {
                finish();
            } else {
                PackageManager pm = getPackageManager();
                // Throws NameNotFoundException if the package is not installed; the catch below
                // logs the error and finishes.
                ApplicationInfo info = pm.getApplicationInfo(callingPackage, 0);
                View view = View.inflate(this, R.layout.api_confirm, null);
                ImageView icon = view.findViewById(R.id.icon);
                icon.setImageDrawable(info.loadIcon(pm));
                TextView prompt = view.findViewById(R.id.prompt);
                // The prompt string is formatted with the caller's label and the appl string.
                prompt.setText(getString(R.string.prompt, info.loadLabel(pm), getString(R.string.appl)));
                CompoundButton check = view.findViewById(R.id.check);
                check.setOnCheckedChangeListener(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setView(view);
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setPositiveButton(android.R.string.ok, this);
                builder.setNegativeButton(android.R.string.cancel, this);
                alertDialog = builder.create();
                // A touch outside the dialog does not dismiss it, which leaves the choice to its
                // buttons.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        // The positive button exists only once the dialog is shown, so it is
                        // fetched and disabled here for onCheckedChanged to toggle later.
                        confirmButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        confirmButton.setEnabled(false);
                    }
                });
                alertDialog.show();
            }
        } catch (Exception e) {
            Log.e("OpenVPNVpnConfirm", "onResume", e);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Pressing Back counts as a refusal.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        confirmButton.setEnabled(isChecked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive and negative button codes are acted on; any other code leaves the
        // activity open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            new VpnAuthorizer(this).approvePackage(callingPackage);
            setResult(RESULT_OK);
            finish();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
