/*
 * Stores the time text, remove control and on/off icon of an alarm row in the row's fields,
 * looking each up by id inside the row; unbind clears all three. No click handlers are attached
 * here, because the row sets its own.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class AlarmRow$$ViewBinder<T extends AlarmRow> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.mAlarmTimeTv = finder.castView(finder.findRequiredView(source, R.id.alarmTime, "field 'mAlarmTimeTv'"), R.id.alarmTime, "field 'mAlarmTimeTv'");
    target.mRemoveAlarmIcon = finder.findRequiredView(source, R.id.alarmRemove, "field 'mRemoveAlarmIcon'");
    target.mAlarmOnIcon = finder.castView(finder.findRequiredView(source, R.id.alarmIcon, "field 'mAlarmOnIcon'"), R.id.alarmIcon, "field 'mAlarmOnIcon'");
  }

  @Override public void unbind(T target) {
    target.mAlarmTimeTv = null;
    target.mRemoveAlarmIcon = null;
    target.mAlarmOnIcon = null;
  }
}
