/*
 * Finds the tab_layout and view_pager views in the source, casts them and stores them in
 * ToolboxFragment's mTabLayout and mViewPager; findRequiredView fails with the quoted field name
 * if either view is absent.
 */
package com.priravan.writeometer.toolbox;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class ToolboxFragment$$ViewBinder<T extends ToolboxFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
  }

  /**
   * ToolboxFragment.onDestroyView reaches this through ButterKnife.unbind, so the fragment holds
   * neither view once its view is destroyed.
   */
  @Override public void unbind(T target) {
    target.mTabLayout = null;
    target.mViewPager = null;
  }
}
