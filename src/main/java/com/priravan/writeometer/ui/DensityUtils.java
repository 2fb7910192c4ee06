/*
 * Converts dp to pixels using a screen density cached from the first context given.
 */
package com.priravan.writeometer.ui;

import android.content.Context;

public class DensityUtils {
    public static Float density;

    public static int dpToPx(Context context, float dp) {
        if (density == null) {
            density = context.getResources().getDisplayMetrics().density;
        }
        // For example, 3 dp at density 1.5 gives 4.5, which rounds to 5 px.
        return Math.round(dp * density);
    }
}
