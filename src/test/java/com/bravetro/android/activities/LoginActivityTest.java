/*
 * Tests the sign-in screen against the API server from AppTestHost.servers(). It also holds
 * helpers other activity tests import: newAccount, installation, connectivity, next and nextClass.
 * Helpers fill the email and password fields, tap actionButton, poll with until for the spinner or
 * the next started activity, and read field errors and texts. The cases cover a full sign-in,
 * local validation and offline errors, the server's refusals, cancelling with a second tap,
 * automatic sign-in from stored data, a session ended mid-sign-in, and the five-tap entry to the
 * debug settings.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.bravetro.android.AppPrefs;
import com.bravetro.android.AppTestHost;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.stubs.ApiServer;
import com.google.android.material.textfield.TextInputLayout;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.Calls;
import com.velrolio.sdk.smb.params.LogoutParams;
import com.velrolio.sdk.smb.response.AuthResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Shared with other tests, so any account from newAccount can sign in with it.
     */
    static final String PASSWORD = "secret-pass";

    private ApiServer server;

    @Before
    public void servers() throws Exception {
        server = AppTestHost.servers();
    }

    /** Registers a new account with PASSWORD on the API stand-in. */
    static String newAccount() {
        // A random UUID keeps each address new, so registering never meets an account from an
        // earlier test.
        String email = UUID.randomUUID() + "@example.com";
        assertTrue(Calls.<AuthResponse>await(cb -> ApiClient.getInstance().register(email, PASSWORD, null, cb)).isSuccessful());
        return email;
    }

    /** An installation made on the API stand-in, bound to email's account when email is given. */
    static String installation(String email) throws Exception {
        ApiClient api = ApiClient.getInstance();
        // createInstallation runs synchronously, and the new id is read from the response body.
        String id = api.createInstallation(RuntimeEnvironment.getApplication(), "device", "push", "5.0 (498)")
                .execute().body().getData().getInstallationId();
        // Signing in with the id binds the installation to the account. refusalsShowOnTheFields
        // binds three such installations before expecting device_limit_reached.
        if (email != null) {
            assertTrue(api.login(email, PASSWORD, id).execute().isSuccessful());
        }
        return id;
    }

    static ConnectivityManager connectivity() {
        return RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
    }

    /** The next activity the screen started, waiting for it. */
    static Intent next(Activity activity) {
        // Peeking first keeps the wait from taking the intent off the queue.
        // getNextStartedActivity then removes it, so a second call sees the activity started after
        // it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    static void submit(Activity activity, String email, String password) {
        ((TextView) activity.findViewById(R.id.email_edit_text)).setText(email);
        ((TextView) activity.findViewById(R.id.password_edit_text)).setText(password);
        // Only taps and does not wait, so a caller can still see the spinner while the request
        // runs.
        activity.findViewById(R.id.actionButton).performClick();
    }

    /** Submits and waits until the spinner is gone. */
    static void submitAndWait(Activity activity, String email, String password) {
        submit(activity, email, password);
        // A hidden spinner marks the end of an attempt, whether it stopped on validation or got an
        // answer.
        until(() -> activity.findViewById(R.id.login_spinner).getVisibility() != View.VISIBLE);
    }

    static String fieldError(Activity activity, int layout) {
        // String.valueOf turns a null error into the text "null", so a field with no error fails
        // the equality check instead of throwing.
        return String.valueOf(((TextInputLayout) activity.findViewById(layout)).getError());
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void signInMakesInstallationAndOpensMain() {
        String email = newAccount();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // connectAfterLogin arrives through newIntent after setup, and the test expects the intent
        // for MainActivity to carry it on.
        controller.newIntent(new Intent().putExtra("connectAfterLogin", true));
        LoginActivity activity = controller.get();

        submit(activity, email, PASSWORD);
        Intent main = next(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("connectAfterLogin", false));
        // After sign-in, the installation id, access and secret keys and username in AppPrefs must
        // match what the server holds.
        assertNotNull(server.installation(AppPrefs.getInstallationId()));
        assertTrue(server.keysValid(AppPrefs.getAccessKey(), AppPrefs.getSecretKey()));
        assertEquals(email, AppPrefs.getUsername());
    }

    @Test
    public void validationAndOffline() {
        LoginActivity activity = open();
        // Validation errors land on the TextInputLayouts: a malformed email on email_layout, an
        // empty password on password_layout.
        submitAndWait(activity, "not-an-email", "pw");
        assertEquals(activity.getString(R.string.email_is_invalid), fieldError(activity, R.id.email_layout));
        submitAndWait(activity, "a@example.com", "");
        assertEquals(activity.getString(R.string.password_must_not_be_empty), fieldError(activity, R.id.password_layout));

        // With no active network, the screen reports the problem in error_view rather than on a
        // field.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        submitAndWait(activity, "a@example.com", "pw");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_view).getVisibility());
        assertEquals(activity.getString(R.string.please_check_internet_connection), text(activity, R.id.error_description));
    }

    @Test
    public void refusalsShowOnTheFields() throws Exception {
        String email = newAccount();
        // An installation id the server does not know gives installation_id_not_found on the email
        // field.
        AppPrefs.setInstallationId("unknown");
        LoginActivity activity = open();
        submitAndWait(activity, email, PASSWORD);
        assertEquals(activity.getString(R.string.installation_id_not_found), fieldError(activity, R.id.email_layout));

        // With the id cleared, a new installation is stored and known to the server, even though
        // the wrong password is then refused.
        AppPrefs.setInstallationId(null);
        submitAndWait(activity, email, "wrong-pass");
        assertNotNull(server.installation(AppPrefs.getInstallationId()));
        assertEquals(activity.getString(R.string.password_is_incorrect), fieldError(activity, R.id.password_layout));

        // Three installations bound to the account make the next sign-in hit device_limit_reached.
        for (int i = 0; i < 3; i++) {
            installation(email);
        }
        submitAndWait(activity, email, PASSWORD);
        assertEquals(activity.getString(R.string.device_limit_reached), fieldError(activity, R.id.email_layout));

        // With the API answering 500, the attempt shows login_error in the error view rather than
        // on a field.
        AppTestHost.withApiAnswering(500, () -> submitAndWait(activity, email, PASSWORD));
        assertEquals(activity.getString(R.string.login_error), text(activity, R.id.error_description));
    }

    @Test
    public void secondTapCancelsAndLinksOpen() throws Exception {
        String email = newAccount();
        // A ready installation id lets the first tap go straight to the sign-in request, which the
        // second tap then cancels.
        AppPrefs.setInstallationId(installation(null));
        LoginActivity activity = open();

        submit(activity, email, PASSWORD);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_spinner).getVisibility());
        activity.findViewById(R.id.actionButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.login_spinner).getVisibility());
        // The wait and idle let a late answer arrive. It must be ignored, leaving no session and
        // the error view invisible.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppPrefs.getSessionToken());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.error_view).getVisibility());

        View forgot = activity.findViewById(R.id.forgot_password_button);
        // The forgot-password listener is attached after setup, so the test waits for it before
        // tapping.
        until(forgot::hasOnClickListeners);
        forgot.performClick();
        Intent browser = next(activity);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https", browser.getData().getScheme());
        activity.findViewById(R.id.sign_up_button).performClick();
        assertEquals(SignUpActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void autoSignInRetriesAfterOffline() throws Exception {
        String email = newAccount();
        AppTestHost.signIn(email, PASSWORD);
        // The current network info is kept so it can be restored after the offline start.
        NetworkInfo online = connectivity().getActiveNetworkInfo();
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        LoginActivity activity = open();
        assertEquals(email, text(activity, R.id.email_edit_text));
        assertEquals(activity.getString(R.string.no_internet_try_to_sign_in_again), text(activity, R.id.error_description));
        // Offline at start, the screen fills the stored email, shows
        // no_internet_try_to_sign_in_again and disables the password field. A tap once online
        // re-enables the field and signs in to MainActivity.
        assertFalse(activity.findViewById(R.id.password_edit_text).isEnabled());

        shadowOf(connectivity()).setActiveNetworkInfo(online);
        activity.findViewById(R.id.actionButton).performClick();
        assertTrue(activity.findViewById(R.id.password_edit_text).isEnabled());
        assertEquals(MainActivity.class.getName(), nextClass(activity));
    }

    @Test
    public void autoSignInWithDeadSessionFallsBackToManual() {
        AppPrefs.setUsername("someone@example.com");
        AppPrefs.setSessionToken("no-such-session");
        LoginActivity activity = open();
        // An empty password field marks the point where the screen drops the stored session. The
        // token is cleared, appReady stays false and nothing is started.
        until(() -> text(activity, R.id.password_edit_text).isEmpty());
        assertNull(AppPrefs.getSessionToken());
        assertFalse(Application.appReady);
        assertEquals(View.GONE, activity.findViewById(R.id.login_spinner).getVisibility());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void sessionRefusedAtOnceKeepsTheSignInScreen() throws Exception {
        String email = newAccount();
        LoginActivity activity = open();
        submit(activity, email, PASSWORD);
        // runOneTask steps the looper one task at a time and stops as soon as the token appears,
        // so the logout below lands before the screen's next request.
        while (AppPrefs.getSessionToken() == null) { // the sign-in answer keeps the session
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // the server ends it before the screen asks for the locations
        assertTrue(ApiClient.getInstance().getApi().logout(AppPrefs.getSessionToken(), new LogoutParams("")).execute().isSuccessful());
        until(() -> AppPrefs.getSessionToken() == null);
        // The wait then shows the screen stays put: no activity starts and appReady stays false.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(Application.appReady);
    }

    @Test
    public void fiveLogoTapsOpenDebugSwitch() {
        LoginActivity activity = open();
        View logo = activity.findViewById(R.id.top_logo);
        int[] at = new int[2];
        logo.getLocationInWindow(at);
        // Each tap goes to the centre of the logo in window coordinates, worked out from its
        // location and size.
        float x = at[0] + logo.getWidth() / 2f;
        float y = at[1] + logo.getHeight() / 2f;
        // The first four taps must start nothing, and the fifth opens SecretConfigActivity.
        for (int i = 0; i < 5; i++) {
            assertNull(shadowOf(activity).peekNextStartedActivity());
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        }
        assertEquals(SecretConfigActivity.class.getName(), nextClass(activity));

        SecretConfigActivity config = Robolectric.buildActivity(SecretConfigActivity.class).setup().get();
        ((Switch) config.findViewById(R.id.debug_mode_switch)).setChecked(true);
        // Checking the switch sets Application.debugMode and stores debug_mode as true in shared
        // preferences.
        assertTrue(Application.debugMode);
        assertTrue(Application.sharedPreferences.getBoolean("debug_mode", false));
    }
}
