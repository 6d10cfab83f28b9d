package com.bravetro.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens web pages in the phone's browser.
 */
public class BrowserUtils {

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Shares the text through Twitter's web intent, for phones without the Twitter app. */
    public static void shareTweet(Context context, String text) {
        openUrl(context, "https://twitter.com/intent/tweet?text=" + Uri.encode(text));
    }
}
