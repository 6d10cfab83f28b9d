/*
 * Four typefaces built once at class load from the platform's default and sans-serif families,
 * with bold for buttons and titles.
 */
package com.bravetro.android.utils;

import android.graphics.Typeface;

/**
 * The typefaces the screens use: the platform's own.
 */
public class Fonts {
    public static final Typeface typeface = Typeface.DEFAULT;
    public static final Typeface buttonFont = Typeface.DEFAULT_BOLD;
    public static final Typeface titleFont = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    public static final Typeface textFont = Typeface.SANS_SERIF;
}
