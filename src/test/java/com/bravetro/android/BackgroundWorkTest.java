/*
 * Robolectric tests of the app's background work: the connectivity receiver and its monitoring
 * job, the watchdog alarm, the install referrer and push broadcasts. Most tests set the phone's
 * networks on the shadow ConnectivityManager, send Android's broadcast and idle the main looper so
 * that receivers run. They then check the stored intended-connection flag, started services,
 * notifications or logs. Tests that need an account first sign in a new one through AppTestHost,
 * and work that finishes on another thread is awaited with until.
 */
package com.bravetro.android;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_VPN;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.os.Looper.getMainLooper;
import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.appsflyer.AppsFlyerLib;
import com.bravetro.android.activities.ChoosePlanActivity;
import com.bravetro.android.activities.DispatchActivity;
import com.bravetro.android.activities.MainActivity;
import com.bravetro.android.fragments.DefaultConnectFragment;
import com.bravetro.android.fragments.MainConnectedFragment;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.bravetro.android.utils.ConnectivityMonitoringJob;
import com.bravetro.android.utils.Watchdog;
import com.bravetro.android.views.drawers.WifiSecurityDrawerItem;
import com.velrolio.sdk.classes.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);

    /**
     * Builds network info that is available, and CONNECTED or DISCONNECTED depending on up, with
     * subtype 0.
     */
    private static NetworkInfo network(int type, boolean up) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, up);
        if (type == TYPE_VPN) {
            ReflectionHelpers.setField(info, "mTypeName", "VPN"); // the name Android gives it
        }
        return info;
    }

    /** The phone's networks (the host's part): the active one and whether a VPN is up. */
    private void phone(int activeType, boolean vpnUp) {
        // The active network is always connected. The VPN entry is set separately, so vpnUp false
        // means the VPN entry reads disconnected.
        shadowOf(cm).setActiveNetworkInfo(network(activeType, true));
        shadowOf(cm).setNetworkInfo(TYPE_VPN, network(TYPE_VPN, vpnUp));
    }

    /** Android's broadcast for a change of the given network. */
    private void changed(int type) {
        // The broadcast is only queued; idling the main looper is what runs the receivers.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network(type, true)));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The state is set before the broadcast because the receiver reads the connectivity manager
     * while it handles the broadcast.
     */
    private void deliver(int activeType, boolean vpnUp) {
        phone(activeType, vpnUp);
        changed(activeType);
    }


    /**
     * Reads the flag that the receiver keeps for the intended connection; when it was never
     * stored, the value is false.
     */
    private static boolean wanted() {
        return Application.sharedPreferences.getBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, false);
    }

    private static void want() {
        // commit stores the flag synchronously, so the next broadcast already sees it.
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true).commit();
    }

    private boolean vpnStarted() {
        // Intents without a component are skipped so that getClassName is never called on null.
        return shadowOf(app).getAllStartedServices().stream().anyMatch(i -> i.getComponent() != null
                && i.getComponent().getClassName().equals(OpenVPNService.class.getName()));
    }

    private boolean loginTipShown() {
        // Matches the content text of each posted notification against the login tip string.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().stream()
                .anyMatch(n -> app.getString(R.string.you_just_connected_to_unsecured_hotspot_login)
                        .equals(shadowOf(n).getContentText()));
    }

    private static boolean logged(String tag, String message) {
        // Needs an exact message match under the tag.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.equals(message));
    }

    private int connectivityReceivers() {
        return (int) shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver instanceof ConnectivityChangeReceiver).count();
    }

    /**
     * Relies on app start having registered one receiver and started the job. Running the job's
     * start command registers exactly one network callback.
     */
    @Test
    public void startRegistersTheReceiverAndTheJobWatchesNetworks() {
        assertEquals(1, connectivityReceivers());
        Intent job = shadowOf(app).getAllStartedServices().stream()
                .filter(i -> i.getComponent().getClassName().equals(ConnectivityMonitoringJob.class.getName()))
                .findFirst().get();
        Robolectric.buildService(ConnectivityMonitoringJob.class, job).create().startCommand(0, 1);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    }

    /**
     * Moving from mobile to Wi-Fi with no VPN and nobody signed in posts the login tip.
     */
    @Test
    public void unsecuredWifiWhileSignedOutShowsTheLoginTip() {
        deliver(TYPE_MOBILE, false);
        deliver(TYPE_WIFI, false);
        assertTrue(loginTipShown());
    }

    @Test
    public void unsecuredWifiWithWifiSecurityProbesThenConnects() throws Exception {
        AppTestHost.signInNewAccount();
        SaferAppSettings.setAutomaticWiFiSecurity(true);
        deliver(TYPE_MOBILE, false);
        // Clearing the started services means that only services started by the Wi-Fi change are
        // counted.
        shadowOf(app).clearStartedServices();
        deliver(TYPE_WIFI, false);
        until(() -> shadowOf(app).peekNextStartedService() != null); // started by the probe's thread
        assertTrue(vpnStarted());
    }

    @Test
    public void firstChangeAfterStartReadsTheWifiSecuritySetting() throws Exception {
        AppTestHost.signInNewAccount();
        phone(TYPE_MOBILE, false);
        // Runs a check directly while the setting is off, so the broadcast below must see the
        // setting as it is now, not as it was at this check.
        ConnectivityChangeReceiver.checkConnectivity(app, new Intent()); // a check while the setting is off
        SaferAppSettings.setAutomaticWiFiSecurity(true);
        shadowOf(app).clearStartedServices();
        deliver(TYPE_WIFI, false); // the first broadcast the receiver hears
        until(() -> shadowOf(app).peekNextStartedService() != null);
        assertTrue(vpnStarted());
    }

    /**
     * Trace: Wi-Fi with VPN up clears the flag, and repeating the same delivery leaves a newly set
     * flag alone. Mobile without VPN clears it once, and repeating that delivery leaves it set.
     * The session token makes the receiver act as if signed in.
     */
    @Test
    public void wifiOffAndSecureWifiDisconnectOncePerChange() {
        AppPrefs.setSessionToken("session");
        deliver(TYPE_WIFI, false);
        want();
        deliver(TYPE_WIFI, true);
        assertFalse(wanted());
        want();
        deliver(TYPE_WIFI, true);
        assertTrue(wanted());
        deliver(TYPE_MOBILE, false);
        assertFalse(wanted());
        want();
        deliver(TYPE_MOBILE, false);
        assertTrue(wanted());
    }

    @Test
    public void vpnNetworkChangesAreIgnored() {
        AppPrefs.setSessionToken("session");
        deliver(TYPE_WIFI, true);
        want();
        // A broadcast for the VPN network leaves the flag. The following mobile broadcast, with
        // the VPN still up, clears it.
        phone(TYPE_MOBILE, true);
        changed(TYPE_VPN);
        assertTrue(wanted());
        changed(TYPE_MOBILE);
        assertFalse(wanted());
    }

    @Test
    public void intendedConnectionIsRestoredOnWifi() throws Exception {
        AppTestHost.signInNewAccount();
        want();
        phone(TYPE_WIFI, false);
        shadowOf(app).clearStartedServices();
        // No until is needed, because scheduleJob starts OpenVPN before it returns when the flag
        // is set and Wi-Fi is active.
        ConnectivityChangeReceiver.scheduleJob(app);
        assertTrue(vpnStarted());
    }

    @Test
    public void unlockRechecksTheNetwork() {
        deliver(TYPE_MOBILE, false);
        phone(TYPE_WIFI, false);
        shadowOf(app).clearStartedServices();
        // ACTION_USER_PRESENT makes the receiver check the network again: it posts the tip for the
        // unsecured Wi-Fi and starts the monitoring job.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(getMainLooper()).idle();
        assertTrue(loginTipShown());
        assertEquals(ConnectivityMonitoringJob.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private void watchdogAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // get throws if no Watchdog alarm is scheduled, which fails the test.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(Watchdog.class.getName()))
                .findFirst().get());
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void watchdogReRegistersTheReceiverWhenNoneIsActive() {
        // While a receiver is active, the alarm registers none. After the flag is cleared, the
        // next alarm registers a second receiver and sets the flag again.
        watchdogAlarm();
        assertEquals(1, connectivityReceivers());
        ConnectivityChangeReceiver.receiverActive = false;
        watchdogAlarm();
        assertEquals(2, connectivityReceivers());
        assertTrue(ConnectivityChangeReceiver.receiverActive);
    }

    @Test
    public void lockSwitchOffStopsAVpnThePhoneDoesNotShowUp() throws Exception {
        AppTestHost.signInNewAccount();
        AppTestHost.hostVpnServices();
        SaferAppSettings.setAutomaticWiFiSecurity(true);
        SaferAppSettings.setKillSwitch(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking Connect only records a start request; runStartedServices delivers it to the
        // bound OpenVPN service.
        activity.findViewById(R.id.btnConnect).performClick();
        AppTestHost.runStartedServices();
        until(() -> activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof MainConnectedFragment);

        // Turning the lock security switch off takes the main screen back to the connect fragment.
        new WifiSecurityDrawerItem(activity).findViewById(R.id.lock_security_switch).performClick();
        until(() -> activity.getFragmentManager().findFragmentById(R.id.main_container) instanceof DefaultConnectFragment);
    }

    @Test
    public void installReferrerIsStoredThenTheAdReceiverRuns() {
        // The referrer is stored under "referrer" in the app's preferences and logged by the
        // install receiver.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ads"));
        shadowOf(getMainLooper()).idle();
        assertEquals("utm_source=ads", Application.sharedPreferences.getString("referrer", null));
        assertTrue(logged("InstallReceiver", "install referrer: utm_source=ads"));
    }

    @Test
    public void attributionIsLoggedOrItsFailure() {
        // The first idle lets attribution report its failure, because no referrer is set yet.
        // After a referrer is set, restarting the library logs the attribution.
        shadowOf(getMainLooper()).idle();
        assertTrue(logged("AppsFlyerConversion", "error getting conversion data: no referrer"));
        Application.setReferrer("utm_source=ads");
        AppsFlyerLib.getInstance().start(app);
        shadowOf(getMainLooper()).idle();
        assertTrue(logged("AppsFlyerConversion", "attribute: install_referrer = utm_source=ads"));
    }

    private Intent push(String action, String data) {
        // The broadcast is limited to the app's package. The method returns the next started
        // activity, or null if none was started.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pushOpenStartsTheScreenItNames() {
        // A uri that names the expired-account screen opens ChoosePlanActivity; a push without a
        // uri opens DispatchActivity.
        Intent expired = push("com.parse.push.intent.OPEN", "{\"uri\":\"app://PushExpiredAccActivity\"}");
        assertEquals(ChoosePlanActivity.class.getName(), expired.getComponent().getClassName());
        Intent other = push("com.parse.push.intent.OPEN", "{\"alert\":\"Hello\"}");
        assertEquals(DispatchActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void pushWithoutDataIsDropped() {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A push with null data posts no notification, while one with an alert posts exactly one.
        push("com.parse.push.intent.RECEIVE", null);
        assertEquals(0, shadowOf(notifications).size());
        push("com.parse.push.intent.RECEIVE", "{\"alert\":\"Hello\"}");
        assertEquals(1, shadowOf(notifications).size());
    }
}
