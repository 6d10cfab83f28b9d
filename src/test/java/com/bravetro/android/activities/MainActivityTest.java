/*
 * Drives MainActivity under Robolectric after each test signs in a fresh account and has
 * AppTestHost host the VPN services. Each test calls start, which stores a protocol in the default
 * preferences before building the screen; close then tears the screen down through the same
 * controller. The helpers read whichever fragment sits in main_container, tap views, drain the
 * queue of started services and read drawable and drawer state. Conditions that only change after
 * background work are handed to until rather than asserted at once. The tests cover connect and
 * disconnect, the connecting screen, refused and offline connects, an expired account, and the
 * drawer's rows and sub-rows.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.activities.DrawerActivity.NavDrawerItemId;
import com.bravetro.android.fragments.ConnectingFragment;
import com.bravetro.android.fragments.DefaultConnectFragment;
import com.bravetro.android.fragments.MainConnectedFragment;
import com.bravetro.android.utils.SvpnDrawerLayout;
import com.bravetro.android.utils.VpnCommands;
import com.bravetro.android.views.ViewsTest;
import com.velrolio.sdk.GeoIpLookupTask;
import com.velrolio.sdk.Proto;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.Calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Shared by the shadows, the preference reads and the service queue that vpnStarted drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by start, and close calls it unconditionally, so every test must call start before
     * it ends.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Reassigned after controller.recreate(), because the old instance is destroyed and its views
     * are stale.
     */
    private MainActivity activity;

    @Before
    public void signIn() throws Exception {
        // Sign-in comes before hosting the services.
        AppTestHost.signInNewAccount();
        AppTestHost.hostVpnServices();
    }

    private void start(int protocol) {
        // commit writes synchronously, so the protocol is stored before setup runs the activity's
        // creation callbacks.
        com.bravetro.android.Application.sharedPreferences.edit().putInt("VPN_PROTOCOL", protocol).commit();
        // setup takes the activity through create, start and resume, so its views and first
        // fragment exist on return.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** The screen goes away, so its VPN listeners and timer do not outlive the test. */
    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private Object shown() {
        // Yields null when nothing is attached, and the instanceof checks in the tests then read
        // false.
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private String text(int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
    }

    private void tapConnect() {
        tap(R.id.btnConnect);
        // The click only asks for a service, so the started services are run here to let the
        // connection actually begin.
        AppTestHost.runStartedServices();
    }

    /** Whether OpenVPN's or strongSwan's service was started (the app's own jobs aside). */
    private boolean vpnStarted() {
        // Each getNextStartedService call removes one intent from the queue, so this consumes
        // every start up to the first match. Services started later remain for a further call.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getAction() == null && !i.getComponent().getClassName().startsWith("com.bravetro")) {
                return true;
            }
        }
        return false;
    }

    private int transitionTarget() throws Exception {
        // mTo is a private field of TransitionDrawable holding the alpha its transition runs
        // toward, so reflection is the only way to read which way the background last faded.
        Field to = TransitionDrawable.class.getDeclaredField("mTo");
        to.setAccessible(true);
        // getInt throws IllegalArgumentException unless the container's background is a
        // TransitionDrawable.
        return to.getInt(activity.findViewById(R.id.main_container).getBackground());
    }

    private int glowResId() {
        // getCreatedFromResId reports the resource the ImageView's drawable was loaded from, so
        // glow states are compared as resource ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.flag_glow)).getDrawable()).getCreatedFromResId();
    }

    private int protocolChildren() {
        // In these tests the protocol group has one child while idle and none while connecting or
        // connected.
        return activity.getDrawerAdapter().getChildrenCount(NavDrawerItemId.PROTOCOL.toInt());
    }

    private boolean infoItemShown() {
        // Runs queued main-thread work first, so a pending rebuild of the toolbar menu has
        // happened before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.info).isVisible();
    }

    /** Android's part: the frames that move the drawer (Robolectric draws none). */
    private void drawFrames() {
        // Thirty steps of 20 ms advance the clock by 600 ms. Each step calls computeScroll, which
        // moves the drawer's scroller to the new time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawerLayout.computeScroll();
        }
    }

    private void tapRow(NavDrawerItemId row) {
        ExpandableListView list = activity.drawerList;
        // Converts the group index to a flat list position, which also counts the children of
        // expanded groups above it.
        int pos = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(row.toInt()));
        // Subtracting the first visible position turns the flat position into an index among the
        // list's laid-out child views.
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, row.toInt());
    }

    private View subRow(NavDrawerItemId row) {
        tapRow(row);
        assertTrue(activity.drawerList.isGroupExpanded(row.toInt()));
        // Builds a fresh first child with no view to recycle, so clicks reach the listeners the
        // adapter binds rather than a view inside the list.
        return activity.getDrawerAdapter().getChildView(row.toInt(), 0, true, null, activity.drawerList);
    }

    private Intent started() {
        // Consumes the next started activity and returns null when there is none, so callers
        // reading getComponent would throw.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void connectsAndDisconnects() throws Exception {
        new GeoIpLookupTask().fetchAndPublish(); // the remote config, as the sign-in screen loads it
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        View glow = activity.findViewById(R.id.flag_glow);
        assertTrue(shown() instanceof DefaultConnectFragment);
        assertEquals(activity.getString(R.string.connect_to), text(R.id.connectToTextView));
        String location = text(R.id.current_location_name);
        assertFalse(location.isEmpty() || location.equals(activity.getString(R.string.no_location)));
        assertFalse(infoItemShown());

        tapConnect();
        until(() -> shown() instanceof MainConnectedFragment);
        // The location shown before connecting is what gets stored as lastSelectedProfile.
        assertEquals(location, PreferenceManager.getDefaultSharedPreferences(app).getString("lastSelectedProfile", null));
        // With AUTOMATIC chosen, the connection is expected to run over OpenVPN.
        assertEquals(Proto.OpenVPN, VpnConnectionManager.getInstance().getProto());
        assertEquals(activity.getString(R.string.connected_to), text(R.id.connectToTextView));
        assertEquals(View.VISIBLE, glow.getVisibility());
        assertEquals(R.drawable.glow_connected, glowResId());
        // 255 is the alpha the background fades toward once connected; after the disconnect below
        // it reads 0.
        assertEquals(255, transitionTarget());
        assertEquals(0, protocolChildren());
        until(() -> !text(R.id.time_connected).equals("00:00:00"));
        String ip = InetAddress.getLoopbackAddress().getHostAddress();
        // The IP label is expected to settle on the machine's loopback address.
        until(() -> text(R.id.ip_address).equals(ip));
        controller.recreate(); // the screen comes back over the live connection
        activity = controller.get();
        until(() -> shown() instanceof MainConnectedFragment);
        // The old glow view belonged to the destroyed instance, so it is fetched again from the
        // recreated screen.
        glow = activity.findViewById(R.id.flag_glow);

        assertTrue(infoItemShown());
        View info = activity.findViewById(R.id.info_view);
        // The info panel stays hidden until the toolbar's info item is clicked.
        assertEquals(View.GONE, info.getVisibility());
        shadowOf(activity).clickMenuItem(R.id.info);
        assertEquals(View.VISIBLE, info.getVisibility());

        tap(R.id.disconnectBtn);
        until(() -> shown() instanceof DefaultConnectFragment);
        assertEquals(View.INVISIBLE, glow.getVisibility());
        assertEquals(0, transitionTarget());
        // Disconnecting restores the single protocol child that the connected screen removes.
        assertEquals(1, protocolChildren());
    }

    @Test
    public void connectingScreenPulsesAndCancels() throws Exception {
        // The profile is shared beyond this test, so its original port is saved here and restored
        // in finally.
        VpnProfile profile = VpnProfileManager.getInstance(app).getCurrentProfile(app);
        String port = profile.mServerPort;
        // Port 0 binds any free port on loopback, with a backlog of one. try-with-resources closes
        // the socket even when an assertion fails.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            profile.mServerPort = String.valueOf(silent.getLocalPort()); // takes the client, never answers
            start(SaferAppSettings.VpnProtocol.OPENVPN);
            tapConnect();
            until(() -> shown() instanceof ConnectingFragment);
            assertEquals(activity.getString(R.string.connecting_to), text(R.id.connectToTextView));
            assertEquals(R.drawable.glow_connecting, glowResId());
            assertEquals(0, protocolChildren());
            // the connecting pulse; the idle and connected ones give at most 3 rings in 3 s
            assertTrue(ViewsTest.ringsIn3s(activity.findViewById(R.id.circle_pulse_layout)) >= 4);

            // The disconnect button also cancels an attempt that is still connecting.
            tap(R.id.disconnectBtn);
            until(() -> shown() instanceof DefaultConnectFragment);
        } finally {
            profile.mServerPort = port;
        }
    }

    @Test
    public void refusedConnectionComesBackWithAMessage() {
        // A wrong secret key makes the hosted service refuse the connection.
        AppPrefs.setSecretKey("not-the-key");
        start(SaferAppSettings.VpnProtocol.OPENVPN);
        tapConnect();
        until(() -> activity.getString(R.string.connection_error).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> shown() instanceof DefaultConnectFragment);
    }

    @Test
    public void withoutNetworkItOnlySaysSo() {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        // Network access is removed after the screen is up, so only the tap sees it missing.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A plain tap, not tapConnect, because no service should start and none needs to run.
        tap(R.id.btnConnect);
        assertEquals(activity.getString(R.string.check_internet_connection), ShadowToast.getTextOfLatestToast());
        assertFalse(vpnStarted());
    }

    @Test
    public void expiredAccountIsOfferedPlansInstead() {
        // as the expiry check marks it when the status comes back expired (the seeded expired
        // account takes only three devices a run, which other tests use)
        VpnCommands.disconnectVpn(app, true);
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        assertEquals(activity.getString(R.string.upgrade_now), text(R.id.btnConnect));
        tap(R.id.btnConnect);
        assertEquals(ChoosePlanActivity.class.getName(), started().getComponent().getClassName());
        // Calling connect directly starts no VPN either, not just the button.
        activity.connect("test");
        assertFalse(vpnStarted());
    }

    @Test
    public void drawerShowsItsRowsAndOpensAndCloses() {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        assertTrue(activity.drawerLayout instanceof SvpnDrawerLayout);
        View drawer = activity.findViewById(R.id.right_drawer);
        int locations = NavDrawerItemId.LOCATIONS.toInt();
        String[] names = activity.getResources().getStringArray(R.array.drawer_item_names);
        assertEquals(names.length, activity.getDrawerAdapter().getGroupCount());
        // Uses the group index as a child index, which holds only while the list shows from its
        // first row and nothing above is expanded.
        View row = activity.drawerList.getChildAt(locations);
        assertEquals(names[locations], ((TextView) row.findViewById(R.id.navDrawerTextView)).getText().toString());
        ImageView icon = row.findViewById(R.id.navDrawerImageView);
        // Icons come from the drawer_item_icons array at the same index as the row's name.
        assertEquals(activity.getResources().obtainTypedArray(R.array.drawer_item_icons).getResourceId(locations, 0),
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertTrue(text(R.id.version_text_view).contains("5.0"));

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_drawer, 0);
        drawFrames();
        assertTrue(activity.drawerLayout.isDrawerOpen(drawer));
        // The close control sits in the list's first row.
        activity.drawerList.getChildAt(0).findViewById(R.id.close).performClick();
        drawFrames();
        assertFalse(activity.drawerLayout.isDrawerOpen(drawer));
    }

    @Test
    public void protocolRadiosSaveAndRebind() {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        View protocols = subRow(NavDrawerItemId.PROTOCOL);
        assertTrue(((CompoundButton) protocols.findViewById(R.id.right_drawer_protocol_automatic_radio)).isChecked());
        protocols.findViewById(R.id.right_drawer_protocol_ikev_radio).performClick();
        // A radio click saves the protocol in the settings and switches the connection manager's
        // protocol at once.
        assertEquals(SaferAppSettings.VpnProtocol.IKEV2, SaferAppSettings.getVpnProtocol().id);
        assertEquals(Proto.IKEv2, VpnConnectionManager.getInstance().getProto());

        protocols.findViewById(R.id.right_drawer_protocol_openvpn_info).performClick();
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(activity.getString(R.string.openvpn_protocol), title.getText().toString());
    }

    @Test
    public void killSwitchNeedsWifiSecurity() {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        View row = subRow(NavDrawerItemId.WIFI_SECURITY);
        CompoundButton wifi = row.findViewById(R.id.wifi_security_switch);
        CompoundButton lock = row.findViewById(R.id.lock_security_switch);
        // The kill switch starts disabled because Wi-Fi security is off.
        assertFalse(lock.isEnabled());
        wifi.performClick();
        assertTrue(SaferAppSettings.isAutomaticWiFiSecurity() && lock.isEnabled());
        lock.performClick();
        assertTrue(SaferAppSettings.isKillSwitch());
        wifi.performClick();
        // Switching Wi-Fi security off disables the lock, unchecks it and clears the saved kill
        // switch.
        assertFalse(lock.isEnabled() || lock.isChecked() || SaferAppSettings.isKillSwitch());
    }

    @Test
    public void rowsOpenHelpPlansMailAccountLicensesAndLogs() throws Exception {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        // The mail intent is built from the support_email string with no fragment.
        Uri mail = Uri.fromParts("mailto", activity.getString(R.string.support_email), null);
        View help = subRow(NavDrawerItemId.HELP);
        help.findViewById(R.id.knowledgeBaseTextView).performClick();
        assertEquals(AppPrefs.getConfig().getKnowledgebaseLink(), started().getDataString());
        help.findViewById(R.id.openTicketTextView).performClick();
        assertEquals(mail, started().getData());
        tapRow(NavDrawerItemId.HELP);

        tapRow(NavDrawerItemId.OPEN_TICKET);
        assertEquals(mail, started().getData());
        tapRow(NavDrawerItemId.BUY_PLAN);
        assertEquals(ChoosePlanActivity.class.getName(), started().getComponent().getClassName());
        tapRow(NavDrawerItemId.ACCOUNT);
        assertEquals(AppPrefs.getConfig().getMyAccountLink(), started().getDataString());
        tapRow(NavDrawerItemId.LICENSES);
        assertEquals(activity.getString(R.string.licenses_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        Files.write(new File(activity.getFilesDir(), "logs").toPath(), "vpn log".getBytes()); // as logcat leaves it
        tapRow(NavDrawerItemId.SEND_LOGS);
        // The logs come wrapped in a chooser whose inner send intent carries the stream Uri.
        Uri zip = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name plus ".files".
        assertEquals(app.getPackageName() + ".files", zip.getAuthority());
        // The zip is read from the cache directory under the Uri's last path segment.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(new File(app.getCacheDir(), zip.getLastPathSegment())))) {
            assertEquals("/logs", in.getNextEntry().getName());
        }
    }

    @Test
    public void logoutEndsTheSessionAndOpensSignIn() {
        start(SaferAppSettings.VpnProtocol.AUTOMATIC);
        // The token is captured before logout, because logout clears it locally.
        String token = AppPrefs.getSessionToken();
        tapRow(NavDrawerItemId.LOGOUT);
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertNull(AppPrefs.getSessionToken());
        assertTrue(activity.isFinishing());
        // The server is asked about the old token until it answers 401, showing the session ended
        // there as well as on the device.
        until(() -> Calls.<Void>await(cb -> ApiClient.getInstance().checkLogin(token, cb)).code() == 401);
    }
}
