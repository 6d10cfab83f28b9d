/*
 * Runs the sign-up screen: it checks the email and password fields, registers the account with the
 * VPN backend and stores the credentials it returns. A click goes to attemptSignUp. If an
 * installation ID is saved, it goes straight to authenticate with it. If none is saved, it first
 * fetches a Firebase instance ID token, creates an installation with it and saves the new ID. The
 * login spinner's visibility is the shared in-flight flag: showLoading sets it, hideLoading clears
 * it, and showError, the exit of every failing step, calls hideLoading. On success authenticate
 * saves keys, token, session and email, marks the application ready, then loads config followed by
 * VPN locations.
 */
package com.bravetro.android.activities;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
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
import com.velrolio.sdk.Session;
import com.velrolio.sdk.VpnConnectionManager;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.response.AuthResponse;
import com.velrolio.sdk.smb.response.InstallationResponse;
import com.bravetro.android.Application;
import com.bravetro.android.R;
import com.bravetro.android.SaferAppSettings;
import com.bravetro.android.utils.ApiUtils;

import java.io.IOException;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignUpActivity extends BaseActivity {

    /**
     * Its visibility is the in-flight flag: attemptSignUp ignores clicks while it is shown.
     */
    private ImageView loginSpinner;


    private TextInputLayout emailLayout;
    private TextInputLayout passwordLayout;

    private TextInputEditText emailEditText;
    private TextInputEditText passwordEditText;


    /**
     * Submits the form; showLoading clears its label and hideLoading restores it.
     */
    private AppCompatButton actionButton;

    private final static String TAG = SignUpActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.activity_sign_up);

        actionButton = findViewById(R.id.actionButton);
        loginSpinner = findViewById(R.id.login_spinner);


        emailLayout = findViewById(R.id.email_layout);
        passwordLayout = findViewById(R.id.password_layout);

        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);

        // Starts a config load when the screen opens; the response is ignored here.
        ApiUtils.loadConfig(SignUpActivity.this, response -> {
        });
        actionButton.setOnClickListener(view -> attemptSignUp(view));


        Button signInButton = findViewById(R.id.sign_in_button);

        signInButton.setOnClickListener(view -> {
            openLogin(view);
        });
    }


    /**
     * Validates the form and starts the sign-up chain; each validation failure shows an inline
     * error and stops before any network call.
     */
    private void attemptSignUp(View view) {
        if (loginSpinner.getVisibility() == View.VISIBLE) {
            // If it is already performing a login transaction, then ignore the click event
            return;
        }

        // Errors from an earlier attempt are cleared first, so only the current failure shows.
        clearEmailError();
        clearPasswordError();

        // Check for a valid email address.
        if (TextUtils.isEmpty(emailEditText.getText())
                || !Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText()).matches()) {
            showEmailError(getString(R.string.email_is_invalid));
            return;
        }

        // Check for a valid password
        if (TextUtils.isEmpty(passwordEditText.getText().toString().trim())) {
            showPasswordError(getString(R.string.password_must_not_be_empty));
            return;
        }

        // If all the inputs are valid, perform sign up
        String installationId = SaferAppSettings.getInstallationId();
        // The spinner is shown before either branch, which also makes attemptSignUp ignore repeat
        // clicks while the chain runs.
        showLoading();
        // With no stored installation ID, an installation must be created first to obtain one.
        if (installationId == null) {
            // Both values are trimmed here, as the empty check above trims the password.
            fetchTokenAndInstall(
                    emailEditText.getText().toString().trim(),
                    passwordEditText.getText().toString().trim());
        } else {
            authenticate(
                    emailEditText.getText().toString().trim(),
                    passwordEditText.getText().toString().trim(),
                    installationId
            );
        }
    }


    /**
     * Opens the login screen without finishing this one, so Back returns here.
     */
    private void openLogin(View view) {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

    }


    /**
     * Gets the Firebase instance ID token that registerInstallation sends; a failed task logs the
     * cause and shows the login error as both title and text.
     */
    private void fetchTokenAndInstall(String username, String password) {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        String version = "5.0 (498)";

                        registerInstallation(username, password, token, version);
                    }
                });
    }


    /**
     * Creates an installation from a device unique ID, the push token and the app version, then
     * continues to authenticate with the returned ID.
     */
    private void registerInstallation(String username, String password, String token, String appVersion) {
        String uniqueId = VpnConnectionManager.createUniqueId(this);
        ApiClient.getInstance().createInstallation(this, uniqueId, token, appVersion)
                .enqueue(new Callback<InstallationResponse>() {
                    @Override
                    public void onResponse(Call<InstallationResponse> call, Response<InstallationResponse> response) {
                        if (response.isSuccessful()) {
                            Log.d(TAG, "Installation is successful");
                            String installationId = response.body().getData().getInstallationId();
                            // Saved before authenticate, so a later attempt skips the installation
                            // step even if this registration fails.
                            SaferAppSettings.setInstallationId(installationId);
                            authenticate(username, password, installationId);
                        } else {
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            Log.e(TAG, "Installation is not successful.");
                            // The error body is only logged; a failure while reading it is logged
                            // instead.
                            try {
                                Log.e(TAG, response.errorBody().string());
                            } catch (IOException e) {
                                Log.e(TAG, "Exception for error string");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<InstallationResponse> call, Throwable t) {
                        // A canceled call shows no error; String.valueOf keeps a null message
                        // loggable as the text null.
                        if (!call.isCanceled()) {
                            showError(getString(R.string.login_error), getString(R.string.login_error));
                            Log.e(TAG, String.valueOf(t.getMessage()));
                        }
                    }
                });
    }

    /**
     * Registers the account under the given installation ID and, on success, stores the returned
     * credentials before loading config and then locations.
     */
    private void authenticate(String email, String password, String installationId) {
        // Shown here too because this method is also reached from the installation callback.
        showLoading();
        ApiClient.getInstance().register(email, password, installationId, new Callback<AuthResponse>() {
            @Override
            public void onResponse(Call<AuthResponse> call, Response<AuthResponse> response) {
                if (response.isSuccessful()) {
                    ApiUtils.parseAccountStatus(response);

                    // The VPN access and secret keys are saved, then read back from settings to
                    // become the connection manager's username and password.
                    SaferAppSettings.setAccessKey(response.body().getData().getVpn().getAccessKey());
                    SaferAppSettings.setSecretKey(response.body().getData().getVpn().getSecretKey());
                    VpnConnectionManager.getInstance().setUsername(SaferAppSettings.getAccessKey());
                    VpnConnectionManager.getInstance().setPassword(SaferAppSettings.getSecretKey());
                    SaferAppSettings.setSessionToken(response.body().getData().getJwt().getToken());
                    Session.save(SignUpActivity.this, response.body());
                    SaferAppSettings.setEmail(email);

                    // Set only after every credential and the session are stored.
                    Application.appReady = true;

                    // Locations load only after this config load completes; on this path the
                    // spinner stays visible, so further clicks keep being ignored.
                    ApiUtils.loadConfig(SignUpActivity.this, configResponse -> loadLocations(configResponse));

                } else {
                    try {
                        JSONObject responseObj = new JSONObject(response.errorBody().string());
                        // The status is read from the JSON body, not from the HTTP code. Status
                        // 409 shows the server message. Status 422 shows the message nested at
                        // data.password.msg. Any other status shows the unknown error.
                        switch (responseObj.getInt("status")) {
                            case 409:
                                showError(getString(R.string.error), responseObj.getString("message"));
                                break;
                            case 422:
                                showError(getString(R.string.error),
                                        responseObj.getJSONObject("data").getJSONObject("password").getString("msg"));
                                break;
                            default:
                                showError(getString(R.string.error), getString(R.string.unknown_error));
                        }
                    } catch (Exception e) {
                        // Reached when the error body cannot be read or parsed or an expected key
                        // is missing, for example a 422 body without data.password.msg.
                        showError(getString(R.string.error), getString(R.string.unknown_error));
                    }
                }
            }

            // The config response is not passed on; locations load with fixed arguments.
            private void loadLocations(Response response) {
                ApiUtils.loadVpnLocations(SignUpActivity.this,
                        null, false, false);
            }

            @Override
            public void onFailure(Call<AuthResponse> call, Throwable t) {
                // Network-level failures all get the generic unknown-error message.
                showError(getString(R.string.error), getString(R.string.unknown_error));
            }
        });


    }


    /**
     * Shows the error view and hides loading view
     */
    public void showError(String title, String description) {
        // runOnUiThread runs the update at once on the main thread or posts it there from any
        // other thread, since views may only change on the main thread.
        runOnUiThread(() -> showErrorView(title, description));
    }


    /**
     * Shows the error view and hides loading view
     */
    private void showErrorView(String title, String description) {
        // Hiding the spinner first also clears the in-flight flag, so the next click starts a new
        // attempt.
        hideLoading();
        View errorView = findViewById(R.id.error_view);
        AppCompatTextView errorTitle = findViewById(R.id.error_title);
        AppCompatTextView errorDescription = findViewById(R.id.error_description);

        errorTitle.setText(title);
        errorDescription.setText(description);

        errorView.setVisibility(View.VISIBLE);
        // Each call sets a new listener; a tap on the overlay hides it through hideErrorView.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorView();
            }
        });
    }


    /**
     * Shows the loading view
     */
    private void showLoading() {
        // The background is reset on each show, and the cast assumes that drawable resource is an
        // AnimationDrawable.
        loginSpinner.setBackgroundResource(R.drawable.activity_login_spinner);
        AnimationDrawable progressAnimation = (AnimationDrawable) loginSpinner.getBackground();

        loginSpinner.setVisibility(View.VISIBLE);
        progressAnimation.start();

        // clear the button text while the spinner shows
        actionButton.setText("");
    }


    /**
     * Hides the loading view
     */
    private void hideLoading() {
        // GONE lets attemptSignUp accept clicks again, and the label cleared by showLoading is
        // restored.
        loginSpinner.setVisibility(View.GONE);
        actionButton.setText(getString(R.string.sign_in));
    }


    /**
     * Hides the error view
     */
    private void hideErrorView() {
        View errorView = findViewById(R.id.error_view);
        // INVISIBLE keeps the overlay's space in the layout, unlike GONE.
        errorView.setVisibility(View.INVISIBLE);
    }


    /**
     * Shows the error message below email EditText
     */
    private void showEmailError(String message) {
        // The message is set before error display is enabled on the layout.
        emailLayout.setError(message);
        emailLayout.setErrorEnabled(true);
    }

    /**
     * Shows the error message below password EditText
     */
    private void showPasswordError(String message) {
        passwordLayout.setError(message);
        passwordLayout.setErrorEnabled(true);
    }


    /**
     * Hides the email validation error message
     */
    private void clearEmailError() {
        // Disabling error mode removes the message set by showEmailError.
        emailLayout.setErrorEnabled(false);
    }


    /**
     * Hides the password validation error message
     */
    private void clearPasswordError() {
        passwordLayout.setErrorEnabled(false);
    }
}
