/*
 * Binds AddEntryActivity's views and click handlers through ButterKnife. bind looks up each
 * required view by id in the source, casts it into the matching field on the target, and attaches
 * click listeners that forward to addNewEntry or chooseDate. unbind clears the five view fields.
 */
package com.priravan.writeometer.entry;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AddEntryActivity$$ViewBinder<T extends AddEntryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description names the field or method, so a failed lookup can report which
    // binding had no matching view in the layout.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    view = finder.findRequiredView(source, R.id.entry_word_count, "field 'mDailyTextV'");
    target.mDailyTextV = finder.castView(view, R.id.entry_word_count, "field 'mDailyTextV'");
    view = finder.findRequiredView(source, R.id.entry_total_count, "field 'mTotalTextV'");
    target.mTotalTextV = finder.castView(view, R.id.entry_total_count, "field 'mTotalTextV'");
    view = finder.findRequiredView(source, R.id.entry_word_count_label, "field 'countTypeTv'");
    target.countTypeTv = finder.castView(view, R.id.entry_word_count_label, "field 'countTypeTv'");
    view = finder.findRequiredView(source, R.id.entry_note, "field 'mNoteV'");
    target.mNoteV = finder.castView(view, R.id.entry_note, "field 'mNoteV'");
    view = finder.findRequiredView(source, R.id.entry_save_button, "method 'addNewEntry'");
    // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap on
    // save does not trigger addNewEntry twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.addNewEntry();
      }
    });
    view = finder.findRequiredView(source, R.id.entry_day, "method 'chooseDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chooseDate(v);
      }
    });
    // Both the day view and the month-year view open the same date picker, and each passes its own
    // clicked view to chooseDate.
    view = finder.findRequiredView(source, R.id.entry_month_year, "method 'chooseDate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.chooseDate(v);
      }
    });
  }

  /**
   * Only the view fields are cleared here; the click listeners set in bind stay attached to their
   * views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDailyTextV = null;
    target.mTotalTextV = null;
    target.countTypeTv = null;
    target.mNoteV = null;
  }
}
