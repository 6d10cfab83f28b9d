package com.bravetro.android.utils;

import android.content.Context;

import com.bravetro.android.AppPrefs;

/**
 * Opens the help pages the remote config names.
 */
public class KnowledgeBaseLinks {

    public static void openKnowledgeBase(Context context) {
        // The link is read from the config at each call rather than kept.
        BrowserUtils.openUrl(context, AppPrefs.getConfig().getKnowledgebaseLink());
    }
}
