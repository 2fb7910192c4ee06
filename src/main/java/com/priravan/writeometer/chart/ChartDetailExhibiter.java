/*
 * Fills the chart's detail panel for one selected chart point and decides which of its parts are
 * visible. The constructor binds the views and sets the count-unit label and icons. After that,
 * bindPosition shows a numbered entry from ChartData and runs the helpers for the log button,
 * commentary, duration, note and guava count, while showEntry shows a bare entry with those extras
 * hidden. selectedPosition is shared between the two entry points, so repeating the same selection
 * does no work. The go-to-log button reports the entry's date back through OnLogListener.
 */
package com.priravan.writeometer.chart;

import android.content.Context;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.Novel;

import java.text.NumberFormat;
import java.util.Locale;

import org.joda.time.LocalDate;

/**
 * Updates visibility and content of chart detail section ("Scrub").
 */
public class ChartDetailExhibiter {
    /**
     * Formats totals and counts with grouping for the device's default locale, e.g. 12345 becomes
     * 12,345 in an English locale.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    private final org.joda.time.format.DateTimeFormatter dateFormat = org.joda.time.format.DateTimeFormat.longDate();
    private final OnLogListener listener;
    /**
     * -1 marks showEntry's content as displayed, and other values are the position last given to
     * bindPosition; the starting value -2 matches neither, so the first call of either method
     * redraws.
     */
    private int selectedPosition = -2;

    @Bind(R.id.scrub_date)
    TextView mDateTv;

    @Bind(R.id.scrub_word_count)
    TextView mWordCountTv;

    @Bind(R.id.scrub_word_count_label)
    TextView mWordCountLabelTv;

    @Bind(R.id.scrub_total_value)
    TextView mTotalTv;

    @Bind(R.id.scrub_num_guavas)
    TextView mGuavaTv;

    @Bind(R.id.scrub_guava_icon)
    View mGuavaIc;

    @Bind(R.id.scrub_message_container)
    View mCommentaryV;

    @Bind(R.id.scrub_streak_message)
    TextView mStreakTv;

    @Bind(R.id.scrub_max_word_count_message)
    TextView mHighestWordCountTv;

    @Bind(R.id.scrub_max_duration_message)
    TextView mBestDurationTv;

    @Bind(R.id.scrub_go_to_log_button)
    Button mGoToLogButton;

    @Bind(R.id.scrub_nth_date)
    TextView mNthDate;

    @Bind(R.id.scrub_note_container)
    View mNoteContainer;

    @Bind(R.id.scrub_note)
    TextView mNoteTv;

    @Bind(R.id.scrub_note_label)
    TextView mNoteLabelTv;

    @Bind(R.id.scrub_duration)
    TextView mDurationTv;

    @Bind(R.id.scrub_duration_ic)
    View mDurationIc;

    private final Novel novel;


    public ChartDetailExhibiter(View containerV, Novel novel, OnLogListener listener) {
        ButterKnife.bind(this, containerV);
        this.novel = novel;
        int wcLabel = novel.getCountUnit().getDescriptionRes();
        mWordCountLabelTv.setText(containerV.getContext().getString(wcLabel));
        this.listener = listener;
        initIcons(containerV);
    }

    /**
     * Sets the top icons of the commentary views.
     */
    private void initIcons(View container) {
        // Each icon is built through VectorDrawableCompat with the view's theme and placed in the
        // top slot, the second argument, at the drawable's own size.
        Context c = container.getContext();
        VectorDrawableCompat streakIc = VectorDrawableCompat
                .create(c.getResources(), R.drawable.ic_whatshot_white_24dp, c.getTheme());
        mStreakTv.setCompoundDrawablesWithIntrinsicBounds(null, streakIc, null, null);

        VectorDrawableCompat maxCountIc = VectorDrawableCompat
                .create(c.getResources(), R.drawable.ic_writing_log, c.getTheme());
        mHighestWordCountTv.setCompoundDrawablesWithIntrinsicBounds(null, maxCountIc, null, null);

        VectorDrawableCompat maxDurationIc = VectorDrawableCompat
                .create(c.getResources(), R.drawable.ic_timelapse_white_24dp, c.getTheme());
        mBestDurationTv.setCompoundDrawablesWithIntrinsicBounds(null, maxDurationIc, null, null);
    }

    /**
     * Shows an entry with no chart position: there is no ordinal date, the log button is disabled
     * and the guava, duration, note and commentary parts are hidden. Because -1 is stored as the
     * selection, a later call here returns at once until bindPosition stores another position.
     */
    public void showEntry(ChartEntry entry) {
        if (selectedPosition == -1) return;
        selectedPosition = -1;
        mNthDate.setText("");
        mDateTv.setText(dateFormat.print(entry.getDate()));
        mTotalTv.setText(numberFormat.format(entry.getTotal()));
        mWordCountTv.setText(numberFormat.format(entry.getWordCount()));
        mGoToLogButton.setEnabled(false);
        mCommentaryV.setVisibility(View.GONE);
        mGuavaTv.setVisibility(View.INVISIBLE);
        mGuavaIc.setVisibility(View.INVISIBLE);
        mDurationIc.setVisibility(View.INVISIBLE);
        mDurationTv.setVisibility(View.INVISIBLE);
        mNoteContainer.setVisibility(View.GONE);
    }

    /**
     * The ordinal uses position + 1, so position 0 is displayed with the argument 1.
     */
    public void bindPosition(final ChartData data, int position) {
        if (selectedPosition == position) return;
        selectedPosition = position;
        final ChartEntry entry = data.getEntry(position);
        mNthDate.setText(mNthDate.getContext().getString(R.string.chart_nth_date, position + 1));
        mDateTv.setText(dateFormat.print(entry.getDate()));
        mTotalTv.setText(numberFormat.format(entry.getTotal()));
        mWordCountTv.setText(numberFormat.format(entry.getWordCount()));

        updateGoToLog(entry);
        updateCommentary(data, position);
        updateDuration(entry);
        updateNote(entry);
        updateGuavas(entry);
    }

    /**
     * Filler entries cannot open a log. For other entries a new click listener replaces the
     * previous one, so a click opens the log for this entry's date; with a null listener the
     * button is enabled but no handler is attached here.
     */
    private void updateGoToLog(final ChartEntry entry) {

        if (entry.isFillerEntry()) {
            mGoToLogButton.setEnabled(false);
        } else {
            mGoToLogButton.setEnabled(true);
            if (listener != null) {
                mGoToLogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.openLog(entry.getDate());
                    }
                });
            }
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the guava slot's space, so the layout does not shift
     * between entries with and without guavas.
     */
    private void updateGuavas(final ChartEntry entry) {
        if (entry.getNumGuavas() > 0) {
            mGuavaTv.setVisibility(View.VISIBLE);
            mGuavaIc.setVisibility(View.VISIBLE);
            mGuavaTv.setText(String.valueOf(entry.getNumGuavas()));
        } else {
            mGuavaTv.setVisibility(View.INVISIBLE);
            mGuavaIc.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A zero or negative duration hides the duration: the icon stays INVISIBLE to hold its space
     * while the text collapses with GONE.
     */
    private void updateDuration(ChartEntry entry) {
        if (entry.getDuration() <= 0) {
            mDurationIc.setVisibility(View.INVISIBLE);
            mDurationTv.setVisibility(View.GONE);
        } else {
            mDurationIc.setVisibility(View.VISIBLE);
            mDurationTv.setVisibility(View.VISIBLE);
            mDurationTv.setText(formatDuration(entry.getDuration()));
        }
    }

    /**
     * Below 60 the minutes string is returned; from 60 up the value is split into hours and
     * remaining minutes, e.g. 135 passes 2 and 15 to entry_hour_mins.
     */
    private String formatDuration(int duration) {
        String mins = mDurationTv.getContext().getString(R.string.entryMins, duration);

        if (duration < 60) return mins;

        return mDurationTv.getContext().getString(R.string.entry_hour_mins,
                duration / 60, duration % 60);
    }

    /**
     * A null or empty note hides the whole note container; the label's plural form is chosen by
     * getNumNotes.
     */
    private void updateNote(ChartEntry entry) {
        if (entry.getNote() == null || entry.getNote().isEmpty()) {
            mNoteContainer.setVisibility(View.GONE);
        } else {
            mNoteLabelTv.setText(mNoteLabelTv.getContext().getResources()
                    .getQuantityString(R.plurals.notes, entry.getNumNotes()));
            mNoteContainer.setVisibility(View.VISIBLE);
            mNoteTv.setText(entry.getNote());
        }
    }

    /**
     * The three helpers are called into separate variables because each one also shows or hides
     * its own message; combining the calls in one || would short-circuit and leave later messages
     * as a previous selection left them. The container is shown when at least one message is.
     */
    private void updateCommentary(ChartData data, int position) {
        boolean streak = showStreak(data, position);
        boolean maxWc = showHighestWordCount(data, position);
        boolean maxDur = showBestDuration(data, position);

        if (streak || maxWc || maxDur) {
            mCommentaryV.setVisibility(View.VISIBLE);
        } else {
            mCommentaryV.setVisibility(View.GONE);
        }
    }

    /**
     * Inside a run, the current-run message is written first and the best-run message second;
     * showBestStreak returns early for current-run entries, so the current message is kept when an
     * entry is in both.
     */
    private boolean showStreak(ChartData data, int position) {

        if (!data.isPartOfRun(position)) {
            mStreakTv.setVisibility(View.GONE);
            return false;
        }

        mStreakTv.setVisibility(View.VISIBLE);

        if (data.isCurrentRunEntry(position)) showCurrentStreak(data, position);
        if (data.isLongestRunEntry(position)) showBestStreak(data, position);

        return true;
    }

    private void showBestStreak(ChartData data, int position) {
        if (data.isCurrentRunEntry(position)) return; //Taken care of by current streak message.

        Context c = mTotalTv.getContext();

        String message = c.getString(R.string.chart_streak_best,
                data.getSegmentLength(position), data.getLongestRunLength());

        // The "past" suffix is added only when the longest run is longer than 2.
        if (data.getLongestRunLength() > 2) {
            message += c.getString(R.string.chart_streak_past);
        }

        mStreakTv.setText(message);
    }

    /**
     * The message shows this entry's segment length, while the suffix choice below uses the whole
     * current run's length.
     */
    private void showCurrentStreak(ChartData data, int position) {
        Context c = mTotalTv.getContext();
        int runLength = data.getSegmentLength(position);

        String message = c.getString(R.string.chart_streak_current,
                numberFormat.format(runLength));

        // A current run longer than 2 reads as ongoing. Otherwise the streak counts as just started.
        if (data.getCurrentRunLength() > 2) {
            message += c.getString(R.string.chart_streak_ongoing);
        } else {
            message += c.getString(R.string.chart_streak_started);
        }

        mStreakTv.setText(message);
    }

    /**
     * Shown only for the maximum-count entry, and only when that maximum is above half the daily
     * goal: with a goal of 1000, a maximum of 500 stays hidden and 501 is shown. The comparison is
     * done in double, so a goal of 25 sets the bar at 12.5.
     */
    private boolean showHighestWordCount(ChartData data, int position) {
        Context c = mTotalTv.getContext();

        if (!data.isMaxWordCountEntry(position) || data.getMaxWordCount() <= (novel.getDailyGoal() * 0.5)) {
            if (mHighestWordCountTv.getVisibility() == View.VISIBLE) {
                mHighestWordCountTv.setVisibility(View.GONE);
            }
            return false;
        }

        mHighestWordCountTv.setVisibility(View.VISIBLE);

        // The count unit's plural form is chosen by the raw maximum and filled with the formatted
        // number, e.g. 1500 shows as 1,500 in an English locale.
        String wc = c.getResources()
                .getQuantityString(
                        novel.getCountUnit().getSingularRes(),
                        data.getMaxWordCount(),
                        numberFormat.format(data.getMaxWordCount()));

        String message = c.getString(R.string.chart_highest_wc_commentary, wc);
        mHighestWordCountTv.setText(message);
        return true;
    }

    /**
     * Only the maximum-duration entry gets this message, and its duration is formatted by
     * formatDuration, the same way as the duration line.
     */
    private boolean showBestDuration(ChartData data, int position) {
        int duration = data.getEntry(position).getDuration();

        if (data.isMaxDurationEntry(position)) {
            mBestDurationTv.setVisibility(View.VISIBLE);
        } else {
            if (mBestDurationTv.getVisibility() == View.VISIBLE) {
                mBestDurationTv.setVisibility(View.GONE);
            }
            return false;
        }

        String message = mBestDurationTv.getContext()
                .getString(R.string.chart_max_duration_message,
                        formatDuration(duration));
        mBestDurationTv.setText(message);
        return true;
    }

    /**
     * Receives the date of the entry whose log was requested; the listener may be null, in which
     * case no click handler is set.
     */
    public interface OnLogListener {
        void openLog(LocalDate localDate);
    }


}
