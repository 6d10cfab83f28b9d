package com.bravetro.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message dialogs with one button.
 */
public class DialogUtils2 {

    public static AlertDialog showMessageDialog(Activity activity, int titleResId, String message,
                                                int buttonResId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(titleResId)
                .setMessage(message)
                .setPositiveButton(buttonResId, listener)
                .show();
    }

    public static AlertDialog showResourceDialog(Context context, int titleResId, int messageResId,
                                                 int buttonResId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(buttonResId, listener)
                .show();
    }
}
