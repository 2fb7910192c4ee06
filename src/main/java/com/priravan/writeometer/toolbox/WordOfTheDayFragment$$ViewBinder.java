/*
 * Connects a WordOfTheDayFragment to its inflated views. bind finds each id in the source, stores
 * eight views in the target's fields, and attaches click handlers that call showNextDay,
 * showPreviousDay and onWordnikBadgeClicked. The fragment triggers bind through ButterKnife.bind
 * in onCreateView and triggers unbind through ButterKnife.unbind in onDestroyView.
 */
package com.priravan.writeometer.toolbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class WordOfTheDayFragment$$ViewBinder<T extends WordOfTheDayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when an id is absent, and the description string names the field or
    // method. The layout must therefore contain every id looked up here.
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'mProgressBar'");
    target.mProgressBar = view;
    view = finder.findRequiredView(source, R.id.slide_in_content, "field 'mSlideInContent'");
    target.mSlideInContent = view;
    view = finder.findRequiredView(source, R.id.navigation_next, "field 'mTvNext' and method 'showNextDay'");
    // This one view is both stored and given a click handler, so its description names both the
    // field and the method.
    target.mTvNext = finder.castView(view, R.id.navigation_next, "field 'mTvNext'");
    // DebouncingOnClickListener drops a further tap on any bound view until the first tap has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showNextDay();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_date, "field 'mTvDate'");
    target.mTvDate = finder.castView(view, R.id.navigation_date, "field 'mTvDate'");
    view = finder.findRequiredView(source, R.id.wod_definition_linear_layout, "field 'mDefinitionsLayout'");
    target.mDefinitionsLayout = finder.castView(view, R.id.wod_definition_linear_layout, "field 'mDefinitionsLayout'");
    view = finder.findRequiredView(source, R.id.wod_examples_linear_layout, "field 'mExamplesLayout'");
    target.mExamplesLayout = finder.castView(view, R.id.wod_examples_linear_layout, "field 'mExamplesLayout'");
    view = finder.findRequiredView(source, R.id.wod_definitions_card, "field 'mDefinitionsCard'");
    target.mDefinitionsCard = finder.castView(view, R.id.wod_definitions_card, "field 'mDefinitionsCard'");
    view = finder.findRequiredView(source, R.id.wod_examples_card, "field 'mExamplesCard'");
    target.mExamplesCard = finder.castView(view, R.id.wod_examples_card, "field 'mExamplesCard'");
    // The previous and badge views get only click handlers; no field keeps them.
    view = finder.findRequiredView(source, R.id.navigation_previous, "method 'showPreviousDay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showPreviousDay();
      }
    });
    view = finder.findRequiredView(source, R.id.wordnik_badge, "method 'onWordnikBadgeClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onWordnikBadgeClicked();
      }
    });
  }

  /**
   * Only the fields are nulled. The click listeners stay on the views.
   */
  @Override public void unbind(T target) {
    target.mProgressBar = null;
    target.mSlideInContent = null;
    target.mTvNext = null;
    target.mTvDate = null;
    target.mDefinitionsLayout = null;
    target.mExamplesLayout = null;
    target.mDefinitionsCard = null;
    target.mExamplesCard = null;
  }
}
