package com.bravetro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.bravetro.android.R;

public class DialogUtils {
    /**
     * Shows nothing unless the context is an Activity; the listener receives a null view.
     */
    public static void showDialog(final Context context, final int titleResId,
                                  final String message, final View.OnClickListener onClickListener) {
        if(context instanceof Activity)
            DialogUtils2.showMessageDialog((Activity)context, titleResId, message,
                    R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(onClickListener != null)
                                onClickListener.onClick(null);
                        }
                    });
    }
}
