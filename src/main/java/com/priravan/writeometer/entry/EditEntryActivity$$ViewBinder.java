/*
 * Binds the edit-entry screen's widgets and button handlers onto an EditEntryActivity instance.
 * bind looks up each view by id in the source, casts it to the field's type and stores it, then
 * hooks the delete and save buttons to the activity's deleteEntry and updateEntry methods. unbind
 * clears the fields again. The quoted descriptions only name the field or method in the error
 * raised when a required view is missing.
 */
package com.priravan.writeometer.entry;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class EditEntryActivity$$ViewBinder<T extends com.priravan.writeometer.entry.EditEntryActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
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
    // The delete button fills a field, so the activity can change its visibility, and it also gets
    // a click handler. The debouncing listener drops repeated clicks that arrive in quick
    // succession.
    view = finder.findRequiredView(source, R.id.entry_delete_button, "field 'mDeleteBtn' and method 'deleteEntry'");
    target.mDeleteBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.deleteEntry();
      }
    });
    // The save button is only wired to a handler, so no field holds it and unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.entry_save_button, "method 'updateEntry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.updateEntry();
      }
    });
  }

  /**
   * Only fields are nulled here; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mToolbar = null;
    target.mDailyTextV = null;
    target.mTotalTextV = null;
    target.countTypeTv = null;
    target.mNoteV = null;
    target.mDeleteBtn = null;
  }
}
