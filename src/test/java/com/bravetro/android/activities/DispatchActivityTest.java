/*
 * Checks where the entry screen sends the app. A first run shows the welcome pager. Later runs
 * open LoginActivity or MainActivity, depending on the stored session, the kill switch and the
 * network state. Each test starts from AppTestHost.servers(), and its server handle lets the last
 * test read back what the app recorded for its installation. Helpers borrowed from
 * LoginActivityTest create accounts, reach the ConnectivityManager and wait for the next started
 * activity.
 */
package com.bravetro.android.activities;

import static com.bravetro.android.activities.LoginActivityTest.PASSWORD;
import static com.bravetro.android.activities.LoginActivityTest.connectivity;
import static com.bravetro.android.activities.LoginActivityTest.newAccount;
import static com.bravetro.android.activities.LoginActivityTest.nextClass;
import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.fragments.WelcomeFragment;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.bravetro.stubs.ApiServer;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {

    private ApiServer server;

    @Before
    public void servers() throws Exception {
        server = AppTestHost.servers();
    }

    private static DispatchActivity start() {
        return Robolectric.buildActivity(DispatchActivity.class).setup().get();
    }

    /** What a start after the first opens. */
    private static String laterStart() {
        // Writing isFirstRun as false with commit() makes the next build skip the welcome pager.
        // nextClass then waits until the screen has started another activity and returns its class
        // name.
        Application.sharedPreferences.edit().putBoolean("isFirstRun", false).commit();
        return nextClass(start());
    }

    /**
     * Registers a connected VPN network with the shadow ConnectivityManager, so the screen sees a
     * VPN as up.
     */
    private static void vpnUp() {
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_VPN, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_VPN, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void firstRunShowsWelcomeInPortrait() {
        DispatchActivity activity = start();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof WelcomeFragment);
        assertFalse(Application.sharedPreferences.getBoolean("isFirstRun", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void welcomePagesAndButtons() {
        DispatchActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(activity.getString(R.string.welcome_title_01),
                ((TextView) activity.findViewById(R.id.welcomeTitleTextView)).getText().toString());
        pager.setCurrentItem(2, false);
        List<Paint> dots = new ArrayList<>();
        // The indicator draws onto a Canvas that only records the Paint of each circle. The
        // assertions below then read dot i as page i's dot.
        activity.findViewById(R.id.indicator).draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                dots.add(paint);
            }
        });
        assertEquals(Paint.Style.FILL, dots.get(2).getStyle()); // the third page's dot is filled
        assertEquals(Paint.Style.STROKE, dots.get(1).getStyle());

        activity.findViewById(R.id.login_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
        activity.findViewById(R.id.sign_up_button).performClick();
        assertEquals(SignUpActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void laterStartsWithoutUsableSessionSignIn() {
        // Every later start must open sign-in in each case: with no session, with a session but
        // the kill switch on, with the kill switch off but a VPN up, and with no active network at
        // all.
        assertEquals(LoginActivity.class.getName(), laterStart());
        AppPrefs.setSessionToken("session");
        SaferAppSettings.setKillSwitch(true);
        assertEquals(LoginActivity.class.getName(), laterStart());
        SaferAppSettings.setKillSwitch(false);
        vpnUp();
        assertEquals(LoginActivity.class.getName(), laterStart());
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class.getName(), laterStart());
    }

    @Test
    public void storedSessionOpensMainAndSendsPushToken() throws Exception {
        AppTestHost.signIn(newAccount(), PASSWORD);
        // Clearing the stored config lets the final wait show that the screen set it again. The
        // VPN and the stored last-connection flag fix the state the main route is checked under.
        AppPrefs.setConfig(null);
        vpnUp();
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true).commit();
        // The push token is read from Firebase up front, so the wait below can compare it with
        // what the server holds for this installation.
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();

        assertEquals(MainActivity.class.getName(), laterStart());
        // Polls until the config is back and the server's installation record carries the same
        // pushToken.
        until(() -> AppPrefs.getConfig() != null
                && pushToken.equals(server.installation(AppPrefs.getInstallationId()).get("pushToken").getAsString()));
    }
}
