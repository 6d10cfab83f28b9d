package com.bravetro.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bravetro.android.activities.LoginActivity;
import com.bravetro.android.activities.MainActivity;

/**
 * Starts the login and main activities for a result.
 */

public class ActivityLauncher {

    /**
     * The caller must be an Activity, or the cast below throws ClassCastException; the
     * introduceLogin flag is not used.
     */
    public static void startLogin(Context callerContext, boolean introduceLogin, boolean isInitialSetup) {
        Intent loginScreen = new Intent(callerContext, LoginActivity.class);
        if(isInitialSetup) {
            loginScreen.putExtra("forceLoginTab", true);
        }
        ((Activity)callerContext).startActivityForResult(loginScreen, 58765);
    }

    /**
     * The caller must be an Activity; offerDismiss is passed as the "expired" extra and
     * throughIntro is unused.
     */
    public static void startMain(Context callerContext, boolean throughIntro, boolean offerDismiss, boolean connectAfterLogin) {
        Bundle extras = new Bundle();
        extras.putBoolean("expired", offerDismiss);
        extras.putBoolean("connectAfterLogin", connectAfterLogin);
        Intent main = new Intent(callerContext, MainActivity.class); //send to Main Screen
        // add params to pass other information to the newly starting activity
        main.putExtras(extras);
        ((Activity)callerContext).startActivityForResult(main, 43210);
    }
}
