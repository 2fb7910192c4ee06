/*
 * Binds the shared entry form's views onto an EntryFormDelegate, looking each one up by id inside
 * the container passed to the delegate's constructor. Every view is required, so a layout lacking
 * any of these ids fails binding with an error naming the field. Plain View fields take the lookup
 * result as is, while TextView fields are cast to their declared type, and unbind nulls each field
 * again. No click handlers are attached here; the delegate sets them itself in its picker setup
 * methods.
 */
package com.priravan.writeometer.entry;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class EntryFormDelegate$$ViewBinder<T extends com.priravan.writeometer.entry.EntryFormDelegate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entry_day_of_week, "field 'mDayOfWeekTv'");
    target.mDayOfWeekTv = finder.castView(view, R.id.entry_day_of_week, "field 'mDayOfWeekTv'");
    view = finder.findRequiredView(source, R.id.entry_day, "field 'mDateTv'");
    target.mDateTv = finder.castView(view, R.id.entry_day, "field 'mDateTv'");
    view = finder.findRequiredView(source, R.id.entry_month_year, "field 'mMonthYearTv'");
    target.mMonthYearTv = finder.castView(view, R.id.entry_month_year, "field 'mMonthYearTv'");
    // The word count label and the word count field are the same views EditEntryActivity binds for
    // itself, so both objects hold references to them.
    view = finder.findRequiredView(source, R.id.entry_word_count_label, "field 'mWordCountLabelTv'");
    target.mWordCountLabelTv = finder.castView(view, R.id.entry_word_count_label, "field 'mWordCountLabelTv'");
    // The container rows are kept as plain View because only their click listeners are used.
    view = finder.findRequiredView(source, R.id.entry_time_container, "field 'mTimeContainer'");
    target.mTimeContainer = view;
    view = finder.findRequiredView(source, R.id.entry_time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.entry_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.entry_duration_container, "field 'mDurationContainer'");
    target.mDurationContainer = view;
    view = finder.findRequiredView(source, R.id.entry_duration, "field 'mDurationTextV'");
    target.mDurationTextV = finder.castView(view, R.id.entry_duration, "field 'mDurationTextV'");
    view = finder.findRequiredView(source, R.id.entry_guavas_container, "field 'mGuavasContainer'");
    target.mGuavasContainer = view;
    view = finder.findRequiredView(source, R.id.entry_guavas, "field 'mNumGuavasV'");
    target.mNumGuavasV = finder.castView(view, R.id.entry_guavas, "field 'mNumGuavasV'");
    view = finder.findRequiredView(source, R.id.entry_word_count, "field 'mDailyTextV'");
    target.mDailyTextV = finder.castView(view, R.id.entry_word_count, "field 'mDailyTextV'");
  }

  @Override public void unbind(T target) {
    target.mDayOfWeekTv = null;
    target.mDateTv = null;
    target.mMonthYearTv = null;
    target.mWordCountLabelTv = null;
    target.mTimeContainer = null;
    target.mTimeTv = null;
    target.mDurationContainer = null;
    target.mDurationTextV = null;
    target.mGuavasContainer = null;
    target.mNumGuavasV = null;
    target.mDailyTextV = null;
  }
}
