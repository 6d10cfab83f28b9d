/*
 * Robolectric tests that drive the ApiClient singleton against stub servers started before each
 * test, then check what each call leaves behind. One test creates an installation through a
 * blocking Call and reads the stored record back from the stub. The other signs up a fresh
 * account, marks a favorite, loads the config and the public and private location groups, and
 * feeds them to applyLocations. It then checks the VpnProfile objects held by VpnProfileManager.
 * Callback-style requests go through Calls.await, which runs the main looper until an answer
 * arrives.
 */
package com.velrolio.sdk.smb;

import static com.velrolio.sdk.smb.Calls.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bravetro.stubs.ApiServer;
import com.bravetro.stubs.StubServers;
import com.google.gson.JsonObject;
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

    private String signUp() {
        // A random address makes each call register a new account. await throws an AssertionError
        // if the request fails, while an error status leaves body() null and ends in a
        // NullPointerException on this chain.
        Response<AuthResponse> response = await(cb -> client.register(UUID.randomUUID() + "@example.com", "secret1", null, cb));
        return response.body().getData().getJwt().getToken();
    }

    @Test
    public void installationsAndSignIn() throws Exception {
        // createInstallation hands back a Call that is executed synchronously here, so no looper
        // has to run; the installation id it returns is the key for reading the stub's stored
        // record.
        String id = client.createInstallation(context, "device-1", "push-1", "5.0 (498)").execute().body().getData().getInstallationId();
        JsonObject stored = server.installation(id);
        assertEquals("device-1", stored.get("deviceId").getAsString());
        assertEquals("5.0 (498)", stored.get("appVersion").getAsString());
    }

    @Test
    public void configAndLocationsBecomeProfiles() {
        String token = signUp();
        // The explicit type argument is needed because an implicitly typed lambda does not fix T,
        // so without it cb would not be a Callback<BaseResponse>. The favorite is set before the
        // locations load, and the jp-tyo profile is later checked for isFavorite.
        assertEquals(200, Calls.<BaseResponse>await(cb -> client.addFavorite(token, "jp-tyo", cb)).code());
        Response<ConfigResponse> configResponse = await(client::loadConfig);
        ConfigResponse.Data.Config config = configResponse.body().getData().getConfig();
        // The template keeps the literal {$DNS} placeholder, followed by the port the stub VPN
        // server reports.
        assertTrue(config.getOpenvpnTemplate().contains("remote {$DNS} " + server.vpnPort()));
        assertEquals(server.baseUrl() + "/analytics", config.getAnalyticsBaseLink());
        Response<VpnLocationsResponse> publicGroups = await(cb -> client.loadPublicLocations(token, cb));
        Response<VpnLocationsResponse> privateGroup = await(cb -> client.loadPrivateLocations(token, cb));
        // Both groups are applied with the same config into the one VpnProfileManager, so public
        // and private profiles end up side by side.
        client.applyLocations(context, publicGroups.body().getData().getVpnLocations(), config);
        client.applyLocations(context, privateGroup.body().getData().getVpnLocations(), config);

        VpnProfileManager profiles = VpnProfileManager.getInstance(context);
        VpnProfile nearest = profiles.getProfile("nl-ams");
        assertEquals("localhost", nearest.mServerName);
        assertEquals(String.valueOf(server.vpnPort()), nearest.mServerPort);
        assertEquals(server.baseUrl() + "/flags/nl-ams.png", nearest.mFlagImageUrl);
        // The expected value places 4.90 on a 0-to-1 scale over -180..180: (4.90 + 180) / 360 =
        // 184.9 / 360 ≈ 0.51361, compared within 1e-4.
        assertEquals((4.90 + 180) / 360, nearest.mMapImagePx, 1e-4);
        assertTrue(nearest.isNearest && nearest.isAutomatic && nearest.isPublic && nearest.isMostRecommended);
        assertFalse(nearest.isFavorite);
        assertEquals("*.servers.example", nearest.mIdentityOverride);
        assertEquals("localhost", nearest.mPrimaryDns);
        // The identity override differs per location, with *.servers.example for nl-ams and
        // *.hosts.example here.
        assertEquals("*.hosts.example", profiles.getProfile("us-nyc").mIdentityOverride);
        assertTrue(profiles.getProfile("jp-tyo").isFavorite && profiles.getProfile("jp-tyo").isSplitTunnel);
        assertTrue(profiles.getProfile("de-fra-private").isPrivate);

        // without a config (its load failed) no profile is built, and those there stay
        client.applyLocations(context, publicGroups.body().getData().getVpnLocations(), null);
        assertEquals("localhost", profiles.getProfile("nl-ams").mServerName);
    }
}
