/*
 * Shows a referral screen that shares the signed-in account's invite link, and sends users to
 * login and closes if there is no session. Each share control logs its own Firebase event, then
 * builds an intent. Email uses a chooser, SMS prefills the body, and Twitter targets the installed
 * app or falls back to a browser tweet. Facebook opens its composer after a hint dialog copies the
 * message to the clipboard, or opens the website if no composer is found. Long-pressing the share
 * text copies the link through a context menu. Every text reads the link live from
 * Session.current(), and onResume refreshes the displayed text.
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
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.List;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velrolio.sdk.Session;
import com.bravetro.android.R;
import com.bravetro.android.utils.Fonts;
import com.bravetro.android.utils.ActivityLauncher;
import com.bravetro.android.utils.BrowserUtils;
import com.bravetro.android.views.ColorButton;

public class GetFreeMonthActivity extends Activity {
	private TextView titleView;
	private TextView shareView;
	private TextView emailView;
	private TextView messageView;
	private TextView twitterView;
	private ColorButton facebookButton;
	private String referralCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final ActionBar bar = getActionBar();
		bar.setDisplayShowTitleEnabled(false);
		bar.setIcon(R.drawable.icons_logo_white);
		bar.hide();

		setContentView(R.layout.activity_friends_referral);

		final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(this);
		analytics.logEvent("refer_view", null);

		// Without a session no link exists, so the screen is replaced by login and returns before
		// any view is wired.
		if (Session.current() == null) {
			ActivityLauncher.startLogin(this, true, false);
			finish();
			return;
		}

		referralCode = Session.current().getAccountId();

		titleView = findViewById(R.id.friendsTitleTextView);
		shareView = findViewById(R.id.friendsShareTextView);
		// Long-press on this view goes to onCreateContextMenu and onContextItemSelected below.
		registerForContextMenu(shareView);

		final ImageButton backButton = findViewById(R.id.friendsReferralBackButton);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GetFreeMonthActivity.this.finish();
			}
		});

		emailView = findViewById(R.id.friendsEmailTextView);
		emailView.setTypeface(Fonts.buttonFont);
		emailView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FirebaseAnalytics fbAnalytics = FirebaseAnalytics
						.getInstance(v.getContext());
				fbAnalytics.logEvent("refer_email_clck", null);

				final Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "BraveTro");
				emailIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.refer_recommend_text, getReferralLink()));
				// The message/rfc822 type limits the chooser to apps that accept email.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent,
						"Choose app to send email with"));
			}
		});

		messageView = findViewById(R.id.friendsMessageTextView);
		messageView.setTypeface(Fonts.buttonFont);
		messageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FirebaseAnalytics fbAnalytics = FirebaseAnalytics
						.getInstance(v.getContext());
				fbAnalytics.logEvent("refer_sms_clck", null);

				// ACTION_SENDTO with a bare smsto: URI opens a messaging app with no recipient,
				// and the text goes in the sms_body extra.
				final Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
				sendIntent.setData(Uri.parse("smsto:"));
				sendIntent.putExtra("sms_body", getSmsText());
				startActivity(sendIntent);
			}
		});

		twitterView = findViewById(R.id.friendsTwitterTextView);
		twitterView.setTypeface(Fonts.buttonFont);
		twitterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final FirebaseAnalytics fbAnalytics = FirebaseAnalytics
						.getInstance(v.getContext());
				fbAnalytics.logEvent("refer_twtr_clck", null);

				final Intent twitterIntent = new Intent(Intent.ACTION_SEND);
				twitterIntent.setType("text/plain");
				twitterIntent.putExtra(Intent.EXTRA_TEXT, getTwitterShareText());
				twitterIntent.putExtra(Intent.EXTRA_SUBJECT, getTwitterShareText());
				final PackageManager pm = v.getContext().getPackageManager();
				// Lists the apps that can take a plain-text share and makes the intent explicit
				// for the first activity whose class name contains the Twitter package prefix.
				final List<ResolveInfo> matches = pm.queryIntentActivities(twitterIntent, 0);
				boolean twitterInstalled = false;
				for (final ResolveInfo info : matches) {
					if (info.activityInfo.name.contains("com.twitter.android.")) {
						twitterIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
						twitterInstalled = true;
						break;
					}
				}
				// With no match, BrowserUtils.shareTweet sends the same text another way.
				if(!twitterInstalled) {
					BrowserUtils.shareTweet(v.getContext(), getTwitterShareText());
				} else {
					v.getContext().startActivity(twitterIntent);
				}
			}
		});

		facebookButton = findViewById(R.id.friendsFacebookButton);
		facebookButton.setTypeface(Fonts.buttonFont);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final FirebaseAnalytics fbAnalytics = FirebaseAnalytics
						.getInstance(v.getContext());
				fbAnalytics.logEvent("refer_fb_clck", null);

				// This intent carries no EXTRA_TEXT; the message reaches Facebook only through the
				// clipboard in the dialog below.
				final Intent facebookIntent = new Intent(Intent.ACTION_SEND);
				facebookIntent.setType("text/plain");
				facebookIntent.putExtra(Intent.EXTRA_SUBJECT, "BraveTro");
				final PackageManager pm = v.getContext().getPackageManager();
				final List<ResolveInfo> matches = pm.queryIntentActivities(facebookIntent, 0);
				boolean facebookInstalled = false;
				for (final ResolveInfo info : matches) {
					if (info.activityInfo.name.startsWith("com.facebook.composer")) {
						// A matching composer activity gets the launcher category, new-task flags
						// and an explicit component.
						facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						facebookIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
						facebookInstalled = true;
						break;
					}
				}
				if(!facebookInstalled) {
					BrowserUtils.openUrl(v.getContext(), "http://www.facebook.com");
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GetFreeMonthActivity.this);
					alertDialogBuilder.setTitle(R.string.hint);
					alertDialogBuilder.setMessage(R.string.we_prepared_message_template);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.setPositiveButton(R.string.got_it_continue, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The SMS text is copied first so it is on the clipboard when the
							// composer opens; "Go back" just closes the dialog.
							ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("", getSmsText());
							clipboard.setPrimaryClip(clip);
							v.getContext().startActivity(facebookIntent);
						}
					});
					alertDialogBuilder.setNegativeButton(R.string.go_back, null);
					alertDialogBuilder.create().show();
				}
			}
		});

		titleView.setTypeface(Fonts.titleFont);
		shareView.setTypeface(Fonts.textFont);
	}

	private String getTwitterShareText() {
		// Text fixed in code with the live referral link appended.
		return "I use @BraveTro to secure and unblock the web! Sign up and we both get 1 FREE month! " + getReferralLink();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// One item, using the long-pressed view's id as its item id.
		menu.add(0, v.getId(), 0, R.string.copy_link);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Any selected item copies the referral link and returns true to mark the selection
		// handled.
		super.onContextItemSelected(item);
		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("", getReferralLink());
		clipboard.setPrimaryClip(clip);
		return true;
	}

	private String getSmsText() {
		// Formats the referral link into the string resource.
		return this.getString(R.string.hey_i_think_you_will_really_like_bravetro, getReferralLink());
	}

	private String getReferralLink() {
		// Read on each call, so it needs a current session, which onCreate checks before wiring
		// any view.
		return Session.current().getInviteLink();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Rebuilds the HTML share text on every resume, so the shown link matches the current
		// session.
		shareView.setText(Html.fromHtml(getString(R.string.get_30_free_days, getReferralLink())));
	}
}
