/*
 * Checks how RateAppPrompt counts days of use and handles the rate dialog. The "rta" preferences
 * drive it: "syncs" counts days used, "lastDate" holds the millis of the last counted use and
 * "optOut" stops further prompts. Tests seed those keys with usedDaysAgo, call prompt or launch
 * DrawerActivity, press a dialog button and check the preferences, the started intent and the
 * rated counter.
 */
package com.priravan.writeometer.typography;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class RateAppPromptTest extends AppTestCase {
  /**
   * Counts onRate calls from listener; positive buttons are expected to raise it and the negative
   * button not.
   */
  private int rated;
  private final RateAppPrompt.RateListener listener = new RateAppPrompt.RateListener() {
    @Override public void onRate() {
      rated++;
    }
  };

  @Test
  public void ratingAfterTimerGiftEarnsOneGuava() {
    insertNovel("Moby");
    // Starts with two guavas, so the reward is seen as the count reaching three.
    userdata().edit().putInt("numPomodorosAvailable", 2).apply();
    // Five days used with the last one yesterday: counting today makes six, enough for the dialog
    // to appear right after the gift.
    usedDaysAgo(1, 5);

    Intent showGifts = new Intent(context(), DrawerActivity.class)
        .setAction("com.valrotix.writeometer.action.SHOW_GIFTS").putExtra("Timer.giftId", 999L);
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, showGifts).setup().get();
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals(context().getString(R.string.rta_dialog_message),
        shadowOf(dialog).getMessage().toString());
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(3, userdata().getInt("numPomodorosAvailable", -1));
    NavigationView nav = activity.findViewById(R.id.drawer_navigation);
    assertEquals("3", text(nav.getHeaderView(0), R.id.guavas_cnt));
    // The new count must show both in the drawer header and in the main content.
    assertEquals("3", text(activity.findViewById(R.id.drawer_content), R.id.guavas_cnt));
    Intent store = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=" + context().getPackageName(), store.getData().toString());
    // Rating opts out, so the dialog is not offered again.
    assertTrue(rta().getBoolean("optOut", false));
  }

  @Test
  public void countsDaysOfUseAndPromptsFromTheSixth() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    usedDaysAgo(1, 4);
    RateAppPrompt.prompt(activity, listener);
    // Four days used with the last one yesterday: today counts, making 5, one short of the prompt.
    assertEquals(5, rta().getInt("syncs", -1));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    RateAppPrompt.prompt(activity, listener);             // same day: not counted again
    assertEquals(5, rta().getInt("syncs", -1));

    // With a gap of 5 days the count is dropped entirely, and today is not counted either. The
    // next step shows that a gap of 4 still continues the count.
    usedDaysAgo(5, 10);                                    // a gap of 5 days starts over
    RateAppPrompt.prompt(activity, listener);
    assertFalse(rta().contains("syncs"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    usedDaysAgo(4, 5);
    RateAppPrompt.prompt(activity, listener);
    assertEquals(6, rta().getInt("syncs", -1));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void laterResetsAndNoOptsOut() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    usedDaysAgo(1, 7);
    RateAppPrompt.prompt(activity, listener);
    // The neutral "later" button forgets both the count and the date but does not opt out.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    ShadowLooper.idleMainLooper();
    assertFalse(rta().contains("syncs"));
    assertFalse(rta().contains("lastDate"));
    assertFalse(rta().getBoolean("optOut", false));

    usedDaysAgo(1, 7);
    RateAppPrompt.prompt(activity, listener);
    // The negative button opts out without rating and without opening anything.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(rta().getBoolean("optOut", false));
    assertEquals(0, rated);
    assertNull(shadowOf(activity).getNextStartedActivity());

    // Clears the remembered dialog so the null check below proves that no new dialog was shown.
    ShadowAlertDialog.reset();
    usedDaysAgo(1, 7);
    RateAppPrompt.prompt(activity, listener);              // opted out: no count, no prompt
    // Once opted out, today is not counted: syncs keeps the seeded 7.
    assertEquals(7, rta().getInt("syncs", -1));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
  }

  @Test
  public void rateFallsBackToStoreWebPageWithoutMarketApp() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // With checkActivities on, only intents something resolves can start. Just the web page is
    // registered here, so the market link fails and the prompt must fall back to it.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    Uri web = Uri.parse("https://play.google.com/store/apps/details?id=" + context().getPackageName());
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(context().getPackageManager())
        .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);

    usedDaysAgo(1, 6);
    RateAppPrompt.prompt(activity, listener);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(1, rated);
    assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
    assertTrue(rta().getBoolean("optOut", false));
  }

  private void usedDaysAgo(int days, int count) {
    // lastDate is the current time minus whole days, in millis. apply writes memory first, so the
    // prompt sees the values at once.
    rta().edit().putLong("lastDate", new DateTime().minusDays(days).getMillis())
        .putInt("syncs", count).apply();
  }

  private SharedPreferences rta() {
    return context().getSharedPreferences("rta", Context.MODE_PRIVATE);
  }

  private static String text(android.view.View root, int id) {
    return ((TextView) root.findViewById(id)).getText().toString();
  }
}
