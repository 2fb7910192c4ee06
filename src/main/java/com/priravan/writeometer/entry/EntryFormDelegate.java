/*
 * Drives the shared entry form by showing the entry's date, time, duration and guava count as
 * labeled text, and by opening picker dialogs when their rows are tapped. The constructor binds
 * the views inside the given container and sets the word count label from the count unit. The show
 * methods then fill the rows and remember their last values in date, durationMinutes and
 * guavasCount. The picker setup methods read those remembered values, so the matching show call
 * has to run first. Picked values reach the hosting activity through the dialog listener
 * interfaces, and it calls the show methods again.
 */
package com.priravan.writeometer.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.valrotix.picker.TimePickerFragment;
import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.typography.DurationDialogFragment;

public class EntryFormDelegate {
    /**
     * Source of the default duration, read only when no duration has been shown yet.
     */
    private final SharedPreferences prefs;

    @Bind(R.id.entry_day_of_week) TextView mDayOfWeekTv;
    @Bind(R.id.entry_day) TextView mDateTv;
    @Bind(R.id.entry_month_year) TextView mMonthYearTv;
    @Bind(R.id.entry_word_count_label) TextView mWordCountLabelTv;
    @Bind(R.id.entry_time_container) View mTimeContainer;
    @Bind(R.id.entry_time) TextView mTimeTv;
    @Bind(R.id.entry_duration_container) View mDurationContainer;
    @Bind(R.id.entry_duration) TextView mDurationTextV;
    @Bind(R.id.entry_guavas_container) View mGuavasContainer;
    @Bind(R.id.entry_guavas) TextView mNumGuavasV;
    @Bind(R.id.entry_word_count) TextView mDailyTextV;

    /**
     * -1 means no duration; showDuration stores whatever value it displays, negative values
     * included.
     */
    private int durationMinutes = -1;
    private int guavasCount = 0;
    private CountUnit countType = CountUnit.WORDS;

    public static final org.joda.time.format.DateTimeFormatter monthYearFormatter = org.joda.time.format.DateTimeFormat.forPattern("MMMM yyyy");
    public static final org.joda.time.format.DateTimeFormatter timeFormatter = org.joda.time.format.DateTimeFormat.shortTime();
    private int primaryColor;
    private org.joda.time.DateTime date;
    private Resources resources;
    private final FragmentManager fragmentManager;

    public EntryFormDelegate(View container, FragmentManager fragmentManager,
                             CountUnit countType) {
        ButterKnife.bind(this, container);
        Context context = container.getContext();
        resources = context.getResources();
        prefs = context.getSharedPreferences("Userdata", Context.MODE_PRIVATE);
        this.fragmentManager = fragmentManager;
        primaryColor = android.support.v4.content.ContextCompat.getColor(context, R.color.primary);

        this.countType = countType;
        mWordCountLabelTv.setText(context.getString(this.countType.getDescriptionRes()));
    }

    /**
     * The dialog's arguments are read at tap time. It therefore opens with the latest guava count,
     * the word count as parsed by getDailyCount and the last shown duration.
     */
    void setUpGuavasPicker() {
        mGuavasContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddEntryGuavaDialog.newInstance(guavasCount, countType, getDailyCount(), durationMinutes)
                        .show(fragmentManager, "guavas_dialog");
            }
        });
    }

    /**
     * Needs showTime to have run first, since the tap reads the hour and minute from the stored
     * date.
     */
    void setUpTimePicker() {
        mTimeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment.newInstance(date.getHourOfDay(), date.getMinuteOfHour())
                        .show(fragmentManager, "entryTimePicker");
            }
        });
    }

    /**
     * The starting duration is fixed when this runs: it is the last shown duration, or the stored
     * pomodoroDuration preference (default 25) when none was shown. A later showDuration call does
     * not change what this listener passes.
     */
    void setUpDurationPicker() {
        final int duration = durationMinutes == -1 ? prefs.getInt("pomodoroDuration", 25) : durationMinutes;
        mDurationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DurationDialogFragment newFragment = DurationDialogFragment.newInstance(duration, 12,
                        resources.getString(R.string.entryDurationPicker));
                newFragment.show(fragmentManager, "durationPicker");
            }
        });
    }

    /**
     * Empty or non-numeric text, or a number too large for an int, counts as 0.
     */
    public int getDailyCount() {
        try {
            return Integer.parseInt(mDailyTextV.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    void showDate(org.joda.time.DateTime date) {
        mDateTv.setText(String.valueOf(date.getDayOfMonth()));
        mMonthYearTv.setText(monthYearFormatter.print(date));
        // A short name such as "Tue" is spread out as "T  u  e", with two spaces before each
        // letter after the first. A null name leaves the day-of-week view unchanged.
        String dow = date.dayOfWeek().getAsShortText();
        if (dow == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(dow.substring(0, 1));
        for (char letter : dow.substring(1, dow.length()).toCharArray()) {
            builder.append("  ");
            builder.append(letter);
        }
        mDayOfWeekTv.setText(builder);
    }

    void showTime(org.joda.time.DateTime date) {
        // Keeps the date for the time picker, which reads its hour and minute from it.
        this.date = date;
        String label = resources.getString(R.string.entryTimeLabel);
        String value = timeFormatter.print(date);
        mTimeTv.setText(formatLabeled(label, value));
    }

    void showDuration(int minutes) {
        this.durationMinutes = minutes;
        String label = resources.getString(R.string.entryDurationLabel);
        String value;
        // Negative minutes show a placeholder string and anything under an hour uses the minute
        // plural. Longer durations are split into hours and minutes, so 135 becomes 2 and 15.
        if (minutes < 0) {
            value = resources.getString(R.string.timer_clock);
        } else if (minutes < 60) {
            value = resources.getQuantityString(R.plurals.minute, minutes, minutes);
        } else {
            value = resources.getString(R.string.entry_hour_mins, minutes/60, minutes % 60);
        }
        mDurationTextV.setText(formatLabeled(label, value));
    }

    void showGuavas(int numGuavas) {
        this.guavasCount = numGuavas;
        String label = resources.getString(R.string.entry_label_number_guavas);
        String value = resources.getQuantityString(R.plurals.guava, numGuavas, numGuavas);
        mNumGuavasV.setText(formatLabeled(label, value));
    }

    /**
     * Puts the label on one line and the value on the next, coloring only the value with the
     * primary color. If either part is null the result is null, which leaves the target view
     * empty.
     */
    private SpannableStringBuilder formatLabeled(String label, String value) {
        if (label == null || value == null) {
            return null;
        }
        SpannableStringBuilder builder = (new SpannableStringBuilder())
                .append(label).append("\n");
        int valuePos = builder.length();
        builder.append(value);
        if (valuePos >= 0) {
            builder.setSpan(new ForegroundColorSpan(primaryColor),
                    valuePos, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * Confirms a rise in guavas. The delta is kept in the fragment arguments so it survives
     * recreation. Either button reports back to the host activity, which must implement
     * GuavaDeltaListener: "yes" passes the delta and "no" passes 0, while dismissing without a
     * button reports nothing.
     */
    public static class GuavaDeltaDialog extends android.support.v4.app.DialogFragment {
        public interface GuavaDeltaListener {
            void onGuavaDelta(int deltaGuavas);
        }

        static GuavaDeltaDialog newInstance(int deltaGuavas) {
            GuavaDeltaDialog dialog = new GuavaDeltaDialog();
            Bundle args = new Bundle();
            args.putInt("deltaGuavas", deltaGuavas);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final int delta = getArguments().getInt("deltaGuavas");
            String guavaString = getResources().getQuantityString(R.plurals.guava, delta, delta);
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.entry_confirm_guavas_title)
                    .setMessage(getContext().getString(R.string.entry_confirm_guava_message, guavaString))
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((GuavaDeltaListener) getActivity()).onGuavaDelta(delta);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((GuavaDeltaListener) getActivity()).onGuavaDelta(0);
                        }
                    })
                    .create();
        }
    }

    /**
     * Trims the text, so a field holding only spaces gives null rather than an empty string.
     */
    public static String getTextOrNull(EditText editText) {
        String text = editText.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : text;
    }


}
