/*
 * Tests the periodic account check that ExpiredReceiver runs from an alarm, using Robolectric's
 * shadow AlarmManager to find and fire it. Each test sets up a session state, then calls
 * checkRuns: it loads the config, which schedules the alarm, and fires that alarm. The test then
 * waits with until for the effect. An expired account is marked expired and its last connection
 * action cleared; a newer private deploy brings private profiles back; an ended session token is
 * removed and the app marked not ready.
 */
package com.bravetro.android.receivers;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.BackgroundWorkTest;
import com.bravetro.android.Application;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.ConnectivityChangeReceiver;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.Calls;
import com.velrolio.sdk.smb.response.BaseResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class ExpiredReceiverTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    /** The expiry check's alarm (id 667), or null. */
    private ScheduledAlarm expiryAlarm() {
        // Checking the target receiver class as well as request code 667 keeps an alarm for
        // another component with the same code from matching.
        return alarms.getScheduledAlarms().stream()
                .filter(a -> shadowOf(a.operation).getRequestCode() == 667
                        && shadowOf(a.operation).getSavedIntent().getComponent().getClassName().equals(ExpiredReceiver.class.getName()))
                .findFirst().orElse(null);
    }

    /** The config load that schedules the check, then the alarm going off. */
    private ScheduledAlarm checkRuns() {
        AtomicBoolean loaded = new AtomicBoolean();
        // loadConfig reports through a callback, so a flag records its completion and until waits
        // on that flag.
        ApiUtils.loadConfig(app, response -> loaded.set(true));
        until(loaded::get);
        // The alarm exists only after the config load, which is why it is looked up after waiting;
        // fireAlarm then delivers its PendingIntent to ExpiredReceiver.
        ScheduledAlarm alarm = expiryAlarm();
        alarms.fireAlarm(alarm);
        return alarm;
    }

    @Test
    public void scheduledAtTheConfigIntervalAndAnExpiredAccountDisconnects() throws Exception {
        AppTestHost.signIn("expired@example.com", "expired-pass");
        // Starting from not expired and a true last connection action lets both later assertions
        // show that the check changed them.
        SaferAppSettings.setExpired(false);
        Application.sharedPreferences.edit().putBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true).commit();

        ScheduledAlarm alarm = checkRuns();
        // The config gives the interval in minutes as a string, so for example "60" becomes 60 ×
        // 60000 = 3,600,000 ms.
        assertEquals(Integer.parseInt(AppPrefs.getConfig().getExpirationCheckIntervalMin()) * 60000L, alarm.interval);
        until(SaferAppSettings::isExpired);
        assertFalse(Application.sharedPreferences.getBoolean(ConnectivityChangeReceiver.LAST_CONNECTION_ACTION_KEY, true));

        // Cancelling must remove the alarm entirely, which expiryAlarm returning null confirms.
        ExpiredReceiver.cancelAlarm(app);
        assertNull(expiryAlarm());
        // gives the seeded account its device slot back
        Calls.<BaseResponse>await(cb -> ApiClient.getInstance().logout(AppPrefs.getSessionToken(), AppPrefs.getInstallationId(), cb));
    }

    @Test
    public void newerDeployImportsPrivateLocations() throws Exception {
        AppTestHost.signInNewAccount();
        VpnProfileManager profiles = VpnProfileManager.getInstance(app);
        // Private profiles are removed first, so the later lookup of "de-fra-private" succeeds
        // only if the check imported them again.
        profiles.getProfiles().removeIf(p -> p.isPrivate);

        checkRuns();
        // The last private deploy value is set once the import has run.
        until(() -> AppPrefs.getLastPrivateDeploy() != null);
        assertTrue(profiles.getProfile("de-fra-private").isPrivate);
    }

    @Test
    public void anEndedSessionIsCleared() throws Exception {
        // Called only to prepare the servers; there is no sign-in, just a stored token that the
        // check must find ended.
        AppTestHost.servers();
        AppPrefs.setSessionToken("ended-session");
        // Set to true so that waiting for false shows the check reset it.
        Application.appReady = true;

        checkRuns();
        until(() -> !Application.appReady);
        assertNull(AppPrefs.getSessionToken());
    }
}
