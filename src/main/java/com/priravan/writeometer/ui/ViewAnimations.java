/*
 * Makes a TextView pop to 130% size, then shrinks it back over 300 ms.
 */
package com.priravan.writeometer.ui;

import android.widget.TextView;

public class ViewAnimations {
    public static void animateChange(TextView view) {
        view.setScaleX(1.3f);
        view.setScaleY(1.3f);
        view.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
