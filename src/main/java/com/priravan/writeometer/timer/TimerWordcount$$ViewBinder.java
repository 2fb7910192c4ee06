/*
 * Connects the word-count screen's views to its fields and click handlers, finding each view by id
 * in the given source. findRequiredView fails if the id is missing from the layout. castView fails
 * if the view does not match the field's type. unbind clears only the view fields; the click
 * listeners stay attached to the views.
 */
package com.priravan.writeometer.timer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class TimerWordcount$$ViewBinder<T extends TimerWordcount> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The last argument only describes the field or method for the error raised when the view
        // is missing or of the wrong type.
        view = finder.findRequiredView(source, R.id.timerBreak, "field 'mBreakCheck'");
        target.mBreakCheck = finder.castView(view, R.id.timerBreak, "field 'mBreakCheck'");
        view = finder.findRequiredView(source, R.id.timerBreakSub, "field 'mBreakMsgTv'");
        target.mBreakMsgTv = finder.castView(view, R.id.timerBreakSub, "field 'mBreakMsgTv'");
        view = finder.findRequiredView(source, R.id.entryFormWc, "field 'mDailyTextV'");
        target.mDailyTextV = finder.castView(view, R.id.entryFormWc, "field 'mDailyTextV'");
        view = finder.findRequiredView(source, R.id.entryFormTotal, "field 'mTotalTextV'");
        target.mTotalTextV = finder.castView(view, R.id.entryFormTotal, "field 'mTotalTextV'");
        view = finder.findRequiredView(source, R.id.entryFormWcLabel, "field 'countTypeTv'");
        target.countTypeTv = finder.castView(view, R.id.entryFormWcLabel, "field 'countTypeTv'");
        view = finder.findRequiredView(source, R.id.entryFormNote, "field 'mNoteV'");
        target.mNoteV = finder.castView(view, R.id.entryFormNote, "field 'mNoteV'");
        view = finder.findRequiredView(source, R.id.entryFormDuration, "field 'mDurationTextV'");
        target.mDurationTextV = finder.castView(view, R.id.entryFormDuration, "field 'mDurationTextV'");
        // This view serves as both a field and a click target, so one lookup feeds both the cast
        // and the listener.
        view = finder.findRequiredView(source, R.id.timerContinueSession, "field 'mContinueSessionButton' and method 'onContinueSessionClick'");
        target.mContinueSessionButton = finder.castView(view, R.id.timerContinueSession, "field 'mContinueSessionButton'");
        // DebouncingOnClickListener ignores repeated clicks that come in quick succession, so one
        // tap cannot start two continued sessions.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onContinueSessionClick();
            }
        });
        // All six increment buttons route to onWordCountClick with the clicked view. The handler
        // tells them apart by id, so these views are not kept in fields.
        view = finder.findRequiredView(source, R.id.timerButton0, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.timerButton10, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.timerButton50, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.timerButton100, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.timerButton500, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.timerButton1000, "method 'onWordCountClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWordCountClick(v);
            }
        });
        // Calls the same onDoneClick that the toolbar save item uses.
        view = finder.findRequiredView(source, R.id.timerSaveSession, "method 'onDoneClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onDoneClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the eight bound fields are cleared. target is not null-checked, so it must be the
        // same object passed to bind.
        target.mBreakCheck = null;
        target.mBreakMsgTv = null;
        target.mDailyTextV = null;
        target.mTotalTextV = null;
        target.countTypeTv = null;
        target.mNoteV = null;
        target.mDurationTextV = null;
        target.mContinueSessionButton = null;
    }
}
