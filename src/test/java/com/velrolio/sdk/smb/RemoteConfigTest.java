/*
 * Robolectric tests of values that reach the SDK from remote configuration, with stub servers
 * started and Parse initialized before each test. One runs the geo-IP lookup and waits for both
 * its sticky SessionConfig event and the original IP. The other signs up, saves the session and
 * tracks an analytics event, then polls the stub's recorded events for that account.
 */
package com.velrolio.sdk.smb;

import static com.velrolio.sdk.smb.Calls.await;
import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.bravetro.stubs.ApiServer;
import com.bravetro.stubs.StubServers;
import com.parse.ParseConfig;
import com.velrolio.sdk.GeoIpLookupTask;
import com.velrolio.sdk.Session;
import com.velrolio.sdk.SessionConfig;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.analytics.AnalyticsTracker;
import com.velrolio.sdk.smb.response.AuthResponse;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private ApiServer server;
    private Context context;

    @Before
    public void startServers() throws Exception {
        server = StubServers.start();
        context = RuntimeEnvironment.getApplication();
        // The Parse server URL comes from the parse.url system property, which the test run has to
        // set.
        VpnConnectionManager.getInstance().initParse(context, System.getProperty("parse.url"), "bravetro");
    }

    @Test
    public void geoIpLookupPublishesTheSessionConfig() {
        // execute() only starts the lookup; until then runs the main looper and polls for up to
        // ten seconds.
        new GeoIpLookupTask().execute();
        // The original IP is set just after the event is posted.
        until(() -> EventBus.getDefault().getStickyEvent(SessionConfig.class) != null
                && VpnConnectionManager.getInstance().getOriginalIp() != null);

        assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), VpnConnectionManager.getInstance().getOriginalIp());
        // The null default means a missing key gives null, and the assertion fails rather than
        // passing on a fallback value.
        assertEquals(server.baseUrl() + "/ip", VpnConnectionManager.getInstance().getConfigValue("publicIPInfoUrl", null));
    }

    @Test
    public void analyticsEventsReachTheConfiguredLink() throws Exception {
        // ParseConfig.get() fetches the config synchronously and throws on failure, so an
        // unreachable Parse server stops the test before any event is tracked.
        ParseConfig.get();
        Response<AuthResponse> signUp = await(cb -> ApiClient.getInstance().register(UUID.randomUUID() + "@example.com", "secret1", null, cb));
        Session.save(context, signUp.body());
        String accountId = Session.current().getAccountId();
        assertEquals(signUp.body().getData().getAccount().getInviteLink(), Session.current().getInviteLink());

        Map<String, String> params = new HashMap<>();
        params.put("ap_share_provider", "email");
        AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_sharing_option_chosen", params);
        // Events are filtered by this account's id, so the random sign-up keeps other accounts'
        // events out of the count.
        until(() -> events(accountId).size() == 1);

        Map<String, String> event = events(accountId).get(0);
        assertEquals("ae_refer_a_friend_page_sharing_option_chosen", event.get("eventname"));
        assertEquals("email", event.get("ap_share_provider"));
        // Only ap_share_provider came from params, so eventname, platform and instId are filled in
        // on the way to the stub.
        assertEquals("android", event.get("platform"));
        assertNotNull(event.get("instId"));
    }

    private List<Map<String, String>> events(String accountId) {
        // Re-read from the server on every poll, since events arrive asynchronously.
        return server.analyticsEvents().stream().filter(e -> accountId.equals(e.get("identity"))).collect(Collectors.toList());
    }
}
