/*
 * Abstract base activity whose onCreate only hands off to the platform Activity.
 */
package com.bravetro.android.activities;

import android.app.Activity;
import android.os.Bundle;

abstract public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
