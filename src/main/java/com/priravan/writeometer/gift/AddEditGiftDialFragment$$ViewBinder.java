/*
 * Connects AddEditGiftDialFragment to its layout. The name and cost views are found and stored in
 * the fragment's fields, and the plus and minus views get debounced click listeners that call
 * onPlusClick and onMinusClick. findRequiredView fails on a missing ID with a message built from
 * the description string. unbind clears only the two view fields and leaves both listeners
 * attached.
 */
package com.priravan.writeometer.gift;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priravan.writeometer.R;

public class AddEditGiftDialFragment$$ViewBinder<T extends AddEditGiftDialFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.giftAddName, "field 'mNameTv'");
    target.mNameTv = finder.castView(view, R.id.giftAddName, "field 'mNameTv'");
    view = finder.findRequiredView(source, R.id.giftAddCost, "field 'mCostTv'");
    target.mCostTv = finder.castView(view, R.id.giftAddCost, "field 'mCostTv'");
    view = finder.findRequiredView(source, R.id.giftPlus, "method 'onPlusClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPlusClick();
      }
    });
    view = finder.findRequiredView(source, R.id.giftMinus, "method 'onMinusClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMinusClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mNameTv = null;
    target.mCostTv = null;
  }
}
