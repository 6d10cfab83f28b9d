/*
 * Shows a refer-a-friend screen where a signed-in user can send their invite link by email, SMS,
 * Twitter or Facebook, or copy it from a long-press menu. onCreate first requires
 * Session.current() to be non-null; otherwise it starts login and finishes. It then wires one
 * click handler per share option, and each handler logs an analytics event naming its provider
 * before it builds an intent. All share text is assembled at click time from getInviteLink, which
 * reads the current session. onResume logs a page-open event and refreshes the displayed link each
 * time the screen comes to the front.
 */
package com.bravetro.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.velrolio.sdk.Session;
import com.velrolio.sdk.analytics.AnalyticsTracker;
import com.bravetro.android.R;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.utils.BrowserUtils;
import com.bravetro.android.utils.Fonts;
import com.bravetro.android.views.ColorButton;

import java.util.HashMap;

public class FriendReferralActivity extends Activity {

    private TextView titleTextView;
    private TextView shareTextView;
    private TextView emailTextView;
    private TextView twitterTextView;
    private TextView messageTextView;
    private ColorButton facebookButton;

    /**
     * Account id of the session read in onCreate, sent with every analytics event from this screen
     * so the events are tied to this user.
     */
    private String accountId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The action bar is configured and then hidden, so the layout's own back button is the
        // visible way out.
        ActionBar actionBar = getActionBar();

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setIcon(R.drawable.icons_logo_white);
        actionBar.hide();

        setContentView(R.layout.activity_friends_referral);

        // Without a session there is no account id or invite link. The activity opens login and
        // finishes, and returning here skips wiring handlers that would read the session.
        if (Session.current() == null) {
            ActivityLauncher.startLogin(this, true, false);
            finish();
            return;
        }

        accountId = Session.current().getAccountId();

        shareTextView = findViewById(R.id.friendsShareTextView);

        // A long press on the share text opens the menu built in onCreateContextMenu.
        registerForContextMenu(shareTextView);


        findViewById(R.id.friendsReferralBackButton).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );

        emailTextView = findViewById(R.id.friendsEmailTextView);
        emailTextView.setTypeface(Fonts.buttonFont);
        emailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("ap_share_provider", "email");
                AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_sharing_option_chosen",
                        param);
                Intent intent = new Intent(Intent.ACTION_SEND);
                String inviteLink = getInviteLink();
                intent.putExtra(Intent.EXTRA_SUBJECT, "CloakNet");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "Hey!\n\n" +
                                "I wanted to let you know about CloakNet, a great " +
                                "and easy way to get privacy, security and unrestricted access online.\n\n" +
                                "CloakNet allows you to change your IP address and encrypt your Internet connection so you can browse 100% anonymously, " +
                                "and keep hackers & snoopers from stealing your personal data over unsecured Wi-Fi networks.\n\n" +
                                "Plus, you can use the service to access your favorite streaming sites (like Facebook, Netflix, Spotify, Youtube, etc.), " +
                                "apps and VoIP calling services from anywhere in the world!\n\n" +
                                "I highly recommend it!  Click here to try it today: " + inviteLink);
                // The message/rfc822 type steers the chooser toward email apps, which take the
                // subject and body extras set above.
                intent.setType("message/rfc822");
                startActivity(Intent.createChooser(intent, "Choose app to send email with"));
            }
        });

        messageTextView = findViewById(R.id.friendsMessageTextView);
        messageTextView.setTypeface(Fonts.buttonFont);
        messageTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("ap_share_provider", "sms");
                AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_sharing_option_chosen",
                        param);
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with an empty smsto: URI opens a messaging app with no recipient
                // filled in; the text travels in the sms_body extra such apps read.
                intent.setData(Uri.parse("smsto:"));
                intent.putExtra("sms_body", getShareText());
                startActivity(intent);
            }
        });


        twitterTextView = findViewById(R.id.friendsTwitterTextView);
        twitterTextView.setTypeface(Fonts.buttonFont);
        twitterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("ap_share_provider", "twitter");
                AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_sharing_option_chosen",
                        param);
                Intent tweetIntent = new Intent(android.content.Intent.ACTION_SEND);
                tweetIntent.setType("text/plain");
                tweetIntent.putExtra(android.content.Intent.EXTRA_TEXT, getShareText());
                // The same text is also set as the subject, so a target that reads only the
                // subject still gets the message.
                tweetIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getShareText());

                PackageManager pm = view.getContext().getPackageManager();
                boolean hasTwitter = false;

                // Scans the activities that accept a plain-text send and takes the first whose
                // class name contains com.twitter.android. It pins the intent to that component,
                // so no chooser appears.
                for (ResolveInfo info : pm.queryIntentActivities(tweetIntent, 0)) {
                    if (info.activityInfo.name.contains("com.twitter.android.")) {
                        ComponentName c = new ComponentName(
                                info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name);
                        tweetIntent.setComponent(c);
                        hasTwitter = true;
                        break;
                    }
                }

                // When no such activity is installed, the text goes to BrowserUtils.shareTweet
                // instead.
                if (!hasTwitter) {
                    BrowserUtils.shareTweet(view.getContext(), getShareText());
                } else {
                    view.getContext().startActivity(tweetIntent);
                }
            }
        });

        facebookButton = findViewById(R.id.friendsFacebookButton);
        facebookButton.setTypeface(Fonts.buttonFont);
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                HashMap<String, String> param = new HashMap<>();
                param.put("ap_share_provider", "facebook");
                AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_sharing_option_chosen",
                        param);
                // This intent carries only a subject and no body; the message reaches the user
                // through the clipboard in the dialog below.
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "CloakNet");

                PackageManager pm = view.getContext().getPackageManager();
                boolean hasFb = false;

                for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                    // Takes the first activity whose class name starts with com.facebook.composer.
                    // The NEW_TASK and RESET_TASK_IF_NEEDED flags launch it in its own task.
                    if (info.activityInfo.name.startsWith("com.facebook.composer")) {
                        ComponentName c = new ComponentName(
                                info.activityInfo.applicationInfo.packageName,
                                info.activityInfo.name
                        );
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.setComponent(c);
                        hasFb = true;
                        break;
                    }
                }

                if (!hasFb) {
                    // With no composer found, the site opens through BrowserUtils and nothing is
                    // copied.
                    BrowserUtils.openUrl(view.getContext(), "http://www.facebook.com");
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(FriendReferralActivity.this);
                    builder.setTitle("Hint");
                    builder.setMessage("We prepared the message template for you, it will be copied into the clipboard.\n\n" +
                            "Please paste it into the facebook post and edit as needed.\n\n" +
                            "If you changed your mind, click Go Back");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Got it, continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The share text is copied and the pinned intent started only on
                            // confirm. Go Back or cancelling just dismisses the dialog.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
                            clipboard.setPrimaryClip(ClipData.newPlainText("", getShareText()));
                            view.getContext().startActivity(intent);
                        }
                    });
                    builder.setNegativeButton("Go Back", null);
                    builder.create().show();
                }
            }
        });

        titleTextView = findViewById(R.id.friendsTitleTextView);
        shareTextView = findViewById(R.id.friendsShareTextView);

        titleTextView.setTypeface(Fonts.titleFont);
        shareTextView.setTypeface(Fonts.textFont);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adds a single Copy link item whose id is the long-pressed view's id;
        // onContextItemSelected does not check that id.
        menu.add(0, v.getId(), 0, "Copy link");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);

        // Any selected item copies the bare invite link, not the longer share text, and returning
        // true marks the selection as handled.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", getInviteLink()));
        return true;
    }

    /**
     * Short message used by the SMS, Twitter and Facebook options, ending with the current invite
     * link.
     */
    private String getShareText() {
        return "Hey! I think you will really like CloakNet. It gives you freedom online. Click here to try it! " + getInviteLink();
    }

    private String getInviteLink() {
        // Called on every share and on each resume. It relies on Session.current() being non-null,
        // which onCreate checks before anything else runs.
        return Session.current().getInviteLink();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a share app logs another page-open event.
        AnalyticsTracker.getInstance().trackEvent(accountId, "ae_refer_a_friend_page_open", null);
        // Html.fromHtml turns the br tags into line breaks and the font tag into colored link
        // text, and the link is reread from the session each time.
        shareTextView.setText(Html.fromHtml("Share your invite link: <br><font color='#55acee'>"
                + getInviteLink() + "</font><br> and for every friend who joins, you'll get<BR> 1 FREE month, and they will too!"));
    }
}
