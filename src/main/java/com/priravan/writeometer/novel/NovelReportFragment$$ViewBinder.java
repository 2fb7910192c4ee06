/*
 * Connects NovelReportFragment's report column field to its view. bind looks up
 * report_linear_layout under the given source and casts it, and fails when that id is missing.
 * unbind clears the field again.
 */
package com.priravan.writeometer.novel;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class NovelReportFragment$$ViewBinder<T extends NovelReportFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.report_linear_layout, "field 'mReportLinearLayout'");
    target.mReportLinearLayout = finder.castView(view, R.id.report_linear_layout, "field 'mReportLinearLayout'");
  }

  @Override public void unbind(T target) {
    target.mReportLinearLayout = null;
  }
}
