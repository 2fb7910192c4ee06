/*
 * Attaches the ten view fields of a NovelProgressFragment to views found by id in a given source,
 * and detaches them again. bind looks up each id with findRequiredView, which fails with the
 * quoted field description if the view is absent, and castView then casts it to the field's
 * declared type. unbind sets every one of those fields back to null, so the fragment keeps no
 * references to a view hierarchy that has been destroyed.
 */
package com.priravan.writeometer.novel;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

/**
 * ButterKnife calls this binder for any fragment of type NovelProgressFragment or a subclass of
 * it.
 */
public class NovelProgressFragment$$ViewBinder<T extends NovelProgressFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required, so a layout that lacks any of these ids fails at bind time
   * rather than later with a null field; the string passed with each id names the field for the
   * failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_today_value, "field 'mProgressTodayTv'");
    target.mProgressTodayTv = finder.castView(view, R.id.progress_today_value, "field 'mProgressTodayTv'");
    view = finder.findRequiredView(source, R.id.progress_today_value_total, "field 'mProgressTodayTotalTv'");
    target.mProgressTodayTotalTv = finder.castView(view, R.id.progress_today_value_total, "field 'mProgressTodayTotalTv'");
    view = finder.findRequiredView(source, R.id.progress_today_bar, "field 'mProgressTodayBar'");
    target.mProgressTodayBar = finder.castView(view, R.id.progress_today_bar, "field 'mProgressTodayBar'");
    view = finder.findRequiredView(source, R.id.progress_overall_value, "field 'mProgressOverallTv'");
    target.mProgressOverallTv = finder.castView(view, R.id.progress_overall_value, "field 'mProgressOverallTv'");
    view = finder.findRequiredView(source, R.id.progress_overall_value_total, "field 'mProgressOverallTotalTv'");
    target.mProgressOverallTotalTv = finder.castView(view, R.id.progress_overall_value_total, "field 'mProgressOverallTotalTv'");
    view = finder.findRequiredView(source, R.id.progress_overall_bar, "field 'mProgressOverallBar'");
    target.mProgressOverallBar = finder.castView(view, R.id.progress_overall_bar, "field 'mProgressOverallBar'");
    view = finder.findRequiredView(source, R.id.progress_today_star, "field 'mTodayHappyFace'");
    target.mTodayHappyFace = finder.castView(view, R.id.progress_today_star, "field 'mTodayHappyFace'");
    view = finder.findRequiredView(source, R.id.progress_overall_star, "field 'mOverallHappyFace'");
    target.mOverallHappyFace = finder.castView(view, R.id.progress_overall_star, "field 'mOverallHappyFace'");
    view = finder.findRequiredView(source, R.id.progress_overall_commentary, "field 'mOverallCommentaryTv'");
    target.mOverallCommentaryTv = finder.castView(view, R.id.progress_overall_commentary, "field 'mOverallCommentaryTv'");
    view = finder.findRequiredView(source, R.id.progress_today_commentary, "field 'mTodayCommentaryTv'");
    target.mTodayCommentaryTv = finder.castView(view, R.id.progress_today_commentary, "field 'mTodayCommentaryTv'");
  }

  /**
   * Clears exactly the fields that bind set, so after this call none of them can be used until
   * bind runs again.
   */
  @Override public void unbind(T target) {
    target.mProgressTodayTv = null;
    target.mProgressTodayTotalTv = null;
    target.mProgressTodayBar = null;
    target.mProgressOverallTv = null;
    target.mProgressOverallTotalTv = null;
    target.mProgressOverallBar = null;
    target.mTodayHappyFace = null;
    target.mOverallHappyFace = null;
    target.mOverallCommentaryTv = null;
    target.mTodayCommentaryTv = null;
  }
}
