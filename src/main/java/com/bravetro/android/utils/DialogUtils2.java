package com.bravetro.android.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain message dialogs with one button.
 */
public class DialogUtils2 {

    public static AlertDialog showMessageDialog(Context context, int titleResId, String message,
                                                int buttonResId, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleResId)
                .setMessage(message)
                .setPositiveButton(buttonResId, listener)
                .show();
    }

    public static AlertDialog showResourceDialog(Context context, int titleResId, int messageResId,
                                                 int buttonResId, DialogInterface.OnClickListener listener) {
        return showMessageDialog(context, titleResId, context.getString(messageResId), buttonResId, listener);
    }
}
