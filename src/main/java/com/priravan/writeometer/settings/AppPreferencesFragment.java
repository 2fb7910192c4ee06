/*
 * Settings screen backed by the "Userdata" shared preferences. It keeps the guava words entry
 * enabled only in word-count mode, shows the titles of picked ringtones as summaries, and on API
 * 26+ swaps the separate sound, tone and vibration entries for a link to the alarm notification
 * channel settings. While resumed it listens for preference changes so it can warn, toast and flag
 * data for backup. The disable-notifications entry switches alarms through the novel repository
 * and asks for confirmation only when turning them off; dialogs open at save time are reopened
 * after recreation.
 */
package com.priravan.writeometer.settings;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.widget.Toast;

import com.valrotix.preference.NumberPickerPreference;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.AlarmNotifier;
import com.priravan.writeometer.data.DataFactory;
import com.priravan.writeometer.novel.NovelDao;

public class AppPreferencesFragment
    extends BaseSettingsFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Repository used to count and switch alarms; it is created in onActivityCreated(), so it is
   * still null during onCreatePreferences().
   */
  private NovelDao dataManager;
  /**
   * Set in onActivityCreated(), before onResume() registers the listener that calls dataChanged()
   * on it.
   */
  private BackupManager backupManager;
  /**
   * Each holds the latest dialog of its kind, so its showing state can be saved and it can be
   * dismissed in onDestroy(); null until first shown.
   */
  private AlertDialog durationDialog;
  private AlertDialog disableDialog;
  private Preference disableNotifPreference;
  /**
   * Local copy of whether any alarm is enabled, read once from the repository and then flipped by
   * the toggle; it decides whether a click re-enables at once or asks first.
   */
  private boolean notificationsEnabled;
  private GuavaSettings guavaSettings;

  @Override
  public void onCreatePreferences(Bundle bundle, String rootKey) {
    // Must come before addPreferencesFromResource() so the inflated preferences read and write the
    // "Userdata" file instead of the default one.
    getPreferenceManager().setSharedPreferencesName("Userdata");

    // Load the preferences from an XML resource
    addPreferencesFromResource(R.xml.app_preferences);
    // Built after the name is set, so it reads the same file this screen edits.
    guavaSettings = new GuavaSettings(getPreferenceManager().getSharedPreferences());

    // Sets the initial enabled state; later mode changes arrive through
    // onSharedPreferenceChanged().
    updateGuavaWordsEnabled();

    // With no tone stored yet, this writes the default notification URI into the key, so the key
    // is set from then on.
    refreshRingtoneSummary("timerSoundType");
    refreshRingtoneSummary("notifSoundType");

    setupOreoChannelConfig();
  }

  /**
   * Re-saving the current URI is how the summary gets the tone's title; an unresolvable tone
   * leaves both untouched.
   */
  private void refreshRingtoneSummary(String key) {
    saveRingtone(getRingtoneUri(key), key);
  }

  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    // Number picker preferences get their own dialog fragment, keyed by the preference key and
    // targeted at this fragment; returning keeps the base class from handling them.
    if (preference instanceof NumberPickerPreference) {
      DialogFragment f = NumberPickerPreference.NumberPickerDialogFragment.newInstance(preference.getKey());
      f.setTargetFragment(AppPreferencesFragment.this, 0);
      f.show(getFragmentManager(), null);

      return;
    }

    super.onDisplayPreferenceDialog(preference);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    backupManager = new BackupManager(getActivity());

    dataManager = DataFactory.createNovelRepository(DataFactory.getDatabaseHelper(getActivity()));

    disableNotifPreference = getPreferenceScreen().findPreference("disable_all_notifications");
    // Zero enabled alarms means notifications count as off, e.g. three alarms all disabled gives
    // false.
    notificationsEnabled = dataManager.countAlarmsEnabled() > 0;

    // Only the off case needs relabelling; the on case keeps the wording it was inflated with.
    if (!notificationsEnabled) {
      disableNotifPreference.setTitle(getText(R.string.pref_enable_notif));
      disableNotifPreference.setSummary(getText(R.string.pref_recommended));
    }

    // Dialogs that were open when onSaveInstanceState() saved state are shown again after recreation.
    if (savedInstanceState != null) {
      // These run after dataManager, notificationsEnabled and disableNotifPreference are set,
      // which the disable dialog depends on.
      if (savedInstanceState.getBoolean("showingDurationDialog")) {
        showDurationWarning();
      }

      if (savedInstanceState.getBoolean("showingDisableDialog")) {
        showDisableNotificationsDialog();
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // A dismissed dialog keeps its reference but reports false, so only a dialog still on screen
    // is restored.
    outState.putBoolean("showingDurationDialog",
        durationDialog != null && durationDialog.isShowing());

    outState.putBoolean("showingDisableDialog",
        disableDialog != null && disableDialog.isShowing());
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with the removal in onPause(). Changes made while unregistered get no warning, toast or
    // backup notification.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Dismiss any dialogs that are still showing.
    if (durationDialog != null && durationDialog.isShowing()) {
      durationDialog.dismiss();
    }

    if (disableDialog != null && disableDialog.isShowing()) {
      disableDialog.dismiss();
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // These codes must match the ones used when launching the pickers in onPreferenceTreeClick(). resultCode is not
    // checked. A null intent leaves the stored tone unchanged.
    if (requestCode == 1002 && intent != null) {
      Uri ringtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
      saveRingtone(ringtoneUri, "notifSoundType");
    }

    if (requestCode == 1001 && intent != null) {
      Uri ringtoneUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
      saveRingtone(ringtoneUri, "timerSoundType");
    }
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference) {
    // Returning true consumes the click; any other key goes to the base class.
    switch (preference.getKey()) {
      case "disable_all_notifications":
        showDisableNotificationsDialog();
        return true;

      case "notifSoundType":
        // Request code 1002 routes the picked tone to "notifSoundType" in onActivityResult().
        startActivityForResult(createRingtoneIntent("notifSoundType"), 1002);
        return true;

      case "timerSoundType":
        // Request code 1001 routes the picked tone to "timerSoundType".
        startActivityForResult(createRingtoneIntent("timerSoundType"), 1001);
        return true;
    }

    return super.onPreferenceTreeClick(preference);
  }

  private Intent createRingtoneIntent(String key) {
    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
    // Any key other than "notifSoundType" gets the timer title, e.g. "timerSoundType".
    int title = key.equals("notifSoundType") ? R.string.pref_dialog_title_tone_notif
        : R.string.pref_dialog_title_tone_timer;

    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(title));
    // Both pickers list notification sounds with a default entry and no silent entry, and open on
    // the stored tone or the default notification URI.
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI,
        Settings.System.DEFAULT_NOTIFICATION_URI);
    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, getRingtoneUri(key));
    return intent;
  }

  private void saveRingtone(Uri uri, String ringtoneSetting) {
    // A null or empty URI stores nothing and leaves the summary as it was.
    if (uri == null || uri.toString().isEmpty()) {
      return;
    }

    Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), uri);

    // A URI the ringtone manager cannot resolve is dropped too, so a stale stored value stays.
    if (ringtone == null) {
      return;
    }

    String name = ringtone.getTitle(getActivity());
    // While the listener is registered, this write fires onSharedPreferenceChanged() with the tone
    // key, which matches no case but still flags a backup.
    getPreferenceManager().getSharedPreferences().edit().putString(ringtoneSetting, uri.toString()).apply();
    findPreference(ringtoneSetting).setSummary(name);
  }

  private Uri getRingtoneUri(String ringtoneSetting) {
    SharedPreferences sp = getPreferenceManager().getSharedPreferences();

    String uri = sp.getString(ringtoneSetting, null);
    // A missing key falls back to the system default notification URI, so callers never get null.
    if (uri == null) {
      return Settings.System.DEFAULT_NOTIFICATION_URI;
    }

    return Uri.parse(uri);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Keys with no case here still reach the backup call at the end.
    switch (key) {
      case "pomodoroDuration":
        // Warn if the pomodoro duration is outside 15 to 35 minutes
        int duration = sharedPreferences.getInt(key, 25);
        // For example 40 or 10 shows the warning, while 15, 25 and 35 do not; the 25 default
        // applies only when the key is missing.
        if (duration < 15 || duration > 35) {
          showDurationWarning();
        }

        break;

      case "guava_mode":
        // The mode is re-read through guavaSettings, which shares this preferences file, so it
        // sees the new value.
        updateGuavaWordsEnabled();

        break;

      case "isSoundEnabled":
        boolean soundEnabled = sharedPreferences.getBoolean(key, true);
        // Only turning sound off shows a toast; turning it back on is silent.
        if (!soundEnabled) {
          Toast.makeText(getActivity(), getText(R.string.pref_sound_toast), Toast.LENGTH_SHORT).show();
        }

        break;

      case "isVibrateEnabled":
        boolean vibrationEnabled = sharedPreferences.getBoolean(key, true);
        if (!vibrationEnabled) {
          Toast.makeText(getActivity(), getText(R.string.pref_vibration_toast), Toast.LENGTH_SHORT).show();
        }

        break;
    }

    // Every change to any key while registered flags the data for backup.
    backupManager.dataChanged();
  }

  private void showDurationWarning() {
    // Each call builds a new dialog and replaces the reference, so onSaveInstanceState() and onDestroy() only see the latest
    // one.
    durationDialog = new AlertDialog.Builder(getActivity())
        .setTitle(getText(R.string.warning))
        .setMessage(getText(R.string.pref_duration_msg))
        .setPositiveButton(android.R.string.ok, null)
        .create();

    durationDialog.show();
  }

  private void showDisableNotificationsDialog() {
    // When notifications are off, one click turns them back on without asking; only turning them
    // off needs confirmation.
    if (!notificationsEnabled) {
      notificationsEnabled = true;
      dataManager.setAlarmsEnabled(true);

      disableNotifPreference.setTitle(getText(R.string.pref_disable_notif));
      disableNotifPreference.setSummary(getText(R.string.pref_not_recommended));

      return;
    }

    disableDialog = new AlertDialog.Builder(getActivity())
        .setTitle(getText(R.string.warning))
        .setMessage(getText(R.string.pref_disable_msg))
        .setPositiveButton(getText(R.string.pref_disable_ok), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // State and repository change only on the positive button; the negative button or a
            // dismissal leaves everything as it was.
            notificationsEnabled = false;
            dataManager.setAlarmsEnabled(false);

            disableNotifPreference.setTitle(R.string.pref_enable_notif);
            disableNotifPreference.setSummary(R.string.pref_recommended);

            Toast.makeText(getActivity(), R.string.pref_disable_toast, Toast.LENGTH_SHORT).show();
          }
        })
        .setNegativeButton(getText(R.string.pref_disable_no), null)
        .create();

    disableDialog.show();
  }

  private void updateGuavaWordsEnabled() {
    GuavaSettings.GuavaMode guavaMode = guavaSettings.getGuavaMode();

    Preference guavaWords = findPreference("guava_words");
    // In session mode, which any unknown stored mode maps to, the word size entry is disabled.
    guavaWords.setEnabled(guavaMode == GuavaSettings.GuavaMode.WORD_COUNT);
  }

  private void setupOreoChannelConfig() {
    Preference notifOreo = findPreference("notifOreoConfig");

    // On API 26+ sound and vibration are controlled per notification channel, so the per-app
    // entries are hidden in favour of a link to the channel settings.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      // Hide the separate sound, tone and vibration preferences
      Preference sound = findPreference("isSoundEnabled");
      Preference notifTone = findPreference("notifSoundType");
      Preference vibrate = findPreference("isVibrateEnabled");

      sound.setVisible(false);
      notifTone.setVisible(false);
      vibrate.setVisible(false);

      // Show the channel config on Oreo (API 26+)
      notifOreo.setVisible(true);
      notifOreo.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
          openChannelSettings();
          return true;
        }
      });
    } else {
      // Hide this on older versions
      notifOreo.setVisible(false);
    }
  }

  /**
   * The annotation only marks the API level; the only caller is the click listener set up on the
   * API 26+ branch of setupOreoChannelConfig().
   */
  @TargetApi(26)
  private void openChannelSettings() {
    Context context = getContext();
    assert context != null;

    // The alarm channel is refreshed from the current preferences before its system settings
    // screen opens.
    refreshAlarmChannel(context);

    Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
    // The channel id and package name together select which app's channel the system screen shows.
    intent.putExtra(Settings.EXTRA_CHANNEL_ID, AlarmNotifier.CHANNEL_ID);
    intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
    startActivity(intent);
  }

  private void refreshAlarmChannel(Context context) {
    NotificationManager manager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    assert manager != null;

    SharedPreferences preferences = getPreferenceManager().getSharedPreferences();

    AlarmNotifier alarmNotifier = new AlarmNotifier(context, manager, preferences);
    alarmNotifier.refreshChannel();
  }

  @Override
  protected String getAnalyticsScreenName() {
    return "Preferences";
  }
}
