/*
 * Checks the invite screens under Robolectric: GetFreeMonthActivity's mail, SMS, copy, Twitter and
 * Facebook actions, and FriendReferralActivity's sharing and server-side tracking. Every test
 * except the no-session one signs in a new account through AppTestHost. Each share is checked
 * against the invite link that Session.current() reports for that account. install registers
 * another package's ACTION_SEND activity, which moves a button from its web path to its app path.
 * logged reads events from FirebaseAnalytics, whose list freeMonth clears first.
 */
package com.bravetro.android.activities;

import static com.velrolio.sdk.smb.Calls.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.util.Pair;
import android.widget.TextView;

import com.bravetro.android.AppTestHost;
import com.bravetro.android.R;
import com.bravetro.android.views.ColorButton;
import com.bravetro.stubs.ApiServer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseConfig;
import com.velrolio.sdk.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


/** The screens that invite friends: GetFreeMonthActivity and the other version, FriendReferralActivity. */
@RunWith(RobolectricTestRunner.class)
public class ReferralScreensTest {

    private static String link() {
        // Read afresh on each call, so it reflects the account signed in by the current test.
        return Session.current().getInviteLink();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static boolean logged(String event) {
        // Matches on the event name only; parameters are ignored.
        for (Pair<String, ?> e : FirebaseAnalytics.getInstance(null).getLoggedEvents()) {
            if (e.first.equals(event)) {
                return true;
            }
        }
        return false;
    }

    /** A share target on the phone: an activity of another app that takes ACTION_SEND text. */
    private static void install(String pkg, String activityName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activityName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        // Registered for ACTION_SEND with type text/plain, so only queries for that intent find
        // the activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }


    private static GetFreeMonthActivity freeMonth() throws Exception {
        AppTestHost.signInNewAccount();
        // Clearing the events first means logged sees only what this screen logs.
        FirebaseAnalytics.getInstance(null).getLoggedEvents().clear();
        // MainActivity's FREE_VPN row starts it with a plain intent.
        return Robolectric.buildActivity(GetFreeMonthActivity.class).setup().get();
    }

    @Test
    public void freeMonthWithoutSessionSendsToLogin() {
        // Only create is run, and with no sign-in the screen redirects to login and finishes from
        // there.
        GetFreeMonthActivity activity = Robolectric.buildActivity(GetFreeMonthActivity.class).create().get();
        assertEquals(LoginActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void freeMonthSharesByMailAndSmsAndCopiesTheLink() throws Exception {
        GetFreeMonthActivity activity = freeMonth();
        TextView share = activity.findViewById(R.id.friendsShareTextView);
        assertTrue(share.getText().toString().contains(link()));
        assertTrue(logged("refer_view"));

        activity.findViewById(R.id.friendsEmailTextView).performClick();
        // The mail option opens a chooser, and the prepared mail is its inner intent.
        Intent chooser = next(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.refer_recommend_text, link()), mail.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.friendsMessageTextView).performClick();
        Intent sms = next(activity);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS text travels in the "sms_body" extra rather than EXTRA_TEXT.
        assertEquals(activity.getString(R.string.hey_i_think_you_will_really_like_bravetro, link()), sms.getStringExtra("sms_body"));
        assertTrue(logged("refer_email_clck") && logged("refer_sms_clck"));

        share.performLongClick();
        // The long click opens a list dialog, and its first item copies the link.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void freeMonthTweetsThroughTheAppOrTheWeb() throws Exception {
        GetFreeMonthActivity activity = freeMonth();
        activity.findViewById(R.id.friendsTwitterTextView).performClick();
        Intent web = next(activity);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // With no Twitter app installed, the tweet opens in the browser.
        assertTrue(web.getData().toString().startsWith("https://twitter.com/intent/tweet?text="));

        install("com.twitter.android", "com.twitter.android.composer.ComposerActivity");
        activity.findViewById(R.id.friendsTwitterTextView).performClick();
        // After install, the same button targets the registered composer, and the text ends with
        // the invite link.
        Intent app = next(activity);
        assertEquals("com.twitter.android.composer.ComposerActivity", app.getComponent().getClassName());
        assertTrue(app.getStringExtra(Intent.EXTRA_TEXT).endsWith(link()));
        assertTrue(logged("refer_twtr_clck"));
    }

    @Test
    public void freeMonthPostsThroughTheFacebookComposerOrTheSite() throws Exception {
        GetFreeMonthActivity activity = freeMonth();
        activity.findViewById(R.id.friendsFacebookButton).performClick();
        // With no Facebook app installed, the button opens the site.
        assertEquals("http://www.facebook.com", next(activity).getData().toString());

        install("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler");
        activity.findViewById(R.id.friendsFacebookButton).performClick();
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.we_prepared_message_template), shadowOf(hint).getMessage().toString());
        // Confirming the hint copies the message and then opens the composer.
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Main-thread work is drained so the copy and the launch have happened before either is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(activity.getString(R.string.hey_i_think_you_will_really_like_bravetro, link()),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(new ComponentName("com.facebook.katana", "com.facebook.composer.shareintent.ImplicitShareIntentHandler"),
                next(activity).getComponent());
        assertTrue(logged("refer_fb_clck"));
    }

    @Test
    public void friendReferralSharesAndTracksThroughTheTracker() throws Exception {
        // The server is taken before sign-in, so the events recorded during this test can be read
        // from it afterwards.
        ApiServer server = AppTestHost.servers();
        AppTestHost.signInNewAccount();
        // The login screen's GeoIpLookupTask leaves the Parse config, which names the analytics link.
        ParseConfig.get();
        Context app = RuntimeEnvironment.getApplication();
        // getActivityInfo throws if FriendReferralActivity is not declared in the manifest.
        assertNotNull(app.getPackageManager().getActivityInfo(new ComponentName(app, FriendReferralActivity.class), 0));

        FriendReferralActivity activity = Robolectric.buildActivity(FriendReferralActivity.class).setup().get();
        assertTrue(((TextView) activity.findViewById(R.id.friendsShareTextView)).getText().toString().contains(link()));
        assertTrue(activity.findViewById(R.id.friendsFacebookButton) instanceof ColorButton);
        activity.findViewById(R.id.friendsEmailTextView).performClick();
        Intent mail = next(activity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link()));

        String account = Session.current().getAccountId();
        // Both events arrive asynchronously, so the check repeats until the page-open event and
        // the email-choice event are both on the server.
        until(() -> tracked(server, account, "ae_refer_a_friend_page_open", null)
                && tracked(server, account, "ae_refer_a_friend_page_sharing_option_chosen", "email"));
    }

    private static boolean tracked(ApiServer server, String account, String event, String provider) {
        // An event matches on identity and event name; a null provider accepts any
        // ap_share_provider.
        return server.analyticsEvents().stream().anyMatch(e -> account.equals(e.get("identity"))
                && event.equals(e.get("eventname")) && (provider == null || provider.equals(e.get("ap_share_provider"))));
    }
}
