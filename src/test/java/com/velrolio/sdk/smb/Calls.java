package com.velrolio.sdk.smb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Waits for answers that arrive on other threads or the main looper, with a time limit.
 */
public final class Calls {

    private Calls() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Runs the tasks queued on Robolectric's main looper, where Retrofit delivers enqueue
            // callbacks on Android; without this the callback never runs.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts an enqueue-style request with a callback and returns its answer. */
    public static <T> Response<T> await(Consumer<Callback<T>> request) {
        // Holds either the Response or the failure's Throwable; null means no answer yet.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                result.set(response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                result.set(t);
            }
        });
        until(() -> result.get() != null);
        // A transport failure fails the test with its cause; HTTP error codes still come back as a
        // Response.
        if (result.get() instanceof Throwable) {
            throw new AssertionError((Throwable) result.get());
        }
        @SuppressWarnings("unchecked")
        Response<T> response = (Response<T>) result.get();
        return response;
    }
}
