/*
 * Builds AlertDialogs with a title, a message and one positive button. showDialog wraps a
 * View.OnClickListener as the button's listener and passes it a null View. showResourceDialog
 * resolves the message resource and then, like the other helpers, goes through showMessageDialog,
 * which shows the dialog and returns it.
 */
package com.bravetro.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bravetro.android.R;

/**
 * Plain message dialogs with one button.
 */
public class DialogUtils {
    public static void showDialog(final Context context, final int titleResId,
                                  final String message, final View.OnClickListener onClickListener) {
        // Any context that is not an Activity, such as an application or service context, shows
        // nothing and never calls the listener.
        if(context instanceof Activity)
            showMessageDialog(context, titleResId, message,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(onClickListener != null)
                                onClickListener.onClick(null);
                        }
                    });
    }

    public static AlertDialog showMessageDialog(Context context, int titleResId, String message,
                                                int buttonResId, DialogInterface.OnClickListener listener) {
        // show() creates and displays the dialog in one step; the returned dialog lets the caller
        // dismiss it later.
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
