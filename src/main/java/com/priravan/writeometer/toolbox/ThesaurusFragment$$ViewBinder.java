/*
 * Connects a ThesaurusFragment to its layout. bind finds the search field, progress bar, scroll
 * view, results layout and results card by id and stores them in the fragment's fields. It then
 * sends clicks on the search button to attemptThesaurusSearch and clicks on the Wordnik badge to
 * onWordnikBadgeClicked, each through a debouncing listener. unbind sets the five fields back to
 * null.
 */
package com.priravan.writeometer.toolbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class ThesaurusFragment$$ViewBinder<T extends ThesaurusFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'mTvSearch'");
    target.mTvSearch = finder.castView(view, R.id.search, "field 'mTvSearch'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    // The progress bar field is declared as a plain View, so the found view is stored without a
    // cast.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.thesaurus_linear_layout, "field 'mThesaurusLinearLayout'");
    target.mThesaurusLinearLayout = finder.castView(view, R.id.thesaurus_linear_layout, "field 'mThesaurusLinearLayout'");
    view = finder.findRequiredView(source, R.id.thesaurus_card, "field 'mThesaurusCard'");
    target.mThesaurusCard = finder.castView(view, R.id.thesaurus_card, "field 'mThesaurusCard'");
    // The search button and the badge get no fields, only click listeners.
    view = finder.findRequiredView(source, R.id.search_btn, "method 'attemptThesaurusSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.attemptThesaurusSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.wordnik_badge, "method 'onWordnikBadgeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onWordnikBadgeClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTvSearch = null;
    target.mProgressBar = null;
    target.mScrollView = null;
    target.mThesaurusLinearLayout = null;
    target.mThesaurusCard = null;
  }
}
