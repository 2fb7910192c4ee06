/*
 * Static factories for view animations: horizontal slides in from either side of the parent and a
 * delayed fade-in.
 */
package com.priravan.writeometer.ui;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

/**
 * Utilities for animations.
 */
public class Animations {
    public static Animation slideInFromLeft(long duration, Interpolator interpolator) {
        // Offsets are fractions of the parent's width: the view starts one full parent width to
        // the left (-1) and ends at its laid-out position (0), with no vertical movement.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(duration);

        // A null interpolator falls back to acceleration, so the slide starts slowly and ends
        // fast.
        slide.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);

        return slide;
    }

    public static Animation slideInFromRight(long duration, Interpolator interpolator) {
        // Mirror of slideInFromLeft, starting one parent width to the right.
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f);
        slide.setDuration(duration);

        slide.setInterpolator(interpolator == null ? new AccelerateInterpolator() : interpolator);

        return slide;
    }

    public static Animation fadeIn(long duration, long startOffset) {
        Animation animation = new AlphaAnimation(0f, 1f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(duration);
        // The fade from transparent to opaque slows as it ends and begins startOffset milliseconds
        // after the animation starts.
        animation.setStartOffset(startOffset);
        return animation;
    }
}
