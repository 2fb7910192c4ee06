/*
 * Connects LogFragment to its layout: the recycler view is a required lookup cast into
 * mRecyclerView. The add-entry button gets a DebouncingOnClickListener that calls onAddEntryClick,
 * so a second tap in quick succession is ignored. unbind clears only the recycler field; the
 * button keeps its listener.
 */
package com.priravan.writeometer.entry;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class LogFragment$$ViewBinder<T extends LogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.log_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.log_recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.add_log_entry_fab, "method 'onAddEntryClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddEntryClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
