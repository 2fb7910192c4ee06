/*
 * Turns a list of EntryRow items into log list rows: each row shows one writing entry, and the
 * first entry of a day uses a layout with a date header that shows the day's total. The layout
 * resource id doubles as the view type, so onCreateViewHolder inflates whatever getItemViewType
 * returned, and bindHeader runs only for header rows. Two pending markers, a date from
 * setEntriesScrollingTo and a timestamp from setPendingTimestamp, are consumed the first time a
 * matching row is bound, which plays a one-off header highlight or entry flash. Scroll requests
 * and row clicks go out through EntryListener.
 */
package com.priravan.writeometer.entry;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.CountUnit;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;

class LogAdapter extends RecyclerView.Adapter<LogAdapter.EntryViewHolder> {
    private EntryListener listener;
    /**
     * Formats with the device locale's grouping, so a count of 12345 shows as 12,345 in an English
     * locale. It is shared by counts, totals, rates and guava multipliers.
     */
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
    private final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.longDate();
    private final org.joda.time.format.DateTimeFormatter timeFormatter = org.joda.time.format.DateTimeFormat.shortTime();
    /**
     * Tint for the label part of each stat text, read once from R.color.gray in the constructor.
     */
    private int highlightColor;
    /**
     * Lower-cased short title of the novel's count unit. It is reused for the header label, the
     * total suffix and the rate text.
     */
    private String wordLabel;
    private CountUnit countUnit;
    /**
     * Starts empty so getItemCount works before the first load. setEntries replaces this reference
     * with the caller's list rather than copying it.
     */
    private List<EntryRow> entries = new ArrayList<>();
    // Date whose header should be highlighted once it is shown
    private LocalDate pendingDate;
    /**
     * Timestamp of an entry to flash once its row is bound. It is cleared on the first match so
     * rebinding does not replay the flash.
     */
    private String pendingTimestamp;

    public LogAdapter(EntryListener listener, CountUnit unit, Context context) {
        this.listener = listener;
        highlightColor = ContextCompat.getColor(context, R.color.gray);
        this.countUnit = unit;
        // toLowerCase without an argument lower-cases using the default locale.
        wordLabel = context.getString(unit.getShortTitleRes()).toLowerCase();
    }

    public void setEntries(List<EntryRow> entries) {
        this.entries = entries;
        // Full refresh: every visible row is rebound, which is what lets the pending highlight and
        // flash fire on the new data.
        notifyDataSetChanged();
    }

    /**
     * Rows are rebound after this returns, during RecyclerView's next layout, so the header for
     * date still sees pendingDate. The index is -1 for a null date or a day with no header row,
     * and LogFragment's onScrollRequested ignores it.
     */
    public void setEntriesScrollingTo(List<EntryRow> entries, LocalDate date) {
        setEntries(entries);
        pendingDate = date;
        listener.onScrollRequested(indexOfDate(date));
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id from getItemViewType, so it is inflated directly.
        // attachToRoot is false because RecyclerView attaches the item itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(viewType, parent, false);
        return new EntryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        EntryRow row = entries.get(position);
        final Entry entry = row.getEntry();

        // Header views are filled only on first-of-day rows; on other rows those holder fields are
        // null.
        if (row.isFirstOfDay()) bindHeader(holder, position);

        // A new listener on each bind captures this row's entry, so a recycled view never opens
        // the entry it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onEntrySelected(entry.getId());
            }
        });

        // An entry whose timestamp holds only a date (EntryCursor) has no time to show.
        holder.setText(holder.mTimeTv, entry.getTime() == null ? "" : timeFormatter.print(entry.getTime()));
        // Also set in bindHeader. On rows without a header the label view is null, and setText
        // skips it.
        holder.setText(holder.mHeaderWordsLabel, wordLabel);

        bindGuava(holder, entry.getNumGuavas());

        bindWords(holder, entry);
        bindDuration(holder, entry.getDuration());
        bindRate(holder, entry);
        bindNote(holder, entry);

        // Checked after all text is set, so the flash animates the finished row. The timestamp is
        // cleared first, so only the first row bound with it flashes.
        if (pendingTimestamp != null && entry.getTimeStamp().equals(pendingTimestamp)) {
            pendingTimestamp = null;
            flashEntry(holder);
        }
    }

    /**
     * No guava hides both the icon and the count, one shows the icon alone, and more shows the
     * icon plus a count, e.g. 3 gives "3x".
     */
    private void bindGuava(EntryViewHolder holder, int numGuava) {
        if (numGuava <= 0) {
            holder.mGuavaIcon.setVisibility(View.GONE);
            holder.mGuavaTv.setVisibility(View.GONE);
        } else {
            holder.mGuavaIcon.setVisibility(View.VISIBLE);
            if (numGuava == 1) holder.mGuavaTv.setVisibility(View.GONE);
            else {
                holder.mGuavaTv.setVisibility(View.VISIBLE);
                String text = numberFormat.format(numGuava) + "x";
                holder.mGuavaTv.setText(text);
            }
        }
    }

    private void bindHeader(EntryViewHolder holder, int position) {
        Entry entry = entries.get(position).getEntry();
        // INVISIBLE rather than GONE, so the hidden separator still keeps its space in the layout.
        holder.mSeparatingLine.setVisibility(View.INVISIBLE);

        String dayName = entry.getDate().dayOfWeek().getAsText(Locale.getDefault());
        // The day total comes precomputed on the row, so a header never sums the entries below it.
        int totalWords = entries.get(position).getTotalForThisDay();
        holder.setText(holder.mHeaderWordsValue, numberFormat.format(totalWords));
        holder.setText(holder.mHeaderDateTv,
                dateFormatter.print(entry.getDate()) + " \u2013 " + dayName);
        holder.setText(holder.mHeaderWordsLabel, wordLabel);
        // Only the first header bound for pendingDate is highlighted, because the date is cleared
        // before the animation starts.
        if (pendingDate != null && entry.getDate().equals(pendingDate)) {
            pendingDate = null;
            highlightHeader(holder);
        }
    }

    /**
     * The words stat is labelled with the unit title and has no suffix. The total takes the
     * lower-cased unit as a suffix, e.g. the total label, two spaces, a bold 1,500, then the unit.
     */
    private void bindWords(EntryViewHolder holder, Entry entry) {
        Context context = holder.itemView.getContext();
        SpannableStringBuilder statWords = buildStatText(context.getString(countUnit.getShortTitleRes()),
                entry.getWordCount(),
                null);
        SpannableStringBuilder statTotal = buildStatText(context.getString(R.string.entryTotalLabel),
                entry.getTotal(),
                wordLabel);
        holder.setText(holder.mWordsTv, statWords);
        holder.setText(holder.mTotalTv, statTotal);
    }

    private void bindNote(EntryViewHolder holder, Entry entry) {
        String note = entry.getNote();
        // A note of only whitespace counts as empty, and the icon and the text are hidden
        // together.
        if (note == null || note.trim().isEmpty()) {
            holder.mNoteTv.setVisibility(View.GONE);
            holder.mNoteIcon.setVisibility(View.GONE);
            return;
        }
        holder.mNoteIcon.setVisibility(View.VISIBLE);
        holder.mNoteTv.setVisibility(View.VISIBLE);
        holder.setText(holder.mNoteTv, note);
    }

    /**
     * Fades the header background from primary_darker to primary over one second. ArgbEvaluator
     * blends the colours channel by channel instead of interpolating the raw int.
     */
    private void highlightHeader(EntryViewHolder holder) {
        Context context = holder.itemView.getContext();
        int colorDarker = ContextCompat.getColor(context, R.color.primary_darker);
        int clearColor = ContextCompat.getColor(context, R.color.primary);
        ObjectAnimator animator = ObjectAnimator.ofObject(holder.mHeaderBackgroundV, "backgroundColor",
                new ArgbEvaluator(),
                colorDarker,
                clearColor);
        animator.setDuration(1000);
        animator.start();
    }

    /**
     * Alpha dips to 0.1 and back twice within 1.2 seconds, ending fully opaque.
     */
    private void flashEntry(EntryViewHolder holder) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(holder.mEntryContainer, "alpha",
                0.1f, 1, 0.1f, 1);
        animator.setDuration(1200);
        animator.start();
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning a layout id gives the two row kinds separate recycling pools, so a header row
        // is never reused for a plain row.
        return entries.get(position).isFirstOfDay() ? R.layout.log_list_item_wheader :
                R.layout.log_list_item;
    }

    /**
     * A negative duration hides the text but keeps its space, and zero still shows as minutes. A
     * value of 60 or more is split into hours and minutes, e.g. 135 passes 2 and 15 to
     * entry_hour_mins.
     */
    private void bindDuration(EntryViewHolder holder, int duration) {
        if (duration < 0) holder.mDurationTv.setVisibility(View.INVISIBLE);
        else {
            holder.mDurationTv.setVisibility(View.VISIBLE);
            Context context = holder.itemView.getContext();
            if (duration >= 60) {
                String text = context.getString(R.string.entry_hour_mins, duration / 60, duration % 60);
                holder.setText(holder.mDurationTv, text);
            } else {
                holder.setText(holder.mDurationTv, context.getString(R.string.entryMins, duration));
            }
        }
    }

    /**
     * Needs both a positive duration and a positive count, which also rules out division by zero.
     * Duration counts minutes, so the hourly rate is count / duration * 60, rounded: 500 in 45
     * minutes gives 666.67, shown as 667.
     */
    private void bindRate(EntryViewHolder holder, Entry entry) {
        int duration = entry.getDuration();
        Context context = holder.itemView.getContext();
        if (duration <= 0 || entry.getWordCount() <= 0) {
            holder.mRateTv.setVisibility(View.INVISIBLE);
            return;
        }
        holder.mRateTv.setVisibility(View.VISIBLE);
        // The cast to double keeps the fraction; with integer division, 500 / 45 would be 11 and
        // give 660.
        int rate = (int) Math.round((double) entry.getWordCount() / duration * 60);
        String rateText = context.getString(R.string.entryWordsPerHour, numberFormat.format(rate), wordLabel);
        holder.setText(holder.mRateTv, rateText);
    }

    /**
     * Builds "label  value [secondLabel]". The label and its two trailing spaces are tinted
     * highlightColor, only the formatted value is bold, and the optional suffix after one space is
     * unstyled. EXCLUSIVE_EXCLUSIVE keeps later appends from inheriting either span.
     */
    protected SpannableStringBuilder buildStatText(String label, int value, String secondLabel) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(label).append("  ");
        builder.setSpan(new ForegroundColorSpan(highlightColor), 0, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int oldLength = builder.length();
        builder.append(numberFormat.format(value));
        builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), oldLength, builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (secondLabel != null) builder.append(" ").append(secondLabel);
        return builder;
    }

    /**
     * Only header rows match, so the index points at the day's first entry. It returns -1 when the
     * date is null or not found.
     */
    private int indexOfDate(LocalDate date) {
        if (date == null || entries == null) return -1;
        for (int i = 0; i < entries.size(); ++i) {
            EntryRow row = entries.get(i);
            if (row.isFirstOfDay() && row.getEntry().getDate().equals(date)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Linear scan for the first row whose entry timestamp equals the given one, returning -1 when
     * none matches. It is package-private so LogFragment can scroll to a newly added entry.
     */
    int indexOfTimestamp(String timestamp) {
        if (timestamp == null || entries == null) return -1;
        for (int i = 0; i < entries.size(); ++i) {
            Entry entry = entries.get(i).getEntry();
            if (entry.getTimeStamp().equals(timestamp)) return i;
        }
        return -1;
    }

    public void setPendingTimestamp(String pendingTimestamp) {
        this.pendingTimestamp = pendingTimestamp;
    }

    /**
     * The constructor fills these fields through ButterKnife.bind. The header fields are bound
     * optionally, so they are null on rows whose layout lacks those ids.
     */
    static class EntryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.log_list_item_container) View mEntryContainer;
        @Bind(R.id.entry_header_background) View mHeaderBackgroundV;
        @Bind(R.id.thin_separator) View mSeparatingLine;

        @Bind(R.id.entry_header_date) TextView mHeaderDateTv;
        @Bind(R.id.entry_header_words_label) TextView mHeaderWordsLabel;
        @Bind(R.id.entry_header_words_value) TextView mHeaderWordsValue;

        @Bind(R.id.entry_time) TextView mTimeTv;
        @Bind(R.id.entry_words) TextView mWordsTv;
        @Bind(R.id.entry_duration) TextView mDurationTv;
        @Bind(R.id.entry_rate) TextView mRateTv;
        @Bind(R.id.entry_total_value) TextView mTotalTv;
        @Bind(R.id.entry_note) TextView mNoteTv;
        @Bind(R.id.entry_note_icon) ImageView mNoteIcon;

        @Bind(R.id.entry_guava_icon) ImageView mGuavaIcon;
        @Bind(R.id.entry_guava_value) TextView mGuavaTv;

        public EntryViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Both overloads skip null views and null values, which lets binding code set header text
         * without checking the row type.
         */
        public void setText(TextView view, String value) {
            if (view == null || value == null) return;
            view.setText(value);
        }

        public void setText(TextView view, CharSequence value) {
            if (view == null || value == null) return;
            view.setText(value);
        }
    }

    /**
     * LogFragment implements this. Scroll positions come from the index searches and may be -1,
     * and entryId is the clicked row's Entry id.
     */
    public interface EntryListener {
        void onScrollRequested(int position);
        void onEntrySelected(long entryId);
    }
}
