package com.velrolio.sdk.smb;

import static com.velrolio.sdk.smb.Calls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravetro.stubs.ApiServer;
import com.bravetro.stubs.StubServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrolio.sdk.VpnProfile;
import com.velrolio.sdk.VpnProfileManager;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.BaseResponse;
import com.velrolio.sdk.smb.response.ConfigResponse;
import com.velrolio.sdk.smb.response.VpnLocationsResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;
import java.util.function.Consumer;

import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private ApiServer server;
    private ApiClient client;
    private Context context;

    @Before
    public void startServers() throws Exception {
        server = StubServers.start();
        client = ApiClient.getInstance();
        context = RuntimeEnvironment.getApplication();
    }

    private static JsonObject error(Response<?> response) throws Exception {
        return JsonParser.parseString(response.errorBody().string()).getAsJsonObject();
    }

    private String newEmail() {
        return UUID.randomUUID() + "@example.com";
    }

    private String installation() throws Exception {
        return client.createInstallation(context, "device-1", "push-1", "5.0 (498)").execute().body().getData().getInstallationId();
    }

    private String signUp() {
        return register(newEmail()).getJwt().getToken();
    }

    private AuthResponse.Data register(String email) {
        Response<AuthResponse> response = await(cb -> client.register(email, "secret1", null, cb));
        return response.body().getData();
    }

    private static int status(Consumer<Callback<BaseResponse>> request) {
        return await(request).code();
    }

    @Test
    public void installationsAndSignIn() throws Exception {
        String email = newEmail();
        register(email);
        String installationId = installation();
        JsonObject stored = server.installation(installationId);
        assertEquals("device-1", stored.get("deviceId").getAsString());
        assertEquals("push-1", stored.get("pushToken").getAsString());
        assertEquals("5.0 (498)", stored.get("appVersion").getAsString());

        assertEquals(0, error(client.login(email, "wrong1", installationId).execute()).get("code").getAsInt());
        Response<AuthResponse> unknown = client.login(email, "secret1", "no-such-installation").execute();
        assertEquals(403, unknown.code());
        assertEquals(1, error(unknown).get("code").getAsInt());
        AuthResponse.Data data = client.login(email, "secret1", installationId).execute().body().getData();
        assertNotNull(data.getVpn().getAccessKey());
        assertNotNull(data.getVpn().getSecretKey());
        String token = data.getJwt().getToken();
        assertTrue(client.login(email, "secret1", installation()).execute().isSuccessful());
        assertTrue(client.login(email, "secret1", installation()).execute().isSuccessful());
        assertEquals(3, error(client.login(email, "secret1", installation()).execute()).get("code").getAsInt());

        Response<Void> check = await(cb -> client.checkLogin(token, cb));
        assertEquals(200, check.code());
        assertEquals("trial", check.headers().get("X-SVPNAPI-Account-Status"));
        assertNotNull(check.headers().get("X-SVPNAPI-Last-Deploy-At"));
        Response<Void> bad = await(cb -> client.checkLogin("not-a-token", cb));
        assertEquals(401, bad.code());
        assertEquals(1, error(bad).get("code").getAsInt());

        assertEquals(200, status(cb -> client.updateInstallation(context, installationId, token, "push-2", cb)));
        assertEquals("push-2", server.installation(installationId).get("pushToken").getAsString());
        assertEquals(200, status(cb -> client.logout2(token, installationId, cb)));
        Response<Void> afterLogout = await(cb -> client.checkLogin(token, cb));
        assertEquals(401, afterLogout.code());
    }

    @Test
    public void registration() throws Exception {
        Response<AuthResponse> weak = await(cb -> client.register(newEmail(), "short", null, cb));
        assertEquals(422, weak.code());
        assertTrue(error(weak).getAsJsonObject("data").getAsJsonObject("password").has("msg"));
        Response<AuthResponse> takenEmail = await(cb -> client.register("paid@example.com", "secret1", null, cb));
        JsonObject taken = error(takenEmail);
        assertEquals(409, taken.get("status").getAsInt());
        assertTrue(taken.has("message"));
        AuthResponse.Data data = register(newEmail());
        assertNotNull(data.getVpn().getAccessKey());
        assertNotNull(data.getJwt().getToken());
    }

    @Test
    public void configAndLocationsBecomeProfiles() {
        String token = signUp();
        assertEquals(200, status(cb -> client.addFavorite2(token, "jp-tyo", cb)));
        Response<ConfigResponse> configResponse = await(client::loadConfig);
        ConfigResponse.Data.Config config = configResponse.body().getData().getConfig();
        assertTrue(config.getOpenvpnTemplate().contains("remote {$DNS} " + server.vpnPort()));
        assertEquals(server.baseUrl() + "/analytics", config.getAnalyticsBaseLink());
        Response<VpnLocationsResponse> publicGroups = await(cb -> client.loadPublicLocations(token, cb));
        Response<VpnLocationsResponse> privateGroup = await(cb -> client.loadPrivateLocations(token, cb));
        client.applyLocations(context, publicGroups.body().getData().getVpnLocations(), config);
        client.applyLocations(context, privateGroup.body().getData().getVpnLocations(), config);

        VpnProfileManager profiles = VpnProfileManager.getInstance(context);
        VpnProfile nearest = profiles.getProfile("nl-ams");
        assertEquals("localhost", nearest.mServerName);
        assertEquals(String.valueOf(server.vpnPort()), nearest.mServerPort);
        assertEquals(server.baseUrl() + "/flags/nl-ams.png", nearest.mFlagImageUrl);
        assertEquals((4.90 + 180) / 360, nearest.mMapImagePx, 1e-4);
        assertTrue(nearest.isNearest && nearest.isAutomatic && nearest.isPublic && nearest.isMostRecommended);
        assertFalse(nearest.isFavorite);
        assertEquals("*.servers.example", nearest.mIdentityOverride);
        assertEquals("localhost", nearest.mPrimaryDns);
        assertEquals("*.hosts.example", profiles.getProfile("us-nyc").mIdentityOverride);
        assertTrue(profiles.getProfile("jp-tyo").isFavorite && profiles.getProfile("jp-tyo").isSplitTunnel);
        assertTrue(profiles.getProfile("de-fra-private").isPrivate);
    }

    @Test
    public void favorites() {
        String token = signUp();
        assertEquals(404, status(cb -> client.addFavorite2(token, "nowhere", cb)));
        assertEquals(200, status(cb -> client.addFavorite2(token, "gb-lon", cb)));
        assertEquals(409, status(cb -> client.addFavorite2(token, "gb-lon", cb)));
        assertEquals(200, status(cb -> client.removeFavorite2(token, "gb-lon", cb)));
        assertEquals(404, status(cb -> client.removeFavorite2(token, "gb-lon", cb)));
    }

    @Test
    public void receiptsAreRefused() {
        String token = signUp();
        assertEquals(402, status(cb -> client.validateReceipt(token, "{}", "com.bravetro.android", "purchase-1", cb)));
    }
}
