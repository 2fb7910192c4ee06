/*
 * Launcher screen that decides where the app goes at startup. On a fresh start a background task
 * opens the database and sets the crash-report user id. Back on the main thread, checkFirstRun
 * sends first-time users to the tutorial. If the screen is visible and the stored short version
 * differs from a previous one, it shows a what's-new dialog. Otherwise it opens DrawerActivity and
 * finishes. On recreation it goes straight to the drawer.
 */
package com.priravan.writeometer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.home.TutorialActivity;
import com.priravan.writeometer.settings.WhatsNewDialogFragment;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.Utils;

import java.util.UUID;

public class WriteOMeter extends TrackedActivity {

  private static final String TAG = WriteOMeter.class.getSimpleName();
  private boolean visible;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState != null) {
      launchDrawer();
    } else {
      new StartupTask().execute();
    }
  }

  /**
   * Opens the database and sets the crash reporting session before the first run check.
   */
  private class StartupTask extends AsyncTask<Void, Void, Void> {
    @Override protected Void doInBackground(Void... nada) {
      // Opening the database here runs any creation or upgrade off the main thread.
      NovelDatabaseHelper.getInstance(WriteOMeter.this).getReadableDatabase();

      SharedPreferences prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
      // A stored session is reused. Otherwise a random UUID is used, and it is not written back
      // here.
      String session = prefs.contains("session") ? prefs.getString("session", null) : UUID.randomUUID().toString();
      Crashlytics.setUserIdentifier(session);

      return null;
    }

    @Override protected void onPostExecute(Void nada) {
      checkFirstRun();
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // visible is true only between onStart and onStop; checkFirstRun reads it after the
    // background task ends.
    visible = true;
  }

  @Override protected void onStop() {
    super.onStop();
    visible = false;
  }

  private void checkFirstRun() {
    SharedPreferences prefs = getSharedPreferences("Userdata", MODE_PRIVATE);
    if (showTutorialIfNeeded(prefs)) return;
    // The version check is skipped when the screen is stopped, and the drawer opens instead. When
    // the dialog is shown, the launcher stays open.
    boolean upgraded = visible && updateLastVersion(prefs);
    if (!upgraded) {
      launchDrawer();
    }
  }

  private boolean showTutorialIfNeeded(SharedPreferences prefs) {
    if (!prefs.getBoolean("shwnTtrl", false)) {
      startActivity(new Intent(this, TutorialActivity.class));
      finish();
      return true;
    }
    return false;
  }

  private boolean updateLastVersion(SharedPreferences prefs) {
    String version = Utils.getVersionName(this);
    // Keeps the text up to the first dot at or after index 2, so "2.13.1" gives "2.13". A name
    // with no such dot makes indexOf return -1, and substring throws.
    String shortVersion = version.substring(0, version.indexOf('.', 2));
    Logger.log(TAG, shortVersion);
    if (!prefs.getString("lastVersion", "").equals(shortVersion)) {
      // A first install has no stored version, so the version is saved without a dialog. Only a
      // change from an earlier stored value counts as an upgrade.
      boolean upgraded = prefs.contains("lastVersion");
      prefs.edit().putString("lastVersion", shortVersion).apply();
      if (upgraded) {
        new WhatsNewDialogFragment().show(getSupportFragmentManager(), null);
        return true;
      }
    }
    return false;
  }

  private void launchDrawer() {
    startActivity(new Intent(this, DrawerActivity.class));
    // Finishing here keeps back navigation from returning to the launcher.
    finish();
  }

  @Override protected String getScreenName() {
    return "Launcher";
  }
}
