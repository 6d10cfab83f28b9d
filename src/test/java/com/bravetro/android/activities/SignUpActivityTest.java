/*
 * Tests the sign-up screen under Robolectric against a stub API server. One test signs up a fresh
 * address and checks the result on both sides: the app moves to the main screen, and the server
 * and stored preferences hold the push token, valid keys, username, a config and VPN profiles. The
 * other test submits refused input and a forced 500 reply, checks the error text for each, and
 * then follows the sign-in link. The form helpers are shared from LoginActivityTest.
 */
package com.bravetro.android.activities;

import static com.bravetro.android.activities.LoginActivityTest.fieldError;
import static com.bravetro.android.activities.LoginActivityTest.nextClass;
import static com.bravetro.android.activities.LoginActivityTest.submit;
import static com.bravetro.android.activities.LoginActivityTest.submitAndWait;
import static com.bravetro.android.activities.LoginActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.R;
import com.bravetro.stubs.ApiServer;
import com.google.firebase.iid.FirebaseInstanceId;
import com.velrolio.sdk.VpnProfileManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private ApiServer server;

    @Before
    public void servers() throws Exception {
        // Taken before each test so that assertions can ask the server what the app registered.
        server = AppTestHost.servers();
    }

    private static SignUpActivity open() {
        // setup() runs the activity through create, start and resume, so the form views exist
        // before the test submits.
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @Test
    public void signUpRegistersAndOpensMain() {
        // A random local part gives every run a new address.
        String email = UUID.randomUUID() + "@example.com";
        // Clearing the stored config first means the later assertNotNull shows that sign-up itself
        // fetched one.
        AppPrefs.setConfig(null);
        SignUpActivity activity = open();
        submit(activity, email, "secret-pass");

        assertEquals(MainActivity.class.getName(), nextClass(activity));
        // The token the app got from Firebase must be the one the server stored on the
        // installation record for the app's installation id.
        String pushToken = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(pushToken, server.installation(AppPrefs.getInstallationId()).get("pushToken").getAsString());
        assertTrue(server.keysValid(AppPrefs.getAccessKey(), AppPrefs.getSecretKey()));
        assertEquals(email, AppPrefs.getUsername());
        assertNotNull(AppPrefs.getConfig());
        // Profiles are reloaded from storage before counting, so the check covers what sign-up
        // saved.
        VpnProfileManager profiles = VpnProfileManager.getInstance(activity);
        profiles.loadProfiles(activity);
        assertTrue(profiles.getProfileCount() > 0);
    }

    @Test
    public void refusalsAndSignInLink() throws Exception {
        SignUpActivity activity = open();
        // Empty email and empty password are refused on the form with field errors, before any
        // result from the server.
        submitAndWait(activity, "", "secret-pass");
        assertEquals(activity.getString(R.string.email_is_invalid), fieldError(activity, R.id.email_layout));
        submitAndWait(activity, "a@example.com", "");
        assertEquals(activity.getString(R.string.password_must_not_be_empty), fieldError(activity, R.id.password_layout));

        // The stub server answers this address with a trial refusal, which appears in
        // error_description.
        submitAndWait(activity, "paid@example.com", "secret-pass");
        assertTrue(text(activity, R.id.error_description).startsWith("This account has already received a free trial."));
        // "short" has 5 characters, one fewer than the 6 the message names, and the refusals so
        // far must leave no session token stored.
        submitAndWait(activity, UUID.randomUUID() + "@example.com", "short");
        assertEquals("The password must be at least 6 characters long", text(activity, R.id.error_description));
        assertNull(AppPrefs.getSessionToken());
        // The API replies 500 only while the lambda runs, and the app shows its generic
        // unknown_error text for it.
        AppTestHost.withApiAnswering(500, () -> submitAndWait(activity, UUID.randomUUID() + "@example.com", "secret-pass"));
        assertEquals(activity.getString(R.string.unknown_error), text(activity, R.id.error_description));

        // The sign-in link must lead to LoginActivity.
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
    }
}
