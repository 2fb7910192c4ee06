/*
 * Connects the chart fragment's view fields to views in an inflated layout and later releases
 * them. bind looks up each view by resource id through the Finder. Where a field is narrower than
 * View, it casts the view to that type. It attaches debounced click listeners that call the
 * fragment's scrub methods. unbind nulls the same eighteen fields that bind sets, so the fragment
 * keeps no view references after unbinding. The fragment calls these through ButterKnife.bind in
 * onCreateView and ButterKnife.unbind in onDestroyView.
 */
package com.priravan.writeometer.chart;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class TotalChartFragment$$ViewBinder<T extends TotalChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each found view is stored or cast before the next
    // lookup replaces it.
    View view;
    // findRequiredView fails when the id is absent, and the quoted text names the field in that
    // failure, so a layout without any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.total_progress_sparkview, "field 'mSparkView'");
    // castView checks the view against the field's declared type, here SparkView, and reports the
    // same field text on a mismatch.
    target.mSparkView = finder.castView(view, R.id.total_progress_sparkview, "field 'mSparkView'");
    view = finder.findRequiredView(source, R.id.total_progress_max_line, "field 'mChartLineMaxV'");
    target.mChartLineMaxV = view;
    view = finder.findRequiredView(source, R.id.total_progress_max_line_value, "field 'mChartLineMaxTv'");
    target.mChartLineMaxTv = finder.castView(view, R.id.total_progress_max_line_value, "field 'mChartLineMaxTv'");
    view = finder.findRequiredView(source, R.id.total_progress_middle_line_value, "field 'mChartLineMiddleTv'");
    target.mChartLineMiddleTv = finder.castView(view, R.id.total_progress_middle_line_value, "field 'mChartLineMiddleTv'");
    view = finder.findRequiredView(source, R.id.total_progress_zero_line_value, "field 'mChartLineZeroTv'");
    target.mChartLineZeroTv = finder.castView(view, R.id.total_progress_zero_line_value, "field 'mChartLineZeroTv'");
    view = finder.findRequiredView(source, R.id.total_progress_start_date, "field 'mStartDateTv'");
    target.mStartDateTv = finder.castView(view, R.id.total_progress_start_date, "field 'mStartDateTv'");
    view = finder.findRequiredView(source, R.id.total_progress_end_date, "field 'mEndDateTv'");
    target.mEndDateTv = finder.castView(view, R.id.total_progress_end_date, "field 'mEndDateTv'");
    // The description names both the field and the click method because this view serves as both.
    view = finder.findRequiredView(source, R.id.total_progress_end_circle_anim, "field 'mEndPointAnimV' and method 'scrubToLastIndex'");
    target.mEndPointAnimV = view;
    // The click listener goes on the animated end circle, not on the plain end circle bound below,
    // so only the glowing overlay reacts to taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener filters rapid repeated clicks and passes an accepted one to
        // doClick.
        @Override
        public void doClick(View clickedView) {
          target.scrubToLastIndex();
        }
      });
    view = finder.findRequiredView(source, R.id.total_progress_end_circle, "field 'mEndPointV'");
    target.mEndPointV = view;
    view = finder.findRequiredView(source, R.id.total_progress_start_circle_anim, "field 'mStartPointAnimV'");
    target.mStartPointAnimV = view;
    view = finder.findRequiredView(source, R.id.total_progress_start_circle, "field 'mStartPointV' and method 'scrubToFirstIndex'");
    target.mStartPointV = view;
    // On the start side the listener goes on the plain circle, the reverse of the end side.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          target.scrubToFirstIndex();
        }
      });
    view = finder.findRequiredView(source, R.id.total_progress_goal_line, "field 'mGoalLineV'");
    target.mGoalLineV = view;
    view = finder.findRequiredView(source, R.id.total_progress_goal_label, "field 'mGoalLabelV'");
    target.mGoalLabelV = view;
    view = finder.findRequiredView(source, R.id.total_progress_goal_value, "field 'mGoalValueTv'");
    target.mGoalValueTv = finder.castView(view, R.id.total_progress_goal_value, "field 'mGoalValueTv'");
    view = finder.findRequiredView(source, R.id.scrub_indicator_triangle, "field 'mScrubTriangleIndicator'");
    target.mScrubTriangleIndicator = view;
    view = finder.findRequiredView(source, R.id.scrub_hint_text, "field 'mScrubHintV'");
    target.mScrubHintV = view;
    view = finder.findRequiredView(source, R.id.scrub_hint_left_arrow, "field 'mScrubHintLeftArrowV'");
    target.mScrubHintLeftArrowV = view;
    view = finder.findRequiredView(source, R.id.scrub_hint_right_arrow, "field 'mScrubHintRightArrowV'");
    target.mScrubHintRightArrowV = view;
  }

  /**
   * Sets every bound field to null, so views from a destroyed layout are no longer reachable
   * through the fragment; code running after this sees null fields.
   */
  @Override
  public void unbind(T target) {
    target.mSparkView = null;
    target.mChartLineMaxV = null;
    target.mChartLineMaxTv = null;
    target.mChartLineMiddleTv = null;
    target.mChartLineZeroTv = null;
    target.mStartDateTv = null;
    target.mEndDateTv = null;
    target.mEndPointAnimV = null;
    target.mEndPointV = null;
    target.mStartPointAnimV = null;
    target.mStartPointV = null;
    target.mGoalLineV = null;
    target.mGoalLabelV = null;
    target.mGoalValueTv = null;
    target.mScrubTriangleIndicator = null;
    target.mScrubHintV = null;
    target.mScrubHintLeftArrowV = null;
    target.mScrubHintRightArrowV = null;
  }
}
