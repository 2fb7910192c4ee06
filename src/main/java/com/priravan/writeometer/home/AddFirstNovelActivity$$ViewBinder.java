/*
 * Connects the first-run layout to its activity. It finds the archived-novels text and its icon by
 * id and stores them in the activity's fields. Clicks on the archived text go to onViewArchived,
 * and clicks on either add control go to onAddNovel, each through a debouncing listener. unbind
 * clears only the two stored fields; the click listeners stay on the views.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AddFirstNovelActivity$$ViewBinder<T extends AddFirstNovelActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing, and the description string names the field
    // and method in that failure.
    view = finder.findRequiredView(source, R.id.first_archived, "field 'mArchived' and method 'onViewArchived'");
    target.mArchived = finder.castView(view, R.id.first_archived, "field 'mArchived'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onViewArchived();
      }
    });
    target.mArchivedIcon = finder.castView(finder.findRequiredView(source, R.id.first_archived_icon, "field 'mArchivedIcon'"), R.id.first_archived_icon, "field 'mArchivedIcon'");
    view = finder.findRequiredView(source, R.id.first_add, "method 'onAddNovel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddNovel();
      }
    });
    view = finder.findRequiredView(source, R.id.first_button, "method 'onAddNovel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddNovel();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mArchived = null;
    target.mArchivedIcon = null;
  }
}
