/*
 * Connects a HomeFragment to its inflated layout. bind looks up six views inside source and stores
 * them in the fragment's fields, casting the four text views, then routes clicks on two views to
 * the fragment's onAddNovelClicked and shareQuote. unbind clears only the six view fields, and the
 * click listeners stay on the views. bind must run before the fragment touches any of these
 * fields, and after unbind they read null.
 */
package com.priravan.writeometer.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // findRequiredView fails with an error that names the given description, such as field
    // 'mQuotesTv', when the id is absent from source, so every id here must exist in the layout.
    View view1 = finder.findRequiredView(source, R.id.quotes_text, "field 'mQuotesTv'");
    target.mQuotesTv = finder.castView(view1, R.id.quotes_text, "field 'mQuotesTv'");
    View view2 = finder.findRequiredView(source, R.id.quotes_source, "field 'mAuthorTv'");
    target.mAuthorTv = finder.castView(view2, R.id.quotes_source, "field 'mAuthorTv'");
    View view3 = finder.findRequiredView(source, R.id.quotes_container, "field 'mQuotesContainer'");
    target.mQuotesContainer = view3;
    View view4 = finder.findRequiredView(source, R.id.quotes_text_duplicate, "field 'mQuotesTvDuplicate'");
    target.mQuotesTvDuplicate = finder.castView(view4, R.id.quotes_text_duplicate, "field 'mQuotesTvDuplicate'");
    View view5 = finder.findRequiredView(source, R.id.quotes_source_duplicate, "field 'mAuthorTvDuplicate'");
    target.mAuthorTvDuplicate = finder.castView(view5, R.id.quotes_source_duplicate, "field 'mAuthorTvDuplicate'");
    View view6 = finder.findRequiredView(source, R.id.quotes_container_duplicate, "field 'mQuotesContainerDuplicate'");
    target.mQuotesContainerDuplicate = view6;
    View view7 = finder.findRequiredView(source, R.id.add_novel_fab, "method 'onAddNovelClicked'");
    // The debouncing listener drops a click that follows another too closely, so a quick double
    // tap starts the add-novel screen once.
    view7.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onAddNovelClicked();
      }
    });
    View view8 = finder.findRequiredView(source, R.id.quotes_share, "method 'shareQuote'");
    view8.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.shareQuote();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mQuotesTv = null;
    target.mAuthorTv = null;
    target.mQuotesContainer = null;
    target.mQuotesTvDuplicate = null;
    target.mAuthorTvDuplicate = null;
    target.mQuotesContainerDuplicate = null;
  }
}
