/*
 * Converts dp to pixels by the display density; 16 dp at density 2.0 gives 32 pixels.
 */
package com.dradetor.mobile.library.common;

import android.content.Context;

/**
 * Screen size conversions.
 */
public class FMViewSizeHelper {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
