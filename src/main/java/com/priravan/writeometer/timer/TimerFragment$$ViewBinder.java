/*
 * Fills the five view fields of a TimerFragment from its inflated layout and wires the start
 * button to startTimer. unbind clears the fields again. A missing id fails at bind time with the
 * field or method name in the message. The click goes through DebouncingOnClickListener, which
 * drops repeat clicks that arrive before the first has been handled.
 */
package com.priravan.writeometer.timer;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

// Generated code from Butter Knife. Do not modify!
public class TimerFragment$$ViewBinder<T extends TimerFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTimerV = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timer, "field 'mTimerV'"), R.id.timer, "field 'mTimerV'");
    target.mSpinner = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.timerSpinner, "field 'mSpinner'"), R.id.timerSpinner, "field 'mSpinner'");
    target.mTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timerTitle, "field 'mTitle'"), R.id.timerTitle, "field 'mTitle'");
    target.mSubtitle = (View) finder.findRequiredView(source, R.id.timerSubtitle, "field 'mSubtitle'");
    target.mSnooze = (View) finder.findRequiredView(source, R.id.timerButtonSnooze, "field 'mSnooze'");
    // The start button has no field; it is looked up only to attach the click listener.
    View view;
    view = (View) finder.findRequiredView(source, R.id.timerButtonStart, "method 'startTimer'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.startTimer();
        }
      });
  }

  /**
   * The click listener stays on the start button; only the five fields are cleared.
   */
  @Override public void unbind(T target) {
    target.mTimerV = null;
    target.mSpinner = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mSnooze = null;
  }
}
