/*
 * Hosts the chart screen for one novel. It resolves the novel id from its arguments or from the
 * host activity, loads the novel for the toolbar, then starts a loader and keeps the ChartData it
 * returns. That data is pushed to whichever daily or total child fragment sits in the frame, and
 * the two header buttons swap that child and move an indicator under them. As the ChartDataView it
 * gives the children the loaded data and a selected entry index, forwards selections to a
 * ChartDetailExhibiter and scrolls to the detail view; as the OnLogListener it opens the log
 * screen for a date. The chart type, novel id and selected index survive recreation through the
 * saved state bundle.
 */
package com.priravan.writeometer.chart;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.data.NovelDatabaseHelper.DateConverter;
import com.priravan.writeometer.data.NovelDatabaseHelper.DateFormatter;
import com.priravan.writeometer.entry.AddEntryActivity;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.novel.Novel;

import org.joda.time.LocalDate;

public class ChartFragment extends TrackedFragment
        implements
        android.support.v4.app.LoaderManager.LoaderCallbacks<ChartData>,
        ChartDetailExhibiter.OnLogListener,
        ChartDataView {

    /**
     * Implemented by the child chart fragments; pushChartData hands data over only when
     * isReadyForData returns true.
     */
    public interface ChartDataConsumer {
        void setChartData(ChartData chartData);
        boolean isReadyForData();
    }

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.progress_daily_button) TextView mDailyBtn;
    @Bind(R.id.progress_total_button) TextView mTotalBtn;
    @Bind(R.id.progress_button_indicator) View mButtonIndicator;
    @Bind(R.id.progress_scrollview) NestedScrollView mScrollView;
    @Bind(R.id.scrub_detail_view) View mScrubDetailView;

    /**
     * Holds D_CHART or T_CHART; the field starts at 0, which is D_CHART.
     */
    private int mChartType;

    private EntryRepository mEntryRepository;
    private Novel mNovel;
    /**
     * Rebuilt in each onLoadFinished together with mChartData, so it is non-null whenever
     * mChartData is.
     */
    private ChartDetailExhibiter mDetailExhibiter;

    /**
     * Set only while attached; getNovelIdArgument reads it when the fragment has no arguments.
     */
    private NovelHost mHost;
    private ChartData mChartData;

    /**
     * -1 means no entry selected. Saved and restored under KEY_SELECTED_INDEX.
     */
    private int mSelectedIndex = -1;

    /**
     * Id the loader was last started for; -1 until loadChartForNovel runs.
     */
    private long mNovelId = -1;

    @Override protected String getScreenName() {
        return "Chart";
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the Add Entry item never appears.
        setHasOptionsMenu(true);

        Context ctx = getActivity();

        // This repository is passed to each ChartLoader created in onCreateLoader.
        mEntryRepository = DataFactory.createEntryRepository(ctx);

        if (savedInstanceState != null) {
            // Only the selected index is restored here; the chart type and novel id are restored
            // in onActivityCreated.
            mSelectedIndex = savedInstanceState.getInt(KEY_SELECTED_INDEX, -1);
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chart, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement NovelHost.
        mHost = (NovelHost) activity;
    }

    @Override public void onDetach() {
        super.onDetach();
        mHost = null;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field; they must not be touched again until onCreateView binds a
        // new view.
        ButterKnife.unbind(this);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong(KEY_NOVEL_ID, mNovelId);
        outState.putInt(KEY_CHART_TYPE, mChartType);
        outState.putInt(KEY_SELECTED_INDEX, mSelectedIndex);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        long novelId = getNovelIdArgument();

        // Load the novel for the toolbar title and the Add Entry form
        if (novelId >= 0) {
            // A negative id skips the lookup, leaving mNovel null and reaching the exception
            // below.
            mNovel = DataFactory.createNovelRepositoryFromContext(getActivity()).getNovel(novelId);
        }

        if (mNovel == null) {
            // The screen cannot run without a novel, since the toolbar title and Add Entry both
            // read it.
            throw new IllegalStateException();
        }

        mToolbar.setTitle(mNovel.getTitle());
        getHostActivity().setSupportActionBar(mToolbar);

        // The loader starts before the saved state is read. The comparison inside uses this
        // instance's mNovelId, which is still -1 on a new instance, so any non-negative id leads
        // to restartLoader.
        loadChartForNovel(novelId);

        // Restore the novel id and the selected chart type
        if (savedInstanceState != null) {
            mNovelId = savedInstanceState.getLong(KEY_NOVEL_ID, -1);
            // A missing key falls back to the daily chart.
            mChartType = savedInstanceState.getInt(KEY_CHART_TYPE, D_CHART);
        }

        // Restores the header without animation; a new child for the chosen type then replaces
        // whatever is in the frame.
        if (mChartType == D_CHART)
            showDailyChart(false);
        else showTotalChart(false);

        swapChartFragment(mChartType);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.chart, menu);

        // The icon set here overrides whatever the menu resource gives the item.
        menu.findItem(R.id.menu_add_entry).setIcon(R.drawable.ic_add_white_24dp);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_entry:
                launchAddEntry();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void launchAddEntry() {
        // Does nothing until the novel has been loaded in onActivityCreated.
        if (mNovel == null)
            return;

        Intent intent = new Intent(getActivity(), AddEntryActivity.class);
        // The same key carries the novel id in arguments, saved state and intent extras.
        intent.putExtra(KEY_NOVEL_ID, mNovel.getId());

        startActivityForResult(intent, RC_ADD_ENTRY);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Select the new entry once AddEntryActivity returns it
        if (requestCode == RC_ADD_ENTRY && resultCode == Activity.RESULT_OK && data != null) {

            // Handles only a successful result that carries data. The timestamp is parsed to a
            // date and looked up in the current chart data; the result is -1 when no data is
            // loaded or no entry falls on that date. Only the index is stored, and the detail view
            // is not rebound here.
            String timestamp = data.getStringExtra("entry_timestamp");
            LocalDate d = DateFormatter.parse(timestamp);
            mSelectedIndex = indexOfDate(d);
        }
    }

    private int indexOfDate(LocalDate date) {
        // Linear scan that returns the first entry whose date equals the given one.
        if (mChartData == null) {
            return -1;
        }

        for (int i = 0; i < mChartData.size(); ++i) {
            ChartEntry entry = mChartData.getEntry(i);

            if (entry.getDate().equals(date)) {
                return i;
            }
        }

        return -1;
    }

    private void loadChartForNovel(long novelId) {
        // A changed id discards the old loader's data through restartLoader. The same id goes
        // through initLoader, which reuses an existing loader and delivers its result again.
        if (mNovelId != novelId) {
            mNovelId = novelId;
            getLoaderManager().restartLoader(0, null, this);
        } else getLoaderManager().initLoader(0, null, this);
    }

    private long getNovelIdArgument() {
        Bundle args = getArguments();
        // Arguments take precedence; if they exist but lack the key the result is -1. The host is
        // asked only when there are no arguments at all.
        return (args != null)
                ? args.getLong(KEY_NOVEL_ID, -1)
                : mHost.getSelectedNovelId();
    }

    @OnClick(R.id.progress_daily_button)
    public void onSelectDailyChart() {
        // A tap on the tab that is already active does nothing.
        if (mChartType != D_CHART) {
            swapChartFragment(D_CHART);  // perform swap first to init the view
            showDailyChart(true);
        }
    }

    @OnClick(R.id.progress_total_button)
    public void onSelectTotalChart() {
        if (mChartType != T_CHART) {
            swapChartFragment(T_CHART);  // perform swap first to init the view
            showTotalChart(true);
        }
    }

    private void swapChartFragment(int dailyOrTotal) {
        // Any value other than T_CHART yields the daily chart, and each call creates a fresh
        // child.
        TrackedFragment f = (dailyOrTotal == T_CHART)
                ? new TotalChartFragment()
                : new DailyChartFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.progress_frag_frame, f)
                .commit();
    }

    private void showDailyChart(boolean animate) {
        mChartType = D_CHART;

        // Unlike showTotalChart, this leaves the indicator untouched when not animating.
        mDailyBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        mTotalBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_lighter));

        if (animate) {
            Animation daily = AnimationUtils.loadAnimation(getContext(), R.anim.chart_daily_indicator_movement);
            mButtonIndicator.startAnimation(daily);
        }
    }

    private void showTotalChart(boolean animate) {
        mChartType = T_CHART;

        mDailyBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_lighter));
        mTotalBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        // The animation is loaded even when not animating; with zero duration the movement is
        // applied with no visible transition.
        Animation total = AnimationUtils.loadAnimation(getContext(), R.anim.chart_total_indicator_movement);

        if (!animate) {
            total.setDuration(0);
        }

        mButtonIndicator.startAnimation(total);
    }

    // inner interface implementations
    // android.support.v4.app.LoaderManager.LoaderCallbacks<ChartData>

    @Override
    public android.support.v4.content.Loader<ChartData> onCreateLoader(int id, Bundle args) {
        // Uses mNovelId, which loadChartForNovel sets before it starts the loader.
        return new ChartLoader(mEntryRepository, mNovelId);
    }

    @Override
    public void onLoadFinished(android.support.v4.content.Loader<ChartData> loader, ChartData chartData) {
        mChartData = chartData;
        // The exhibiter is bound to the scrub detail view and the loaded novel, and sends its log
        // requests back to this fragment.
        mDetailExhibiter = new ChartDetailExhibiter(mScrubDetailView, mChartData.getNovel(), this);
        pushChartData(chartData);
    }

    @Override public void onLoaderReset(android.support.v4.content.Loader<ChartData> loader) { }

    private void pushChartData(ChartData chartData) {
        // Looks up the child currently in the frame; a child that is not a ChartDataConsumer, or
        // is not ready yet, gets nothing from this call.
        android.support.v4.app.Fragment f = getChildFragmentManager().findFragmentById(R.id.progress_frag_frame);

        if (f == null || !(f instanceof ChartDataConsumer))
            return;

        ChartDataConsumer chartDataConsumer = (ChartDataConsumer) f;
        if (chartDataConsumer.isReadyForData()) {
            chartDataConsumer.setChartData(chartData);
        }
    }

    // inner interface implementations
    // ChartDataView

    @Override public ChartData getChartData() {
        // Null until the first load finishes.
        return mChartData;
    }

    @Override public int getPosition() {
        return mSelectedIndex;
    }

    @Override public void setPosition(int position) {
        // Ignored before data loads or past the last entry; otherwise the index is kept and the
        // detail view rebinds to that entry.
        if (mChartData == null || position >= mChartData.size())
            return;

        mSelectedIndex = position;
        mDetailExhibiter.bindPosition(mChartData, position);
    }

    @Override public void showEntry(ChartEntry entry) {
        // An entry outside the chart data is shown directly rather than by index, so any selection is
        // cleared.
        mSelectedIndex = -1;
        mDetailExhibiter.showEntry(entry);
    }

    @Override public void scrollToDetail() {
        // The scroll target is the detail view's top offset within its parent.
        int nDy = mScrubDetailView.getTop();

        ObjectAnimator anim = ObjectAnimator.ofInt(mScrollView, "scrollY", nDy);
        // Scrolls over 500 ms, slowing toward the end.
        anim.setDuration(500);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    // inner interface implementations
    // ChartDetailExhibiter.OnLogListener

    @Override public void openLog(LocalDate date) {
        // Needs both a date and loaded data, because the novel id is taken from the chart data
        // rather than from mNovelId.
        if (date == null || mChartData == null) {
            return;
        }

        Intent intent = new Intent(getActivity(), DrawerActivity.class);
        // The date is sent as a string produced by DateConverter.format.
        intent.setAction("com.valrotix.writeometer.action.SHOW_LOG")
                .putExtra("entry_date", DateConverter.format(date))
                .putExtra(KEY_NOVEL_ID, mChartData.getNovelId());
        startActivity(intent);

        // Records the navigation as an analytics event after the log screen is started.
        trackEvent(new HitBuilders.EventBuilder("chart", "go to log entry"));
    }

    // static

    private static final int D_CHART = 0;
    /**
     * T_CHART is the only value treated as the total chart; see swapChartFragment.
     */
    private static final int T_CHART = 1;

    /**
     * Request code that onActivityResult matches to recognise the Add Entry result.
     */
    private static final int RC_ADD_ENTRY = 52;

    private static final String KEY_NOVEL_ID = "com.valrotix.writeometer.novelId";
    private static final String KEY_CHART_TYPE = "chart_type";
    private static final String KEY_SELECTED_INDEX = "selected_index_of_chart_data";
}
