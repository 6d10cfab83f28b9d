/*
 * Once an account is registered, opens the congratulations screen from the given activity and does
 * nothing else.
 */
package com.velrolio.sdk;

import android.app.Activity;
import android.content.Intent;

import com.bravetro.android.activities.CongratulationsActivity;

/**
 * The steps that follow a new account.
 */
public class OnboardingHelper {

    public static void onSignUpCompleted(Activity activity) {
        activity.startActivity(new Intent(activity, CongratulationsActivity.class));
    }
}
