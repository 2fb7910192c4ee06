/*
 * Three shared entry animations, each built once when the enum loads and reused on every start: a
 * fade-in, and slide-ins from the left and right that use a DecelerateInterpolator.
 */
package com.priravan.writeometer.toolbox;

import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;

import com.priravan.writeometer.ui.Animations;

enum EntryAnimation {
    FADE_IN(Animations.fadeIn(1000L, 0L)),
    FROM_LEFT(Animations.slideInFromLeft(300L, new DecelerateInterpolator())),
    FROM_RIGHT(Animations.slideInFromRight(300L, new DecelerateInterpolator()));

    private final Animation animation;

    EntryAnimation(Animation anim) {
        this.animation = anim;
    }

    public Animation getAnimation() {
        return animation;
    }
}
