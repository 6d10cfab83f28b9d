/*
 * Runs a free-trial sign-up with no further input: on the first resume it checks the email and
 * password from the launching intent, or from shared preferences after a restart, then calls
 * SaferSdk.signUp on a background AsyncTask and routes the result. A null result counts as
 * success: it logs analytics, stores the credentials and shows PlansFragment. "Already activated"
 * posts a SignUpEvent on EventBus, and the exact already-used-trial text opens the pricing page.
 * Any other text is shown as an error. The ft_signup_in_progress flag plus the saved email and
 * encrypted password let a recreated activity get its credentials back, and the resumed flag keeps
 * navigation and fragment changes to the foreground.
 */
package com.bravetro.android.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseConfig;
import com.velrolio.sdk.UserCredentials;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.OnboardingHelper;
import com.velrolio.sdk.SaferSdk;
import com.velrolio.sdk.config.ConfigReader;
import com.bravetro.android.AnalyticsHelper;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.fragments.PlansFragment;
import com.bravetro.android.fragments.SignUpFragment;
import com.bravetro.android.utils.BrowserUtils;
import com.bravetro.android.utils.CryptoUtils;
import com.bravetro.android.utils.DialogUtils;
import com.bravetro.android.utils.SignUpEvent;

import org.greenrobot.eventbus.EventBus;

public class FreeTrialSignUpActivity extends Activity {
	/**
	 * Fills email and password from its params on the worker thread, and handleResult reads them
	 * back on the main thread after doInBackground returns.
	 */
	private class SignUpTask extends AsyncTask<String, Void, String> {
		private String email;
		private String password;
		/**
		 * Set true only for "Already activated"; a normal success is a null result, not this flag.
		 */
		private boolean succeeded;

		@Override
		protected String doInBackground(String... params) {
			return signUp(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult(result);
		}

		/**
		 * params[0] is the email and params[1] the password, matching the execute call in
		 * attemptSignUp; a missing conversionData key falls back to the default passed here.
		 */
		protected String signUp(String... params) {
			email = params[0];
			password = params[1];

			final SharedPreferences prefs = Application.sharedPreferences;
			final String conversionData = prefs.getString(
					"conversionData", "");

			// handleResult treats a null return as a completed sign-up and any non-null string as
			// a message to act on.
			return SaferSdk.signUp(FreeTrialSignUpActivity.this, email, password,
					VpnConnectionManager.createUniqueId(FreeTrialSignUpActivity.this), conversionData);

		}

		protected void handleResult(String result) {
			if ("Already activated".equals(result)) {
				AnalyticsHelper.reset();
				succeeded = true;
			}

			//////Handles free trial logic here
			if ("This account has already received a free trial. To continue enjoying BraveTro sign up for a plan by clicking the OK button".equals(result)) {
				//alert user that they have already recieved free trial, close activity and go to plans page
				String ftDetailsMsg = "This account has already received a free trial. To continue enjoying BraveTro sign up for a plan by clicking the OK button";
				// The OK handler returns RESULT_CANCELED with the message in extra "msg", opens
				// the urlPricingPage URI from the current Parse config in a browser, then
				// finishes.
				DialogUtils.showMessageDialog(
						FreeTrialSignUpActivity.this,
						R.string.warning,
						ftDetailsMsg,
						R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface id, int which) {
								Intent i = new Intent();
								i.putExtra("msg", "This account has already received a free trial. To continue enjoying BraveTro sign up for a plan by clicking the OK button");
								setResult(RESULT_CANCELED, i);
								//get url for plans page from config
								final ParseConfig config = ParseConfig.getCurrentConfig();
								final Uri url = ConfigReader.getUri("urlPricingPage", config);
								BrowserUtils.openUrl(FreeTrialSignUpActivity.this, url.toString());
								finish();
							}
						});

			} else if (succeeded) {
				// Back navigation happens only while in the foreground, but the SignUpEvent below
				// is posted either way.
				if (resumed) {
					onBackPressed();
				}

				final SignUpEvent event = new SignUpEvent(email, password);
				EventBus.getDefault().post(event);
			} else if (result != null) {
				// The server text goes to Firebase as signup_err_desc, and the in-progress flag is
				// cleared so a later onCreate does not reload the stored credentials.
				final Bundle b = new Bundle();
				b.putString("signup_err_desc", result);
				final FirebaseAnalytics analytics = FirebaseAnalytics
						.getInstance(FreeTrialSignUpActivity.this);
				analytics.logEvent("sign_up_error", b);

				clearSignUpInProgress();

				// This text ends with a period, so it does not match the dialog check above; the
				// caller gets the message in extra "msg" with RESULT_CANCELED, with no dialog.
				if ("This account has already received a free trial. To continue enjoying BraveTro sign up for a plan by clicking the OK button.".equals(result)) {
					if (resumed) {
						Intent i = new Intent();
						i.putExtra("msg", result);
						setResult(RESULT_CANCELED, i);
						finish();
					}
				} else {
					// Any other message is toasted and the activity backs out, which reports
					// RESULT_OK through onBackPressed.
					FreeTrialSignUpActivity.this.showToast(
							FreeTrialSignUpActivity.this, result);
					if (resumed) {
						onBackPressed();
					}
				}
			} else {
				final FirebaseAnalytics analytics = FirebaseAnalytics
						.getInstance(FreeTrialSignUpActivity.this);
				analytics.logEvent("sign_up", null);
				// Credentials are registered with the SDK and analytics before the flag is cleared
				// and onboarding is told the sign-up completed.
				UserCredentials.setCredentials(email, password);
				AnalyticsHelper.reset();
				AnalyticsHelper.setUser(email, password);

				clearSignUpInProgress();

				OnboardingHelper.onSignUpCompleted(FreeTrialSignUpActivity.this);
				// A fragment commit after onSaveInstanceState throws IllegalStateException, so
				// PlansFragment is added only while resumed.
				if (resumed) {
					final FragmentManager fm = getFragmentManager();
					fm.beginTransaction()
							.add(R.id.fragment_container, new PlansFragment())
							.commit();
				}
			}
		}
	}

	/**
	 * True between onResume and onPause; read by handleResult before any navigation or fragment
	 * change.
	 */
	private boolean resumed;
	private boolean signUpStarted;
	private String email;
	private String password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_free_trial_signup);

		resumed = false;

		final Intent intent = getIntent();
		email = intent.getStringExtra("email");
		password = intent.getStringExtra("password");

		// A restored instance, or a flag still set from an earlier save, replaces the intent
		// extras with the stored email and decrypted password.
		if (savedInstanceState != null || Application.sharedPreferences.getBoolean(
				"ft_signup_in_progress", false)) {
			final SharedPreferences prefs = Application.sharedPreferences;
			email = prefs.getString("ft_email", null);
			password = CryptoUtils.decrypt(prefs.getString("ft_password", null));

			UserCredentials.setCredentials(email, password);
		}

		final FragmentManager fm = getFragmentManager();
		final FragmentTransaction transaction = fm.beginTransaction();
		final Fragment f = new SignUpFragment();

		// SignUpFragment is added on every onCreate, including a recreation.
		transaction.add(R.id.fragment_container, f).commit();
	}

	@Override
	public void onBackPressed() {
		// Any back exit, whether user or code driven, reports RESULT_OK to the caller.
		setResult(RESULT_OK);

		super.onBackPressed();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the credentials so onCreate can recover them. The flag is written only when the
		// key is absent, so once clearSignUpInProgress has stored false, later saves keep it
		// false.
		super.onSaveInstanceState(outState);

		final SharedPreferences prefs = Application.sharedPreferences;
		final Editor editor = prefs.edit();
		editor.putString("ft_email", email);
		editor.putString("ft_password", CryptoUtils.encrypt(password));
		if (!prefs.contains("ft_signup_in_progress")) {
			editor.putBoolean("ft_signup_in_progress", true);
		}
		editor.commit();
	}

	/**
	 * Packs the two extras that onCreate reads back as email and password.
	 */
	public static Intent createIntent(Activity activity, String email,
			String password) {
		final Intent intent = new Intent(activity, FreeTrialSignUpActivity.class);
		intent.putExtra("email", email);
		intent.putExtra("password", password);

		return intent;
	}

	/**
	 * Both fields are checked before any network call. For example, "a@b" with "abc12" gives the
	 * invalid-email text plus a newline plus the length text (5 < 6). One toast shows it and the
	 * activity backs out.
	 */
	private void attemptSignUp() {
		final String email = this.email;
		String errorMessage = validateEmail(email);
		final String password = this.password;

		String pError = null;
		if (password.length() < 6) {
			pError = getString(R.string.minimal_password_length);
		}

		if (errorMessage != null && pError != null) {
			errorMessage = errorMessage + "\n" + pError;
		} else if (pError != null) {
			errorMessage = pError;
		}

		if (errorMessage != null) {
			showToast(FreeTrialSignUpActivity.this, errorMessage);

			onBackPressed();
		} else {
			final AsyncTask<String, Void, String> task = new SignUpTask();
			task.execute(email, password);
		}
	}

	/**
	 * Returns null when the address is non-empty and matches Patterns.EMAIL_ADDRESS, else the
	 * matching error string.
	 */
	private String validateEmail(CharSequence email) {
		String result = null;
		if (TextUtils.isEmpty(email)) {
			result = getString(R.string.please_provide_your_email);
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			result = getString(R.string.email_is_invalid_please_provide_valid_s);
		}

		return result;
	}

	private void showToast(Activity activity, String text) {
		// Long duration, centred on screen with no offset.
		final Toast toast = Toast.makeText(activity, text, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Stores false rather than removing the key, which stops onSaveInstanceState from setting the
	 * flag back to true.
	 */
	private void clearSignUpInProgress() {
		final SharedPreferences prefs = Application.sharedPreferences;
		final Editor editor = prefs.edit();
		editor.putBoolean("ft_signup_in_progress", false);
		editor.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set before attemptSignUp so a result that arrives quickly can already navigate.
		resumed = true;

		// Once per activity: a resume after the browser or the background does not sign up again.
		if (!signUpStarted) {
			signUpStarted = true;
			attemptSignUp();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// From here until the next resume, handleResult skips back navigation and fragment
		// commits.
		resumed = false;
	}
}
