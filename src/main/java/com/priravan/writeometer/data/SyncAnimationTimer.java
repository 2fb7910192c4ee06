/*
 * Drives a sync progress animation in which five circles light up in turn, one per tick. It runs
 * over repeated 1.5 second countdowns that restart until about one minute has passed. Two pulse
 * animations start at fixed points of each cycle.
 */
package com.priravan.writeometer.data;

import android.animation.AnimatorSet;
import android.os.CountDownTimer;
import android.widget.ImageView;

import butterknife.Bind;

import com.priravan.writeometer.R;

import java.util.concurrent.TimeUnit;

class SyncAnimationTimer extends android.os.CountDownTimer {
    // number of 1.5 s cycles in one minute
    private static final int CYCLE_COUNT = (int) (TimeUnit.MINUTES.toMillis(1) / 1500);
    /**
     * Both pulses must be assigned before the timer starts, since onTick calls start on them.
     */
    private AnimatorSet mFirstPulse;
    private AnimatorSet mSecondPulse;
    /**
     * Counts completed countdowns; onFinish stops restarting once the count reaches CYCLE_COUNT.
     */
    private int mFinishedCycles;
    @Bind(R.id.circle0)
    ImageView mCircle0;
    @Bind(R.id.circle1)
    ImageView mCircle1;
    @Bind(R.id.circle2)
    ImageView mCircle2;
    @Bind(R.id.circle3)
    ImageView mCircle3;
    @Bind(R.id.circle4)
    ImageView mCircle4;

    protected SyncAnimationTimer() {
        // Each cycle lasts 1500 ms with a tick every 214 ms, giving about seven ticks per cycle.
        super(1500, 214);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Ticks arrive near 1500, 1286, 1072, 858, 644, 430 and 216 ms remaining, giving indices 7
        // down to 1. Indices 7 and 6 light no circle; 5 down to 1 light circles 0 to 4.
        final int circle = (int) (millisUntilFinished / 214);
        if (circle == 5) {
            mFirstPulse.start();
        }
        if (circle == 1) {
            mSecondPulse.start();
        }
        mCircle0.setImageResource(circle == 5 ? R.drawable.sync_progress_circle_white :
                R.drawable.sync_progress_circle_green);
        mCircle1.setImageResource(circle == 4 ? R.drawable.sync_progress_circle_white :
                R.drawable.sync_progress_circle_green);
        mCircle2.setImageResource(circle == 3 ? R.drawable.sync_progress_circle_white :
                R.drawable.sync_progress_circle_green);
        mCircle3.setImageResource(circle == 2 ? R.drawable.sync_progress_circle_white :
                R.drawable.sync_progress_circle_green);
        mCircle4.setImageResource(circle == 1 ? R.drawable.sync_progress_circle_white :
                R.drawable.sync_progress_circle_green);
    }

    @Override
    public void onFinish() {
        mFinishedCycles++;
        // CYCLE_COUNT is 60000 / 1500 = 40, so the countdown runs 40 times in all.
        if (mFinishedCycles < CYCLE_COUNT) {
            start();
        }
    }
}
