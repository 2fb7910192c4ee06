/*
 * Binds the fragment's recycler, guava counter and ad banner fields from views found by id, and
 * unbind sets them back to null. findRequiredView fails when a view is absent and names the field
 * in its message.
 */
package com.priravan.writeometer.gift;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class GiftsFragment$$ViewBinder<T extends GiftsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.guavas_cnt, "field 'mGuavasView'");
    target.mGuavasView = finder.castView(view, R.id.guavas_cnt, "field 'mGuavasView'");
    view = finder.findRequiredView(source, R.id.ad, "field 'mAdView'");
    target.mAdView = finder.castView(view, R.id.ad, "field 'mAdView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
    target.mGuavasView = null;
    target.mAdView = null;
  }
}
