package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.bravetro.android.AppTestHost;
import com.bravetro.android.R;
import com.bravetro.android.fragments.ConnectingFragment;
import com.bravetro.android.fragments.DefaultConnectFragment;
import com.bravetro.android.fragments.MainConnectedFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        AppTestHost.signIn("paid@example.com", "paid-pass");
        AppTestHost.hostVpnServices();
    }

    private static Object shownFragment(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    @Test
    public void connectsAndDisconnects() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(shownFragment(activity) instanceof DefaultConnectFragment);
        assertEquals(activity.getString(R.string.connect_to), ((TextView) activity.findViewById(R.id.connectToTextView)).getText().toString());

        activity.findViewById(R.id.btnConnect).performClick();
        AppTestHost.runStartedServices();
        until(() -> shownFragment(activity) instanceof MainConnectedFragment);

        activity.findViewById(R.id.disconnectBtn).performClick();
        until(() -> shownFragment(activity) instanceof DefaultConnectFragment);
    }
}
