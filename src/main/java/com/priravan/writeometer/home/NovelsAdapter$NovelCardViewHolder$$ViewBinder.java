/*
 * Binds the card views of a NovelsAdapter row holder to the holder's fields by resource ID, and
 * clears them again on unbind. bind looks up each ID in source. A missing required view stops
 * binding with an error that names the field. A missing optional view leaves its field null, which
 * is why the adapter null-checks coverArt, progressToday and the icon views before using them.
 * unbind sets all thirteen fields back to null.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

// Generated code from Butter Knife. Do not modify!
public class NovelsAdapter$NovelCardViewHolder$$ViewBinder<T extends com.priravan.writeometer.home.NovelsAdapter.NovelCardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookup: a layout without cover_art leaves coverArt null, and loadCoverArt returns
    // early in that case.
    view = finder.findOptionalView(source, R.id.cover_art, null);
    target.coverArt = finder.castView(view, R.id.cover_art, "field 'coverArt'");
    view = finder.findRequiredView(source, R.id.novel_title, "field 'title'");
    target.title = finder.castView(view, R.id.novel_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.words_value, "field 'totalWritten'");
    target.totalWritten = finder.castView(view, R.id.words_value, "field 'totalWritten'");
    view = finder.findRequiredView(source, R.id.words_unit, "field 'countTypeLabel'");
    target.countTypeLabel = finder.castView(view, R.id.words_unit, "field 'countTypeLabel'");
    // Optional, so progressToday may be null; updateWordCounts checks it before setting max and
    // progress, while progressOverall is required here.
    view = finder.findOptionalView(source, R.id.progress_today_bar, null);
    target.progressToday = finder.castView(view, R.id.progress_today_bar, "field 'progressToday'");
    view = finder.findRequiredView(source, R.id.progress_overall_bar, "field 'progressOverall'");
    target.progressOverall = finder.castView(view, R.id.progress_overall_bar, "field 'progressOverall'");
    view = finder.findRequiredView(source, R.id.last_modified, "field 'lastModded'");
    target.lastModded = finder.castView(view, R.id.last_modified, "field 'lastModded'");
    // The six optional views from here on are stored as plain View with no cast, and any of them
    // may be null for a given layout.
    view = finder.findOptionalView(source, R.id.ic_alarms, null);
    target.alarmsButton = view;
    view = finder.findOptionalView(source, R.id.ic_timer, null);
    target.timerButton = view;
    view = finder.findOptionalView(source, R.id.ic_log, null);
    target.logButton = view;
    view = finder.findOptionalView(source, R.id.reminders_label, null);
    target.remindersLabel = view;
    view = finder.findOptionalView(source, R.id.home_item_overflow, null);
    target.overflowButton = view;
    view = finder.findOptionalView(source, R.id.home_card_icons_container, null);
    target.iconsContainer = view;
  }

  /**
   * Clears every field set in bind, so the holder keeps no references to the views after
   * unbinding.
   */
  @Override public void unbind(T target) {
    target.coverArt = null;
    target.title = null;
    target.totalWritten = null;
    target.countTypeLabel = null;
    target.progressToday = null;
    target.progressOverall = null;
    target.lastModded = null;
    target.alarmsButton = null;
    target.timerButton = null;
    target.logButton = null;
    target.remindersLabel = null;
    target.overflowButton = null;
    target.iconsContainer = null;
  }
}
