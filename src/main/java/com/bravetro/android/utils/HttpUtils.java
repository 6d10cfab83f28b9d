package com.bravetro.android.utils;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking HTTP GET; call it off the main thread.
 */
public class HttpUtils {

    /**
     * One client serves every call, so its connection pool and threads are reused.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** The body of a successful answer, else null. */
    public static String get(String url) throws IOException {
        // Closing the response releases its connection. Non-IO exceptions are not caught here.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.isSuccessful() && response.body() != null ? response.body().string() : null;
        }
    }
}
