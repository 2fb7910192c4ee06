/*
 * Extends the base novel-form binding with the add-screen views. It first runs the parent's bind,
 * then looks up the started-count field and its label, the started details frame, the started
 * radio group, the count-type label, text and panel, and the reminders checkmark, storing each in
 * the fragment. Both the count-type text and the panel around it open the count-type dialog.
 * unbind calls the parent first and then nulls each field set here.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AddNovelFragment$$ViewBinder<T extends AddNovelFragment> extends AbstractNovelFragment$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Parent fields are bound first, so a failure there stops before any add-screen view is looked
    // up.
    super.bind(finder, target, source);

    View view;
    target.mStartedWcText = finder.castView(finder.findRequiredView(source, R.id.add_novel_started_wc, "field 'mStartedWcText'"), R.id.add_novel_started_wc, "field 'mStartedWcText'");
    target.mStartedWcLabel = finder.castView(finder.findRequiredView(source, R.id.add_novel_started_wc_label, "field 'mStartedWcLabel'"), R.id.add_novel_started_wc_label, "field 'mStartedWcLabel'");
    target.startedDetailV = finder.findRequiredView(source, R.id.add_novel_started_frame, "field 'startedDetailV'");
    target.startedRadio = finder.castView(finder.findRequiredView(source, R.id.add_novel_radio_group, "field 'startedRadio'"), R.id.add_novel_radio_group, "field 'startedRadio'");
    target.mCountTypeLabel = finder.castView(finder.findRequiredView(source, R.id.add_novel_count_type_label, "field 'mCountTypeLabel'"), R.id.add_novel_count_type_label, "field 'mCountTypeLabel'");
    view = finder.findRequiredView(source, R.id.add_novel_count_type_unit, "field 'mCountTypeText' and method 'showCountTypeDialogue'");
    target.mCountTypeText = finder.castView(view, R.id.add_novel_count_type_unit, "field 'mCountTypeText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showCountTypeDialogue();
      }
    });
    target.mEnableRemindersCheckmark = finder.findRequiredView(source, R.id.add_novel_alarms_on, "field 'mEnableRemindersCheckmark'");
    view = finder.findRequiredView(source, R.id.add_novel_count_type_panel, "method 'showCountTypeDialogue'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showCountTypeDialogue();
      }
    });
  }

  @Override public void unbind(T target) {
    // Parent fields are cleared first, in the same order bind used, then each view stored above is
    // set to null.
    super.unbind(target);

    target.mStartedWcText = null;
    target.mStartedWcLabel = null;
    target.startedDetailV = null;
    target.startedRadio = null;
    target.mCountTypeLabel = null;
    target.mCountTypeText = null;
    target.mEnableRemindersCheckmark = null;
  }
}
