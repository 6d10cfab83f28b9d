package com.bravetro.android.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * A short fade that acknowledges a tap on a button.
 */
public class AnimationUtils {

    public static void animateView(Context context, View view, long durationMillis) {
        AlphaAnimation fade = new AlphaAnimation(0.4f, 1f);
        fade.setDuration(durationMillis);
        view.startAnimation(fade);
    }
}
