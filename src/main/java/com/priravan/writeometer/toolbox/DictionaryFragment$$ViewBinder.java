/*
 * Connects the views of the dictionary fragment's layout to its fields and click handlers, and
 * clears the fields again. bind looks up each required view id in the source, casts it to the
 * field's declared type and assigns it to the target. It then attaches debounced click listeners
 * that call the target's search and badge methods. unbind nulls the same seven fields and leaves
 * the listeners on the views.
 */
package com.priravan.writeometer.toolbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class DictionaryFragment$$ViewBinder<T extends com.priravan.writeometer.toolbox.DictionaryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a missing view breaks binding at once instead of leaving a null field behind.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    // No cast here, because the field is declared as plain View.
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.search, "field 'mTvSearch'");
    target.mTvSearch = finder.castView(view, R.id.search, "field 'mTvSearch'");
    view = finder.findRequiredView(source, R.id.dictionary_definition_linear_layout, "field 'mDefinitionsLayout'");
    target.mDefinitionsLayout = finder.castView(view, R.id.dictionary_definition_linear_layout, "field 'mDefinitionsLayout'");
    view = finder.findRequiredView(source, R.id.dictionary_examples_linear_layout, "field 'mExamplesLayout'");
    target.mExamplesLayout = finder.castView(view, R.id.dictionary_examples_linear_layout, "field 'mExamplesLayout'");
    view = finder.findRequiredView(source, R.id.dictionary_definitions_card, "field 'mDefinitionsCard'");
    target.mDefinitionsCard = finder.castView(view, R.id.dictionary_definitions_card, "field 'mDefinitionsCard'");
    view = finder.findRequiredView(source, R.id.dictionary_examples_card, "field 'mExamplesCard'");
    target.mExamplesCard = finder.castView(view, R.id.dictionary_examples_card, "field 'mExamplesCard'");
    view = finder.findRequiredView(source, R.id.search_btn, "method 'attemptWordSearch'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap on the search button
    // starts one search, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.attemptWordSearch();
      }
    });
    view = finder.findRequiredView(source, R.id.wordnik_badge, "method 'onWordnikBadgeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onWordnikBadgeClicked();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the click listeners set in bind stay attached to their views.
    target.mScrollView = null;
    target.mProgressBar = null;
    target.mTvSearch = null;
    target.mDefinitionsLayout = null;
    target.mExamplesLayout = null;
    target.mDefinitionsCard = null;
    target.mExamplesCard = null;
  }
}
