/*
 * Fills a guavas card holder's title and row-container fields from the views with ids card_title
 * and card_linear_layout. Both lookups are optional, so a layout without either id leaves that
 * field null instead of failing. unbind nulls both fields.
 */
package com.priravan.writeometer.novel;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class NovelReportFragment$GuavasCardViewHolder$$ViewBinder<T extends NovelReportFragment.GuavasCardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.card_title, null);
    target.mTitleTv = finder.castView(view, R.id.card_title, "field 'mTitleTv'");
    view = finder.findOptionalView(source, R.id.card_linear_layout, null);
    target.mLinearLayout = finder.castView(view, R.id.card_linear_layout, "field 'mLinearLayout'");
  }

  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.mLinearLayout = null;
  }
}
