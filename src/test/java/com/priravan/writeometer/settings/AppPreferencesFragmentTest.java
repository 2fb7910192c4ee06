/*
 * Drives the settings screen inside DrawerActivity and checks that its preferences write userdata
 * and update the screen. The guava words field follows the guava mode, and the session-length
 * picker shows its value and warns outside a range. The notification sound items are hidden in
 * favour of a channel-settings link, and the timer tone opens the system ringtone picker.
 * openSettings reaches the screen through the navigation drawer menu; pickDuration works the
 * number-picker dialog and rowSummary reads a row's summary from the laid-out list.
 */
package com.priravan.writeometer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.preference.ListPreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class AppPreferencesFragmentTest extends AppTestCase {
  @Test
  public void changesAreStoredAndReactedTo() {
    DrawerActivity activity = openSettings();
    AppPreferencesFragment screen = (AppPreferencesFragment)
        activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);

    // Words per guava can be set only in "words" mode; its summary shows words and characters.
    WordsForGuavaPreference words = (WordsForGuavaPreference) screen.findPreference("guava_words");
    // Before a mode is chosen, the words field is off.
    assertFalse(words.isEnabled());
    ((ListPreference) screen.findPreference("guava_mode")).setValue("words");
    // Setting the list value writes guava_mode straight to userdata and turns the words field on.
    assertEquals("words", userdata().getString("guava_mode", null));
    assertTrue(words.isEnabled());
    words.setText("800");
    // The summary pairs the words with a character count: 800 words give 800 × 6 = 4,800.
    assertEquals(activity.getString(R.string.pref_guava_words_summary, 800, 4800), words.getSummary().toString());
    words.setText("50001");
    // 50001 is not taken, so the store keeps 800.
    assertEquals("800", userdata().getString("guava_words", null));

    // A picked session length shows on its row at once; one outside 15..35 minutes warns.
    pickDuration(screen, 30);
    assertEquals("30 minutes", rowSummary(screen, R.string.pref_pomodoro_title));
    // 30 is inside the range, so no warning is shown.
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    pickDuration(screen, 40);
    assertEquals("40 minutes", rowSummary(screen, R.string.pref_pomodoro_title));
    // 40 is stored even though it brings up the warning.
    assertEquals(40, userdata().getInt("pomodoroDuration", 0));
    assertEquals(activity.getString(R.string.pref_duration_msg),
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    // After the four accepted changes above (mode, words, two durations), at least four
    // data-changed calls must reach BackupManager.
    assertTrue(shadowOf(new BackupManager(activity)).getDataChangedCount() >= 4);

    // On this Android version the reminder sound items give way to the channel settings.
    assertFalse(screen.findPreference("isSoundEnabled").isVisible());
    assertFalse(screen.findPreference("isVibrateEnabled").isVisible());
    assertFalse(screen.findPreference("notifSoundType").isVisible());
    // The link opens the system settings for the wom_alarm channel, which must already be
    // registered with NotificationManager.
    screen.findPreference("notifOreoConfig").performClick();
    Intent channel = shadowOf(activity).getNextStartedActivity();
    assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
    assertEquals("wom_alarm", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
    assertNotNull(activity.getSystemService(android.app.NotificationManager.class).getNotificationChannel("wom_alarm"));

    // The timer tone comes from the ringtone picker (the host resolves no ringtones, so the
    // picked tone's title can't be read here).
    screen.findPreference("timerSoundType").performClick();
    ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
    // Only the low 16 bits are compared, because a request started from a support fragment carries
    // the fragment's index in the upper bits.
    assertEquals(1001, picker.requestCode & 0xffff);
    // The picker starts at the default notification tone and hides the silent choice.
    assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI,
        picker.intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    assertFalse(picker.intent.getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true));
  }

  /**
   * Opening the row shows a dialog with a NumberPicker. The value is set directly and confirmed
   * with the positive button, with looper idles so the dialog appears and the change is applied.
   */
  private void pickDuration(AppPreferencesFragment screen, int minutes) {
    screen.findPreference("pomodoroDuration").performClick();
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((NumberPicker) dialog.findViewById(R.id.pref_number_picker)).setValue(minutes);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Preference rows exist only after the RecyclerView is laid out, so it is measured and laid out
   * at 480 × 2000 px to bind enough rows. The row is matched by title text and its summary
   * returned, or null if no bound row has that title.
   */
  private String rowSummary(AppPreferencesFragment screen, int titleRes) {
    RecyclerView list = screen.getListView();
    list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
    list.layout(0, 0, 480, 2000);
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      TextView title = row.findViewById(android.R.id.title);
      if (title != null && screen.getString(titleRes).equals(title.getText().toString())) {
        return ((TextView) row.findViewById(android.R.id.summary)).getText().toString();
      }
    }
    return null;
  }

  /**
   * A novel is stored first. The settings entry is then fired through the navigation menu as a tap
   * would, and the looper idled so the fragment transaction completes.
   */
  private DrawerActivity openSettings() {
    insertNovel("Moby");
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    ((NavigationView) activity.findViewById(R.id.drawer_navigation)).getMenu()
        .performIdentifierAction(R.id.drawer_settings, 0);
    ShadowLooper.idleMainLooper();
    return activity;
  }
}
