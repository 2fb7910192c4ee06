/*
 * Shows a list of Novel cards in a RecyclerView. getItemViewType returns a layout resource ID, and
 * onCreateViewHolder inflates that ID directly. Binding then fills in the title, counts, progress
 * bars, last-modified text, reminder day colours, icon click handlers and cover art. viewMode
 * picks the layout and which controls respond. Mode 1 uses the archived layout, and mode 2 hides
 * the icons. Item IDs are novel IDs with stable IDs on. Card taps go to the ItemClickListener, and
 * icon taps go to an optional NovelClickListener that takes effect only for cards bound after it
 * is set.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.Novel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class NovelsAdapter extends RecyclerView.Adapter<NovelsAdapter.NovelCardViewHolder> {

    /**
     * setNovels stores the caller's list itself, so insertNovel adds to whichever list was passed
     * last.
     */
    private List<Novel> novels = new ArrayList<>();
    private final int accentColor;
    private final int grayColor;
    private final NumberFormat numberFormat;
    private final ItemClickListener cardClickListener;
    /**
     * Null until setActionListener is called; it is read at bind time, so cards bound earlier keep
     * their hidden overflow and unwired icons until they are bound again.
     */
    private NovelClickListener actionListener;
    /**
     * 0 is the default from the two-argument constructor, 1 selects the archived layout, and 2
     * hides the icons container; being final, it applies alike to every card.
     */
    private final int viewMode;

    public NovelsAdapter(Context context, ItemClickListener clickListener) {
        this(context, clickListener, 0);
    }

    public NovelsAdapter(Context context, ItemClickListener clickListener, int viewMode) {
        accentColor = ContextCompat.getColor(context, R.color.color_accent);
        grayColor = ContextCompat.getColor(context, R.color.gray_lighter);
        numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        this.cardClickListener = clickListener;
        this.viewMode = viewMode;
        // Together with getItemId returning the novel ID, this lets RecyclerView match cards to
        // novels across notifyDataSetChanged.
        setHasStableIds(true);
    }

    public void setActionListener(NovelClickListener listener) {
        this.actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return novels.size();
    }

    public Novel getNovel(int i) {
        return novels.get(i);
    }

    @Override
    public long getItemId(int i) {
        Novel novel = getNovel(i);
        return novel.getId();
    }

    public void setNovels(List<Novel> novels) {
        // List.equals compares element by element, so an equal list is ignored and the old list
        // reference is kept, with no redraw.
        if (!novels.equals(this.novels)) {
            this.novels = novels;
            notifyDataSetChanged();
        }
    }

    public void insertNovel(Novel novel, int pos) {
        // pos must lie in 0..size, otherwise List.add throws IndexOutOfBoundsException before any
        // notification.
        novels.add(pos, novel);
        notifyItemInserted(pos);

    }

    @Override
    public NovelCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public NovelCardViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout resource ID from getItemViewType, not an index.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(viewType, parent, false);
        return new NovelCardViewHolder(view, cardClickListener);
    }

    @Override
    public void onBindViewHolder(NovelCardViewHolder holder, int position) {
        bindNovelCard(holder, position);
    }

    public void bindNovelCard(NovelCardViewHolder holder, int position) {
        Novel novel = getNovel(position);
        holder.title.setText(novel.getTitle());
        updateWordCounts(holder, novel);
        updateLastModified(holder, novel);
        updateReminderLabels(holder, novel);
        bindIconButtons(holder, novel);
        loadCoverArt(holder, novel);
    }

    @Override
    public int getItemViewType(int position) {
        // Archived mode uses one layout for every row, whatever the cover.
        if (viewMode == 1) {
            return R.layout.home_list_card_archived;
        }
        // A novel with NOJACKET gets the layout without a cover, so that holder's coverArt can be
        // null.
        return novels.get(position).getCover() != JacketTheme.NOJACKET ?
                R.layout.home_list_card : R.layout.home_list_card_sans_cover;
    }

    private void updateReminderLabels(NovelCardViewHolder holder, Novel novel) {
        // Holders without remindersLabel never build dayLabels, so this return also prevents
        // indexing a null array.
        if(holder.remindersLabel == null) return;
        int alarmDays = novel.getAlarmDays();
        // alarmDays is a bit mask in which bit i matches dayLabels[i], Monday first. For example,
        // 5 (bits 0 and 2) colours Monday and Wednesday with the accent and the other five light
        // gray. Alarms switched on with a mask of 0 are treated as off, so all seven labels turn
        // Color.GRAY.
        boolean enabled = novel.isAlarmsOn() && alarmDays != 0;
        if (enabled) {
            for (int i = 0; i < 7; i++) {
                holder.dayLabels[i].setTextColor(((1 << i) & alarmDays) != 0 ? accentColor : grayColor);
            }
        } else {
            for (TextView tv : holder.dayLabels) {
                tv.setTextColor(Color.GRAY);
            }
        }
    }

    private void loadCoverArt(NovelCardViewHolder holder, Novel novel) {
        if(holder.coverArt == null) return;
        Context context = holder.itemView.getContext();
        // Cancelling first stops a pending load for the novel previously shown in this recycled
        // view from filling the image after it has been cleared.
        if (novel.getCover() == JacketTheme.NOJACKET) {
            Picasso.with(context)
                .cancelRequest(holder.coverArt);
            holder.coverArt.setImageDrawable(null);
        } else {
               // fit scales the image to the ImageView's size and centerCrop fills it without
               // distortion; noFade skips the fade-in on rebinds.
               Picasso.with(context)
                .load(novel.getCover().getDrawableRes())
                .fit()
                .centerCrop()
                .noFade()
                .into(holder.coverArt);
        }
    }

    private void updateWordCounts(NovelCardViewHolder holder, Novel novel) {
        Context context = holder.itemView.getContext();

        //build the word count string
        SpannableStringBuilder text = new SpannableStringBuilder()
                .append(numberFormat.format(novel.getTotalCount()));
        // The bold span is set before the rest is appended, so only the total count is bold. With
        // 12345 and 50000 in a US locale the text is "12,345 / 50,000", with "12,345" bold.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.append(" / ").append(numberFormat.format(novel.getTotalGoal()));
        holder.totalWritten.setText(text);

        int unitRes = novel.getCountUnit().getPluralRes();
        // The plural form follows getTotalGoal, the number after the slash.
        String unit = context.getResources().getQuantityString(unitRes, novel.getTotalGoal());
        holder.countTypeLabel.setText(unit);

        // ProgressBar clamps progress to max, so a day over its goal shows a full bar.
        if (holder.progressToday != null) {
            holder.progressToday.setMax(novel.getDailyGoal());
            holder.progressToday.setProgress(novel.getTodayCount());
        }

        if(holder.progressOverall != null) {
            holder.progressOverall.setMax(novel.getTotalGoal());
            holder.progressOverall.setProgress(novel.getTotalCount());
        }
    }

    private void updateLastModified(NovelCardViewHolder holder, Novel novel) {
        Context ctx = holder.itemView.getContext();
        DateTime date = novel.getLastModified();
        if (date != null) {
            String prefix = ctx.getString(R.string.home_lastMod);
            DateTime now = new DateTime();

            // daysBetween counts whole days, so anything under 24 hours falls through to hours.
            // For example, 30 hours ago gives 1 day, 90 minutes ago gives 1 hour, and 1 minute ago
            // gives home_now.
            int daysAgo = Days.daysBetween(date, now).getDays();
            if (daysAgo >= 1) {
                String ago = ctx.getResources()
                        .getQuantityString(R.plurals.home_day_ago, daysAgo, daysAgo);
                holder.lastModded.setText(prefix + ago);
                return;
            }

            int hrsAgo = Hours.hoursBetween(date, now).getHours();
            if (hrsAgo >= 1) {
                String ago = ctx.getResources()
                        .getQuantityString(R.plurals.home_hour_ago, hrsAgo, hrsAgo);
                holder.lastModded.setText(prefix + ago);
                return;
            }

            int minsAgo = Minutes.minutesBetween(date, now).getMinutes();
            // Below 2 minutes, and also for a date in the future where every difference is
            // negative, the text is home_now.
            if (minsAgo >= 2) {
                holder.lastModded.setText(prefix + ctx.getString(R.string.home_minutes_ago, minsAgo));
                return;
            } else {
                holder.lastModded.setText(prefix + ctx.getString(R.string.home_now));
                return;
            }
        } else {
            // No last-modified date means nothing has been logged yet, so the prefix is dropped.
            holder.lastModded.setText(R.string.home_noEntries);
        }
    }

    private void bindIconButtons(final NovelCardViewHolder holder, final Novel novel) {
        //hide the icons in view mode 2
        boolean shouldHide = (viewMode == 2) & (holder.iconsContainer != null);
        if(shouldHide) {
            holder.iconsContainer.setVisibility(View.GONE);
        }

        boolean showOverflow = (viewMode == 0)
                || (viewMode == 1);
        if (showOverflow && holder.overflowButton != null) {
            if (actionListener != null) {
                holder.overflowButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at tap time, so it follows later inserts, and
                        // it is RecyclerView.NO_POSITION if the card is being removed.
                        actionListener.onOverflowClick(holder.overflowButton, holder.getAdapterPosition(), novel.getId());
                    }
                });
            } else {
                // With no listener, the overflow stays in the layout but is invisible, so the card
                // keeps the same spacing.
                holder.overflowButton.setVisibility(View.INVISIBLE);
            }
        }

        // Timer, log and alarm icons are wired only in mode 0 with a listener set; each click
        // reports the ID of the novel captured at this bind.
        if (viewMode == 0 && actionListener != null) {
            if (holder.timerButton != null) {
                holder.timerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onTimerClick(novel.getId());
                    }
                });
            }

            if (holder.logButton != null) {
                holder.logButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onLogClick(novel.getId());
                    }
                });
            }

            if (holder.alarmsButton != null) {
                holder.alarmsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionListener.onAlarmsClick(novel.getId());
                    }
                });
            }
        }
    }


    /**
     * Fields that may be absent from the inflated layout are left null, and the adapter checks
     * them before use.
     */
    static class NovelCardViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cover_art)
        ImageView coverArt;

        @Bind(R.id.novel_title)
        TextView title;

        @Bind(R.id.words_value)
        TextView totalWritten;

        @Bind(R.id.words_unit)
        TextView countTypeLabel;

        @Bind(R.id.progress_today_bar)
        ProgressBar progressToday;

        @Bind(R.id.progress_overall_bar)
        ProgressBar progressOverall;

        @Bind(R.id.last_modified)
        TextView lastModded;

        @Bind(R.id.ic_alarms)
        View alarmsButton;

        @Bind(R.id.ic_timer)
        View timerButton;

        @Bind(R.id.ic_log)
        View logButton;

        @Bind(R.id.reminders_label)
        View remindersLabel;

        @Bind(R.id.home_item_overflow)
        View overflowButton;

        @Bind(R.id.home_card_icons_container)
        View iconsContainer;

        /**
         * Filled only when remindersLabel exists, in the same Monday-to-Sunday order as the bits
         * of the alarm mask.
         */
        TextView[] dayLabels;
        private static final int[] dayIds = {
                R.id.homeMonday, R.id.homeTuesday, R.id.homeWednesday, R.id.homeThursday,
                R.id.homeFriday, R.id.homeSaturday, R.id.homeSunday
        };

        private NovelCardViewHolder(View view, final ItemClickListener clickListener) {
            super(view);
            // Binding must come first because remindersLabel is null until ButterKnife fills it.
            ButterKnife.bind(this, view);
            if(remindersLabel != null) {
                dayLabels = new TextView[dayIds.length];
                for (int i = 0; i < dayIds.length; i++) {
                    dayLabels[i] = (TextView) view.findViewById(dayIds[i]);
                }
            }

            //set click listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getItemId returns the novel ID because stable IDs are on; a null
                    // clickListener would throw here only on the first tap.
                    clickListener.onItemClick(v, getAdapterPosition(), getItemId());
                }
            });
        }
    }

    /**
     * Callbacks for a card's icon taps, each identified by novel ID.
     */
    interface NovelClickListener {
        void onOverflowClick(View v, int position, long id);

        void onTimerClick(long id);

        void onLogClick(long id);

        void onAlarmsClick(long id);
    }

}
