/*
 * Drives the launcher activity through its start-up paths and checks which screen comes next and
 * what is stored under "lastVersion". launch builds the launcher and blocks until it either
 * finishes, having started the next activity, or shows a fragment. Each test then reads the
 * started intent from the Robolectric shadow. Preferences written through userdata() persist
 * within a test, so a second launch sees the flags and version left by the first.
 */
package com.priravan.writeometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.priravan.writeometer.home.TutorialActivity;
import com.priravan.writeometer.settings.WhatsNewDialogFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class StartupTest extends AppTestCase {
  /** Starts the launcher and waits for its start-up task to open the next screen or a dialog. */
  private static WriteOMeter launch() {
    WriteOMeter launcher = Robolectric.buildActivity(WriteOMeter.class).setup().get();
    // The start-up work runs as a task, so setup() can return before it has decided. Either
    // outcome ends the wait: finishing means an activity was started, and a fragment means a
    // dialog is up.
    waitFor(() -> launcher.isFinishing() || !launcher.getSupportFragmentManager().getFragments().isEmpty());
    return launcher;
  }

  @Test
  public void firstRunOpensTutorialThenDrawer() {
    WriteOMeter launcher = launch();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());

    // Marking the tutorial as seen makes the second launch skip it, and this is the launch
    // expected to record version 1.0.
    userdata().edit().putBoolean("shwnTtrl", true).apply();
    launcher = launch();
    next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("1.0", userdata().getString("lastVersion", null));
  }

  @Test
  public void recreatedLauncherGoesStraightToDrawer() {
    // Even before the tutorial was seen, a recreated launcher skips the start-up work.
    WriteOMeter launcher = Robolectric.buildActivity(WriteOMeter.class).setup(new Bundle()).get();
    // Passing a saved-state Bundle to setup makes the activity look recreated, so the drawer
    // intent is already there without waiting.
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());
    // No version is recorded on this path, which shows the start-up work did not run.
    assertFalse(userdata().contains("lastVersion"));
  }

  @Test
  public void upgradeShowsWhatsNewBeforeDrawer() {
    // An older stored version, with the tutorial already seen, takes the upgrade path. The version
    // is updated at once, but no activity starts until the dialog is dismissed.
    userdata().edit().putBoolean("shwnTtrl", true).putString("lastVersion", "0.9").apply();
    WriteOMeter launcher = launch();
    assertNull(shadowOf(launcher).getNextStartedActivity());
    assertEquals("1.0", userdata().getString("lastVersion", null));

    Fragment shown = launcher.getSupportFragmentManager().getFragments().get(0);
    assertTrue(shown instanceof WhatsNewDialogFragment);
    Dialog dialog = ((DialogFragment) shown).getDialog();
    ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // The click's result is handled through the main looper, so the looper is drained before the
    // next started activity is read.
    ShadowLooper.idleMainLooper();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());
  }
}
