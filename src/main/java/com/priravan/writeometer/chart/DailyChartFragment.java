package com.priravan.writeometer.chart;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.novel.Novel;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Displays a daily progress chart for a novel's ChartData. To be embedded in a ChartDataView.
 *
 * @see ChartFragment
 */
public class DailyChartFragment extends TrackedFragment implements ChartFragment.ChartDataConsumer, DailyChartAdapter.OnEntryClickListener {

    @Bind(R.id.daily_progress_recycler)     RecyclerView mRecyclerV;
    @Bind(R.id.daily_progress_goal_value)   TextView mGoalValueTv;
    @Bind(R.id.daily_progress_goal_container) View mGoalContainer;
    @Bind(R.id.daily_progress_goal_line)    View mGoalLineV;
    @Bind(R.id.daily_progress_axis_x_line)  View mAxisLineV;

    private final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    private Animation goalAnimation;
    private ChartDataView host;
    private ChartData chart;

    private DailyChartAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        goalAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.chart_daily_bounce_goal_into_view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The value from getParentFragment() must be a ChartDataView, or this cast throws ClassCastException.
        this.host = (ChartDataView) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // host stays null until the next onAttach.
        host = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.chart_daily, container, false);
        ButterKnife.bind(this, layout);

        mRecyclerV.setHasFixedSize(true);
        adapter = new DailyChartAdapter(getContext(), this);
        mRecyclerV.setAdapter(adapter);
        // Keeps this list's scrolling from being passed to an enclosing scrolling parent.
        mRecyclerV.setNestedScrollingEnabled(false);

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null; code that can run later checks mGoalContainer for
        // that.
        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before any chart has been pushed, take the host's; after that, redisplay the kept chart
        // on the current views.
        if (chart == null) showChart(host.getChartData());
        else showChart(chart);
    }


    @Override
    public void setChartData(ChartData data) {
        // A null chart is ignored so the current one stays, and the same instance is not redrawn.
        // The chart is kept even when views are not yet bound, so onStart() can show it later.
        if (data == null || chart == data) return;
        chart = data;
        showChart(chart);
    }

    /**
     * Updates the entire fragment with a chart.
     *
     * @param newChart The new chart to be displayed
     */
    private void showChart(ChartData newChart) {
        // mGoalContainer is null before binding and after unbind, so nothing is drawn then.
        if (newChart == null || mGoalContainer == null) return;
        chart = newChart;
        // Registered before the adapter gets the chart so the check runs on the layout pass that
        // follows.
        setupLayoutListener();
        adapter.setChartData(chart);
        updateGoalLabel();
        scrollToCurrentDay();
    }

    /**
     * Waits for the layout of the Recycler View to finish, then checks whether
     * all bars can be displayed on the same screen or not.
     */
    private void setupLayoutListener() {
        if (chart == null) return;
        mRecyclerV.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removed on first call so the check runs once per showChart; left in place,
                    // it would run on every layout and add another scroll listener each time.
                    mRecyclerV.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRecyclerV.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // One child per entry means every bar got a view, so the chart fits without
                // scrolling.
                if (mRecyclerV.getChildCount() == chart.size()) {
                    alignAxisLine();            // No scrolling, align the axis line with the padding.
                } else {
                    setupScrollListener();      // Scrolling, show/hide the goal label on scroll state changes
                }
            }
        });
    }

    /**
     * Sets the X-axis margins to the normal padding at each end.
     * Used when the entries can all fit on one screen.
     */
    private void alignAxisLine() {

        // Turn off the over-scroll glow
        mRecyclerV.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // Get the padding and apply it at each end of the X-axis
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_normal);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAxisLineV.getLayoutParams();
        // Only the horizontal margins change; top and bottom keep their layout values.
        params.setMargins(padding, params.topMargin, padding, params.bottomMargin);

        // Layout changes
        mAxisLineV.requestLayout();
        mGoalLineV.requestLayout();
    }

    /**
     * Uses scroll state changes of the Recycler View to show/hide the goal label.
     */
    private void setupScrollListener() {
        // Reset to ALWAYS because alignAxisLine may have turned the glow off for an earlier chart.
        mRecyclerV.setOverScrollMode(RecyclerView.OVER_SCROLL_ALWAYS);

        mRecyclerV.clearOnScrollListeners();
        mRecyclerV.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Scroll callbacks can arrive after unbind, which nulls the bound fields.
                if (mGoalContainer == null) return;
                if (newState == RecyclerView.SCROLL_STATE_IDLE) showGoalLabel();
                else hideGoalLabel();
            }
        });
    }

    /**
     * Shows the goal label, animating it into view.
     */
    private void showGoalLabel() {
        // Repeated idle events must not restart the bounce animation.
        if (mGoalContainer.getVisibility() == View.VISIBLE) return;
        mGoalContainer.setVisibility(View.VISIBLE);
        mGoalContainer.setAnimation(goalAnimation);
        goalAnimation.start();  // Animate the goal label into view
    }

    /**
     * Hides the goal label and clears its animation.
     */
    private void hideGoalLabel() {
        if (mGoalContainer.getVisibility() == View.INVISIBLE) return;
        mGoalContainer.setVisibility(View.INVISIBLE);
        mGoalContainer.clearAnimation();
    }


    /**
     * Places the goal line at the offset given by the adapter and updates the
     * goal value label for the current chart.
     */
    private void updateGoalLabel() {
        int offset = adapter.getBarOffset();

        // Move the goal line to the offset.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mGoalLineV.getLayoutParams();
        params.setMargins(0, offset, 0, 0);
        mGoalLineV.requestLayout();

        // Update the goal value label
        if (chart == null) return;
        Novel novel = chart.getNovel();
        // The goal picks the plural form, and the locale formats the number shown; in an English
        // locale 50000 is shown as "50,000".
        mGoalValueTv.setText(getResources().getQuantityString(novel.getCountUnit().getSingularRes(), novel.getDailyGoal(), numberFormat.format(novel.getDailyGoal())));
    }


    /**
     * Scrolls the Recycler View to the host's selected position, or to the last
     * entry if that position is out of range, and selects it.
     */
    private void scrollToCurrentDay() {
        if (chart == null) return;

        int position = host.getPosition();
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.padding_large);
        LinearLayoutManager layout = (LinearLayoutManager) mRecyclerV.getLayoutManager();

        // Negative or too-large positions fall back to the last entry. An empty chart gives -1.
        if (position < 0 || position >= chart.size()) {
            position = chart.size() - 1;    // out of bounds, set the latest day possible
        }
        layout.scrollToPositionWithOffset(position, padding);
        // userAction is false, so this only selects and never asks the host to scroll.
        onEntryClick(position, false);
    }

    @Override
    public void onEntryClick(int position, boolean userAction) {
        // A tap on the selected entry scrolls the host to its detail; otherwise the entry is selected.
        boolean reselected = host.getPosition() == position && userAction;

        if (!reselected) {
            host.setPosition(position);
            adapter.setSelectedPosition(position);
        } else {
            host.scrollToDetail();
        }
    }
}
