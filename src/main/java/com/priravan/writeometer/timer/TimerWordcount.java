/*
 * This screen follows a timer session. The user records words written, duration and a note for a
 * novel, may set a break, and then saves or starts another session. A novel id in the launching
 * intent is required; without it the activity closes at once. "Timer." extras from earlier
 * sessions prefill the form and drive the continue button, and continuing passes updated values on
 * to TimerActivity. Saving records the entry, shows the reward, may start the break timer and
 * returns to DrawerActivity.
 */
package com.priravan.writeometer.timer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.TrackedActivity;
import com.priravan.writeometer.alarm.BreaktimeService;
import com.priravan.writeometer.entry.EntryFormDelegate;
import com.priravan.writeometer.entry.EntryRecorder;
import com.priravan.writeometer.entry.EntryWordCountWatcher;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.typography.DurationDialogFragment;

public class TimerWordcount extends TrackedActivity implements DurationDialogFragment.DurationListener {

    @Bind(R.id.timerBreak)
    CheckBox mBreakCheck;
    @Bind(R.id.timerBreakSub)
    TextView mBreakMsgTv;
    @Bind(R.id.entryFormWc)
    EditText mDailyTextV;
    @Bind(R.id.entryFormTotal)
    EditText mTotalTextV;
    @Bind(R.id.entryFormWcLabel)
    TextView countTypeTv;
    @Bind(R.id.entryFormNote)
    EditText mNoteV;
    @Bind(R.id.entryFormDuration)
    EditText mDurationTextV;
    @Bind(R.id.timerContinueSession)
    Button mContinueSessionButton;
    private long novelId;
    /**
     * -1 means no duration is set. setDuration then leaves the field blank, and the field's click
     * handler substitutes the preference before opening the picker.
     */
    private int durationMins = -1;
    /**
     * -1 until the first back press; see onBackPressed.
     */
    private long lastBackPressMillis = -1;
    /**
     * 0 means no break, and larger values are minutes. It stays 0 on a fresh start and is restored
     * from saved state otherwise.
     */
    private int breakMins;
    private EntryWordCountWatcher wordCounter;
    private CountUnit countUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_wordcount);
        ButterKnife.bind(this);

        novelId = getIntent().getLongExtra("com.valrotix.writeometer.novelId", -1);
        if (novelId == -1) {
            finish();
            return;
        }

        // Must run before the prefill below, because it creates wordCounter.
        loadNovel(novelId);

        if (savedInstanceState == null) {
            // The duration accumulates across sessions. For example, 25 completed minutes plus the
            // default pomodoroDuration of 25 gives 50.
            durationMins = getIntent().getIntExtra("Timer.completedDuration", 0);
            SharedPreferences prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
            durationMins += prefs.getInt("pomodoroDuration", 25);

            String note = getIntent().getStringExtra("Timer.completedNote");
            mNoteV.setText(note == null ? "" : note);

            mDailyTextV.requestFocus();

            // Prefilling happens only on a fresh start, so recreation does not overwrite what the
            // user has typed.
            wordCounter.setWordCount(getIntent().getIntExtra("Timer.completedWords", 0));
        } else {
            durationMins = savedInstanceState.getInt("durationMins", -1);
            breakMins = savedInstanceState.getInt("break_mins", 0);
        }

        // Recomputed from the intent on every create, since the aborted flag and session count
        // never change on this screen.
        updateContinueButton(getIntent().getBooleanExtra("Timer.abortedTimer", false));

        setupDurationPicker(durationMins);
        setupBreakCheck();
    }

    private void loadNovel(long novelId) {
        countUnit = new NovelDao(this).getCountType(novelId);
        // Load localized unit name
        countTypeTv.setText(getString(countUnit.getDescriptionRes()));
        wordCounter = new EntryWordCountWatcher(novelId, mDailyTextV, mTotalTextV);
        // Fills the total field for the current date before the watchers below start listening.
        wordCounter.updateTotal(new org.joda.time.DateTime());
        wordCounter.watchWordCount();
        wordCounter.watchTotal();
    }

    private void setupDurationPicker(int durationMins) {
        setDuration(durationMins);
        mDurationTextV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The method parameter shadows this field, hence the qualified access. The field
                // may have changed since setup.
                if (TimerWordcount.this.durationMins == -1) {
                    SharedPreferences prefs = getSharedPreferences("Userdata",
                            MODE_PRIVATE);
                    TimerWordcount.this.durationMins = prefs.getInt("pomodoroDuration",
                            25);
                }
                showDurationPicker(TimerWordcount.this.durationMins);
            }
        });
    }

    private void setupBreakCheck() {
        updateBreakText();
        mBreakCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking the box does not keep it ticked. The box is cleared and the picker opens
                // (suggesting 10 minutes or the last break), and updateBreakText ticks it only
                // once a positive break is chosen. Unticking just clears the box, and
                // scheduleBreaktime then skips the break.
                if (mBreakCheck.isChecked() && TimerWordcount.this.isActivityResumed()) {
                    mBreakCheck.setChecked(false);
                    DurationDialogFragment breakPicker = DurationDialogFragment.newInstance(breakMins > 0 ? breakMins : 10, 10,
                            getString(R.string.timer_WC_break_duration));
                    breakPicker.show(getSupportFragmentManager(), "breaktime_picker");
                }
            }
        });
    }

    private void updateContinueButton(boolean aborted) {
        if (aborted) {
            mContinueSessionButton.setEnabled(false);
            // Example: 2 completed sessions and an aborted timer gives session 2 in the disabled
            // label. Without an abort it is session 3, so the continue label offers 4.
            String label = String.format(getResources().getString(R.string.timer_WC_cannot_continue_session), getSessionNumber());
            mContinueSessionButton.setText(label);
        } else {
            String label = String.format(getResources().getString(R.string.timer_WC_continue_session), getSessionNumber() + 1);
            mContinueSessionButton.setText(label);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("durationMins", durationMins);
        outState.putInt("break_mins", breakMins);
    }

    @Override
    public void onBackPressed() {
        long currentPressMillis = System.currentTimeMillis();
        // Exiting needs two presses within 5000 ms. A first press, or one after a longer gap, only
        // shows a toast and restarts the window.
        if (lastBackPressMillis == -1 || currentPressMillis - lastBackPressMillis > 5000) {
            lastBackPressMillis = currentPressMillis;
            Toast.makeText(this, R.string.timer_wc_back_to_exit, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save_text, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                onDoneClick();
                return true;
        }
        // Other items are not passed to super.
        return false;
    }

    @OnClick({R.id.timerButton0, R.id.timerButton10, R.id.timerButton500, R.id.timerButton50,
            R.id.timerButton1000, R.id.timerButton100})
    public void onWordCountClick(View button) {
        int oldNumber = wordCounter.getWordCount();
        int newNumber = oldNumber;
        switch (button.getId()) {
            case R.id.timerButton0:
                newNumber = 0;
                break;
            case R.id.timerButton10:
                newNumber = oldNumber + 10;
                break;
            case R.id.timerButton100:
                newNumber = oldNumber + 100;
                break;
            case R.id.timerButton1000:
                newNumber = oldNumber + 1000;
                break;
            case R.id.timerButton50:
                newNumber = oldNumber + 50;
                break;
            case R.id.timerButton500:
                newNumber = oldNumber + 500;
                break;
        }
        // Caps the count, e.g. 9,600 + 500 = 10,100 becomes 9,999. The 0 button resets the count
        // instead of adding.
        if (newNumber > 9999) newNumber = 9999;
        wordCounter.setWordCount(newNumber);
    }

    private void updateBreakText() {
        String mins = breakMins > 0 ? String.valueOf(breakMins) : getString(R.string.timer_WC_break_none);
        mBreakMsgTv.setText(getString(R.string.timer_WC_break_sub, mins));
        mBreakCheck.setChecked(breakMins > 0);
    }

    @OnClick(R.id.timerSaveSession)
    public void onDoneClick() {
        // Null means the count is invalid or above 9,999. Nothing is saved and the screen stays
        // open.
        Integer words = currentWordCount();
        if (words != null) {
            EntryRecorder recorder = new EntryRecorder(this);
            int guavasEarned = recorder.recordEntry(novelId, countUnit, words, durationMins,
                    EntryFormDelegate.getTextOrNull(mNoteV));
            showGuavasEarned(guavasEarned);

            // This reads the checkbox, so it must run before finish() in goToDrawer.
            scheduleBreaktime();

            goToDrawer();
        }
    }

    protected Integer currentWordCount() {
        Integer words = wordCounter.getValidWordCount();
        if (words != null && words > 9999) {
            Snackbar.make(mBreakMsgTv, R.string.timer_WC_big, Snackbar.LENGTH_SHORT).show();
            return null;
        } else {
            return words;
        }
    }

    private void showGuavasEarned(int guavas) {
        String message = getString(R.string.timer_words_written, getResources()
                .getQuantityString(R.plurals.guava, guavas, guavas));
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private void scheduleBreaktime() {
        if (mBreakCheck.isChecked()) {
            // 60L forces long arithmetic, e.g. 10 minutes becomes 600,000 ms.
            long breakMillis = breakMins * 60L * 1000L;
            BreaktimeService.startTimer(this, breakMillis, novelId);
        }
    }

    private void goToDrawer() {
        Intent intent = new Intent(TimerWordcount.this, DrawerActivity.class);
        // With CLEAR_TOP, an existing DrawerActivity in the task is reused and the activities
        // above it are removed. The gift id passes through unchanged, or as -1 if absent.
        intent.setAction("com.valrotix.writeometer.action.SHOW_GIFTS")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("Timer.giftId", this.getIntent().getLongExtra("Timer.giftId", -1))
                .putExtra("com.valrotix.writeometer.novelId", novelId);
        startActivity(intent);
        finish();
    }

    @OnClick(R.id.timerContinueSession)
    void onContinueSessionClick() {
        long giftId = getIntent().getLongExtra("Timer.giftId", -1);
        Bundle nextSessionInfo = buildContinueBundle();
        TimerActivity.startTimerWithExtras(this, novelId, giftId, nextSessionInfo);
        finish();
    }

    private Bundle buildContinueBundle() {
        // For example, an intent with 2 completed sessions gives 3.
        int nextSession = 1 + getIntent().getIntExtra("Timer.completedSessions", 0);

        Bundle result = new Bundle();
        result.putInt("Timer.completedSessions", nextSession);
        // Carries the accumulated minutes. The next word-count screen adds pomodoroDuration to
        // this value in its onCreate.
        result.putInt("Timer.completedDuration", durationMins);
        result.putInt("Timer.completedWords", wordCounter.getWordCount());
        result.putString("Timer.completedNote", EntryFormDelegate.getTextOrNull(mNoteV));
        return result;
    }

    private int getSessionNumber() {
        return getIntent().getIntExtra("Timer.completedSessions", 0)
                + (getIntent().getBooleanExtra("Timer.abortedTimer", false) ? 0 : 1);
    }

    public void showDurationPicker(int initialDuration) {
        DurationDialogFragment dlg = DurationDialogFragment.newInstance(initialDuration, 12,
                getString(R.string.entryDurationPicker));
        dlg.show(getSupportFragmentManager(), "duration_picker");
    }

    @Override
    public void onDurationSet(int duration, String tag) {
        // Both pickers report through this one callback, so the fragment tag tells them apart. Any
        // other tag throws.
        switch (tag) {
            case "breaktime_picker":
                this.breakMins = duration;
                updateBreakText();
                break;
            case "duration_picker":
                setDuration(duration);
                break;
            default:
                throw new IllegalArgumentException("Unknown tag: " + tag);
        }
    }

    private void setDuration(int duration) {
        this.durationMins = duration;
        // A negative value is still stored but leaves the field's text unchanged.
        if (this.durationMins < 0) {
            return;
        }

        String msg = getResources().getQuantityString(R.plurals.minute, duration, duration);

        mDurationTextV.setText(msg);
    }

    @Override
    protected String getScreenName() {
        return "Word count";
    }

}
