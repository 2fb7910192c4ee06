/*
 * Binds the five views of one daily chart item to the fields of
 * DailyChartAdapter.EntryPlotViewHolder. Each view is looked up by id in the item layout and cast
 * where the field is a TextView or ImageView. unbind nulls the fields again. The holder's
 * constructor calls bind once for each inflated item.
 */
package com.priravan.writeometer.chart;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class DailyChartAdapter$EntryPlotViewHolder$$ViewBinder<T extends DailyChartAdapter.EntryPlotViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if the item layout lacks the id, and the message names the field.
    view = finder.findRequiredView(source, R.id.plot_daily_bar, "field 'mBar'");
    target.mBar = view;
    view = finder.findRequiredView(source, R.id.plot_daily_day_of_week, "field 'mDayOfWeek'");
    target.mDayOfWeek = finder.castView(view, R.id.plot_daily_day_of_week, "field 'mDayOfWeek'");
    view = finder.findRequiredView(source, R.id.plot_daily_date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.plot_daily_date, "field 'mDate'");
    view = finder.findRequiredView(source, R.id.plot_daily_ic_streak, "field 'mStreakIc'");
    target.mStreakIc = finder.castView(view, R.id.plot_daily_ic_streak, "field 'mStreakIc'");
    view = finder.findRequiredView(source, R.id.plot_daily_selector_triangle, "field 'mTriangle'");
    target.mTriangle = view;
  }

  @Override public void unbind(T target) {
    target.mBar = null;
    target.mDayOfWeek = null;
    target.mDate = null;
    target.mStreakIc = null;
    target.mTriangle = null;
  }
}
