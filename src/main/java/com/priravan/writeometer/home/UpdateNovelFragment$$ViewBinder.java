/*
 * Binds UpdateNovelFragment's four extra views after the inherited AbstractNovelFragment fields.
 * super.bind runs first so the shared form fields are set before these, and unbind clears in the
 * same layered order. All four lookups are required, so a layout missing any of them fails binding
 * with an error naming the field.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

// Generated code from Butter Knife. Do not modify!
public class UpdateNovelFragment$$ViewBinder<T extends com.priravan.writeometer.home.UpdateNovelFragment> extends com.priravan.writeometer.home.AbstractNovelFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.add_novel_alarms_on, "field 'mAlarmsOnChBox'");
    target.mAlarmsOnChBox = finder.castView(view, R.id.add_novel_alarms_on, "field 'mAlarmsOnChBox'");
    view = finder.findRequiredView(source, R.id.add_novel_count_type_label, "field 'mCountTypeTv'");
    target.mCountTypeTv = finder.castView(view, R.id.add_novel_count_type_label, "field 'mCountTypeTv'");
    // The unit and radio-group views are stored as plain View with no cast, because the fragment
    // only changes their visibility.
    view = finder.findRequiredView(source, R.id.add_novel_count_type_unit, "field 'mCountTypeUnitTv'");
    target.mCountTypeUnitTv = view;
    view = finder.findRequiredView(source, R.id.add_novel_radio_group, "field 'mFieldToHide'");
    target.mFieldToHide = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.mAlarmsOnChBox = null;
    target.mCountTypeTv = null;
    target.mCountTypeUnitTv = null;
    target.mFieldToHide = null;
  }
}
