/*
 * Fills the view fields of a TimerActivityAnimator from the views found through the given source,
 * and clears them again on unbind. Each field is looked up with findRequiredView, so a missing id
 * fails at bind time with a message naming the field. The holder frame and the arc are also cast
 * to their declared types.
 */
package com.priravan.writeometer.timer;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

// Generated code from Butter Knife. Do not modify!
public class TimerActivityAnimator$$ViewBinder<T extends TimerActivityAnimator> implements ButterKnife.ViewBinder<T> {
  /**
   * The animator's constructor calls ButterKnife.bind(this, activity), so the source is the
   * activity. Every id must already exist in its content view when the animator is built.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mTimerFrame = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.timer_holder, "field 'mTimerFrame'"), R.id.timer_holder, "field 'mTimerFrame'");
    target.mTimerV = (View) finder.findRequiredView(source, R.id.timer, "field 'mTimerV'");
    target.mCircleArc = (CircleArc) finder.castView((View) finder.findRequiredView(source, R.id.circleArc, "field 'mCircleArc'"), R.id.circleArc, "field 'mCircleArc'");
    target.mToolboxButton = (View) finder.findRequiredView(source, R.id.toolbox_icon, "field 'mToolboxButton'");
    target.mToolboxBgV = (View) finder.findRequiredView(source, R.id.toolbox_background, "field 'mToolboxBgV'");
    target.mToolboxV = (View) finder.findRequiredView(source, R.id.toolbox_fragment_container, "field 'mToolboxV'");
    target.mCheckboxesV = (View) finder.findRequiredView(source, R.id.checkboxes_layout, "field 'mCheckboxesV'");
  }

  /**
   * Nulls the same seven fields that bind sets, so the target no longer holds references to the
   * views.
   */
  @Override public void unbind(T target) {
    target.mTimerFrame = null;
    target.mTimerV = null;
    target.mCircleArc = null;
    target.mToolboxButton = null;
    target.mToolboxBgV = null;
    target.mToolboxV = null;
    target.mCheckboxesV = null;
  }
}
