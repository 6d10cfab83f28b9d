/*
 * Drives VpnConnectionManager against a local VpnServer stub for both OpenVPN and IKEv2. Setup
 * makes the current profile point at the loopback address and the stub's port; IKEv2 receives the
 * port through the "ikev2.port" system property. Each test hosts the protocol's service so
 * bindVpnService gets a real binder, and binds with a listener that collects VPNState values. It
 * then connects, runs the requested service's start command by hand, and waits on the main looper
 * for Connected, Disconnected or ConnectionError. The manager is a singleton, so its username,
 * password and protocol carry between tests, and each test sets the protocol it needs.
 */
package com.velrolio.sdk;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.ServiceConnection;

import com.bravetro.stubs.VpnServer;
import com.velrolio.sdk.classes.core.OpenVPNService;
import com.velrolio.sdk.states.VPNState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.util.ReflectionHelpers;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VpnConnectionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final VpnConnectionManager manager = VpnConnectionManager.getInstance();
    /**
     * Filled by the bound listener and emptied by bind and await.
     */
    private final List<VPNState> states = new ArrayList<>();
    private VpnServer server;

    @Before
    public void setUp() throws Exception {
        // Accepts only "access" with "secret", so a wrong password produces ConnectionError.
        server = new VpnServer((access, secret) -> access.equals("access") && secret.equals("secret"));
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        VpnProfile profile = new VpnProfile();
        profile.mServerName = loopback;
        // start() returns the port the stub listens on, and setProperty below uses the same port
        // through getPort().
        profile.mServerPort = String.valueOf(server.start());
        profile.mIkev2ServerName = loopback;
        VpnProfileManager.getInstance(app).addProfile(profile);
        VpnProfileManager.getInstance(app).setCurrentProfile(app, profile);
        System.setProperty("ikev2.port", String.valueOf(server.getPort()));
        manager.setUsername("access");
        manager.setPassword("secret");
    }

    @After
    public void tearDown() throws Exception {
        // Closing the stub and clearing the property lets the next test's setUp start a fresh
        // server on its own port.
        server.close();
        System.clearProperty("ikev2.port");
    }

    /** The host's part: Android creates the service and hands its binder to bindService. */
    private <T extends Service> ServiceController<T> host(Class<T> service) {
        // The service is only created, and its onBind binder is registered for its component, so
        // bindService connects to this very instance.
        ServiceController<T> controller = Robolectric.buildService(service).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service), controller.get().onBind(null));
        return controller;
    }

    private ServiceConnection bind() {
        // The listener adds every state it hears to states.
        ServiceConnection connection = manager.bindVpnService(app, states::add);
        states.clear(); // OpenVPN's listener hears at once the last state, an earlier test's
        shadowOf(app).clearStartedServices(); // Robolectric lists the bind's intent as started too
        return connection;
    }

    /** Runs the main looper until the listener has heard the state (at most 5 s); returns what it heard. */
    private List<VPNState> await(VPNState state) {
        ShadowPausedLooper looper = (ShadowPausedLooper) shadowOf(getMainLooper());
        // A 5-second wall-clock limit: poll(100) waits up to 100 ms for work posted from other
        // threads, and idle then runs it.
        long end = System.currentTimeMillis() + 5000;
        while (!states.contains(state) && System.currentTimeMillis() < end) {
            looper.poll(100);
            looper.idle();
        }
        assertTrue(state + " not in " + states, states.contains(state));
        // Returns a copy and clears the list, so the next await sees only later states; the first
        // element is the earliest state heard since the previous await.
        List<VPNState> heard = new ArrayList<>(states);
        states.clear();
        return heard;
    }

    @Test
    public void openVpnConnectsWithTheKeysAndDisconnects() {
        manager.setProto(Proto.OpenVPN);
        ServiceController<OpenVPNService> service = host(OpenVPNService.class);
        List<String> log = new ArrayList<>();
        VpnStatus.LogListener logListener = item -> log.add(item.getString(app));
        VpnStatus.addLogListener(logListener);
        ServiceConnection connection = bind();
        // Idling delivers the service connection that the bind posted to the main looper.
        shadowOf(getMainLooper()).idle();

        manager.connect(app);
        // connect only asks for the service to be started; the test takes the recorded intent and
        // runs it as start command 1 on the hosted service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        // The log listener's first entry is the building-configuration message.
        assertEquals(app.getString(R.string.building_configration), log.get(0));
        // The first state heard on the way to Connected must be Connecting.
        assertEquals(VPNState.Connecting, await(VPNState.Connected).get(0));
        assertTrue(manager.getConnectedSince() > 0);
        // This logged error must turn into the OpenVPN_ConnectionErrorNeedRestart state for the
        // bound listener.
        VpnStatus.logError(R.string.getproxy_error, "TUN device lost");
        await(VPNState.OpenVPN_ConnectionErrorNeedRestart);
        assertTrue(manager.disconnect());
        await(VPNState.Disconnected);

        // The stub refuses this password; the same hosted service receives a second start command,
        // so its start id is 2.
        manager.setPassword("wrong");
        manager.connect(app);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        await(VPNState.ConnectionError);
        manager.unbindVpnService(app, connection);
        // addLogListener is a static call, so the listener is removed here to keep it from
        // reaching later tests.
        VpnStatus.removeLogListener(logListener);
    }

    @Test
    public void twoContextsKeepTheirOwnOpenVpnLogListeners() {
        manager.setProto(Proto.OpenVPN);
        host(OpenVPNService.class);
        ServiceConnection first = bind();
        Context other = new ContextWrapper(app);
        List<VPNState> otherStates = new ArrayList<>();
        // ContextWrapper makes a second Context object over the same application, so the manager
        // keeps a separate listener for it.
        ServiceConnection second = manager.bindVpnService(other, otherStates::add);
        shadowOf(getMainLooper()).idle();

        // After the first context unbinds, only the second context's listener should still hear
        // the error logged next.
        manager.unbindVpnService(app, first);
        VpnStatus.logError(R.string.getproxy_error, "TUN device lost");
        assertFalse(states.contains(VPNState.OpenVPN_ConnectionErrorNeedRestart));
        assertTrue(otherStates.contains(VPNState.OpenVPN_ConnectionErrorNeedRestart));
        manager.unbindVpnService(other, second);
    }

    @Test
    public void ikev2ConnectsWithTheKeysAndDisconnects() {
        manager.setProto(Proto.IKEv2);
        host(VpnStateService.class);
        ServiceConnection connection = bind();
        // The IKEv2 state service reports Disconnected after the bind, and waiting for it here
        // keeps that state out of the Connecting check below.
        await(VPNState.Disconnected);

        manager.connect(app);
        // CharonVpnService is built from the intent that connect asked to start, then created and
        // given its start command.
        Robolectric.buildService(CharonVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(VPNState.Connecting, await(VPNState.Connected).get(0));
        assertTrue(manager.getConnectedSince() > 0);
        manager.disconnect();
        await(VPNState.Disconnected);

        manager.setPassword("wrong");
        manager.connect(app);
        Robolectric.buildService(CharonVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        await(VPNState.ConnectionError);
        manager.unbindVpnService(app, connection);
        // ikev2Listeners is a private static map keyed by context, and unbinding must remove the
        // application's entry.
        assertFalse(((Map<?, ?>) ReflectionHelpers.getStaticField(VpnConnectionManager.class, "ikev2Listeners")).containsKey(app));
    }
}
