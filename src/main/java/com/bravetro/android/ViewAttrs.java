package com.bravetro.android;

/**
 * Attribute arrays of the app's custom views, as aapt writes them into R.styleable; the views read
 * them by index, in the order the declare-styleable blocks give.
 */
public final class ViewAttrs {

    public static final class Styleables {
        public static final int[] CirclePulseLayout = R.styleable.CirclePulseLayout;
        public static final int[] colorButton = R.styleable.colorButton;
    }
}
