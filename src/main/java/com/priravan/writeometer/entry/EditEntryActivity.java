/*
 * Lets the user edit or delete one saved writing-session entry of a novel. onCreate reads the
 * novel and entry ids from the launching intent and loads the entry. It then hands the word count
 * and total fields to an EntryWordCountWatcher, and the date, time, duration and guava display to
 * an EntryFormDelegate. Duration and guava choices come back through the dialog listener callbacks
 * and live in chosenDuration and guavas, which survive recreation through the saved state. Saving
 * runs updateEntry, then an optional guava confirmation dialog, then onGuavaDelta; deleting goes
 * through a confirmation dialog to removeEntry.
 */
package com.priravan.writeometer.entry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.DurationDialogFragment;

import junit.framework.Assert;

public class EditEntryActivity extends TrackedActivity
        implements DurationDialogFragment.DurationListener, AddEntryGuavaDialog.GuavaListener,
        EntryFormDelegate.GuavaDeltaDialog.GuavaDeltaListener {
    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.entry_word_count) EditText mDailyTextV;
    @Bind(R.id.entry_total_count) EditText mTotalTextV;
    @Bind(R.id.entry_word_count_label) TextView countTypeTv;
    @Bind(R.id.entry_note) EditText mNoteV;
    @Bind(R.id.entry_delete_button) View mDeleteBtn;

    private Entry entry;
    /**
     * -1 means no duration has been chosen; onGuavaDelta records any value of 0 or less as no
     * duration.
     */
    private int chosenDuration = -1;
    private int guavas = 0;
    private EntryWordCountWatcher counter;
    private EntryFormDelegate formDelegate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry_activity);
        ButterKnife.bind(this);
        mDeleteBtn.setVisibility(View.VISIBLE);

        //Sets toolbar as actionbar
        setSupportActionBar(mToolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A missing novel id closes the screen before anything else is set up, so none of the
        // fields below are filled on that path.
        long novelId = getIntent().getLongExtra("com.valrotix.writeometer.novelId", -1);
        if (novelId == -1) {
            finish();
            return;
        }
        long entryId = getIntent().getLongExtra("com.valrotix.writeometer.entryId", -1);
        // junit's assertTrue throws AssertionFailedError when the entry id is missing or not
        // positive, instead of closing quietly like the checks around it.
        Assert.assertTrue(entryId > 0);
        EntryRepository entryRepo = new EntryRepository(this);
        entry = entryRepo.getEntryById(entryId);
        if (entry == null) {
            finish();
            return;
        }
        // On a fresh start the entry's stored values seed the form. After recreation the saved
        // bundle wins, and the note keeps the text its EditText restores by itself.
        if (savedInstanceState == null) {
            chosenDuration = entry.getDuration();
            guavas = entry.getNumGuavas();
            mNoteV.setText(entry.getNote());
        } else {
            chosenDuration = savedInstanceState.getInt("chosenDuration", chosenDuration);
            guavas = savedInstanceState.getInt("numGuavas", 0);
        }

        // The stored timestamp becomes the date-time used both for the counter's offset and for
        // the date and time shown in the form.
        org.joda.time.DateTime date = NovelDatabaseHelper.DateFormatter.toDateTime(entry.getTimeStamp());

        setUpCounter(novelId, date, savedInstanceState);
        setUpForm(novelId, date, chosenDuration, guavas);
    }

    private void setUpCounter(long novelId, org.joda.time.DateTime date, Bundle savedInstanceState) {
        counter = new EntryWordCountWatcher(novelId, mDailyTextV, mTotalTextV);
        // Stored counts are written into the fields only on a fresh start, so after recreation the
        // watcher works from the field contents the views restored.
        if (savedInstanceState == null) {
            counter.setWordCount(entry.getWordCount());
            counter.setTotal(entry.getTotal());
        }
        // The offset is computed from the entry's date on every start, including after recreation.
        counter.computeOffset(date);
        counter.watchWordCount();
        counter.watchTotal();
    }

    /**
     * showDuration has to run before setUpDurationPicker, because the picker captures the
     * delegate's duration at that moment as the dialog's starting value. The time picker is never
     * attached here, so the time is display-only.
     */
    private void setUpForm(long novelId, org.joda.time.DateTime date, int currentDuration, int numGuavas) {
        NovelDao novelDao = new NovelDao(this);
        CountUnit countUnit = novelDao.getCountType(novelId);
        formDelegate = new EntryFormDelegate(findViewById(R.id.entry_coordinator_layout),
                getSupportFragmentManager(), countUnit);

        formDelegate.showDate(date);
        formDelegate.showTime(date);
        formDelegate.showDuration(currentDuration);
        formDelegate.showGuavas(numGuavas);

        formDelegate.setUpDurationPicker();
        formDelegate.setUpGuavasPicker();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_delete, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The toolbar save and delete items take the same paths as the on-screen buttons. The home
     * arrow, shown as a close icon, leaves without saving or setting a result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                updateEntry();
                return true;
            case R.id.action_delete:
                deleteEntry();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }
        return false;

    }

    @OnClick(R.id.entry_delete_button)
    void deleteEntry() {
        new DeleteEntryDialog().show(getSupportFragmentManager(), null);
    }

    /**
     * Marks the entry deleted through the counter's repository, then closes without setting a result.
     */
    private void removeEntry() {
        counter.getRepository().markDeleted(entry);
        finish();
    }

    /**
     * Example: the entry was stored with 2 guavas and the user picked 5, so the dialog asks about
     * 3 more; picking 2 or fewer skips the dialog and passes 0. In both cases the new guava count
     * itself is what gets recorded. A word count that fails validation stops the save here.
     */
    @OnClick(R.id.entry_save_button)
    void updateEntry() {
        if (counter.getValidWordCount() == null) {
            return;
        }
        if (guavas > entry.getNumGuavas()) {
            EntryFormDelegate.GuavaDeltaDialog.newInstance(guavas - entry.getNumGuavas()).show(getSupportFragmentManager(), null);
        } else {
            onGuavaDelta(0);
        }
    }

    /**
     * Called directly from updateEntry or from the confirmation dialog's buttons, where "no" gives
     * 0. The word count is fetched again here, and a null still aborts without closing the screen.
     */
    @Override
    public void onGuavaDelta(int deltaGuavas) {
        final Integer wordCount = counter.getValidWordCount();
        if (wordCount == null) {
            return;
        }
        // A duration of 0 or less, including the -1 default, is stored as no duration.
        Integer duration = chosenDuration > 0 ? Integer.valueOf(chosenDuration) : null;

        new EntryRecorder(this)
                .recordEntryWithId(entry.getId(), entry.getNovelId(), wordCount,
                        duration, EntryFormDelegate.getTextOrNull(mNoteV), guavas, deltaGuavas);
        // Posts on the default EventBus so subscribers to GuavasUpdatedEvent can refresh their
        // guava display.
        org.greenrobot.eventbus.EventBus.getDefault().post(new DrawerActivity.GuavasUpdatedEvent());

        // The caller receives the entry's timestamp under "entry_timestamp" together with
        // RESULT_OK.
        Intent result = new Intent();
        result.putExtra("entry_timestamp", entry.getTimeStamp());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the two dialog choices are saved here; the text fields rely on their own view
        // state.
        super.onSaveInstanceState(outState);
        outState.putInt("chosenDuration", chosenDuration);
        outState.putInt("numGuavas", guavas);
    }

    @Override
    public void onDurationSet(int minutes, String tag) {
        chosenDuration = minutes;
        formDelegate.showDuration(minutes);
    }

    @Override
    public void onGuavasSelected(int numGuavas) {
        guavas = numGuavas;
        formDelegate.showGuavas(numGuavas);
    }

    @Override
    protected String getScreenName() {
        return "Edit entry";
    }

    /**
     * Casts its host activity to EditEntryActivity, so it works only when shown from that screen.
     * The "no" button just dismisses it.
     */
    public static class DeleteEntryDialog extends android.support.v4.app.DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.entry_delete_confirmation_title)
                    .setMessage(R.string.entry_delete_confirmation_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((EditEntryActivity) getActivity()).removeEntry();
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .create();
        }
    }

}
