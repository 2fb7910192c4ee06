/*
 * Feeds a RecyclerView with one bar item per ChartEntry. setChartData must come first: it fixes
 * the scale, computes the goal line offset, resets the per-item bounce flags and refreshes the
 * list, which stays empty until then. onBindViewHolder sizes and paints each bar, labels its day
 * and date, picks at most one badge icon and marks the selected item. Taps travel back through
 * OnEntryClickListener, and setSelectedPosition moves the highlight by refreshing only the old and
 * new items.
 */
package com.priravan.writeometer.chart;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;

import org.joda.time.LocalDate;

/**
 * Draws one bar per ChartEntry, scaled so the daily goal sits at a fixed pixel line given by
 * getBarOffset.
 */
public class DailyChartAdapter extends RecyclerView.Adapter<DailyChartAdapter.EntryPlotViewHolder> {

    /**
     * Prints a date as its short month name, shown under the day number on each item.
     */
    private final org.joda.time.format.DateTimeFormatter mMonthFormatter = org.joda.time.format.DateTimeFormat.forPattern("MMM");

    private ChartData mChartData;
    /**
     * One flag per entry, set once its bar has bounced, so scrolling back to an item does not
     * replay the animation.
     */
    private boolean[] mBounced;

    /**
     * The word count that fills the full bar height minus the top padding; setChartData sets it to
     * the larger of the daily goal and the highest word count.
     */
    private float mMaxBarValue = 0f;
    /**
     * Distance in pixels from the top of the full bar height down to the goal line.
     */
    private int mBarOffset;

    /**
     * -1 means no item is highlighted.
     */
    private int mSelectedPosition = -1;
    private final float mMaxBarHeight;
    private final float mTopPadding;

    private final OnEntryClickListener mListener;

    // colors

    private int mPrimaryColor, mLighterPrimaryColor;


    // static

    static class EntryPlotViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.plot_daily_bar) View mBar;
        @Bind(R.id.plot_daily_day_of_week) TextView mDayOfWeek;
        @Bind(R.id.plot_daily_date) TextView mDate;

        @Bind(R.id.plot_daily_ic_streak) ImageView mStreakIc;
        @Bind(R.id.plot_daily_selector_triangle) View mTriangle;

        public EntryPlotViewHolder(View itemView, final OnEntryClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Reports the holder's current adapter position, with userAction true because
                    // the call comes from a tap.
                    listener.onEntryClick(getAdapterPosition(), true);
                }
            });
        }

        /**
         * Negative word counts get their own drawable, while onBindViewHolder sizes the bar from
         * the absolute value.
         */
        public void applyBarBackground(int wordCount) {
            if (wordCount < 0) {
                mBar.setBackgroundResource(R.drawable.daily_progress_bar_selector_negative);
            }
            else {
                mBar.setBackgroundResource(R.drawable.daily_progress_bar_selector_positive);
            }
        }
    }


    /**
     * Receives clicks on the plotted entries.
     */
    public interface OnEntryClickListener {
        void onEntryClick(int position, boolean userAction);
    }


    // ctor

    public DailyChartAdapter(Context ctx, OnEntryClickListener listener) {
        mListener = listener;

        mMaxBarHeight = ctx.getResources().getDimension(R.dimen.daily_progress_plot_max_bar_height);
        mTopPadding = ctx.getResources().getDimension(R.dimen.daily_progress_plot_top_padding);

        mPrimaryColor = ContextCompat.getColor(ctx, R.color.primary);

        mLighterPrimaryColor = ContextCompat.getColor(ctx, R.color.primary_lighter);
    }


    // api

    public void setChartData(ChartData chartData) {
        // A null argument is ignored, so the previous data and scale stay in place.
        if (chartData == null)
            return;

        mChartData = chartData;

        int goal = mChartData.getNovel().getDailyGoal();
        mMaxBarValue = Math.max(goal, chartData.getMaxWordCount());

        // yMax is the value that would fill the whole max height, given that mMaxBarValue fills
        // only the part below the padding. Example: max height 200, padding 20, goal 500 and top
        // count 1000 give yMax 1000*200/180 ≈ 1111.1. The offset is then (int)(200*611.1/1111.1) =
        // 110.
        float yMax = mMaxBarValue * mMaxBarHeight / (mMaxBarHeight - mTopPadding);
        mBarOffset = (int) (mMaxBarHeight * (yMax - goal) /  yMax);

        // Reset bounce cache
        mBounced = new boolean[mChartData.size()];

        // Rebinds every item so each bar picks up the new scale.
        notifyDataSetChanged();
    }


    // api
    // RecyclerView.Adapter<EntryPlotViewHolder>

    @Override public int getItemCount() {
        return (mChartData == null) ? 0 : mChartData.size();
    }

    @Override public EntryPlotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.chart_daily_item, parent, false);
        return new EntryPlotViewHolder(root, mListener);
    }

    @Override public void onBindViewHolder(EntryPlotViewHolder vh, int position) {
        final ChartEntry item = getEntry(position);
        int wordCount = item.getWordCount();

        // Paint the bar
        vh.applyBarBackground(wordCount);

        // Scale the bar to the plot's height minus its top padding
        int calculatedBarHeight = (int)((wordCount < 0 ? Math.abs(wordCount) : wordCount)
                / mMaxBarValue * (mMaxBarHeight - mTopPadding));
        // Uses the same usable height as mBarOffset. With the numbers above, a 500-word bar is
        // 500/1000*180 = 90 pixels tall, and 200 minus 90 is the 110-pixel goal offset.
        vh.mBar.getLayoutParams().height = calculatedBarHeight;

        // Update the day of week
        LocalDate date = item.getDate();
        String day = date.dayOfWeek().getAsShortText();
        // Shows only the first letter of the short day name, upper-cased.
        vh.mDayOfWeek.setText(day.substring(0, 1).toUpperCase());

        // Update the date label, bold the day numeral
        SpannableStringBuilder formatted = new SpannableStringBuilder();
        formatted.append(String.valueOf(date.getDayOfMonth()));
        // The bold span covers only the day number, because it is applied before the newline and
        // month are appended.
        formatted.setSpan(new StyleSpan(Typeface.BOLD), 0, formatted.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String month = mMonthFormatter.print(item.getDate());
        formatted.append("\n").append(month);
        vh.mDate.setText(formatted);

        // Update streaks icon
        if (mChartData.isLongestRunEntry(position)) {
            // At most one badge shows, chosen in this priority order: longest run, then current
            // run in the lighter tint, then top word count, then longest duration. Any other item
            // hides the icon with GONE.
            vh.mStreakIc.setVisibility(View.VISIBLE);
            vh.mStreakIc.setImageResource(R.drawable.ic_whatshot_white_24dp);
            vh.mStreakIc.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }
        else if (mChartData.isCurrentRunEntry(position)) {
            vh.mStreakIc.setVisibility(View.VISIBLE);
            vh.mStreakIc.setImageResource(R.drawable.ic_whatshot_white_24dp);
            vh.mStreakIc.setColorFilter(mLighterPrimaryColor, PorterDuff.Mode.SRC_IN);
        }
        else if (mChartData.isMaxWordCountEntry(position)) {
            vh.mStreakIc.setVisibility(View.VISIBLE);
            vh.mStreakIc.setImageResource(R.drawable.ic_writing_log);
            vh.mStreakIc.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }
        else if (mChartData.isMaxDurationEntry(position)) {
            vh.mStreakIc.setVisibility(View.VISIBLE);
            vh.mStreakIc.setImageResource(R.drawable.ic_timelapse_white_24dp);
            vh.mStreakIc.setColorFilter(mPrimaryColor, PorterDuff.Mode.SRC_IN);
        }
        else {
            vh.mStreakIc.setVisibility(View.GONE);
        }

        // Highlight the selected entry
        updateSelection(vh, position);

        // Bounce only once
        if (!mBounced[position]) {
            // The flag is set before the animation starts, so later binds of this position skip it
            // until setChartData resets the flags.
            mBounced[position] = true;
            startBounceAnimation(vh);
        }
    }

    private void updateSelection(EntryPlotViewHolder vh, int position) {
        // The selected state drives the bar drawable's look. INVISIBLE rather than GONE keeps the
        // triangle's space in the layout.
        if (mSelectedPosition == position) {
            vh.mBar.setSelected(true);
            vh.mTriangle.setVisibility(View.VISIBLE);
        }
        else {
            vh.mBar.setSelected(false);
            vh.mTriangle.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Plays the bounce animation on the bar of the given view holder.
     * @param vh The viewholder that contains the bounce target
     */
    private void startBounceAnimation(EntryPlotViewHolder vh) {
        Animation bounce = AnimationUtils.loadAnimation(
                vh.itemView.getContext(), R.anim.chart_daily_bounce_bar);
        vh.mBar.startAnimation(bounce);
    }

    @Override public void onViewRecycled(EntryPlotViewHolder viewholder) {
        super.onViewRecycled(viewholder);
        // Stops any bounce still running, so a recycled holder does not carry it onto another
        // position.
        viewholder.mBar.clearAnimation();
    }

    public ChartEntry getEntry(int position) {
        // Needs setChartData to have been called; the position indexes the ChartData entries
        // directly.
        return mChartData.getEntry(position);
    }

    int getBarOffset() {
        return mBarOffset;
    }

    void setSelectedPosition(int position) {
        // Refreshes the previously highlighted item, if any, and the new one; all other items keep
        // their current binding.
        int oldSelected = mSelectedPosition;
        mSelectedPosition = position;

        if (oldSelected >= 0) {
            notifyItemChanged(oldSelected);
        }

        notifyItemChanged(mSelectedPosition);
    }
}
