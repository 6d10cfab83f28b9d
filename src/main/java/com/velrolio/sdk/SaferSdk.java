package com.velrolio.sdk;

import android.app.Activity;
import android.util.Log;

import com.bravetro.android.activities.ChoosePlanActivity;
import com.bravetro.android.activities.DispatchActivity;
import com.velrolio.sdk.smb.ApiClient;
import com.velrolio.sdk.smb.params.RegisterRequest;
import com.velrolio.sdk.smb.response.AuthResponse;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * The SDK's entry points for the host app: the screens that pushes open and the free-trial sign-up.
 */
public class SaferSdk {

    private static final String TAG = SaferSdk.class.getSimpleName();
    private static SaferSdk instance;

    /**
     * The instance is created lazily once, and synchronized so two threads cannot each create one.
     */
    public static synchronized SaferSdk getInstance() {
        if (instance == null) {
            instance = new SaferSdk();
        }
        return instance;
    }

    public Class<? extends Activity> getDefaultActivityClass() {
        return DispatchActivity.class;
    }

    public Class<? extends Activity> getExpiredAccountActivityClass() {
        return ChoosePlanActivity.class;
    }

    /**
     * Registers the account, blocking: call it off the main thread. Null on success, else the
     * message to show the user.
     */
    public static String signUp(Activity activity, String email, String password, String deviceId, String conversionData) {
        try {
            Response<AuthResponse> response = ApiClient.getInstance().getApi()
                    .register(new RegisterRequest(email, password, deviceId)).execute();
            if (response.isSuccessful()) {
                return null;
            }
            // The error body can be read only once. A body that is not JSON throws and ends in the
            // generic message.
            JSONObject error = new JSONObject(response.errorBody().string());
            // For 422 the message comes from data.password.msg. If any of these keys is missing, a
            // JSONException gives the generic message.
            if (error.optInt("status") == 422) {
                return error.getJSONObject("data").getJSONObject("password").getString("msg");
            }
            return error.getString("message");
        } catch (Exception e) {
            Log.e(TAG, "sign-up failed", e);
            // Any failure, whether network or parsing, becomes the localized unknown-error text.
            return activity.getString(R.string.unknown_error);
        }
    }
}
