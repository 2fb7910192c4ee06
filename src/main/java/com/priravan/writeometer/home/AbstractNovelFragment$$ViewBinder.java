/*
 * Looks up each required view of an AbstractNovelFragment's layout by id, casts it into the
 * matching field of the target, and wires click listeners that forward to the fragment's methods.
 * bind must run before the fragment reads any of these fields. unbind clears the same fourteen
 * fields so the fragment no longer holds the views. The three autofill buttons share one handler,
 * attemptAutofill, which tells them apart by the id of the clicked view.
 */
package com.priravan.writeometer.home;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AbstractNovelFragment$$ViewBinder<T extends AbstractNovelFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup passes a description naming the field, and the method where there is one. The
   * finder puts this description in the error it raises when a required view is missing or has the
   * wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    target.mTitleText = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_title, "field 'mTitleText'"), R.id.add_novel_title, "field 'mTitleText'");
    target.mTotalEditText = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_total, "field 'mTotalEditText'"), R.id.add_novel_total, "field 'mTotalEditText'");
    target.mDailyEditText = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_wc, "field 'mDailyEditText'"), R.id.add_novel_wc, "field 'mDailyEditText'");
    // One local reference is reused for the five views that need both a field and a click
    // listener.
    View view;
    view = finder.findRequiredView(source, R.id.add_novel_deadline, "field 'mDeadlineButton' and method 'chooseDeadline'");
    target.mDeadlineButton = finder.castView(view, R.id.add_novel_deadline, "field 'mDeadlineButton'");
    // DebouncingOnClickListener ignores clicks that follow too closely on one already being
    // handled. A quick double tap therefore opens one date picker, not two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.chooseDeadline(p0);
      }
    });
    target.mRemindersTable = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_alarms_table, "field 'mRemindersTable'"), R.id.add_novel_alarms_table, "field 'mRemindersTable'");
    view = finder.findRequiredView(source, R.id.add_novel_add_alarm, "field 'mAddNewRow' and method 'addNewAlarm'");
    target.mAddNewRow = finder.castView(view, R.id.add_novel_add_alarm, "field 'mAddNewRow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addNewAlarm();
      }
    });
    view = finder.findRequiredView(source, R.id.add_novel_wc_auto, "field 'mCalculateDaily' and method 'attemptAutofill'");
    // The autofill buttons are declared as plain View, so they are assigned without a cast.
    target.mCalculateDaily = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attemptAutofill(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_novel_total_auto, "field 'mCalculateTotal' and method 'attemptAutofill'");
    target.mCalculateTotal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attemptAutofill(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.add_novel_deadline_auto, "field 'mCalculateDeadline' and method 'attemptAutofill'");
    target.mCalculateDeadline = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.attemptAutofill(p0);
      }
    });
    target.mJacketArt = finder.castView((View) finder.findRequiredView(source, R.id.cover_art, "field 'mJacketArt'"), R.id.cover_art, "field 'mJacketArt'");
    target.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    target.mJacketSpinner = finder.castView((View) finder.findRequiredView(source, R.id.spinner_choose_cover, "field 'mJacketSpinner'"), R.id.spinner_choose_cover, "field 'mJacketSpinner'");
    target.mAppBar = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_app_bar, "field 'mAppBar'"), R.id.add_novel_app_bar, "field 'mAppBar'");
    target.mCollapsingToolbar = finder.castView((View) finder.findRequiredView(source, R.id.add_novel_collapsing_toolbar, "field 'mCollapsingToolbar'"), R.id.add_novel_collapsing_toolbar, "field 'mCollapsingToolbar'");
  }

  /**
   * Nulls every field that bind set. The click listeners stay on the views themselves and are not
   * removed here.
   */
  @Override public void unbind(T target) {
    target.mTitleText = null;
    target.mTotalEditText = null;
    target.mDailyEditText = null;
    target.mDeadlineButton = null;
    target.mRemindersTable = null;
    target.mAddNewRow = null;
    target.mCalculateDaily = null;
    target.mCalculateTotal = null;
    target.mCalculateDeadline = null;
    target.mJacketArt = null;
    target.mToolbar = null;
    target.mJacketSpinner = null;
    target.mAppBar = null;
    target.mCollapsingToolbar = null;
  }
}
