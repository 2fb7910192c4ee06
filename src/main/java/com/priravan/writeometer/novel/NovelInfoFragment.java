/*
 * Shows the overview of one novel: a loader yields a NovelSummary, whose title, progress and
 * deadline state fill the header, and whose jacket theme recolours the bars and loads the cover
 * image. A child pager holds two tabs, progress and report, which receive this fragment's
 * arguments. The novel id comes from the arguments or, failing that, from the host. It is kept
 * across recreation so onActivityCreated can choose between reusing and restarting the loader.
 * Views are bound by ButterKnife in onCreateView and released in onDestroyView.
 */
package com.priravan.writeometer.novel;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.home.AddNovelActivity;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Displays information about a novel.
 */

public class NovelInfoFragment extends TrackedFragment
    implements
    LoaderManager.LoaderCallbacks<NovelSummary> {

  /**
   * Saved-state key. It keeps novelId across recreation so onActivityCreated(Bundle) can tell whether the id
   * changed.
   */
  private static final String KEY_LAST_NOVEL_ID = "mLastNovelId";

  /**
   * -1 means no novel. onCreateLoader reads this id, onActivityCreated compares against it, and
   * the menu actions check it before acting.
   */
  private long novelId = -1;
  /**
   * Set in onAttach and cleared in onDetach. onCreateOptionsMenu tolerates null, but bindOverview
   * and the timer action call it directly.
   */
  private NovelHost novelHost;
  @Bind(R.id.novel_info_app_bar) AppBarLayout mAppBar;
  @Bind(R.id.novel_info_collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;
  @Bind(R.id.view_pager) ViewPager mViewPager;
  @Bind(R.id.info_tab_layout) TabLayout mTabLayout;
  @Bind(R.id.info_title) TextView mTitleTv;
  @Bind(R.id.info_days_left_value) TextView mDaysLeftValueTv;
  @Bind(R.id.info_days_left_label) TextView mDaysLeftLabelTv;
  @Bind(R.id.commentary_deadline) TextView mDeadlineCommentary;
  @Bind(R.id.info_guavas_value) TextView mGuavasValueTv;
  @Bind(R.id.info_jacket) ImageView mNovelJacketV;
  @Bind(R.id.info_panel) View mBackgroundPanel;

  public static NovelInfoFragment newInstance(final long novelId) {
    NovelInfoFragment f = new NovelInfoFragment();
    Bundle args = new Bundle();
    // This key must match the one read in onActivityCreated, and the pager pages receive the same
    // bundle.
    args.putLong("com.valrotix.writeometer.novelId", novelId);
    f.setArguments(args);
    return f;
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host must implement NovelHost, or this cast throws ClassCastException.
    novelHost = (NovelHost) activity;
  }

  @Override public void onDetach() {
    super.onDetach();
    novelHost = null;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (savedInstanceState != null) {
      // On a fresh start the id stays -1, so the first id found in onActivityCreated always
      // restarts the loader.
      novelId = savedInstanceState.getLong(KEY_LAST_NOVEL_ID, -1);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong(KEY_LAST_NOVEL_ID, novelId);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.novel_info_frag, container, false);
    // Must run before any @Bind field is used below. onDestroyView() unbinds them, and they are null after
    // that.
    ButterKnife.bind(this, view);
    Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
    getHostActivity().setSupportActionBar(toolbar);


    NovelInfoPagerAdapter adapter = new NovelInfoPagerAdapter();
    // Tabs are added in pager order, progress at position 0 and report at 1, matching
    // NovelInfoPagerAdapter.getItem.
    mViewPager.setAdapter(adapter);

    mTabLayout
        .addTab(mTabLayout.newTab().setText(getString(R.string.novel_info_progress_title)));
    mTabLayout
        .addTab(mTabLayout.newTab().setText(getString(R.string.report_title)));
    // The two listeners link both ways: swiping moves the tab selection, and tapping a tab moves
    // the pager.
    mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
    mTabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

    return view;
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Check argument for novel id
    long extraNovelId;
    Bundle args = getArguments();
    if (args != null) {
      extraNovelId = args.getLong("com.valrotix.writeometer.novelId", -1);
    } else {
      extraNovelId = -1;
    }

    // If no id is provided, ask the host for one
    if (extraNovelId == -1) {
      // Reached only when the arguments carry no id. If the host also returns -1, nothing is
      // loaded and the views keep their layout content.
      extraNovelId = novelHost.getSelectedNovelId();
    }

    // If there is an id, load the novel description
    if (extraNovelId != -1) {
      // If the id has changed from the last load, reset the loader state
      if (novelId != extraNovelId) {
        // Set before the loader call, because the loader built in onCreateLoader(int, Bundle) reads this field.
        novelId = extraNovelId;
        // restartLoader drops the previous loader and its data, so a summary for the old novel is
        // not delivered. Example: saved id 5 and argument 7 gives novelId 7 and a restart, while
        // argument 5 takes the initLoader branch, which reuses the existing loader and its last
        // result, for instance after rotation.
        getLoaderManager().restartLoader(0, null, this);
      } else {
        // Otherwise just attach to the current loader
        getLoaderManager().initLoader(0, null, this);
      }
    }
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Menu items are offered only when no host is attached or it is not the archive screen.
    if (novelHost == null || !novelHost.isShowingArchive()) {
      inflater.inflate(R.menu.novel_info, menu);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menuNovelPref:
        // With no novel the items do nothing, yet still return true and consume the selection.
        if (novelId != -1) {
          AddNovelActivity.start(getActivity(), novelId);
          trackEvent(new com.google.android.gms.analytics.HitBuilders.EventBuilder("overview", "configure"));
        }
        return true;
      case R.id.menuTimer:
        if (novelId != -1) {
          novelHost.navigate(DrawerScreen.TIMER);
          trackEvent(new com.google.android.gms.analytics.HitBuilders.EventBuilder("overview", "start timer"));
        }
        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  @Override public android.support.v4.content.Loader<NovelSummary> onCreateLoader(int id, Bundle args) {
    // The loader captures novelId when it is built, which is why onActivityCreated restarts it
    // when the id changes.
    return new NovelSettingsLoader(DataFactory.createNovelRepositoryFromContext(getActivity()), novelId,
        NovelSettingsLoader.LoadMode.FOR_OVERVIEW);
  }

  @Override public void onLoadFinished(android.support.v4.content.Loader<NovelSummary> loader, NovelSummary settings) {
    bindOverview(settings);
    // Colouring follows the text binding, using the jacket theme from the loaded novel's cover.
    applyJacketStyle(settings.novel().getCover());
  }

  private void bindOverview(NovelSummary settings) {
    // Formats numbers for the device locale, for example 12345 as "12,345" in US English.
    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
    final Novel novel = settings.novel();

    // Basic novel details
    mTitleTv.setText(novel.getTitle());
    setToolbarTitle(novel.getTitle());
    mGuavasValueTv.setText(formatter.format(settings.progress()));

    // Default display without a known number of days
    int daysLeft = 0;
    mDaysLeftLabelTv.setText(getContext().getResources()
        .getString(R.string.novel_info_days_left_label));
    mDaysLeftValueTv.setText("--");

    // Update not performed in the archive screen
    if (!novelHost.isShowingArchive()) {
      // Any status without a case below keeps the defaults above.
      switch (settings.timeStatus()) {

        // Days left until the deadline
        case FUTURE:
          // A future deadline hides the commentary and shows the remaining days.
          daysLeft = settings.daysLeft();
          mDeadlineCommentary.setVisibility(View.GONE);

          mDaysLeftValueTv.setText(formatter.format(daysLeft));
          break;

        // Days overdue past the deadline
        case PAST:

          // Additional notice
          daysLeft = Math.abs(settings.daysLeft());
          mDaysLeftLabelTv.setText(getContext().getResources()
              .getString(R.string.novel_info_days_overdue_label));
          mDaysLeftValueTv.setText(formatter.format(daysLeft));
          String days;
          days = getResources().getQuantityString(R.plurals.day, daysLeft, daysLeft);
          String message = getContext().getString(R.string.novel_info_hurry_up, days);
          mDeadlineCommentary.setText(message);
          mDeadlineCommentary.setVisibility(View.VISIBLE);
          break;

        // Finished
        case FINISHED:

          // Additional notice
          mDeadlineCommentary.setText(
              getContext().getString(R.string.novel_info_congratulations));
          mDeadlineCommentary.setVisibility(View.VISIBLE);
          daysLeft = settings.daysLeft();

          // Days ahead
          if (daysLeft < 1) {
            mDaysLeftValueTv.setText("--");
          } else {
            mDaysLeftValueTv.setText(formatter.format(daysLeft));
          }
          break;
      }
    }
  }

  protected void setToolbarTitle(final String title) {

    // Start without a title
    getHostActivity().setTitle("");
    mCollapsingToolbar.setTitle("");

    // Show the title only while the app bar is fully collapsed
    mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      boolean collapsed = false;
      int totalRange = -1;

      @Override public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (!isReadyForData()) {
          return;
        }

        // The scroll range is read once, on the first offset event, and reused afterwards.
        if (totalRange == -1) {
          totalRange = appBarLayout.getTotalScrollRange();
        }
        // Full collapse is when the offset equals minus the range. With a range of 300, offset
        // -300 shows the title, and a later offset of -299 clears it.
        if (totalRange + verticalOffset == 0) {
          mCollapsingToolbar.setTitle(title);
          // Tracks the shown state so the title is cleared only once when the bar starts expanding
          // again.
          collapsed = true;
        } else if (collapsed) {
          // Remove title from toolbar
          mCollapsingToolbar.setTitle("");
          collapsed = false;
        }
      }
    });
  }

  private void applyJacketStyle(JacketTheme theme) {
    // Major color change
    mCollapsingToolbar.setContentScrimColor(theme.getPrimaryColor());
    mBackgroundPanel.setBackgroundColor(theme.getPrimaryColor());
    mTabLayout.setBackgroundColor(theme.getPrimaryColor());
    mTabLayout.setSelectedTabIndicatorColor(theme.getAccentColor());
    // The status bar is tinted only from Lollipop (API 21) on, the first level where the platform
    // lets apps set its colour.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      novelHost.setStatusBarColor(theme.getPrimaryColor());
    }

    // Load image
    if (theme == JacketTheme.NOJACKET) {
      // Default cover
      com.squareup.picasso.Picasso.with(getContext())
          .load(R.drawable.cover_green_waves)
          .fit()
          .centerCrop()
          .noFade()
          .into(mNovelJacketV);

      // No overlay on the default cover
      mNovelJacketV.clearColorFilter();
    } else {
      // Black overlay
      mNovelJacketV.setColorFilter(
          android.support.v4.content.ContextCompat.getColor(getContext(), R.color.black_overlay), PorterDuff.Mode.SRC_OVER);

      // Load image
      com.squareup.picasso.Picasso.with(getContext())
          .load(theme.getDrawableRes())
          .fit()
          .centerCrop()
          .noFade()
          .into(mNovelJacketV);
    }
  }

  @Override public void onLoaderReset(android.support.v4.content.Loader<NovelSummary> loader) {
  }

  @Override protected String getScreenName() {
    return "Novel overview";
  }

  private class NovelInfoPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    public NovelInfoPagerAdapter() {
      // The child fragment manager nests the two pages inside this fragment.
      super(NovelInfoFragment.this.getChildFragmentManager());
    }

    @Override
    public android.support.v4.app.Fragment getItem(int position) {
      android.support.v4.app.Fragment f;
      switch (position) {
        // Position 1 is the report. Every other position, in practice 0 since getCount returns 2,
        // is the progress page.
        case 1:
          f = new NovelReportFragment();
          break;
        default:
          f = new NovelProgressFragment();
          break;
      }
      // Both pages receive this fragment's own arguments bundle, so they see the same novel id
      // key.
      f.setArguments(NovelInfoFragment.this.getArguments());
      return f;
    }

    @Override public CharSequence getPageTitle(int position) {
      switch (position) {
        case 1:
          // Titles follow the same position mapping as getItem.
          return NovelInfoFragment.this.getString(R.string.report_title);
        default:
          return NovelInfoFragment.this.getString(R.string.novel_info_progress_title);
      }
    }

    @Override
    public int getCount() {
      return 2;
    }
  }
}
