/*
 * Binds a report row holder's five text fields, a name and two value and unit pairs, to the
 * property views inside one inflated row. Every lookup is optional. A row layout lacking, say, the
 * second pair leaves valueTv2 and unitTv2 null, and the holder's null checks then skip them.
 */
package com.priravan.writeometer.novel;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class NovelReportFragment$PropertyViewHolder$$ViewBinder<T extends NovelReportFragment.PropertyViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.property_name, null);
    target.propertyTv = finder.castView(view, R.id.property_name, "field 'propertyTv'");
    view = finder.findOptionalView(source, R.id.property_value, null);
    target.valueTv = finder.castView(view, R.id.property_value, "field 'valueTv'");
    view = finder.findOptionalView(source, R.id.property_unit, null);
    target.unitTv = finder.castView(view, R.id.property_unit, "field 'unitTv'");
    view = finder.findOptionalView(source, R.id.property_value2, null);
    target.valueTv2 = finder.castView(view, R.id.property_value2, "field 'valueTv2'");
    view = finder.findOptionalView(source, R.id.property_unit2, null);
    target.unitTv2 = finder.castView(view, R.id.property_unit2, "field 'unitTv2'");
  }

  /**
   * Clears all five fields, so the holder keeps no reference to the row's views.
   */
  @Override public void unbind(T target) {
    target.propertyTv = null;
    target.valueTv = null;
    target.unitTv = null;
    target.valueTv2 = null;
    target.unitTv2 = null;
  }
}
