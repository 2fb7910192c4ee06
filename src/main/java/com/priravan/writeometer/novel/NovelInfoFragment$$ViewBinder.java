/*
 * Binds the views of NovelInfoFragment's layout to that fragment's fields and releases them again.
 * bind() looks up each view by id in the source, casts it to the field's type and assigns it.
 * unbind() sets all eleven fields back to null. The field names written here must match the fields
 * declared in NovelInfoFragment.
 */
package com.priravan.writeometer.novel;

import android.view.View;

import butterknife.ButterKnife;

import com.priravan.writeometer.R;

public class NovelInfoFragment$$ViewBinder<T extends NovelInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is missing from the
    // layout, so every view bound here is mandatory.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = finder.castView(view, R.id.view_pager, "field 'mViewPager'");
    view = finder.findRequiredView(source, R.id.info_tab_layout, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.info_tab_layout, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.info_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.info_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.info_panel, "field 'mBackgroundPanel'");
    // No cast is needed here, because mBackgroundPanel is declared as a plain View.
    target.mBackgroundPanel = view;
    view = finder.findRequiredView(source, R.id.info_days_left_value, "field 'mDaysLeftValueTv'");
    target.mDaysLeftValueTv = finder.castView(view, R.id.info_days_left_value, "field 'mDaysLeftValueTv'");
    view = finder.findRequiredView(source, R.id.info_days_left_label, "field 'mDaysLeftLabelTv'");
    target.mDaysLeftLabelTv = finder.castView(view, R.id.info_days_left_label, "field 'mDaysLeftLabelTv'");
    view = finder.findRequiredView(source, R.id.info_guavas_value, "field 'mGuavasValueTv'");
    target.mGuavasValueTv = finder.castView(view, R.id.info_guavas_value, "field 'mGuavasValueTv'");
    view = finder.findRequiredView(source, R.id.commentary_deadline, "field 'mDeadlineCommentary'");
    target.mDeadlineCommentary = finder.castView(view, R.id.commentary_deadline, "field 'mDeadlineCommentary'");
    view = finder.findRequiredView(source, R.id.info_jacket, "field 'mNovelJacketV'");
    target.mNovelJacketV = finder.castView(view, R.id.info_jacket, "field 'mNovelJacketV'");
    view = finder.findRequiredView(source, R.id.novel_info_collapsing_toolbar, "field 'mCollapsingToolbar'");
    target.mCollapsingToolbar = finder.castView(view, R.id.novel_info_collapsing_toolbar, "field 'mCollapsingToolbar'");
    view = finder.findRequiredView(source, R.id.novel_info_app_bar, "field 'mAppBar'");
    target.mAppBar = finder.castView(view, R.id.novel_info_app_bar, "field 'mAppBar'");
  }

  @Override
  public void unbind(T target) {
    // Reached through ButterKnife.unbind in NovelInfoFragment.onDestroyView(), so these fields
    // stay null from a view's destruction until the next onCreateView binds them.
    target.mViewPager = null;
    target.mTabLayout = null;
    target.mTitleTv = null;
    target.mBackgroundPanel = null;
    target.mDaysLeftValueTv = null;
    target.mDaysLeftLabelTv = null;
    target.mGuavasValueTv = null;
    target.mDeadlineCommentary = null;
    target.mNovelJacketV = null;
    target.mCollapsingToolbar = null;
    target.mAppBar = null;
  }
}
