/*
 * Binds a gift grid item's views into GiftsAdapter.ViewHolder. The name, cost and picture views go
 * into titleV, costV and imageV. The more view gets a debounced click listener that calls
 * onMoreClick with the clicked view. Missing IDs make findRequiredView fail with a message naming
 * the field or method. unbind nulls the three view fields and leaves the listener attached.
 */
package com.priravan.writeometer.gift;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class GiftsAdapter$ViewHolder$$ViewBinder<T extends GiftsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.giftName, "field 'titleV'");
    target.titleV = finder.castView(view, R.id.giftName, "field 'titleV'");
    view = finder.findRequiredView(source, R.id.giftCost, "field 'costV'");
    target.costV = finder.castView(view, R.id.giftCost, "field 'costV'");
    view = finder.findRequiredView(source, R.id.giftPicture, "field 'imageV'");
    target.imageV = finder.castView(view, R.id.giftPicture, "field 'imageV'");
    view = finder.findRequiredView(source, R.id.giftMore, "method 'onMoreClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMoreClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.titleV = null;
    target.costV = null;
    target.imageV = null;
  }
}
