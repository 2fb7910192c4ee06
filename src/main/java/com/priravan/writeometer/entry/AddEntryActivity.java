package com.priravan.writeometer.entry;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valrotix.picker.DatePickerFragment;
import com.valrotix.picker.TimePickerFragment;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.data.NovelUris;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.DurationDialogFragment;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.greenrobot.eventbus.EventBus;

/**
 * An Activity that deals with adding a single new entry to the database
 */
public class AddEntryActivity extends TrackedActivity
        implements DatePickerFragment.OnDateSelectedListener, TimePickerFragment.OnTimeSelectedListener,
        DurationDialogFragment.DurationListener,
        AddEntryGuavaDialog.GuavaListener, EntryFormDelegate.GuavaDeltaDialog.GuavaDeltaListener {

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.entry_word_count) EditText mDailyTextV;
    @Bind(R.id.entry_total_count) EditText mTotalTextV;
    @Bind(R.id.entry_word_count_label) TextView countTypeTv;
    @Bind(R.id.entry_note) EditText mNoteV;

    private long novelId;
    private DateTime chosenDate;
    private int chosenDuration = -1;
    private int numGuavas = 0;

    // Controllers
    private EntryFormDelegate formDelegate;
    private EntryWordCountWatcher wordCounter;

    /**
     * Create a PendingIntent that launches AddEntryActivity for the given novel.
     *
     * @param context A Context used to create the PendingIntent
     * @param novelId A long denoting the novel that the entry belongs to
     * @return A PendingIntent
     */
    public static PendingIntent createPendingIntent(Context context, long novelId) {
        // The novel id goes in twice, as the data URI and as an extra. onCreate reads only the
        // extra, so the two must agree.
        Intent addEntryIntent = new Intent(context, AddEntryActivity.class);
        addEntryIntent.setAction("com.valrotix.writeometer.action.ADD_ENTRY")
                .setData(NovelUris.novelUri(novelId))
                .putExtra("com.valrotix.writeometer.novelId", novelId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // Every novel uses request code 0. PendingIntents are told apart by the intent's data URI,
        // not its extras. FLAG_UPDATE_CURRENT then refreshes the extras of a matching intent for
        // the same novel.
        return PendingIntent.getActivity(context, 0,
                addEntryIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        ButterKnife.bind(this);

        setSupportActionBar(mToolbar);
        ActionBar ab = getSupportActionBar();
        assert ab != null;
        ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        ab.setDisplayHomeAsUpEnabled(true);

        // Extract the novel Id from the intent
        novelId = this.getIntent().getLongExtra("com.valrotix.writeometer.novelId", -1);
        // A missing extra gives the -1 default, and the screen closes before any view state is set
        // up.
        if (novelId == -1) {
            finish();
            return;
        }

        // Restore the state of the activity, if any
        if (savedInstanceState != null) {
            // These defaults match the field initializers: a duration of -1 means none chosen, and
            // the guava count starts at 0.
            chosenDuration = savedInstanceState.getInt(KEY_CHOSEN_DURATION, -1);
            numGuavas = savedInstanceState.getInt(KEY_NUM_GUAVAS, 0);

            String chosenDateStr = savedInstanceState.getString(KEY_CHOSEN_DATE);
            if (chosenDateStr != null) {
                // The date is parsed with the same DateFormatter that onSaveInstanceState writes
                // with, so the two must stay in the same format.
                chosenDate = NovelDatabaseHelper.DateFormatter.parseDateTime(chosenDateStr);
            }
        }

        // Validate values
        if (chosenDate == null) {
            // A fresh launch, or a saved state with no date, falls back to a newly constructed
            // DateTime.
            chosenDate = new DateTime();
        }

        // Initialize the internal controllers
        setupCounter(novelId, chosenDate);
        setupFormDelegate(novelId, chosenDate, chosenDuration, numGuavas);
    }

    private void setupCounter(long novelId, DateTime chosenDate) {
        wordCounter = new EntryWordCountWatcher(novelId, mDailyTextV, mTotalTextV);
        wordCounter.updateTotal(chosenDate);
        wordCounter.watchWordCount();
        wordCounter.watchTotal();
    }

    private void setupFormDelegate(long novelId, DateTime chosenDate,
                                   int duration, int numGuavas) {
        // Look up the novel's count unit
        CountUnit countType = new NovelDao(this).getCountType(novelId);

        formDelegate = new EntryFormDelegate(findViewById(R.id.entry_coordinator_layout),
                getSupportFragmentManager(), countType);
        formDelegate.showDate(chosenDate);
        formDelegate.showTime(chosenDate);
        // Passing -1 here means no duration has been picked yet.
        formDelegate.showDuration(duration);
        formDelegate.showGuavas(numGuavas);

        formDelegate.setUpTimePicker();
        formDelegate.setUpDurationPicker();
        formDelegate.setUpGuavasPicker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.action_save:
                addNewEntry();
                return true;
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return false;
        }
    }

    @OnClick(R.id.entry_save_button)
    void addNewEntry() {
        Integer validWordCount;

        // Check that the word count is valid
        validWordCount = wordCounter.getValidWordCount();
        // A null count means the form is not valid, so nothing is recorded and no dialog opens.
        if (validWordCount == null) {
            return;
        }

        // With guavas chosen, the save waits for the dialog's onGuavaDelta callback. Otherwise it
        // saves at once with a delta of 0.
        if (numGuavas > 0) {
            // Show the guava delta dialog first
            EntryFormDelegate.GuavaDeltaDialog.newInstance(numGuavas)
                    .show(getSupportFragmentManager(), null);
        } else {
            // Otherwise, skip the dialog!
            onGuavaDelta(0);
        }
    }

    @Override
    public void onGuavaDelta(int delta) {
        // This is checked again because the method is also entered straight from the dialog
        // callback, not only from addNewEntry.
        Integer validWordCount = wordCounter.getValidWordCount();
        if (validWordCount == null) {
            // No valid word count, nothing to save
            return;
        }

        // Get the form data into local variables
        Integer chosenDuration = this.chosenDuration > 0 ? this.chosenDuration : null;

        // At this point the entry is considered valid, so save it!
        EntryRecorder entryRecorder = new EntryRecorder(this);
        // A duration of 0 or less, including the -1 "not chosen" value, is stored as null.
        entryRecorder.recordEntryAt(chosenDate, novelId, validWordCount, chosenDuration,
                EntryFormDelegate.getTextOrNull(mNoteV), numGuavas, delta);

        // Post an event for the drawer
        EventBus.getDefault().post(new DrawerActivity.GuavasUpdatedEvent());

        // Return the chosen date as an intent extra and close
        Intent intent = new Intent();
        // The result carries the date in the same string format used for saved state.
        intent.putExtra("entry_timestamp",
                NovelDatabaseHelper.DateFormatter.format(chosenDate));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // =============================================================================================
    // Activity state
    // =============================================================================================

    private static final String KEY_CHOSEN_DATE = "chosenDate";
    private static final String KEY_CHOSEN_DURATION = "chosenDuration";
    private static final String KEY_NUM_GUAVAS = "numGuavas";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(KEY_CHOSEN_DATE,
                NovelDatabaseHelper.DateFormatter.format(chosenDate));
        outState.putInt(KEY_CHOSEN_DURATION, chosenDuration);
        outState.putInt(KEY_NUM_GUAVAS, numGuavas);
    }

    // =============================================================================================
    // Date picking
    // =============================================================================================

    @OnClick({R.id.entry_day, R.id.entry_month_year})
    public void chooseDate(View v) {
        DatePickerFragment.newInstance(chosenDate.toLocalDate(),
                new LocalDate().minusYears(10),
                new LocalDate())
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onDateSelected(LocalDate date, String dialogTag) {
        chosenDate = chosenDate.withDate(date);

        // When isAfterNow() reports true for the combined value, the pick is thrown away and replaced by a
        // new DateTime.
        if (chosenDate.isAfterNow()) {
            chosenDate = new DateTime();
        }

        // Store the new date and present it to the user
        updateDate(chosenDate);
    }

    @Override
    public void onTimeSelected(int hour, int minute, String tag) {
        chosenDate = chosenDate.withHourOfDay(hour).withMinuteOfHour(minute);

        if (chosenDate.isAfterNow()) {
            chosenDate = new DateTime();
        }

        formDelegate.showTime(chosenDate);
        updateDate(chosenDate);
    }

    /**
     * A null date falls back to a new DateTime. The running total is recomputed because it depends on
     * the chosen date.
     */
    private void updateDate(DateTime date) {
        if (date == null) {
            this.chosenDate = new DateTime();
        } else {
            this.chosenDate = date;
        }

        formDelegate.showDate(this.chosenDate);
        formDelegate.showTime(this.chosenDate);
        wordCounter.updateTotal(this.chosenDate);
    }

    // =============================================================================================
    // Duration picking
    // =============================================================================================

    @Override
    public void onDurationSet(int duration, String tag) {
        // The duration is stored as given. Only values above 0 reach the recorder on save.
        chosenDuration = duration;
        formDelegate.showDuration(chosenDuration);
    }

    // =============================================================================================
    // Guavas picking
    // =============================================================================================

    @Override
    public void onGuavasSelected(int numGuavas) {
        // The dialog's buttons keep this value between 0 and 9.
        this.numGuavas = numGuavas;
        formDelegate.showGuavas(numGuavas);
    }

    // =============================================================================================
    // TrackedActivity
    // =============================================================================================

    @Override
    protected String getScreenName() {
        return "Add entry";
    }
}
