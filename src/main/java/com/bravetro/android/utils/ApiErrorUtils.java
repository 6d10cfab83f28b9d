/*
 * Turns Retrofit error responses into an ApiError by parsing the JSON error body for its integer
 * status and code. It then maps the HTTP status, and for some statuses the parsed code, to a
 * string resource shown in a one-button dialog, or to a log line. Each public entry point calls
 * parseError first, so the error body is read there and is not available to read again afterwards.
 */
package com.bravetro.android.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.bravetro.android.R;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class ApiErrorUtils {

    /**
     * Reads the whole body as a string, which consumes it, then takes "status" and "code" from the
     * JSON object. If reading fails, or a key is missing or not an integer, isError is set true;
     * fields parsed before the failure keep their values and the rest stay 0. The body must not be
     * null, because only JSONException and IOException are caught.
     */
    public static ApiError parseError(ResponseBody errorBody) {
        ApiError error = new ApiError();
        try {
            JSONObject json = new JSONObject(errorBody.string());
            error.status = json.getInt("status");
            error.code = json.getInt("code");
            error.isError = false;

            Log.e("ApiErrorUtils", "Error status: " + error.status + ", error code: " + error.code);
        } catch (JSONException | IOException e) {
            error.isError = true;
        }
        return error;
    }

    public static void showError(final Context context, Response response) {
        ApiError error = parseError(response.errorBody());
        String errorMsg = context.getString(R.string.unknown_error);
        // Only 404 and 409 get their own messages; every other status keeps the unknown-error
        // text, and the dialog appears only for an Activity context.
        switch (response.code()) {
            case 404:
                errorMsg = context.getString(R.string.favorite_is_not_found);
                break;
            case 409:
                errorMsg = context.getString(R.string.favorite_already);
                break;
        }
        DialogUtils.showDialog(context, R.string.login, errorMsg, null);
    }

    public static void showLoginError(final Context context, Response response) {
        ApiErrorUtils.ApiError error = ApiErrorUtils.parseError(response.errorBody());
        String errorMsg = context.getString(R.string.unknown_error);
        // Only a 400 is examined further: body code 1 or 2 picks a message, and any other code or
        // status falls back to unknown error.
        switch (response.code()) {
            case 400:
                switch (error.code) {
                    case 1:
                        errorMsg = context.getString(R.string.installation_id_not_found);
                        break;
                    case 2:
                        errorMsg = context.getString(R.string.installation_id_does_not_belong_to_the_session);
                        break;
                }
                break;
        }
        // Pressing OK reopens login. The Activity cast in startLogin holds here, because
        // showDialog shows nothing for a context that is not an Activity.
        DialogUtils.showDialog(context, R.string.login, errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startLogin(context, true, false);
            }
        });
    }

    /**
     * Only a 401 whose body code is 1 logs a specific text; an unparsable body leaves code 0 and
     * logs "Unknown error".
     */
    public static void logError(Response response) {
        ApiError error = parseError(response.errorBody());
        String errorMsg = "Unknown error";
        switch (response.code()) {
            case 401:
                switch (error.code) {
                    case 1:
                        errorMsg = "No session token";
                        break;
                }
                break;
        }
        Log.e("ApiErrorUtils", errorMsg);
    }

    /**
     * The enclosing class can read these private fields directly under Java's nested-class rules;
     * other code sees only the code.
     */
    public static class ApiError {
        private boolean isError;
        private int status;
        private int code;

        public int getCode() {
            return code;
        }
    }
}
