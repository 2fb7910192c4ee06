/*
 * Places the timer, its progress arc and the toolbox button once the activity's views have been
 * measured. It then switches between a collapsed state and an expanded state. Collapsed, the large
 * timer is centred at 40% of the frame height. Expanded, the timer and arc shrink to half size and
 * slide to the top while the toolbox background grows out of the button. layoutViews must succeed
 * before anything animates: it computes the centre positions that buildAnimators turns into fixed
 * translations for two mirrored AnimatorSets. toggleExpanded flips mExpanded and plays one set
 * after cancelling the other, and saveState/restoreState carry the flag across recreation.
 */
package com.priravan.writeometer.timer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.priravan.writeometer.R;
import com.priravan.writeometer.ui.DensityUtils;
import com.priravan.writeometer.typography.Logger;

/**
 * Animator for TimerActivity. Used to slide the timer up and open the toolbox.
 */
public class TimerActivityAnimator {
    private static final String TAG = "TimerActivityAnimator";
    /**
     * Used for dp-to-pixel conversion and for looking up the input method service.
     */
    private final Activity mActivity;

    /**
     * Bound in the constructor. The frame's height is the reference for the 40% timer and 70%
     * button positions.
     */
    @Bind(R.id.timer_holder)
    FrameLayout mTimerFrame;
    @Bind(R.id.timer)
    View mTimerV;
    @Bind(R.id.circleArc)
    CircleArc mCircleArc;
    @Bind(R.id.toolbox_icon)
    View mToolboxButton;
    @Bind(R.id.toolbox_background)
    View mToolboxBgV;
    @Bind(R.id.toolbox_fragment_container)
    View mToolboxV;
    @Bind(R.id.checkboxes_layout)
    View mCheckboxesV;

    /**
     * Both stay null until layoutViews succeeds, and toggleExpanded uses that null to trigger the
     * first layout.
     */
    private AnimatorSet mExpandAnimator;
    private AnimatorSet mCollapseAnimator;

    /** Center of the timer TextView */
    private float mTimerCenterY;
    /** Center of the collapsed toolbox button icon */
    private float mToolboxIconCenterY;
    /** To track the expanded state of the toolbox and animate if necessary on layout. */
    private boolean mExpanded = false;

    /**
     * The activity must already have its content view set, since binding resolves every id
     * immediately.
     */
    public TimerActivityAnimator(TimerActivity activity) {
        mActivity = activity;
        ButterKnife.bind(this, activity);
    }

    /**
     * Only the expanded flag is restored. Positions are recomputed by the next layoutViews, which
     * then jumps straight to the expanded state.
     */
    protected void restoreState(Bundle state) {
        mExpanded = state.getBoolean("isExpanded");
    }

    protected void saveState(Bundle state) {
        state.putBoolean("isExpanded", mExpanded);
    }

    /**
     * Calculates the final position of the timer and toolbox, and will jump to the expanded state if necessary.
     * This method needs to be called after the layout is drawn because the final layout must be calculated manually.
     * @return Whether the layout was successful.
     */
    public boolean layoutViews() {
        // If we can't calculate the new offsets, do nothing.
        if (mTimerV.getWidth() <= 0 || mToolboxButton.getWidth() <= 0) {
            // Before the first layout pass the views report zero size, so every derived offset
            // would be wrong. The caller gets false and can retry later.
            Logger.debug(TAG, "timer width is 0 or button width is 0");
            return false;
        }

        // Order matters: layoutTimer sets mTimerCenterY, the arc and button placement read it, and
        // buildAnimators needs both stored centres.
        layoutTimer();
        layoutCircleArc();
        layoutToolboxButton();
        buildAnimators();

        // There are no other animations running yet, so just skip to expanded.
        if (mExpanded) {
            // A zero duration applies the expanded end values at once, for example after
            // restoreState set the flag.
            expand(0);
        }

        return true;
    }

    private void layoutTimer() {
        // Move the timer so that it's centered at a vertical position of 0.4.
        FrameLayout.LayoutParams timerLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        // Integer division halves the height. For example, a frame of 1000 and a timer of 200 give
        // 400 - 100 = 300. A 150-pixel frame gives 60 - 100, which is negative and clamped to 0.
        float timerTopMargin = 0.4f * mTimerFrame.getHeight() - mTimerV.getHeight() / 2;
        if (timerTopMargin < 0) timerTopMargin = 0;
        timerLayoutParams.setMargins(0, (int) timerTopMargin, 0, 0);
        mTimerV.setLayoutParams(timerLayoutParams);

        // Centre in frame coordinates, e.g. 300 + 100 = 400. It is read by the arc and button
        // placement and by buildAnimators.
        mTimerCenterY = timerTopMargin + mTimerV.getHeight() / 2;
    }

    private void layoutCircleArc() {
        // Set the circle's diameter to 130% of the timer width.
        int newSize = (int) (1.3f * mTimerV.getWidth());
        FrameLayout.LayoutParams circleLayoutParams = new FrameLayout.LayoutParams(
                newSize, newSize, Gravity.CENTER_HORIZONTAL);
        // For example, a timer width of 300 gives a 390-pixel square whose top margin of 400 - 195
        // = 205 centres it on the timer.
        circleLayoutParams.setMargins(0, (int) (mTimerCenterY - newSize / 2), 0, 0);
        mCircleArc.setLayoutParams(circleLayoutParams);
    }

    private void layoutToolboxButton() {
        // Place the toolbox button at 70% of the height, but never above the bottom of the circle plus 8dp.
        int desiredSize = DensityUtils.dpToPx(mActivity, 48f);
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(
                desiredSize, desiredSize, Gravity.CENTER_HORIZONTAL);
        float buttonTopMargin = 0.7f * mTimerFrame.getHeight() - mToolboxButton.getHeight() / 2;
        // The lower of the two candidate tops wins. For example, a frame of 1000 and a button of
        // 144 give 700 - 72 = 628. With a centre of 400, a radius of 195 and 8dp of 24px, the
        // floor is 619, so 628 is used.
        float buttonTopPx = mTimerCenterY + mCircleArc.getRadius() +  DensityUtils.dpToPx(mActivity, 8f);
        if (buttonTopMargin > buttonTopPx) buttonTopPx = buttonTopMargin;
        buttonLayoutParams.setMargins(0, (int) buttonTopPx, 0, 0);
        mToolboxButton.setLayoutParams(buttonLayoutParams);

        // The button centre, where the toolbox background starts its expand animation.
        mToolboxIconCenterY = buttonTopPx + mToolboxButton.getHeight() / 2;
    }

    // The translation amounts depend on the layout, so the AnimatorSets are built after it.
    private void buildAnimators() {
        // A non-positive centre means a layout step ran on unmeasured views. Animators built from
        // it would move the views to wrong places, so this throws instead.
        if (mToolboxIconCenterY <= 0 || mTimerCenterY <= 0) {
            Logger.debug(TAG, "Value of mToolboxIconCenterY or mTimerCenterY is zero!");
            throw new IllegalStateException(mToolboxIconCenterY + ", " + mTimerCenterY);
        }

        // Moves the timer centre to a quarter of its own height, so the half-scaled timer, scaled
        // about its centre, sits flush at the frame top. For example, a height of 200 and a centre
        // of 400 give 50 - 400 = -350.
        final float timerTranslation = 0.5f * mTimerV.getHeight() / 2 - mTimerCenterY;
        float toolboxBgCenter = mToolboxBgV.getTop() + mToolboxBgV.getHeight()/2;
        // The offset from the background's laid-out centre to the button centre. Expanding
        // animates it to 0 while scaling from 0 to 1, so the background appears to grow out of the
        // button.
        final float toolboxBgTranslation = mToolboxIconCenterY - toolboxBgCenter;
        mExpandAnimator = new AnimatorSet();
        // Both sets hold the same eleven property animations with swapped endpoints. The
        // checkboxes drop by twice their height, and the arc follows the timer's move and scale
        // while fading out.
        mExpandAnimator.playTogether(
                ObjectAnimator.ofFloat(mCheckboxesV, "translationY", 0, 2 * mCheckboxesV.getHeight()),
                ObjectAnimator.ofFloat(mTimerV, "translationY", 0, timerTranslation),
                ObjectAnimator.ofFloat(mTimerV, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(mTimerV, "scaleY", 1, 0.5f),
                ObjectAnimator.ofFloat(mToolboxBgV, "scaleX", 0, 1),
                ObjectAnimator.ofFloat(mToolboxBgV, "scaleY", 0, 1),
                ObjectAnimator.ofFloat(mToolboxBgV, "translationY", toolboxBgTranslation, 0),
                ObjectAnimator.ofFloat(mCircleArc, "translationY", 0, timerTranslation),
                ObjectAnimator.ofFloat(mCircleArc, "alpha", 1, 0),
                ObjectAnimator.ofFloat(mCircleArc, "scaleX", 1, 0.5f),
                ObjectAnimator.ofFloat(mCircleArc, "scaleY", 1, 0.5f)
        );

        mCollapseAnimator = new AnimatorSet();
        mCollapseAnimator.playTogether(
                ObjectAnimator.ofFloat(mCheckboxesV, "translationY", 2 * mCheckboxesV.getHeight(), 0),
                ObjectAnimator.ofFloat(mTimerV, "translationY", timerTranslation, 0),
                ObjectAnimator.ofFloat(mTimerV, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(mTimerV, "scaleY", 0.5f, 1),
                ObjectAnimator.ofFloat(mToolboxBgV, "scaleX", 1, 0),
                ObjectAnimator.ofFloat(mToolboxBgV, "scaleY", 1, 0),
                ObjectAnimator.ofFloat(mToolboxBgV, "translationY", 0, toolboxBgTranslation),
                ObjectAnimator.ofFloat(mCircleArc, "translationY", timerTranslation, 0),
                ObjectAnimator.ofFloat(mCircleArc, "alpha", 0, 1),
                ObjectAnimator.ofFloat(mCircleArc, "scaleX", 0.5f, 1),
                ObjectAnimator.ofFloat(mCircleArc, "scaleY", 0.5f, 1)
        );

        // The background stands in for the toolbox during the motion. The button hides at the
        // start, and only at the end does the real toolbox container appear while the background
        // hides again.
        mExpandAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mToolboxButton.setVisibility(View.INVISIBLE);
                mToolboxBgV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mToolboxV.setVisibility(View.VISIBLE);
                mToolboxBgV.setVisibility(View.INVISIBLE);
            }
        });

        // Mirror of the expand listener: the toolbox hides first, and the button reappears only
        // once the background has shrunk back into it.
        mCollapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mToolboxV.setVisibility(View.INVISIBLE);
                mToolboxBgV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mToolboxButton.setVisibility(View.VISIBLE);
                mToolboxBgV.setVisibility(View.INVISIBLE);
            }
        });
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggleExpanded() {
        // A toggle before the views are measured sends a non-fatal report and leaves mExpanded
        // unchanged.
        if (mExpandAnimator == null && !layoutViews()) {
            Crashlytics.logException(new RuntimeException("Can't layout views for timer."));
            return;
        }

        // Cancel animation and reverse initial transforms from sliding up the timer or the toolbox.
        final int ANIMATION_DURATION = 800;
        // mExpanded flips as the animation starts, so isExpanded and saveState report the target
        // state even mid-animation.
        if (mExpanded) {
            collapse(ANIMATION_DURATION);
            mExpanded = false;
        } else {
            mExpanded = true;
            expand(ANIMATION_DURATION);
        }
    }

    private void expand(int duration) {
        // Cancelling the opposite set first stops two sets from driving the same properties at
        // once.
        mCollapseAnimator.cancel();
        mExpandAnimator.setDuration(duration).start();
    }

    private void collapse(int duration) {
        mExpandAnimator.cancel();
        mCollapseAnimator.setDuration(duration).start();
        // Close soft keyboard
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mToolboxV.getApplicationWindowToken(), 0);
    }

    public void setArcColorAndDegrees(int color, float degrees) {
        // The update is skipped when the arc field is not bound.
        if (mCircleArc != null) {
            mCircleArc.setColor(color);
            mCircleArc.setDegrees(degrees);
        }
    }
}
