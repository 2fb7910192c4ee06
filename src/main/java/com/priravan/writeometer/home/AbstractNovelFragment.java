/*
 * Base screen for entering a novel's title, total and daily word goals, deadline, cover theme and
 * reminder alarms; a subclass receives the result through onNovelReady. onActivityCreated fills
 * the fields from a starting novel or from saved state, rebuilds the alarm rows, attaches watchers
 * that cap the two count fields and applies the cover. Every count edit and deadline change reruns
 * updateAutoFillState, which shows the autofill button for the third value when two are known, and
 * all three buttons when all three are known. The calculate methods can call one another when a
 * cap is hit. Saving runs buildNovel's validators in a fixed order and stops at the first failure;
 * the alarms list and the table rows are always kept in the same order.
 */
package com.priravan.writeometer.home;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.HitBuilders;
import com.valrotix.picker.DatePickerFragment;
import com.valrotix.picker.TimePickerFragment;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.data.NovelDatabaseHelper.DateConverter;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.Novel;
import com.priravan.writeometer.novel.NovelSettings;
import com.priravan.writeometer.TrackedFragment;
import com.priravan.writeometer.typography.Logger;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.joda.time.Years;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Receives date and time picker results through their listener interfaces, and row clicks through
 * AlarmRowListener. Subclasses must supply getAnalyticsPrefix and onNovelReady, and may override
 * getInitialNovel, createDefaultAlarms, getStartedWordCount and validateStartedWords.
 */
public abstract class AbstractNovelFragment extends TrackedFragment implements DatePickerFragment.DateSetListener,
    TimePickerFragment.TimeSetListener, AlarmRow.AlarmRowListener {
  @Bind(R.id.add_novel_title) TextView mTitleText;
  @Bind(R.id.add_novel_total) EditText mTotalEditText;
  @Bind(R.id.add_novel_wc) EditText mDailyEditText;
  @Bind(R.id.add_novel_deadline) TextView mDeadlineButton;
  @Bind(R.id.add_novel_alarms_table) TableLayout mRemindersTable;
  @Bind(R.id.add_novel_add_alarm) TextView mAddNewRow;
  @Bind(R.id.add_novel_wc_auto) View mCalculateDaily;
  @Bind(R.id.add_novel_total_auto) View mCalculateTotal;
  @Bind(R.id.add_novel_deadline_auto) View mCalculateDeadline;
  @Bind(R.id.cover_art) ImageView mJacketArt;
  @Bind(R.id.toolbar) Toolbar mToolbar;
  @Bind(R.id.spinner_choose_cover) Spinner mJacketSpinner;
  @Bind(R.id.add_novel_app_bar) AppBarLayout mAppBar;
  @Bind(R.id.add_novel_collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;

  /**
   * Clamps a numeric field to maxWords after each edit. For example, with a max of 5000000, typing
   * 6000000 replaces the text with "5000000". Text that parseInt rejects, including numbers too
   * large for an int, is left unchanged. Every pass ends with updateAutoFillState, so the autofill
   * buttons follow each keystroke.
   */
  protected class MaxValueWatcher implements TextWatcher {
    private final int maxWords;

    public MaxValueWatcher(int maxWords) {
      this.maxWords = maxWords;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
      // Nothing to do here
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
      // Nothing to do here
    }

    @Override
    public void afterTextChanged(Editable editable) {
      if (editable.length() > 0) {
        try {
          if (Integer.parseInt(editable.toString()) > maxWords) {
            // The replace fires this watcher again. On that second pass the value equals maxWords,
            // which is not greater than it, so the recursion stops.
            editable.replace(0, editable.length(), Integer.toString(maxWords));
          }
        } catch (NumberFormatException e) {
        }
      }
      updateAutoFillState();
    }
  }

  /**
   * Table position of the row whose time picker is open. It is saved with the instance state so
   * that onTimeSet after a restore still finds the row.
   */
  private int timeIndex;

  /**
   * Formats with the default locale's digit grouping, so 50000 may be shown as "50,000".
   */
  protected final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
  /**
   * Picks one random entry of the addNovelWordCounts array and splits it on "~", dropping the
   * whitespace around each "~". Part 0 becomes the title hint and part unit.getIndex()+1 becomes
   * the total hint, so every entry needs a number at that position. The daily hint is the total
   * divided by 150, rounded up: 50000 gives (50000+149)/150 = 334.
   */
  protected void setWordCountHints(CountUnit unit) {
    String[] splits =
        getResources().getStringArray((R.array.addNovelWordCounts));
    String placeholders =
        splits[new Random().nextInt(splits.length)];
    String[] placeholderSplits = placeholders.split("\\s*~\\s*");
    mTitleText.setHint(placeholderSplits[0]);

    int totalNumber = Integer.parseInt(placeholderSplits[unit.getIndex() + 1]);
    // The plural form is chosen by the raw number, while the text shows the locale-formatted
    // number.
    String formattedTotal = getResources().getQuantityString(unit.getSingularRes(), totalNumber,
        numberFormat.format(totalNumber));
    mTotalEditText.setHint(formattedTotal);

    int dailyNumber = (totalNumber + 149) / 150;
    String formattedDaily = getResources().getQuantityString(unit.getSingularRes(), dailyNumber,
        numberFormat.format(dailyNumber));
    mDailyEditText.setHint(formattedDaily);
  }

  /**
   * Null until it is picked, restored, taken from a starting novel or computed.
   */
  private LocalDate deadline;
  /**
   * Spinner positions index into this array, so position i is covers[i].
   */
  private JacketTheme[] covers = JacketTheme.values();
  private JacketTheme cover = JacketTheme.NOJACKET;
  /**
   * Kept in the same order as the rows of mRemindersTable; onRemoveClicked and onTimeSet rely on
   * this.
   */
  private ArrayList<Alarm> alarms;
  /**
   * Fixed when the fragment is constructed. Every day count and past-date check is measured from
   * this date.
   */
  private final LocalDate today = new LocalDate();
  private final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.longDate();

  // For the autofill button states - Total, Daily, Deadline
  private boolean[] autoFillEnabled = {false, false, false};

  /**
   * alarms must be assigned before the rows are built from it. updateAutoFillState runs after the
   * fields are filled so the buttons match the starting values.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setHasOptionsMenu(true);

    // The toolbar becomes the activity's action bar. Its home button shows a close icon, and
    // onOptionsItemSelected treats a press on it as cancel.
    getHostActivity().setSupportActionBar(mToolbar);
    android.support.v7.app.ActionBar actionBar = getHostActivity().getSupportActionBar();
    assert actionBar != null;
    actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
    actionBar.setDisplayHomeAsUpEnabled(true);

    if (savedInstanceState == null) {
      alarms = createDefaultAlarms();
      Novel initialNovel = getInitialNovel();
      if (initialNovel != null) {
        // A starting novel brings all three values, so all buttons start enabled.
        // updateAutoFillState below recomputes them from the fields.
        autoFillEnabled = new boolean [] {true, true, true};
        deadline = initialNovel.getDeadline();
        cover = initialNovel.getCover();

        mDeadlineButton.setText(dateFormatter.print(deadline));
        mTitleText.setText(initialNovel.getTitle());
        mDailyEditText.setText(String.valueOf(initialNovel.getDailyGoal()));
        mTotalEditText.setText(String.valueOf(initialNovel.getTotalGoal()));
      }
    } else {
      // Keys must match those written in onSaveInstanceState(Bundle). A missing cover falls back to index 0 and a
      // missing date leaves deadline null.
      cover = JacketTheme.fromIndex(savedInstanceState.getInt("cover_id", 0));
      String dateString = savedInstanceState.getString("dateInString");
      if (dateString != null) {
        deadline = DateConverter.parseDate(dateString);
      }
      timeIndex = savedInstanceState.getInt("timeIndex");
      // The alarms come back in their saved order, and the rows are rebuilt in that order.
      alarms = savedInstanceState.getParcelableArrayList("alarms");
      autoFillEnabled = savedInstanceState.getBooleanArray("autoFillSet");
    }

    // Row i of the table shows alarms.get(i).
    for (Alarm a : alarms) {
      addAlarmRow(a);
    }

    attachTextWatchers();
    updateAutoFillState();
    applyCover(cover);
    setupJacketSpinner();
  }

  /**
   * Adds one label per theme, in covers order. ArrayAdapter reports each item's position as its
   * id, so id indexes covers directly. An out-of-range id is logged and falls back to covers[0].
   */
  private void setupJacketSpinner() {
    List<String> coverNames = new ArrayList<>(covers.length);
    for (JacketTheme t: covers) {
      coverNames.add(getString(t.getNameRes()));
    }
    ArrayAdapter<String> adapter =
        new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, coverNames);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    mJacketSpinner.setAdapter(adapter);
    mJacketSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (id < covers.length) {
          setCover(covers[(int) id]);
        } else {
          Logger.debug(getScreenName(), "Which dust jacket id is this? " + String.valueOf(id));
          setCover(covers[0]);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do here
      }
    });
    // Selects the position of the current cover so the spinner matches the applied theme.
    for (int i = 0; i < covers.length; ++i) {
      if (covers[i] == cover) {
        mJacketSpinner.setSelection(i);
      }
    }
  }

  /**
   * These keys must match the ones read in onActivityCreated. A null deadline or cover is simply
   * left out of the bundle.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (deadline != null) {
      outState.putString("dateInString", DateConverter.format(deadline));
    }
    if (cover != null) {
      outState.putInt("cover_id", cover.getIndex());
    }
    outState.putInt("timeIndex", timeIndex);
    outState.putParcelableArrayList("alarms", alarms);

    outState.putBooleanArray("autoFillSet", autoFillEnabled);
  }

  // The subclass can override this to make some alarms appear by default
  protected ArrayList<Alarm> createDefaultAlarms() {
    ArrayList<Alarm> alarms = new ArrayList<>();
    alarms.add(Alarm.createDefault());
    return alarms;
  }

  // Caps the word counts that can be typed in
  private void attachTextWatchers() {
    // These caps match the limits in validateTotal and validateDaily and the caps in the calculate
    // methods.
    mTotalEditText.addTextChangedListener(new MaxValueWatcher(5000000));
    mDailyEditText.addTextChangedListener(new MaxValueWatcher(50000));
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.save_text, menu);
  }

  /**
   * Save runs the full validation. Home closes the activity without saving and logs a cancel
   * event. Any other item returns false so that other handlers can take it.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_save) {
      saveNovel();
      return true;
    } else if (id == android.R.id.home) {
      getActivity().finish();
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " cancel"));
      return true;
    }
    return false;
  }

  /**
   * Appends the new alarm to the list and its row to the table, keeping their order aligned.
   */
  @OnClick(R.id.add_novel_add_alarm)
  public void addNewAlarm() {
    Alarm alarm = Alarm.createDefault();
    alarms.add(alarm);
    addAlarmRow(alarm);
    trackEvent(new HitBuilders.EventBuilder("alarms", "add").setLabel(getAnalyticsPrefix()));
  }

  /**
   * Hides the add button once the table holds 7 children. For example, adding a row to a table of
   * 6 makes 7 and hides the button.
   */
  private View addAlarmRow(Alarm alarm) {
    AlarmRow row = new AlarmRow(getActivity());
    row.bindAlarm(alarm, this);
    mRemindersTable.addView(row);
    if (mRemindersTable.getChildCount() >= 7) {
      mAddNewRow.setVisibility(View.GONE);
    }
    return row;
  }

  @Override
  public void onTimeClicked(AlarmRow alarmRow) {
    // Stores the row's position, not the row itself. onTimeSet gets no row reference, and the
    // position can be saved with the instance state.
    timeIndex = mRemindersTable.indexOfChild(alarmRow);
    LocalTime localTime = alarmRow.getAlarm().getTime();
    TimePickerFragment timePicker =
        TimePickerFragment.newInstance(localTime.getHourOfDay(), localTime.getMinuteOfHour());
    timePicker.setTargetFragment(this, 0);
    timePicker.show(getFragmentManager(), "timePicker");
  }

  @Override
  public void onTimeSet(int hourOfDay, int minuteOfHour, String tag) {
    // getChildAt returns null for a position that no longer exists, and then nothing changes. The
    // catch skips a child that is not an AlarmRow.
    View child = mRemindersTable.getChildAt(timeIndex);
    if (child != null) {
      try {
        AlarmRow row = (AlarmRow)child;
        row.setAlarmTime(hourOfDay, minuteOfHour);
      }
      catch(ClassCastException e) {}
    }
  }

  @Override
  public void onRemoveClicked(AlarmRow alarmRow) {
    // The view is removed only when its alarm was in the list. After a removal the table is below
    // the 7-row limit, so the add button is shown again. Rows and alarms share one order, and the
    // alarm goes by that position: remove(Object) would drop the first equal alarm (new alarms are
    // often equal), leaving this row's alarm in the list and the edits of another row unsaved.
    int index = mRemindersTable.indexOfChild(alarmRow);
    if (index >= 0 && alarms.remove(index) != null) {
      mRemindersTable.removeView(alarmRow);
      mRemindersTable.invalidate();
      mAddNewRow.setVisibility(View.VISIBLE);
      trackEvent(new HitBuilders.EventBuilder("alarms", "remove").setLabel(getAnalyticsPrefix()));
    }
  }

  /**
   * Hiding the table always hides the add button. Showing the table brings the button back only
   * below 7 rows, the same limit addAlarmRow uses.
   */
  protected void setRemindersVisible(boolean visible) {
    mRemindersTable.setVisibility(visible ? View.VISIBLE : View.GONE);
    if (!visible) {
      mAddNewRow.setVisibility(View.GONE);
    } else if (mRemindersTable.getChildCount() < 7) {
      mAddNewRow.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the fragment's own list object, the same one that is saved and passed to onNovelReady.
   */
  protected ArrayList<Alarm> getAlarms() {
    return alarms;
  }

  /**
   * A count is treated as present only if it parses to an int above 0, so empty, zero or
   * non-numeric text counts as missing. Index 0 is total, 1 is daily and 2 is deadline. For
   * example, with total 50000 and a deadline but no daily count, the array becomes {false, true,
   * false} and only the daily button shows.
   */
  private void updateAutoFillState() {
    Editable dailyText = mDailyEditText.getText();
    boolean hasDaily = false;
    if (dailyText.length() > 0) {
      try {
        hasDaily = Integer.parseInt(dailyText.toString()) > 0;
      } catch (NumberFormatException e) {
      }
    }
    Editable totalText = mTotalEditText.getText();
    boolean hasTotal = false;
    if (totalText.length() > 0) {
      try {
        hasTotal = Integer.parseInt(totalText.toString()) > 0;
      } catch (NumberFormatException e) {
      }
    }
    boolean hasDeadline = deadline != null;

    if (!hasDeadline) {
      mDeadlineButton.setText(null);
    }

    if (hasTotal && hasDaily && hasDeadline) {
      autoFillEnabled = new boolean [] {true, true, true };
    } else if (hasTotal && hasDaily) {
      autoFillEnabled = new boolean [] {false, false, true};
    } else if (hasTotal && hasDeadline) {
      autoFillEnabled = new boolean [] {false, true, false};
    } else if (hasDaily && hasDeadline) {
      autoFillEnabled = new boolean [] {true, false, false};
    } else {
      autoFillEnabled = new boolean [] {false, false, false};
    }

    mCalculateTotal.setVisibility(autoFillEnabled[0] ? View.VISIBLE : View.GONE);
    mCalculateDaily.setVisibility(autoFillEnabled[1] ? View.VISIBLE : View.GONE);
    mCalculateDeadline.setVisibility(autoFillEnabled[2] ? View.VISIBLE : View.GONE);
  }

  @OnClick({R.id.add_novel_total_auto, R.id.add_novel_wc_auto, R.id.add_novel_deadline_auto } )
  protected void attemptAutofill(View button) {
    InputMethodManager imm =
        (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(button.getWindowToken(), 0);

    switch (button.getId()) {
      case R.id.add_novel_total_auto:
        if (autoFillEnabled[0]) {
          calculateTotalWords();
          trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " auto-calculate")
              .setLabel("total words"));
        }
        break;
      case R.id.add_novel_wc_auto:
        if (autoFillEnabled[1]) {
          calculateDailyWords();
          trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " auto-calculate")
              .setLabel("daily words"));
        }
        break;
      case R.id.add_novel_deadline_auto:
        if (autoFillEnabled[2]) {
          calculateDeadline();
          trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " auto-calculate")
              .setLabel("deadline"));
        }
        break;
    }
  }

  /**
   * Needs a deadline and a numeric total; a parse failure refreshes the buttons and stops. The
   * daily count is rounded up so that daily times days covers the remaining words. For example,
   * total 50,000, nothing started and a deadline 29 days away give totalDays 30 and daily
   * (50000+29)/30 = 1667.
   */
  private void calculateDailyWords() {
    if (deadline == null) {
      return;
    }

    int totalWords = 0;
    try {
      totalWords = Integer.parseInt(mTotalEditText.getText().toString());
    } catch (NumberFormatException e) {
      updateAutoFillState();
      return;
    }
    int startedWords = getStartedWordCount();

    // More started words than the total shows a toast and leaves every field unchanged.
    if (startedWords > totalWords) {
      Toast.makeText(getActivity(),
          String.format(getString(R.string.add_n_started_toast), startedWords),
          Toast.LENGTH_SHORT).show();
      return;
    }

    if (totalWords > 0) {
      // totalDays is one more than Days.daysBetween(today, deadline).getDays(). A result of 0 or less leaves the
      // daily field unchanged.
      int totalDays = Days.daysBetween(today, deadline).getDays() + 1;
      if (totalDays > 0) {
        clearErrors();
        int dailyWords = ((totalWords - startedWords) + totalDays - 1) / totalDays;
        // Above the 50,000 cap, daily is capped and total is recomputed from the cap, which lowers
        // the total.
        if (dailyWords > 50000) {
          mDailyEditText.setText(String.valueOf(50000));
          // calculateTotalWords reads back the 50000 just written.
          calculateTotalWords();
        } else {
          mDailyEditText.setText(String.valueOf(dailyWords));
        }
      }
    }
  }

  /**
   * Counts both today and the deadline day as writing days, hence the + 1. A daily field that does
   * not parse refreshes the buttons and stops.
   */
  private void calculateTotalWords() {
    if (deadline == null) {
      return;
    }

    int dailyWords = 0;
    try {
      dailyWords = Integer.parseInt(mDailyEditText.getText().toString());
    } catch (NumberFormatException e) {
      updateAutoFillState();
      return;
    }
    int startedWords = getStartedWordCount();
    if (dailyWords > 0) {
      clearErrors();
      int totalDays = Days.daysBetween(today, deadline).getDays() + 1;
      // For example, 2,000 started plus 1,000 a day for 30 days gives 32,000. Above 5,000,000,
      // total is capped and the deadline is recomputed from the cap.
      int totalWords = startedWords + (dailyWords * totalDays);
      if (totalWords > 5000000) {
        mTotalEditText.setText(String.valueOf(5000000));
        // calculateDeadline reads the capped total together with the current daily count.
        calculateDeadline();
      } else {
        mTotalEditText.setText(String.valueOf(totalWords));
      }
    }
  }

  /**
   * The days needed are the remaining words divided by the daily count, rounded up. One is taken
   * off because the deadline day itself is a writing day, matching the + 1 in the other two
   * calculations. For example, total 10,000 and daily 1,000 with nothing started give 10 days, so
   * the deadline is today plus 9. When started equals total the count is 0, and the deadline is
   * today.
   */
  private void calculateDeadline() {
    int startedWords = getStartedWordCount();

    try {
      int totalWords = Integer.parseInt(mTotalEditText.getText().toString());
      int dailyWords = Integer.parseInt(mDailyEditText.getText().toString());

      if (startedWords > totalWords) {
        Toast.makeText(getActivity(),
            String.format(getString(R.string.add_n_started_toast), startedWords),
            Toast.LENGTH_SHORT).show();
        return;
      }
      // A total below the daily count shows a toast and leaves the deadline unchanged.
      if (totalWords < dailyWords) {
        Toast.makeText(getActivity(), R.string.add_n_total_less_daily, Toast.LENGTH_SHORT).show();
        return;
      }
      if (totalWords > 0 && dailyWords > 0) {
        clearErrors();
        int totalDays = ((totalWords - startedWords) + dailyWords - 1) / dailyWords;
        if (totalDays > 0) {
          totalDays -= 1;
        }
        deadline = today.plusDays(totalDays);
        LocalDate maxTime = today.plusYears(15);
        // When maxTime.isBefore(deadline) holds, the deadline is replaced by maxTime and daily words are
        // recomputed for it. The 15 is the same number validateDeadline checks.
        if (maxTime.isBefore(deadline)) {
          deadline = maxTime;
          calculateDailyWords();
        }
        mDeadlineButton.setText(dateFormatter.print(deadline));
      }
    } catch (NumberFormatException e) {
    } finally {
      updateAutoFillState();
    }
  }

  /**
   * With no deadline yet, the deadline is set to today before the picker opens, even if the picker
   * is then dismissed. The picker allows today up to ten years ahead.
   */
  @OnClick(R.id.add_novel_deadline)
  public void chooseDeadline(View view) {
    if (deadline == null) {
      deadline = new LocalDate();
    }
    DatePickerFragment picker =
        DatePickerFragment.newInstance(deadline, new LocalDate(), new LocalDate().plusYears(10));
    picker.setTargetFragment(this, 0);
    picker.show(getFragmentManager(), null);
  }

  @Override
  public void onDateSet(LocalDate date, String tag) {
    // A date for which date.isBefore(today) holds is replaced by today.
    if (!date.isBefore(today)) {
      deadline = date;
    } else {
      deadline = today;
    }
    // The new date is printed, then the buttons are refreshed because a deadline now exists.
    mDeadlineButton.setText(dateFormatter.print(deadline));
    updateAutoFillState();
  }

  /**
   * A null result means a validator failed and has already shown its error. Otherwise the
   * settings, the started word count and the live alarm list go to the subclass.
   */
  void saveNovel() {
    Pair<NovelSettings, Integer> result = buildNovel();
    if (result == null) {
      return;
    }
    onNovelReady(result.first, result.second, alarms);
    trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " success"));
  }

  /**
   * Runs the checks in order: title, total, daily, deadline, then started words. The first failure
   * marks its field, focuses it, logs an error event labelled with the field and returns null. A
   * count that does not parse is treated as 0 and so fails as a missing value.
   */
  protected Pair<NovelSettings, Integer> buildNovel() {
    mTitleText.setError(null);
    clearErrors();

    String title = mTitleText.getText().toString().trim();
    if (!validateTitle(title)) {
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " error").setLabel("title"));
      return null;
    }

    int startedWords = getStartedWordCount();

    int total = 0;
    try {
      total = Integer.parseInt(mTotalEditText.getText().toString());
    } catch (NumberFormatException e) { }
    if (!validateTotal( total, startedWords)) {
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " error").setLabel("total words"));
      return null;
    }

    int daily = 0;
    try {
      daily = Integer.parseInt(mDailyEditText.getText().toString());
    } catch (NumberFormatException e) { }
    if (!validateDaily(daily, total)) {
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " error").setLabel("daily words"));
      return null;
    }

    if (!validateDeadline(deadline)) {
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " error").setLabel("deadline"));
      return null;
    }

    if (!validateStartedWords(startedWords)) {
      trackEvent(new HitBuilders.EventBuilder("novels", getAnalyticsPrefix() + " error").setLabel("started words"));
      return null;
    }

    NovelSettings settings = NovelSettings.defaultBuilder()
        .setTitle(title)
        .setDailyGoal(daily)
        .setTotalGoal(total)
        .setDeadline(deadline)
        .setCover(cover)
        .build();
    return new Pair<>(settings, startedWords);
  }

  private void clearErrors() {
    mTotalEditText.setError(null);
    mDailyEditText.setError(null);
    mDeadlineButton.setError(null);
  }

  /**
   * The base version returns 0. Every calculation and validateTotal measure the remaining words
   * from this value.
   */
  protected int getStartedWordCount() {
    return 0;
  }

  /**
   * Expands the app bar without animation so the title field and its error are on screen. The
   * error text is wrapped in an HTML font tag that colours it white.
   */
  private boolean validateTitle(String title) {
    if (title.length() == 0) {
      mAppBar.setExpanded(true, false);
      String error = getString(R.string.add_n_no_title);
      mTitleText.setError(Html.fromHtml("<font color='#ffffff'>" + error + "</font>"));
      mTitleText.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Accepts a total from 1 to 5,000,000 that is not below the started word count.
   */
  private boolean validateTotal(int total, int startedWords) {
    if (total < 1) {
      mTotalEditText.setError(getText(R.string.add_n_no_total));
      mTotalEditText.requestFocus();
      return false;
    }
    if (total > 5000000) {
      mTotalEditText.setError(getText(R.string.add_n_total_too_big));
      mTotalEditText.requestFocus();
      return false;
    }
    if (startedWords > total) {
      mTotalEditText.setError(
          getString(R.string.add_n_started_toast, startedWords));
      mTotalEditText.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Accepts a daily count from 1 to 50,000 that is not above the total.
   */
  private boolean validateDaily(int daily, int total) {
    if (daily < 1) {
      mDailyEditText.setError(getText(R.string.add_n_no_daily));
      mDailyEditText.requestFocus();
      return false;
    }
    if (daily > 50000) {
      mDailyEditText.setError(getText(R.string.add_n_daily_too_big));
      mDailyEditText.requestFocus();
      return false;
    }
    if (total < daily) {
      mDailyEditText.setError(getText(R.string.add_n_total_less_daily));
      mDailyEditText.requestFocus();
      return false;
    }
    return true;
  }

  /**
   * Rejects a null date, a result above 15 from Years.yearsBetween(today, date).getYears(), and any date where
   * date.isBefore(today) holds.
   */
  protected boolean validateDeadline(LocalDate date) {
    if (date == null) {
      mDeadlineButton.setError(getText(R.string.add_n_error_set_date));
      mDeadlineButton.requestFocus();
      return false;
    } else {
      // yearsBetween counts whole years, so a date 15 years and 11 months ahead gives 15 and
      // passes.
      int years = Years.yearsBetween(today, date).getYears();
      if (years > 15) {
        mDeadlineButton.setError(getString(R.string.add_n_date_too_long, years));
        mDeadlineButton.requestFocus();
        return false;
      }
      if (date.isBefore(today)) {
        mDeadlineButton.setError(getText(R.string.add_n_date_past));
        mDeadlineButton.requestFocus();
        return false;
      }
    }
    return true;
  }

  protected boolean validateStartedWords(int startedWords) {
    // This is a no-op in the base class
    return true;
  }

  /**
   * Called by the spinner listener; stores the theme so it is saved with the instance state and
   * used by buildNovel.
   */
  public void setCover(JacketTheme cover) {
    this.cover = cover;
    applyCover(cover);
  }

  /**
   * Colours the app bar and the collapsed scrim with the theme's primary colour. NOJACKET loads a
   * fixed image with no overlay and restores the default dark status bar. Every other theme draws
   * the black_overlay colour over its art and tints the status bar with the theme colour. The
   * status bar colour is set only on Lollipop and later.
   */
  private void applyCover(JacketTheme cover) {
    mAppBar.setBackgroundColor(cover.getPrimaryColor());
    mCollapsingToolbar.setContentScrimColor(cover.getPrimaryColor());

    if (cover == JacketTheme.NOJACKET) {
      Picasso.with(getContext())
          .load(R.drawable.cover_green_waves)
          .fit()
          .centerCrop()
          .noFade()
          .into(mJacketArt);
      // Removes any overlay left on the image by a previously applied theme.
      mJacketArt.clearColorFilter();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getHostActivity().getWindow().setStatusBarColor(
            android.support.v4.content.ContextCompat.getColor(getContext(), R.color.primary_dark));
      }
    } else {
      mJacketArt.setColorFilter(
          android.support.v4.content.ContextCompat.getColor(getContext(), R.color.black_overlay),
          PorterDuff.Mode.SRC_OVER);
      Picasso.with(getContext())
          .load(cover.getDrawableRes())
          .fit()
          .centerCrop()
          .noFade()
          .into(mJacketArt);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        getHostActivity().getWindow().setStatusBarColor(cover.getPrimaryColor());
      }
    }
  }

  /**
   * Shows the title only while the app bar is fully collapsed. The scroll range is read on the
   * first callback rather than earlier. verticalOffset is 0 when expanded and minus the scroll
   * range when collapsed, so their sum is 0 exactly at full collapse. Each call adds another
   * listener.
   */
  protected void setCollapsibleTitle(String title) {
    mCollapsingToolbar.setTitle("");
    getHostActivity().setTitle("");
    mAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
      boolean collapsed = false;
      int scrollRange = -1;

      @Override
      public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (scrollRange == -1) {
          scrollRange = appBarLayout.getTotalScrollRange();
        }
        if (scrollRange + verticalOffset == 0) {
          mCollapsingToolbar.setTitle(title);
          collapsed = true;
        } else if (collapsed) {
          mCollapsingToolbar.setTitle("");
          collapsed = false;
        }
      }
    });
  }

  /**
   * Null means a new novel with empty fields. A subclass returns a novel to prefill the screen.
   */
  protected Novel getInitialNovel() {
    return null;
  }

  /**
   * Begins the action name of every analytics event sent here, as in the prefix followed by "
   * cancel".
   */
  protected abstract String getAnalyticsPrefix();
  /**
   * Receives only settings that passed every validator, plus the started word count and the alarm
   * list in table order.
   */
  protected abstract void onNovelReady(NovelSettings settings, int words, List<Alarm> alarms);
}
