/*
 * Signs the user in, either by checking a stored session token at start or from the email and
 * password form, then hands off to config and location loading. A form login needs an installation
 * id. When none is stored, the code gets a push token, registers the installation, saves the
 * returned id and then calls login; a login error body that names a missing installation restarts
 * that chain. A successful login stores the VPN keys, email and session token, feeds the keys to
 * the connection manager and goes through onLoginSucceeded, which loads the remote config and then
 * the VPN locations. A visible spinner serves as the busy state: while it shows, the action button
 * cancels the call in flight instead of starting one.
 */
package com.bravetro.android.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.velrolio.sdk.GeoIpLookupTask;
import com.velrolio.sdk.Session;
import com.velrolio.sdk.SessionConfig;
import com.velrolio.sdk.UserCredentials;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.InstallationResponse;
import com.bravetro.android.AppPrefs;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.user.AuthManager;
import com.bravetro.android.utils.ApiErrorUtils;
import com.bravetro.android.utils.ApiUtils;
import com.bravetro.android.utils.BrowserUtils;
import com.bravetro.android.utils.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * True while the stored-session check started from onCreate is running. onResume leaves the
     * spinner alone while it is set, and a response, a failure or a displayed error clears it.
     */
    private boolean autoLogin = false;
    /**
     * Set when the automatic check could not reach the server. The next button press then re-runs
     * autoSignIn instead of a form login and unlocks the fields.
     */
    private boolean pendingRetry = false;

    /**
     * Only onNewIntent sets this, from the connectAfterLogin extra; onCreate resets it to false
     * and does not read the launching intent. It is passed on to location loading after login.
     */
    private boolean connectAfterLogin;
    private AppCompatButton actionButton;
    private ImageView spinner;
    private TextInputEditText emailEditText;
    private TextInputEditText passwordEditText;
    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;
    /**
     * The installation or login call in flight, kept so a button press while the spinner shows can
     * cancel it.
     */
    private Call authCall;

    /**
     * Together with tapCount, tracks a burst of logo taps; zero means no burst has started.
     */
    private long firstTapTime = 0;
    private int tapCount = 0;

    public CountDownLatch latch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_new);
        actionButton = findViewById(R.id.actionButton);
        spinner = findViewById(R.id.login_spinner);
        emailLayout = findViewById(R.id.email_layout);
        passwordLayout = findViewById(R.id.password_layout);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);

        connectAfterLogin = false;

        latch = new CountDownLatch(1);

        // Config loading starts on every create, and the forgot-password listener is attached only
        // in its callback.
        ApiUtils.loadConfig(this, (Response response) -> {
            bindForgotPasswordButton(response);
        });

        actionButton.setOnClickListener((View v) -> {
            attemptSignIn(v);
        });

        // A stored session token means an earlier login. The check starts now, and autoLogin stops
        // onResume, which runs after onCreate, from hiding the spinner that autoSignIn just
        // showed.
        if (SaferAppSettings.getSessionToken() != null) {
            autoLogin = true;
            autoSignIn();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // clear FLAG_TRANSLUCENT_STATUS flag:
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.parseColor("#134FD2"));
        }

        Button signUpButton = findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener((View v) -> {
            openSignUp(v);
        });

        ImageView logo = findViewById(R.id.top_logo);
        // The touch result comes from onLogoTouch, which consumes only ACTION_UP.
        logo.setOnTouchListener((View v, MotionEvent event) -> onLogoTouch(v, event));
    }

    private void bindForgotPasswordButton(Response response) {
        Button forgotPswdButton = findViewById(R.id.forgot_password_button);
        forgotPswdButton.setOnClickListener((View v) -> {
            openPasswordRequest(v);
        });
    }

    private void openPasswordRequest(View v) {
        // Open browser
        BrowserUtils.openUrl(this, "https://app.vendor.example/password/request");
    }

    private void attemptSignIn(View v) {
        this.hideError();
        // A visible spinner means a call is running, so the same button acts as cancel; validation
        // happens only when idle.
        if(spinner.getVisibility()!=View.VISIBLE) {
            clearEmailError();
            clearPasswordError();

            if (TextUtils.isEmpty(emailEditText.getText()) ||
                    !Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
                showEmailError(getString(R.string.email_is_invalid));
                return;
            }
            if (TextUtils.isEmpty(passwordEditText.getText())) {
                showPasswordError(getString(R.string.password_must_not_be_empty));
                return;
            }

            // In retry mode the fields still hold the stored email and the fixed mask text that
            // autoSignIn wrote, which is why they pass the checks above. autoSignIn then checks
            // the session again instead of sending these values to login.
            if (pendingRetry) {
                // Do work. Reenable input.
                pendingRetry = false;
                emailEditText.setEnabled(true);
                passwordEditText.setEnabled(true);
                autoSignIn();
            } else {
                signIn();
            }
        }else{//authCall cancel
            if(authCall!=null){
                // Retrofit reports a cancel through onFailure, and the callbacks skip cancelled
                // calls, so the spinner is hidden here instead.
                authCall.cancel();
                hideSpinner();
            }
        }
    }

    private void openSignUp(View v) {
        Intent signUpIntent = new Intent(this, SignUpActivity.class);
        startActivity(signUpIntent);
    }

    private boolean onLogoTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                long now = System.currentTimeMillis();
                // Start a new count if the first tap was more than the interval ago.
                final long MAX_INTERVAL_MILLIS = 10 * 1000;
                if (firstTapTime == 0 || now - firstTapTime > MAX_INTERVAL_MILLIS) {
                    tapCount = 1;
                    firstTapTime = now;
                } else {
                    tapCount++;
                }

                final int TAP_TRIGGER = 5;
                // Example: taps at 0, 2, 4, 6 and 8 seconds reach five and open the config screen,
                // then both counters reset. If the next tap comes at 11 seconds after a first tap
                // at 0, the count restarts at one.
                if (tapCount == TAP_TRIGGER) {
                    tapCount = 0;
                    firstTapTime = 0;
                    startActivity(new Intent(this, SecretConfigActivity.class));
                }
                // Consuming ACTION_UP while other actions return false keeps DOWN unconsumed. The
                // view receives the UP event because the layout makes it clickable.
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a true extra switches the flag on; a later intent without it does not switch it
        // off.
        if (intent != null && intent.getBooleanExtra("connectAfterLogin", false)) {
            connectAfterLogin = true;
        }
    }

    private void requestPushToken(Intent intent) {

        // Asks for the push instance id asynchronously. A failure ends the attempt with the
        // generic login error, and a success goes on to register the installation with the token.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener( new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            hideSpinner();
                            return;
                        }
                        String pushToken = task.getResult().getToken();
                        registerInstallation(pushToken, intent, "5.0 (498)");
                    }
                });
    }

    private void registerInstallation(String pushToken, final Intent intent, String version) {
        // The device id from the connection manager, the push token and a version label identify
        // this installation. The call is stored in authCall so it can be cancelled like a login.
        String uniqueId = VpnConnectionManager.createUniqueId(this);
        authCall =  ApiClient.getInstance().createInstallation(this, uniqueId, pushToken, version);
        authCall.enqueue(new Callback<InstallationResponse>() {
            @Override
            public void onResponse(Call<InstallationResponse> call, Response<InstallationResponse> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "Installation is successful");

                    // The id is saved before authenticate runs, so later calls to signIn skip
                    // registration.
                    String installationId = response.body().getData().getInstallationId();
                    // Save the installation id.
                    SaferAppSettings.setInstallationId(installationId);

                    authenticate(installationId, intent);
                } else {
                    showError(getString(R.string.login_error), getString(R.string.login_error));
                    hideSpinner();
                    Log.e(TAG, "Installation is not successful.");
                    try {
                        Log.e(TAG, response.errorBody().string());
                    } catch (IOException e) {
                        Log.e(TAG, "Exception for error string");
                    }
                }
            }

            @Override
            public void onFailure(Call<InstallationResponse> call, Throwable t) {
                // A cancelled call was already cleaned up by attemptSignIn, so no error is shown.
                // Otherwise showError hides the spinner through displayError.
                if (!call.isCanceled()) {
                    showError(getString(R.string.login_error), getString(R.string.login_error));
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // While the automatic check runs, its spinner stays; every other resume resets the button
        // to its idle sign-in label.
        if (!autoLogin) {
            hideSpinner();
        }
    }

    public void autoSignIn() {
        // Fills the form with the saved email and a fixed mask, so the fields look signed in and
        // pass the non-empty check if the user retries.
        emailEditText.setText(SaferAppSettings.getEmail());
        passwordEditText.setText("******");
        // Without a network the check is not attempted; the fields lock, and pendingRetry makes
        // the next button press call this method again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showError(getString(R.string.no_internet_connection), getString(R.string.no_internet_try_to_sign_in_again));

            // Disable Email / Password fields and sign in button.
            emailEditText.setEnabled(false);
            passwordEditText.setEnabled(false);

            // Next time use this to trigger signIn
            pendingRetry = true;
            return;
        }

        // With the VPN already up, the main screen opens right away, and the session check below
        // still runs.
        if (NetworkUtils.isVpnConnected(this)) {
            Intent home = new Intent(this, MainActivity.class);
            startActivity(home);
        }

        showSpinner();

        // Check if current session is valid.
        ApiClient.getInstance().checkLogin(SaferAppSettings.getSessionToken(), new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Read the account status from the response, whatever its code.
                ApiUtils.parseAccountStatus(response);

                autoLogin = false;
                if (response.isSuccessful()) {
                    // The session is valid, so credentials and VPN keys are loaded from saved
                    // preferences, not from the response, and the same username and password are
                    // saved again before onLoginSucceeded.
                    UserCredentials.setCredentials(AppPrefs.getUsername(), AppPrefs.getPassword());
                    VpnConnectionManager.getInstance().setUsername(AppPrefs.getAccessKey());
                    VpnConnectionManager.getInstance().setPassword(AppPrefs.getSecretKey());
                    com.bravetro.android.Application.appReady = true;
                    AuthManager.getInstance(LoginActivity.this).openPrefs(LoginActivity.this, AppPrefs.getUsername());
                    AppPrefs.saveCredentials(AppPrefs.getUsername(), AppPrefs.getPassword());
                    onLoginSucceeded();
                } else {
                    // The auth helper clears the session on a 401 and answers false on this screen,
                    // so every failure clears the password and falls back to manual sign-in.
                    if (response.code() == 401 && ApiUtils.handleAuthResponse(LoginActivity.this, response)) {
                        onLoginSucceeded();
                        return;
                    }
                    // Any other failure unlocks the fields and empties the password, so the user
                    // has to type it for a form login.
                    hideSpinner();
                    emailEditText.setEnabled(true);
                    passwordEditText.setEnabled(true);
                    passwordEditText.setText("");
                    pendingRetry = false; // Reset the flag. User will sign in. Show normal UI.
                }
            }
            // A failure with no response is treated like having no network: the fields lock and
            // pendingRetry sends the next press back to this check.
            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                Log.d(TAG, "onFailure");
                Log.d(TAG, String.valueOf(t.getMessage()));
                hideSpinner();

                showError(getString(R.string.no_internet_connection), getString(R.string.no_internet_try_to_sign_in_again));

                // Disable Email / Password fields and sign in button.
                emailEditText.setEnabled(false);
                passwordEditText.setEnabled(false);

                pendingRetry = true;

                autoLogin = false;
            }
        });
    }

    public void signIn() {
        // The launching intent is only passed along to registration and authenticate, which hand
        // it back to requestPushToken if the installation has to be registered again.
        final Intent intent = getIntent();
        hideError();

        // The network is checked before the spinner shows, so an offline attempt leaves the button
        // idle.
        if (!NetworkUtils.isNetworkAvailable(LoginActivity.this)) {
            showError(getString(R.string.login_error), getString(R.string.please_check_internet_connection));
            return;
        }

        showSpinner();

        // The stored installation id is passed to authenticate. When none is stored,
        // registration runs first.
        final String installationId = SaferAppSettings.getInstallationId();
        if (installationId == null) {
            // Register the installation first.
            requestPushToken(intent);
        } else {
            authenticate(installationId, intent);
        }
    }

    /**
     * Email and password are trimmed before sending, so leading or trailing spaces in a password
     * are dropped; the same trimmed email is saved on success.
     */
    private void authenticate(String installationId, final Intent intent) {
        // Authenticate
        authCall = ApiClient.getInstance().login(
            emailEditText.getText().toString().trim(),
            passwordEditText.getText().toString().trim(), installationId);
        authCall.enqueue(new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (response.isSuccessful()) {
                    // authCall is cleared only in this success branch; the failure branches keep
                    // the finished call.
                    authCall = null;
                    autoLogin = false;

                    // Check for account status.
                    ApiUtils.parseAccountStatus(response);

                    // The keys are saved first and then read back from settings for the connection
                    // manager. The token comes from the jwt part, and the whole body also goes to
                    // Session.save.
                    SaferAppSettings.setAccessKey(response.body().getData().getVpn().getAccessKey());
                    SaferAppSettings.setSecretKey(response.body().getData().getVpn().getSecretKey());
                    SaferAppSettings.setEmail(emailEditText.getText().toString().trim());
                    VpnConnectionManager.getInstance().setUsername(SaferAppSettings.getAccessKey());
                    VpnConnectionManager.getInstance().setPassword(SaferAppSettings.getSecretKey());
                    SaferAppSettings.setSessionToken(response.body().getData().getJwt().getToken());
                    Session.save(LoginActivity.this, response.body());

                    onLoginSucceeded();
                } else {
                    // A 403 carries a code in its error body that picks both the field and the
                    // text: 1 and 3 go under email, 0 goes under password, and anything else goes
                    // under email with the contact-support text.
                    if (response.code() == 403) {
                        int errorCode = ApiErrorUtils.parseError(response.errorBody()).getCode();
                        switch (errorCode) {
                            case 1:
                                showEmailError(getString(R.string.installation_id_not_found));
                                break;
                            case 0:
                                showPasswordError(getString(R.string.password_is_incorrect));
                                break;
                            case 3:
                                showEmailError(getString(R.string.device_limit_reached));
                                break;
                            default:
                                showEmailError(getString(R.string.unknown_error_please_contact_support));
                        }
                        hideSpinner();
                        return;
                    }
                    // On this screen the auth helper answers false, so a 401 goes on to the
                    // error-body checks below.
                    if (response.code() == 401) {
                        if (ApiUtils.handleAuthResponse(LoginActivity.this, response)) {
                            // Session is OK.
                            onLoginSucceeded();
                            return;
                        }
                    }

                    // For other failures the raw error body is searched for
                    // INSTALLATION_NOT_FOUND. A match re-registers through requestPushToken, which
                    // gets a new id and calls back into authenticate while the spinner stays up.
                    // With no body, or when reading it throws, the stored token is set to an empty
                    // string before the generic error.
                    try {
                        if (response.errorBody() != null) {
                            String errorBody = response.errorBody().string();
                            if (errorBody.contains("INSTALLATION_NOT_FOUND")) {
                                // The installation id is no longer valid: register again.
                                requestPushToken(intent);
                                return;
                            }
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            hideSpinner();
                        } else {
                            SaferAppSettings.setSessionToken("");
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            hideSpinner();
                        }
                    } catch (IOException e) {
                        SaferAppSettings.setSessionToken("");
                        showError(getString(R.string.login_error), getString(R.string.login_error));
                        hideSpinner();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                if (!call.isCanceled()) {
                    showError(getString(R.string.login_error), getString(R.string.login_error));
                    hideSpinner();

                    String error = getString(R.string.invalid_username_or_password_please_try_again);
                    Log.e(TAG, error);
                    Log.e(TAG, String.valueOf(t.getMessage()));
                }
            }
        });
    }

    /**
     * Callable from any thread, since the view work is posted to the UI thread. displayError also
     * hides the spinner and clears autoLogin, so every error ends the busy state.
     */
    public void showError(String title, String desc) {
        runOnUiThread(() -> { displayError(title, desc); });
    }

    private void displayError(String title, String desc) {
        hideSpinner();

        View errorView = findViewById(R.id.error_view);
        AppCompatTextView errorTitleTxt = findViewById(R.id.error_title);
        AppCompatTextView errorDescTxt = findViewById(R.id.error_description);
        errorTitleTxt.setText(title);
        errorDescTxt.setText(desc);
        errorView.setVisibility(View.VISIBLE);
        // Tapping the banner hides it; attemptSignIn also hides it before each attempt.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideError();
            }
        });
        autoLogin = false;
    }

    private void hideError() {
        View errorView = findViewById(R.id.error_view);
        // INVISIBLE keeps the banner's space in the layout, so the form does not shift when it
        // appears or disappears.
        errorView.setVisibility(View.INVISIBLE);
    }

    private void showSpinner() {
        // The background is set again on each call and cast to AnimationDrawable, so this drawable
        // must be an animation list. The button text is emptied so only the animation shows.
        spinner.setBackgroundResource(R.drawable.activity_login_spinner);
        AnimationDrawable animationDrawable = (AnimationDrawable) spinner.getBackground();
        spinner.setVisibility(View.VISIBLE);
        animationDrawable.start();
        actionButton.setText("");
    }

    /**
     * Restores the label that showSpinner emptied. Because attemptSignIn reads the spinner's
     * visibility as its busy flag, this is what returns the button to sign-in mode.
     */
    private void hideSpinner() {
        spinner.setVisibility(View.GONE);
        actionButton.setText(getString(R.string.sign_in));

    }

    private void onLoginSucceeded() {
        // A geo-IP lookup runs only while no SessionConfig sticky event is on the default
        // EventBus. Config then loads again, and its callback loads the VPN locations.
        if (EventBus.getDefault().getStickyEvent(SessionConfig.class) == null) {
            new GeoIpLookupTask().execute();
        }
        com.bravetro.android.Application.appReady = true;
        ApiUtils.loadConfig(this, (Response response) -> {
            handleLoginResponse(response);
        });
    }

    private void handleLoginResponse(Response response) {
        // Forwards the connectAfterLogin flag set by onNewIntent to location loading; the other
        // arguments are fixed here.
        ApiUtils.loadVpnLocations(LoginActivity.this, null, connectAfterLogin, false);
    }

    /**
     * The clear methods below only disable the error, which hides it until the next call here sets
     * and enables it again.
     */
    private void showEmailError(String error) {
        emailLayout.setError(error);
        emailLayout.setErrorEnabled(true);
    }

    private void showPasswordError(String error) {
        passwordLayout.setError(error);
        passwordLayout.setErrorEnabled(true);
    }
    private void clearEmailError() {
        emailLayout.setErrorEnabled(false);
    }

    private void clearPasswordError() {
        passwordLayout.setErrorEnabled(false);
    }
}
