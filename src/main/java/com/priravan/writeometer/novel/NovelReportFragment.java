/*
 * Shows writing statistics for one novel as a column of cards inside report_linear_layout.
 * onResume picks the novel id from the fragment arguments, or else from the hosting NovelHost. It
 * restarts loader 0 when that id differs from novelId and reuses the loader when they are equal.
 * onCreateLoader reads novelId to build a NovelStatsLoader over the app database. Every finished
 * load goes through showReport, which clears the column and adds five cards in a fixed order. Each
 * card holder inflates the shared card layout, sets its title and appends rows through
 * PropertyViewHolder, skipping any absent view or text.
 */
package com.priravan.writeometer.novel;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.NovelHost;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.data.DataFactory;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Loader 0 delivers NovelStats to this fragment, and novelId records which novel that loader
 * serves.
 */
public class NovelReportFragment extends TrackedFragment implements LoaderManager.LoaderCallbacks<NovelStats> {

    /**
     * Bundle key under which novelId survives recreation of the fragment.
     */
    private static final String KEY_NOVEL_ID = "ReportFragment.mLastNovelId";

    /**
     * Id of the novel the current loader was built for, with -1 meaning none yet. onCreateLoader
     * reads it, so onResume must set it before restarting the loader.
     */
    private long novelId = -1;

    /**
     * Column that receives the cards. It is bound in onCreateView and cleared by
     * ButterKnife.unbind in onDestroyView, so showReport needs a live view hierarchy.
     */
    @Bind(R.id.report_linear_layout)
    LinearLayout mReportLinearLayout;

    /**
     * Taken from the activity in onCreate and cleared in onDetach. The card holders inflate with
     * this one, not with the inflater passed to onCreateView.
     */
    private LayoutInflater inflater;
    /**
     * Set in onAttach and cleared in onDetach. onResume asks it for the selected novel when the
     * arguments carry none.
     */
    private NovelHost host;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement NovelHost, or this cast throws ClassCastException at
        // attach time.
        host = (NovelHost) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity's objects so the detached fragment no longer holds them; onAttach and
        // onCreate set them again.
        host = null;
        inflater = null;
    }

    /**
     * Restores the last loaded id, so onResume() can tell whether to restart the loader or reuse it. The
     * inflater taken here is shared by every card holder.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            novelId = savedInstanceState.getLong(KEY_NOVEL_ID, -1);
        }
        // getActivity() is non-null here because onAttach runs before onCreate.
        inflater = getActivity().getLayoutInflater();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving novelId means onResume, after recreation, sees the same id and calls initLoader,
        // reusing the loader instead of restarting it.
        outState.putLong(KEY_NOVEL_ID, novelId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.novel_report_frag, container, false);
        // report_linear_layout is a required binding, so a layout without it makes this call fail.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls mReportLinearLayout, so the card column is unreachable until onCreateView binds it
        // again.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // An id in the arguments takes precedence, and missing arguments and a missing key both
        // give -1.
        Bundle args = getArguments();
        long id = args != null
                ? args.getLong("com.valrotix.writeometer.novelId", -1)
                : -1;

        // host was set in onAttach, which precedes onResume.
        if (id == -1) {
            // No novel specified, ask the host
            id = host.getSelectedNovelId();
        }

        // When neither source names a novel, no loader is started and any report already shown
        // stays.
        if (id != -1) {
            // A different novel restarts the loader, the same one reuses it
            if (novelId != id) {
                novelId = id;
                getLoaderManager().restartLoader(0, null, this);
            } else {
                getLoaderManager().initLoader(0, null, this);
            }

        }

    }

    @Override
    public Loader<NovelStats> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored, and the novel comes from novelId as onResume set it.
        return new NovelStatsLoader(DataFactory.getDatabaseHelper(getActivity()), novelId);
    }

    @Override
    public void onLoadFinished(Loader<NovelStats> loader, NovelStats data) {
        // This can run again with redelivered or refreshed data; showReport clears the column
        // first, so cards never pile up.
        showReport(data);
    }

    @Override
    public void onLoaderReset(Loader<NovelStats> loader) {
    }

    /**
     * Rebuilds the whole report from stats, and the addView order fixes the cards from top to
     * bottom as log, rates, streaks, prolific and guavas. Each holder inflates against
     * mReportLinearLayout only for layout params and is attached by the addView here.
     */
    private void showReport(final NovelStats stats) {
        clearReport();
        mReportLinearLayout.addView(new LogCardViewHolder(mReportLinearLayout, inflater, stats).getView());
        mReportLinearLayout.addView(new RatesCardViewHolder(mReportLinearLayout, inflater, stats).getView());
        mReportLinearLayout.addView(new StreaksCardViewHolder(mReportLinearLayout, inflater, stats).getView());
        mReportLinearLayout.addView(new ProlificCardViewHolder(mReportLinearLayout, inflater, stats).getView());
        mReportLinearLayout.addView(new GuavasCardViewHolder(mReportLinearLayout, inflater, stats).getView());
    }

    private void clearReport() {
        // Removes every card without requesting a layout; the addView calls that follow in
        // showReport request one.
        mReportLinearLayout.removeAllViewsInLayout();
    }

    /**
     * Base for card and row holders. It keeps the root view, a locale number formatter and
     * resources, and offers setters that skip missing views or text.
     */
    static class CardViewHolder {

        public CardViewHolder(View view) {
            mView = view;
            // Uses the device locale, so digit grouping follows it; with an English US locale
            // 12345 formats as "12,345".
            mNumberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
            // Resources come from the view's context, so strings and plurals follow that context's
            // configuration.
            mResources = view.getContext().getResources();
        }

        public View getView() {
            return mView;
        }

        /**
         * A null view from an optional binding absent in the layout, or null or empty text, leaves
         * the view's current text untouched. For example, the log row passes null as its name.
         */
        public void setTextIfPresent(TextView textView, String text) {
            if (textView == null || text == null || text.isEmpty()) {
                return;
            }
            textView.setText(text);
        }

        /**
         * Ignores a missing container, as when card_linear_layout is absent from the inflated
         * card, and also ignores a null row view.
         */
        public void addChildView(LinearLayout linearLayout, View view) {
            if (linearLayout == null || view == null) {
                return;
            }
            linearLayout.addView(view);
        }

        protected View mView;
        protected NumberFormat mNumberFormat;
        protected Resources mResources;

    }

    /**
     * Card with a single row: the entry count beside the number of empty days.
     */
    static class LogCardViewHolder extends CardViewHolder {
        @Bind(R.id.card_title)
        TextView mTitleTv;

        @Bind(R.id.card_linear_layout)
        LinearLayout mLinearLayout;

        private LayoutInflater inflater;

        public LogCardViewHolder(ViewGroup parent, LayoutInflater inflater, NovelStats stats) {
            // super must run first because it stores mView and mResources, which the binding and
            // the title below use.
            super(inflater.inflate(R.layout.novel_report_card, parent, false));
            // Both bindings are optional, so mTitleTv or mLinearLayout may be null, and the
            // null-tolerant setters cover that.
            ButterKnife.bind(this, mView);
            this.inflater = inflater;

            setTextIfPresent(mTitleTv, mResources.getString(R.string.entry_title));

            addLogRows(stats);
        }

        private void addLogRows(NovelStats stats) {
            // Entry count and empty days row
            NovelReportFragment.PropertyViewHolder propertyViewHolder = new NovelReportFragment.PropertyViewHolder(
                    inflater.inflate(R.layout.novel_report_item_log_info,
                            mLinearLayout,
                            false));

            // The unit plural is chosen by entryCount, so 1 and 3 entries can get different word
            // forms. The empty-days label is a fixed string, not a plural.
            propertyViewHolder.bindProperty(
                    null,
                    mNumberFormat.format(stats.entryCount()),
                    mResources.getQuantityString(R.plurals.entries, stats.entryCount()),
                    mNumberFormat.format(stats.emptyDays()),
                    mResources.getString(R.string.report_empty_days));
            addChildView(mLinearLayout, propertyViewHolder.getView());
        }
    }

    /**
     * Card with four average rows: per day, week, month and entry.
     */
    static class RatesCardViewHolder extends CardViewHolder {
        @Bind(R.id.card_title)
        TextView mTitleTv;

        @Bind(R.id.card_linear_layout)
        LinearLayout mLinearLayout;

        private LayoutInflater inflater;

        public RatesCardViewHolder(ViewGroup parent, LayoutInflater inflater, NovelStats stats) {
            super(inflater.inflate(R.layout.novel_report_card, parent, false));
            ButterKnife.bind(this, mView);
            this.inflater = inflater;

            setTextIfPresent(mTitleTv, mResources.getString(R.string.report_progress_rate));

            addRateRows(stats);
        }

        private void addRateRows(NovelStats stats) {
            // Quantity name
            String word = mResources.getQuantityString(stats.countType().getPluralRes(), stats.dailyAverage());
            String perDay = mResources.getString(R.string.report_avg_words_per_day);
            String perWeek = mResources.getString(R.string.report_avg_words_per_week);
            String perMonth = mResources.getString(R.string.report_avg_words_per_month);
            String perEntry = mResources.getString(R.string.report_avg_words_per_entry);

            // Words per day row
            NovelReportFragment.PropertyViewHolder propertyViewHolder = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                    mLinearLayout,
                    false));
            // The two trailing nulls leave the second value and unit as the row layout has them,
            // or are skipped when the layout lacks those views.
            propertyViewHolder.bindProperty(perDay,
                    mNumberFormat.format(stats.dailyAverage()),
                    word,
                    null,
                    null);
            addChildView(mLinearLayout, propertyViewHolder.getView());

            // Words per week row
            NovelReportFragment.PropertyViewHolder propertyViewHolderWeek = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                    mLinearLayout,
                    false));
            propertyViewHolderWeek.bindProperty(perWeek,
                    mNumberFormat.format(stats.weeklyAverage()),
                    word,
                    null,
                    null);
            addChildView(mLinearLayout, propertyViewHolderWeek.getView());

            // Words per month row
            NovelReportFragment.PropertyViewHolder propertyViewHolderMonth = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                    mLinearLayout,
                    false));
            propertyViewHolderMonth.bindProperty(perMonth,
                    mNumberFormat.format(stats.monthlyAverage()),
                    word,
                    null,
                    null);
            addChildView(mLinearLayout, propertyViewHolderMonth.getView());

            // Words per entry row
            NovelReportFragment.PropertyViewHolder propertyViewHolderEntry = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                    mLinearLayout,
                    false));
            propertyViewHolderEntry.bindProperty(perEntry,
                    mNumberFormat.format(stats.averagePerEntry()),
                    word,
                    null,
                    null);
            addChildView(mLinearLayout, propertyViewHolderEntry.getView());
        }

    }

    /**
     * Card listing up to three date ranges from stats.dateRanges in the list's order, each with
     * its day count and its total.
     */
    static class StreaksCardViewHolder extends CardViewHolder {
        @Bind(R.id.card_title)
        TextView mTitleTv;

        @Bind(R.id.card_linear_layout)
        LinearLayout mLinearLayout;

        private LayoutInflater inflater;

        public StreaksCardViewHolder(ViewGroup parent, LayoutInflater inflater, NovelStats stats) {
            super(inflater.inflate(R.layout.novel_report_card, parent, false));
            ButterKnife.bind(this, mView);
            this.inflater = inflater;

            setTextIfPresent(mTitleTv, mResources.getString(R.string.report_best_writing_streak));

            addStreakRows(stats);
        }

        private void addStreakRows(NovelStats stats) {
            // Long date style in the default locale, used for both ends of every range.
            org.joda.time.format.DateTimeFormatter D_M_Y = org.joda.time.format.DateTimeFormat.longDate();
            List<NovelStats.DateRange> streaks = stats.dateRanges();
            // A null list leaves the card with only its title, and an empty list gives the same
            // result through the loop.
            if (streaks == null) {
                // no streak data
                return;
            }

            int streaksSize = streaks.size();
            int numToShow = 3;
            // Shows min(3, size) rows: a list of 5 yields indexes 0 to 2, and a list of 2 yields 0
            // and 1.
            for (int index = 0; index < numToShow && index < streaksSize; index++) {

                // Date range row
                NovelStats.DateRange streak = streaks.get(index);
                // Start and end are joined by an en dash with a space on each side.
                String dateRange = D_M_Y.print(streak.start())
                        + " " + "\u2013" + " "
                        + D_M_Y.print(streak.end());
                String dayCount = mNumberFormat.format(streak.dayCount());
                String totalCount = mNumberFormat.format(streak.totalCount());
                // Each plural is picked by the number it stands next to: days by dayCount, the
                // unit by totalCount.
                String days = mResources.getQuantityString(R.plurals.days, streak.dayCount());
                String word = mResources.getQuantityString(stats.countType().getPluralRes(), streak.totalCount());

                NovelReportFragment.PropertyViewHolder propertyViewHolder = new NovelReportFragment.PropertyViewHolder(
                        inflater.inflate(R.layout.novel_report_item_streak,
                                mLinearLayout,
                                false));
                // The streak row uses both pairs: the day count with its days word, then the total
                // with its unit word.
                propertyViewHolder.bindProperty(dateRange,
                        dayCount,
                        days,
                        totalCount,
                        word);
                addChildView(mLinearLayout, propertyViewHolder.getView());
            }

        }
    }

    /**
     * Card listing up to three daily counts from stats.dailyCounts in the list's order, each
     * labelled with its date.
     */
    static class ProlificCardViewHolder extends CardViewHolder {
        @Bind(R.id.card_title)
        TextView mTitleTv;

        @Bind(R.id.card_linear_layout)
        LinearLayout mLinearLayout;

        private LayoutInflater inflater;

        public ProlificCardViewHolder(ViewGroup parent, LayoutInflater inflater, NovelStats stats) {
            super(inflater.inflate(R.layout.novel_report_card, parent, false));
            ButterKnife.bind(this, mView);
            this.inflater = inflater;

            setTextIfPresent(mTitleTv, mResources.getString(R.string.report_best_record_in_a_day));

            addRecordRows(stats);
        }

        private void addRecordRows(NovelStats stats) {
            org.joda.time.format.DateTimeFormatter D_M_Y = org.joda.time.format.DateTimeFormat.longDate();
            List<NovelStats.DailyCount> records = stats.dailyCounts();
            // Null means no rows, leaving only the title.
            if (records == null) {
                // no records
                return;
            }

            int recordsSize = records.size();
            int numToShow = 3;
            // At most three rows, and fewer when the list is shorter.
            for (int index = 0; index < numToShow && index < recordsSize; index++) {
                NovelStats.DailyCount record = records.get(index);
                int count = record.count();
                String date = D_M_Y.print(record.date());
                String numberCount = mNumberFormat.format(count);
                // count drives both the formatted number and the plural choice, so the number and
                // its word agree; a count of 1 picks the form for one.
                String word = mResources.getQuantityString(stats.countType().getPluralRes(), count);

                NovelReportFragment.PropertyViewHolder propertyViewHolder = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                        mLinearLayout,
                        false));
                propertyViewHolder.bindProperty(date,
                        numberCount,
                        word,
                        null,
                        null);
                addChildView(mLinearLayout, propertyViewHolder.getView());
            }
        }
    }

    /**
     * Card listing at most the first three guava counts, each labelled with its date.
     */
    static class GuavasCardViewHolder extends CardViewHolder {
        /**
         * Optional binding that is null when the card layout lacks this id.
         */
        @Bind(R.id.card_title)
        TextView mTitleTv;

        @Bind(R.id.card_linear_layout)
        LinearLayout mLinearLayout;

        private LayoutInflater inflater;

        public GuavasCardViewHolder(ViewGroup parent, LayoutInflater inflater, NovelStats stats) {
            super(inflater.inflate(R.layout.novel_report_card, parent, false));
            ButterKnife.bind(this, mView);
            this.inflater = inflater;

            setTextIfPresent(mTitleTv, mResources.getString(R.string.report_most_guavas_in_a_day));

            addGuavaRows(stats);
        }

        private void addGuavaRows(NovelStats stats) {
            org.joda.time.format.DateTimeFormatter D_M_Y = org.joda.time.format.DateTimeFormat.longDate();
            List<NovelStats.GuavaCount> guavas = stats.guavaCounts();
            // A null list leaves the card with only its title.
            if (guavas == null) {
                // no guavas
                return;
            }

            int guavasSize = guavas.size();
            int numToShow = 3;
            // Same first-three limit as the other list cards, in list order.
            for (int index = 0; index < numToShow && index < guavasSize; index++) {
                NovelStats.GuavaCount record = guavas.get(index);
                int count = record.count();
                String date = D_M_Y.print(record.date());
                String numberCount = mNumberFormat.format(count);
                // Unlike the other cards, this call also passes count as the format argument. Any
                // placeholder in the plural text therefore receives the raw integer, not the
                // mNumberFormat string shown beside it.
                String word = mResources.getQuantityString(R.plurals.guavas, count, count);

                NovelReportFragment.PropertyViewHolder propertyViewHolder = new NovelReportFragment.PropertyViewHolder(inflater.inflate(R.layout.novel_report_item_regular,
                        mLinearLayout,
                        false));
                propertyViewHolder.bindProperty(date,
                        numberCount,
                        word,
                        null,
                        null);
                addChildView(mLinearLayout, propertyViewHolder.getView());
            }
        }
    }

    /**
     * One row inside a card. Which of the five text views exist depends on the row layout the
     * caller inflated (log info, regular or streak); absent ones stay null and their texts are
     * skipped.
     */
    static class PropertyViewHolder extends CardViewHolder {
        @Bind(R.id.property_name)
        TextView propertyTv;
        @Bind(R.id.property_value)
        TextView valueTv;
        @Bind(R.id.property_unit)
        TextView unitTv;


        @Bind(R.id.property_value2)
        TextView valueTv2;
        @Bind(R.id.property_unit2)
        TextView unitTv2;


        /**
         * Binds against the row view itself, and the caller attaches it to its card through
         * addChildView.
         */
        public PropertyViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        /**
         * Each argument goes to its own view through setTextIfPresent, so the call order does not
         * matter. A null or empty argument keeps the text the layout already has.
         */
        public void bindProperty(String propertyNameIfPresent, String valueIfPresent, String unitIfPresent, String valueIfPresent2, String unitIfPresent2) {
            setTextIfPresent(propertyTv, propertyNameIfPresent);
            setTextIfPresent(valueTv, valueIfPresent);
            setTextIfPresent(valueTv2, valueIfPresent2);
            setTextIfPresent(unitTv, unitIfPresent);
            setTextIfPresent(unitTv2, unitIfPresent2);
        }

    }

}
