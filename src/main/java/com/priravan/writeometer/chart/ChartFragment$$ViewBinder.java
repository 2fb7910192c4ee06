/*
 * Wires ChartFragment's view fields and button clicks from an inflated layout. bind looks up each
 * view by id, casts it to the field's declared type and assigns it. It also attaches click
 * listeners that call the fragment's chart-switching methods. unbind sets every bound field back
 * to null. ChartFragment calls bind through ButterKnife.bind in onCreateView and unbind in
 * onDestroyView, so the fields are valid only between those two calls.
 */
package com.priravan.writeometer.chart;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class ChartFragment$$ViewBinder<T extends ChartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent from the layout; the description string names
    // the field and method, so the failure points at what was being bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.progress_daily_button, "field 'mDailyBtn' and method 'onSelectDailyChart'");
    target.mDailyBtn = finder.castView(view, R.id.progress_daily_button, "field 'mDailyBtn'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap does
    // not run the chart swap twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectDailyChart();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_total_button, "field 'mTotalBtn' and method 'onSelectTotalChart'");
    target.mTotalBtn = finder.castView(view, R.id.progress_total_button, "field 'mTotalBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSelectTotalChart();
      }
    });
    view = finder.findRequiredView(source, R.id.progress_button_indicator, "field 'mButtonIndicator'");
    // The indicator and the detail view are declared as plain View, so they are assigned without a
    // cast.
    target.mButtonIndicator = view;
    view = finder.findRequiredView(source, R.id.progress_scrollview, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.progress_scrollview, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.scrub_detail_view, "field 'mScrubDetailView'");
    target.mScrubDetailView = view;
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDailyBtn = null;
    target.mTotalBtn = null;
    target.mButtonIndicator = null;
    target.mScrollView = null;
    target.mScrubDetailView = null;
  }
}
