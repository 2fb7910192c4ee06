/*
 * Looks up six views of the timer screen by layout id and stores them in the matching fields of a
 * TimerActivity. bind fills the fields and unbind sets the same six back to null, so the fields
 * hold views only between those two calls.
 */
package com.priravan.writeometer.timer;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class TimerActivity$$ViewBinder<T extends TimerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // mToolboxButton and mTimerFrame are plain View fields, so they take the found view without a
    // castView step.
    view = finder.findRequiredView(source, R.id.toolbox_icon, "field 'mToolboxButton'");
    target.mToolboxButton = view;
    view = finder.findRequiredView(source, R.id.timerScreenOn, "field 'mCheckboxScreenOn'");
    target.mCheckboxScreenOn = finder.castView(view, R.id.timerScreenOn, "field 'mCheckboxScreenOn'");
    view = finder.findRequiredView(source, R.id.timerSound, "field 'mCheckboxSound'");
    target.mCheckboxSound = finder.castView(view, R.id.timerSound, "field 'mCheckboxSound'");
    view = finder.findRequiredView(source, R.id.timerVibrate, "field 'mCheckboxVibrate'");
    target.mCheckboxVibrate = finder.castView(view, R.id.timerVibrate, "field 'mCheckboxVibrate'");
    view = finder.findRequiredView(source, R.id.timer, "field 'mTimerV'");
    target.mTimerV = finder.castView(view, R.id.timer, "field 'mTimerV'");
    view = finder.findRequiredView(source, R.id.timer_holder, "field 'mTimerFrame'");
    target.mTimerFrame = view;
  }

  /**
   * After this, TimerActivity's onTimerTick and onTimerFinished skip their text updates, because
   * they check mTimerV for null first.
   */
  @Override public void unbind(T target) {
    target.mToolboxButton = null;
    target.mCheckboxScreenOn = null;
    target.mCheckboxSound = null;
    target.mCheckboxVibrate = null;
    target.mTimerV = null;
    target.mTimerFrame = null;
  }
}
