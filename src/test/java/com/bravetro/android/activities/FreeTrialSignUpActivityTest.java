/*
 * Tests the free-trial sign-up screen, started with an email and password in its intent, and the
 * congratulations screen that follows it. Setup starts the servers and registers the test on the
 * default EventBus, so onSignUp keeps the last SignUpEvent in posted. tearDown unregisters it, so
 * the bus stops delivering to this instance once the test ends. The cases cover input refused up
 * front, a new account ending on the plans offer, an account whose trial is used, a server that
 * cannot be reached, and a run that resumes from preferences an earlier instance saved.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.bravetro.android.AppTestHost;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.fragments.PlansFragment;
import com.bravetro.android.fragments.SignUpFragment;
import com.bravetro.android.utils.SignUpEvent;
import com.parse.ParseConfig;
import com.velrolio.sdk.UserCredentials;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.Calls;
import com.velrolio.sdk.smb.response.AuthResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.UUID;

/** The free-trial sign-up and the congratulations screen that follows it. */
@RunWith(RobolectricTestRunner.class)
public class FreeTrialSignUpActivityTest {

    /**
     * The last SignUpEvent the bus delivered, or null if there was none. A null at the end of a
     * test shows the screen posted nothing.
     */
    private SignUpEvent posted;

    @Subscribe
    public void onSignUp(SignUpEvent event) {
        posted = event;
    }

    @Before
    public void setUp() throws Exception {
        AppTestHost.servers();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** The intent another screen starts the free-trial sign-up with. */
    private static Intent intent(String email, String password) {
        // createIntent takes a calling activity, so a bare Activity is created just to build the
        // intent the way a caller would.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        return FreeTrialSignUpActivity.createIntent(caller, email, password);
    }

    private static FreeTrialSignUpActivity start(String email, String password) {
        return start(intent(email, password));
    }

    private static FreeTrialSignUpActivity start(Intent intent) {
        return Robolectric.buildActivity(FreeTrialSignUpActivity.class, intent).setup().get();
    }

    private static Object shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Writes the stored UserCredentials into a fresh Bundle and reads back the email under
     * user_email.
     */
    private static String credentialsEmail() {
        Bundle b = new Bundle();
        UserCredentials.putCredentials(b);
        return b.getString("user_email");
    }

    @Test
    public void congratulationsContinuesToMainAndIgnoresBack() {
        CongratulationsActivity activity = Robolectric.buildActivity(CongratulationsActivity.class).setup().get();
        // Back is swallowed and the screen stays open. The continue button finishes it after
        // starting MainActivity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.continueGreenButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badEmailAndShortPasswordToastAndGoBack() {
        // Both problems are reported in one toast: the email message, a newline, then the
        // password-length message. The screen then finishes.
        FreeTrialSignUpActivity activity = start("not-an-email", "12345");
        assertEquals(activity.getString(R.string.email_is_invalid_please_provide_valid_s) + "\n"
                + activity.getString(R.string.minimal_password_length), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpRegistersAndShowsPlans() throws Exception {
        String email = UUID.randomUUID() + "@example.com";
        ActivityController<FreeTrialSignUpActivity> controller =
                Robolectric.buildActivity(FreeTrialSignUpActivity.class, intent(email, "secret1")).setup();
        FreeTrialSignUpActivity activity = controller.get();
        // The first fragment, under PlansFragment once the API has answered.
        assertTrue(activity.getFragmentManager().getFragments().get(0) instanceof SignUpFragment);

        // until polls while the sign-up runs. Once PlansFragment fills the container, the
        // credentials hold the new email and CongratulationsActivity has been started.
        until(() -> shown(activity) instanceof PlansFragment);
        assertEquals(email, credentialsEmail());
        assertEquals(CongratulationsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.see_plans_button).performClick();
        assertEquals(ChoosePlanActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from the browser: the screen does not sign up again
        controller.pause().resume();
        // A fixed wait is used because the check is that nothing happens. One second plus a looper
        // drain gives any work from the resume time to finish the screen or post a SignUpEvent.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertNull(posted);
    }

    @Test
    public void usedFreeTrialShowsTheDialogThatOpensPricing() throws Exception {
        // The login screen's GeoIpLookupTask leaves the Parse config.
        ParseConfig config = ParseConfig.get();
        // The dialog for an account whose free trial is already used only appears once the answer
        // arrives, so the test polls for it.
        FreeTrialSignUpActivity activity = start("paid@example.com", "secret1");
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("This account has already received a free trial."));
        // The positive button opens a VIEW intent on urlPricingPage from the ParseConfig read
        // before start, then the screen finishes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent pricing = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pricing.getAction());
        assertEquals(config.getString("urlPricingPage"), pricing.getData().toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableServerToastsAndGoesBack() throws Exception {
        int closedPort;
        // Binding port 0 lets the system pick a free loopback port. Closing the socket at the end
        // of the try leaves that port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // Inside the block the API address points at the closed port. The failure must end in the
        // unknown_error toast and a finished screen.
        AppTestHost.withApiAt("http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + closedPort, () -> {
            FreeTrialSignUpActivity activity = start(UUID.randomUUID() + "@example.com", "secret1");
            until(activity::isFinishing);
            assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void interruptedSignUpResumesFromThePrefsAndPostsTheEvent() {
        // The interrupted run had registered the account before the activity went away.
        String email = UUID.randomUUID() + "@example.com";
        // Calls.await blocks until the register callback returns, so the account exists before any
        // screen starts.
        Calls.<AuthResponse>await(cb -> ApiClient.getInstance().register(email, "secret1", null, cb));
        // Only create and saveInstanceState run, with no resume to carry on the sign-up. The saved
        // ft_password must not contain the plain password text.
        Robolectric.buildActivity(FreeTrialSignUpActivity.class, intent(email, "secret1")).create().saveInstanceState(new Bundle());
        assertFalse(Application.sharedPreferences.getString("ft_password", "").contains("secret1"));
        // This bare intent carries no email or password. The screen must take them from what the
        // previous instance saved, keep the credentials, post a SignUpEvent with both, and finish.
        FreeTrialSignUpActivity activity = start(new Intent(Application.appContext, FreeTrialSignUpActivity.class));

        until(activity::isFinishing);
        assertEquals(email, credentialsEmail());
        assertEquals(email, posted.email);
        assertEquals("secret1", posted.password);
    }
}
