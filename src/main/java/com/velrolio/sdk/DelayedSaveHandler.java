/*
 * A Handler bound to a caller-given Looper, holding a task that asks the shared
 * VpnConnectionManager to save the current Parse user.
 */
package com.velrolio.sdk;

import android.os.Handler;
import android.os.Looper;

public class DelayedSaveHandler extends Handler {
    public DelayedSaveHandler(Looper looper) {
        super(looper);
    }

    private Runnable saveTask = new Runnable() {
        @Override
        public void run() {
            VpnConnectionManager.getInstance().saveCurrentUser();
        }
    };
}
