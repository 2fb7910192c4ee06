/*
 * Binds AddEntryGuavaDialog's views and buttons through ButterKnife. bind finds each required view
 * by id in the dialog's inflated layout and stores it in the matching field. The subtract, add,
 * why and done buttons get listeners that call subtractGuavas, addGuavas, showExplanation and
 * onDoneClick. unbind nulls the five view fields after the dialog's views are gone.
 */
package com.priravan.writeometer.entry;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AddEntryGuavaDialog$$ViewBinder<T extends AddEntryGuavaDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.entry_guavas_value, "field 'mGuavasEditText'");
    target.mGuavasEditText = finder.castView(view, R.id.entry_guavas_value, "field 'mGuavasEditText'");
    view = finder.findRequiredView(source, R.id.entry_guavas_message_container, "field 'mMessageContainer'");
    // The message container field is typed as a plain View, so it takes the found view directly
    // with no castView step.
    target.mMessageContainer = view;
    view = finder.findRequiredView(source, R.id.entry_guavas_message, "field 'mMessageTv'");
    target.mMessageTv = finder.castView(view, R.id.entry_guavas_message, "field 'mMessageTv'");
    view = finder.findRequiredView(source, R.id.entry_guavas_explanation, "field 'mExplanationTv'");
    target.mExplanationTv = finder.castView(view, R.id.entry_guavas_explanation, "field 'mExplanationTv'");
    // One lookup serves two roles: the why button is kept in a field so updateMessage can hide it,
    // and it also receives the showExplanation click handler.
    view = finder.findRequiredView(source, R.id.entry_guavas_why_btn, "field 'mExplanationBtn' and method 'showExplanation'");
    target.mExplanationBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showExplanation();
      }
    });
    view = finder.findRequiredView(source, R.id.entry_guavas_subtract, "method 'subtractGuavas'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.subtractGuavas();
      }
    });
    view = finder.findRequiredView(source, R.id.entry_guavas_add, "method 'addGuavas'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.addGuavas();
      }
    });
    view = finder.findRequiredView(source, R.id.entry_guavas_done_btn, "method 'onDoneClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onDoneClick();
      }
    });
  }

  /**
   * Only fields are cleared; the four button listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.mGuavasEditText = null;
    target.mMessageContainer = null;
    target.mMessageTv = null;
    target.mExplanationTv = null;
    target.mExplanationBtn = null;
  }
}
