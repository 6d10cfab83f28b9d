package com.bravetro.android.utils;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtils {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
