package com.bravetro.android;

import static com.velrolio.sdk.smb.Calls.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.bravetro.stubs.ApiServer;
import com.bravetro.stubs.StubServers;
import com.velrolio.sdk.Session;
import com.velrolio.sdk.VpnStatus;
import com.velrolio.sdk.classes.core.OpenVPNService;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.ConfigResponse;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.strongswan.android.logic.CharonVpnService;
import org.strongswan.android.logic.VpnStateService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Response;

/**
 * What the phone and the service do around the app in tests: the stand-in servers, an account
 * signed in as the sign-in screen leaves it, and Android's part for the VPN services (it builds
 * the services that the app starts or binds and hands their binders over).
 */
public final class AppTestHost {

    /**
     * Keyed by class, so a later start command reaches the instance the app is bound to.
     */
    private static final Map<Class<?>, ServiceController<?>> bound = new HashMap<>();
    /** One installation per account, as on one phone: the stand-in limits devices per account. */
    private static final Map<String, String> installations = new HashMap<>();

    private AppTestHost() {
    }

    /**
     * The stand-in servers, on a phone whose animations are off (so that the main screen's
     * endless pulse lets the main looper go idle).
     */
    public static ApiServer servers() throws Exception {
        // The scale is process-wide and is not set back afterwards.
        ValueAnimator.setDurationScale(0f);
        return StubServers.start();
    }

    /** Runs run while the app's API client talks to url. */
    public static void withApiAt(String url, Runnable run) {
        // api.url must already be set, because setting a property back to null throws.
        String apiUrl = System.getProperty("api.url");
        System.setProperty("api.url", url);
        ApiClient.getInstance().initRetrofit();
        try {
            run.run();
        } finally {
            System.setProperty("api.url", apiUrl);
            ApiClient.getInstance().initRetrofit();
        }
    }

    /** Runs run while the API is a loopback server that answers every request with code and a JSON error of that status. */
    public static void withApiAnswering(int code, Runnable run) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // For code 503 the body is {"status":503,"message":"Server error"}.
            byte[] body = ("{\"status\":" + code + ",\"message\":\"Server error\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            withApiAt("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getAddress().getPort(), run);
        } finally {
            server.stop(0);
        }
    }

    /** Signs in as the sign-in screen does and keeps what it keeps; config and locations loaded. */
    public static void signIn(String email, String password) throws Exception {
        servers();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ApiClient api = ApiClient.getInstance();
        // Reused per email, so signing in again in one process takes no new device slot.
        String installationId = installations.get(email);
        if (installationId == null) {
            installationId = api.createInstallation(app, "device-" + email, "push-token", "5.0 (498)")
                    .execute().body().getData().getInstallationId();
            installations.put(email, installationId);
        }
        Response<AuthResponse> login = api.login(email, password, installationId).execute();
        // Checked before the body is read, because a refused sign-in has no body.
        assertTrue("sign-in refused: " + login.code(), login.isSuccessful());
        AuthResponse.Data data = login.body().getData();
        // Kept where the sign-in screen keeps them, so screens start signed in.
        AppPrefs.setInstallationId(installationId);
        AppPrefs.setUsername(email);
        AppPrefs.setAccessKey(data.getVpn().getAccessKey());
        AppPrefs.setSecretKey(data.getVpn().getSecretKey());
        AppPrefs.setSessionToken(data.getJwt().getToken());
        Session.save(app, login.body());
        // Only the header value "expired" marks the account expired; a missing header does not.
        SaferAppSettings.setExpired("expired".equals(login.headers().get("X-SVPNAPI-Account-Status")));
        Application.appReady = true;

        // Config comes before locations, since applyLocations reads AppPrefs.getConfig().
        Response<ConfigResponse> config = await(api::loadConfig);
        AppPrefs.setConfig(config.body().getData().getConfig());
        Response<VpnLocationsResponse> locations = await(cb -> api.loadPublicLocations(AppPrefs.getSessionToken(), cb));
        api.applyLocations(app, locations.body().getData().getVpnLocations(), AppPrefs.getConfig());
    }

    /** Registers a new (trial) account and signs in to it, so that the seeded accounts keep their device slots. */
    public static void signInNewAccount() throws Exception {
        servers();
        // A random address, so every call registers a fresh account.
        String email = UUID.randomUUID() + "@example.com";
        Response<AuthResponse> registered = await(cb -> ApiClient.getInstance().register(email, "secret1", null, cb));
        assertTrue(registered.isSuccessful());
        signIn(email, "secret1");
    }

    /**
     * Android's part of bindService: builds the VPN services and hands their binders to the app.
     * OpenVPN starts unconnected (VpnStatus keeps an earlier test's last state, as a process would).
     */
    public static void hostVpnServices() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // VpnStatus is static and lives across tests, so it is reset here.
        VpnStatus.updateState("", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        // Must be the intent the app binds with, action included.
        host(new Intent(app, OpenVPNService.class).setAction("com.bravetro.sdk.openvpn.START_SERVICE"));
        host(new Intent(app, VpnStateService.class));
    }

    private static void host(Intent bindIntent) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // The intent must name its component; both callers pass explicit ones.
        Class<? extends Service> service = Class.forName(bindIntent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> controller = Robolectric.buildService(service).create();
        bound.put(service, controller);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, bindIntent.getComponent(),
                controller.get().onBind(bindIntent));
    }

    /**
     * Android's part of startService for what the app started since the last call: the bound
     * OpenVPN service gets the start command; other services are built and started.
     */
    public static void runStartedServices() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Drains the queue and handles each intent once; services other than the two below are
        // dropped.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            // Only an action-less start goes to the bound service; the START_SERVICE bind intent
            // is skipped.
            if (name.equals(OpenVPNService.class.getName()) && intent.getAction() == null) {
                bound.get(OpenVPNService.class).withIntent(intent).startCommand(0, 1);
            } else if (name.equals(CharonVpnService.class.getName())) {
                Robolectric.buildService(CharonVpnService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
