/*
 * Binds and releases the five circle ImageViews of a SyncAnimationTimer. bind looks up each view
 * by its id in the source and assigns it to the matching field. unbind clears the fields again so
 * the views are no longer referenced.
 */
package com.priravan.writeometer.data;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class SyncAnimationTimer$$ViewBinder<T extends SyncAnimationTimer> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming the field when the id is absent, so the layout
    // must contain all five circles.
    view = finder.findRequiredView(source, R.id.circle0, "field 'mCircle0'");
    target.mCircle0 = finder.castView(view, R.id.circle0, "field 'mCircle0'");
    view = finder.findRequiredView(source, R.id.circle1, "field 'mCircle1'");
    target.mCircle1 = finder.castView(view, R.id.circle1, "field 'mCircle1'");
    view = finder.findRequiredView(source, R.id.circle2, "field 'mCircle2'");
    target.mCircle2 = finder.castView(view, R.id.circle2, "field 'mCircle2'");
    view = finder.findRequiredView(source, R.id.circle3, "field 'mCircle3'");
    target.mCircle3 = finder.castView(view, R.id.circle3, "field 'mCircle3'");
    view = finder.findRequiredView(source, R.id.circle4, "field 'mCircle4'");
    target.mCircle4 = finder.castView(view, R.id.circle4, "field 'mCircle4'");
  }

  @Override public void unbind(T target) {
    target.mCircle0 = null;
    target.mCircle1 = null;
    target.mCircle2 = null;
    target.mCircle3 = null;
    target.mCircle4 = null;
  }
}
