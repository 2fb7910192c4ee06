/*
 * Connects a NotepadFragment to its inflated layout. bind finds the title view, the text editor
 * and the overflow icon by id and stores them in the fragment's fields. It also sends clicks on
 * the overflow icon and the word-count icon to showOverflow and countWordsInNotepad through
 * debouncing listeners. unbind sets the three fields back to null.
 */
package com.priravan.writeometer.toolbox;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class NotepadFragment$$ViewBinder<T extends NotepadFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.novel_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.novel_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.notepad_edit_text, "field 'mNotepadEdit'");
    target.mNotepadEdit = finder.castView(view, R.id.notepad_edit_text, "field 'mNotepadEdit'");
    // The overflow icon is both stored in a field and given a click listener, so its lookup
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.ic_action_overflow, "field 'mIconOverflow' and method 'showOverflow'");
    target.mIconOverflow = finder.castView(view, R.id.ic_action_overflow, "field 'mIconOverflow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.showOverflow();
      }
    });
    // The word-count icon has no field, so only its click listener is attached.
    view = finder.findRequiredView(source, R.id.ic_count_words, "method 'countWordsInNotepad'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.countWordsInNotepad();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mNotepadEdit = null;
    target.mIconOverflow = null;
  }
}
