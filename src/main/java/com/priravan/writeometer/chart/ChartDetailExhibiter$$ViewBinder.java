/*
 * Wires the detail panel's child views into a ChartDetailExhibiter and releases them again. bind
 * looks up each view by its resource id inside the given source and stores it in the matching
 * package-private field of the target, and unbind sets every one of those fields back to null.
 * bind must run before the target touches any of these fields, which is why the exhibiter's
 * constructor calls ButterKnife.bind before anything else.
 */
package com.priravan.writeometer.chart;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class ChartDetailExhibiter$$ViewBinder<T extends ChartDetailExhibiter> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup is required: findRequiredView fails with an error naming the quoted field when
   * the id is absent from source, so a layout missing any of these ids cannot be bound. Fields
   * typed as TextView or Button go through castView, which checks the view's type, while fields
   * declared as plain View take the found view directly.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.scrub_date, "field 'mDateTv'");
    target.mDateTv = finder.castView(view, R.id.scrub_date, "field 'mDateTv'");
    view = finder.findRequiredView(source, R.id.scrub_word_count, "field 'mWordCountTv'");
    target.mWordCountTv = finder.castView(view, R.id.scrub_word_count, "field 'mWordCountTv'");
    view = finder.findRequiredView(source, R.id.scrub_word_count_label, "field 'mWordCountLabelTv'");
    target.mWordCountLabelTv = finder.castView(view, R.id.scrub_word_count_label, "field 'mWordCountLabelTv'");
    view = finder.findRequiredView(source, R.id.scrub_total_value, "field 'mTotalTv'");
    target.mTotalTv = finder.castView(view, R.id.scrub_total_value, "field 'mTotalTv'");
    view = finder.findRequiredView(source, R.id.scrub_num_guavas, "field 'mGuavaTv'");
    target.mGuavaTv = finder.castView(view, R.id.scrub_num_guavas, "field 'mGuavaTv'");
    view = finder.findRequiredView(source, R.id.scrub_guava_icon, "field 'mGuavaIc'");
    // The guava icon, message container, note container and duration icon are only shown or
    // hidden, so they are stored without a cast.
    target.mGuavaIc = view;
    view = finder.findRequiredView(source, R.id.scrub_message_container, "field 'mCommentaryV'");
    target.mCommentaryV = view;
    view = finder.findRequiredView(source, R.id.scrub_streak_message, "field 'mStreakTv'");
    target.mStreakTv = finder.castView(view, R.id.scrub_streak_message, "field 'mStreakTv'");
    view = finder.findRequiredView(source, R.id.scrub_max_word_count_message, "field 'mHighestWordCountTv'");
    target.mHighestWordCountTv = finder.castView(view, R.id.scrub_max_word_count_message, "field 'mHighestWordCountTv'");
    view = finder.findRequiredView(source, R.id.scrub_max_duration_message, "field 'mBestDurationTv'");
    target.mBestDurationTv = finder.castView(view, R.id.scrub_max_duration_message, "field 'mBestDurationTv'");
    view = finder.findRequiredView(source, R.id.scrub_go_to_log_button, "field 'mGoToLogButton'");
    target.mGoToLogButton = finder.castView(view, R.id.scrub_go_to_log_button, "field 'mGoToLogButton'");
    view = finder.findRequiredView(source, R.id.scrub_nth_date, "field 'mNthDate'");
    target.mNthDate = finder.castView(view, R.id.scrub_nth_date, "field 'mNthDate'");
    view = finder.findRequiredView(source, R.id.scrub_note_container, "field 'mNoteContainer'");
    target.mNoteContainer = view;
    view = finder.findRequiredView(source, R.id.scrub_note, "field 'mNoteTv'");
    target.mNoteTv = finder.castView(view, R.id.scrub_note, "field 'mNoteTv'");
    view = finder.findRequiredView(source, R.id.scrub_note_label, "field 'mNoteLabelTv'");
    target.mNoteLabelTv = finder.castView(view, R.id.scrub_note_label, "field 'mNoteLabelTv'");
    view = finder.findRequiredView(source, R.id.scrub_duration, "field 'mDurationTv'");
    target.mDurationTv = finder.castView(view, R.id.scrub_duration, "field 'mDurationTv'");
    view = finder.findRequiredView(source, R.id.scrub_duration_ic, "field 'mDurationIc'");
    target.mDurationIc = view;
  }

  /**
   * Clears the same seventeen fields that bind fills, so the target no longer holds the views, and
   * a later showEntry or bindPosition call would then reach null fields.
   */
  @Override public void unbind(T target) {
    target.mDateTv = null;
    target.mWordCountTv = null;
    target.mWordCountLabelTv = null;
    target.mTotalTv = null;
    target.mGuavaTv = null;
    target.mGuavaIc = null;
    target.mCommentaryV = null;
    target.mStreakTv = null;
    target.mHighestWordCountTv = null;
    target.mBestDurationTv = null;
    target.mGoToLogButton = null;
    target.mNthDate = null;
    target.mNoteContainer = null;
    target.mNoteTv = null;
    target.mNoteLabelTv = null;
    target.mDurationTv = null;
    target.mDurationIc = null;
  }
}
