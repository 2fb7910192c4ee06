/*
 * Binds the views of one log list row into the fields of an EntryViewHolder, and clears those
 * fields again. bind looks up each view by id in source through the Finder. The four header views
 * use optional lookups, so on a row without a header they come back null and their fields stay
 * null. Every other view is required, and bind throws if one is missing. Typed fields get their
 * view through castView, which carries the field name for its error message, and unbind nulls all
 * fifteen fields.
 */
package com.priravan.writeometer.entry;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class LogAdapter$EntryViewHolder$$ViewBinder<T extends LogAdapter.EntryViewHolder>
  implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookups pass null as the description because there is no failure to report.
    // castView on a null view just leaves the field null.
    view = finder.findOptionalView(source, R.id.entry_header_words_label, null);
    target.mHeaderWordsLabel = finder.castView(view, R.id.entry_header_words_label, "field 'mHeaderWordsLabel'");
    view = finder.findOptionalView(source, R.id.entry_header_words_value, null);
    target.mHeaderWordsValue = finder.castView(view, R.id.entry_header_words_value, "field 'mHeaderWordsValue'");
    view = finder.findOptionalView(source, R.id.entry_header_date, null);
    target.mHeaderDateTv = finder.castView(view, R.id.entry_header_date, "field 'mHeaderDateTv'");
    view = finder.findOptionalView(source, R.id.entry_header_background, null);
    // No castView is needed because this field is a plain View. LogAdapter animates its
    // backgroundColor when it highlights a header.
    target.mHeaderBackgroundV = view;
    // From here on, each lookup is required: these ids must exist in every row layout bound here,
    // or bind throws.
    view = finder.findRequiredView(source, R.id.log_list_item_container, "field 'mEntryContainer'");
    target.mEntryContainer = view;
    view = finder.findRequiredView(source, R.id.thin_separator, "field 'mSeparatingLine'");
    target.mSeparatingLine = view;
    view = finder.findRequiredView(source, R.id.entry_time, "field 'mTimeTv'");
    target.mTimeTv = finder.castView(view, R.id.entry_time, "field 'mTimeTv'");
    view = finder.findRequiredView(source, R.id.entry_words, "field 'mWordsTv'");
    target.mWordsTv = finder.castView(view, R.id.entry_words, "field 'mWordsTv'");
    view = finder.findRequiredView(source, R.id.entry_duration, "field 'mDurationTv'");
    target.mDurationTv = finder.castView(view, R.id.entry_duration, "field 'mDurationTv'");
    view = finder.findRequiredView(source, R.id.entry_rate, "field 'mRateTv'");
    target.mRateTv = finder.castView(view, R.id.entry_rate, "field 'mRateTv'");
    view = finder.findRequiredView(source, R.id.entry_total_value, "field 'mTotalTv'");
    target.mTotalTv = finder.castView(view, R.id.entry_total_value, "field 'mTotalTv'");
    view = finder.findRequiredView(source, R.id.entry_note, "field 'mNoteTv'");
    target.mNoteTv = finder.castView(view, R.id.entry_note, "field 'mNoteTv'");
    view = finder.findRequiredView(source, R.id.entry_note_icon, "field 'mNoteIcon'");
    target.mNoteIcon = finder.castView(view, R.id.entry_note_icon, "field 'mNoteIcon'");
    view = finder.findRequiredView(source, R.id.entry_guava_icon, "field 'mGuavaIcon'");
    target.mGuavaIcon = finder.castView(view, R.id.entry_guava_icon, "field 'mGuavaIcon'");
    view = finder.findRequiredView(source, R.id.entry_guava_value, "field 'mGuavaTv'");
    target.mGuavaTv = finder.castView(view, R.id.entry_guava_value, "field 'mGuavaTv'");
  }

  /**
   * Clears every field that bind set, including optional ones that may already be null, so the
   * holder keeps no view references.
   */
  @Override public void unbind(T target) {
    target.mHeaderWordsLabel = null;
    target.mHeaderWordsValue = null;
    target.mHeaderDateTv = null;
    target.mHeaderBackgroundV = null;
    target.mEntryContainer = null;
    target.mSeparatingLine = null;
    target.mTimeTv = null;
    target.mWordsTv = null;
    target.mDurationTv = null;
    target.mRateTv = null;
    target.mTotalTv = null;
    target.mNoteTv = null;
    target.mNoteIcon = null;
    target.mGuavaIcon = null;
    target.mGuavaTv = null;
  }
}
