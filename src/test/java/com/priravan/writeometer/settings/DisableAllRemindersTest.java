/*
 * Checks the disable-all-reminders preference on the settings screen with two stored novels.
 * Turning reminders off asks for confirmation, clears the alarms flag on both novels, shows a
 * toast and relabels the row to enable. Turning them back on asks nothing, sets both flags again
 * and starts RefreshService. alarmsOn reads the flag fresh from the database after each step.
 */
package com.priravan.writeometer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.preference.Preference;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.DrawerScreen;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.RefreshService;
import com.priravan.writeometer.novel.NovelDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DisableAllRemindersTest extends AppTestCase {

  private boolean alarmsOn(long novelId) {
    return new NovelDao(context()).getNovel(novelId).isAlarmsOn();
  }

  @Test
  public void turnsAllRemindersOffAfterConfirmingAndOnAtOnce() {
    long first = insertNovel("Moby");
    long second = insertNovel("Dick");
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    drawer.navigate(DrawerScreen.SETTINGS);
    // Idling runs the pending fragment transaction so the preferences fragment can be found.
    shadowOf(Looper.getMainLooper()).idle();
    AppPreferencesFragment prefs = (AppPreferencesFragment)
        drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
    Preference disable = prefs.findPreference("disable_all_notifications");
    assertEquals(context().getString(R.string.pref_disable_notif), disable.getTitle().toString());

    // "no" keeps them on
    disable.performClick();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals(context().getString(R.string.pref_disable_msg), shadowOf(dialog).getMessage().toString());
    // The negative answer leaves the flags as they were.
    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(true, alarmsOn(first));

    disable.performClick();
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(false, alarmsOn(first));
    assertEquals(false, alarmsOn(second));
    assertEquals(context().getString(R.string.pref_disable_toast), ShadowToast.getTextOfLatestToast());
    // After turning reminders off, the row title flips to the enable text.
    assertEquals(context().getString(R.string.pref_enable_notif), disable.getTitle().toString());
    // Emptying the queued RefreshService starts left from turning reminders off means the last
    // assertion can pass only on a start made by turning them on.
    while (nextStarted(RefreshService.class) != null) { } // drain
    
    // on again: no question asked
    ShadowAlertDialog.reset();
    disable.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(true, alarmsOn(first));
    assertEquals(true, alarmsOn(second));
    assertEquals(context().getString(R.string.pref_disable_notif), disable.getTitle().toString());
    assertNotNull(nextStarted(RefreshService.class)); // the reminders are re-armed
  }
}
