/*
 * Downloads an image on a shared two-thread pool, decodes it, caches up to 64 bitmaps by address,
 * and sets the bitmap on the view from the main thread. The view's tag holds the address asked for
 * last, so a late download for an earlier request is dropped.
 */
package com.bravetro.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads images from the web into image views off the main thread, keeping the decoded ones.
 */
public class ImageLoader {

    private static final LruCache<String, Bitmap> cache = new LruCache<>(64);
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
    }

    public void display(final String url, final ImageView imageView) {
        // The tag is set before the cache check so that any download still pending for an earlier
        // address on this view is ignored when it finishes.
        imageView.setTag(url);
        Bitmap cached = cache.get(url);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // The pool is static, so all loaders share its two threads. At most two downloads run at
        // once and the rest wait in the queue.
        executor.execute(() -> {
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                 InputStream in = response.body().byteStream()) {
                final Bitmap bitmap = BitmapFactory.decodeStream(in);
                // A body that does not decode as an image gives null. Nothing is cached and the
                // view keeps what it shows.
                if (bitmap == null) {
                    return;
                }
                cache.put(url, bitmap);
                mainHandler.post(() -> {
                    // a recycled row may show another location by now
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            } catch (Exception e) {
                // Network and decode failures are only logged, and the view is left as it was.
                android.util.Log.d("ImageLoader", "no image at " + url + ": " + e.getMessage());
            }
        });
    }
}
