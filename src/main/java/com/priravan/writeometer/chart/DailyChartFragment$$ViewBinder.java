/*
 * Binds the five view fields of a DailyChartFragment from a source by resource id, and clears them
 * again on unbind. Bind must run before the fragment touches those fields.
 */
package com.priravan.writeometer.chart;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class DailyChartFragment$$ViewBinder<T extends DailyChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each id must resolve to a view; the quoted field description appears in the failure message
    // if it does not.
    view = finder.findRequiredView(source, R.id.daily_progress_recycler, "field 'mRecyclerV'");
    target.mRecyclerV = finder.castView(view, R.id.daily_progress_recycler, "field 'mRecyclerV'");
    view = finder.findRequiredView(source, R.id.daily_progress_goal_value, "field 'mGoalValueTv'");
    target.mGoalValueTv = finder.castView(view, R.id.daily_progress_goal_value, "field 'mGoalValueTv'");
    view = finder.findRequiredView(source, R.id.daily_progress_goal_container, "field 'mGoalContainer'");
    target.mGoalContainer = view;
    view = finder.findRequiredView(source, R.id.daily_progress_goal_line, "field 'mGoalLineV'");
    target.mGoalLineV = view;
    view = finder.findRequiredView(source, R.id.daily_progress_axis_x_line, "field 'mAxisLineV'");
    target.mAxisLineV = view;
  }

  /**
   * Nulls every bound field so the fragment drops its view references once its layout is
   * destroyed.
   */
  @Override public void unbind(T target) {
    target.mRecyclerV = null;
    target.mGoalValueTv = null;
    target.mGoalContainer = null;
    target.mGoalLineV = null;
    target.mAxisLineV = null;
  }
}
