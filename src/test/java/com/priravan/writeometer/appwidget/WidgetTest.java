/*
 * Tests the home-screen widget under Robolectric: configuring it through WidgetConfigureAct,
 * drawing it through WomWidgetProvider, and dropping its stored rows. Each test creates widget ids
 * with the shadow AppWidgetManager. It then either runs the configure activity or writes a row
 * into the widgets table directly, and reads the drawn widget back from the shadow. The stored
 * widget_options value picks the display: 0 shows today's words against the daily goal, and 1
 * shows the running total against the total goal. Rows are written and read through
 * NovelDatabaseHelper, so a row stored by one step is what the provider reads in the next.
 */
package com.priravan.writeometer.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.AddEntryActivity;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.timer.TimerActivity;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class WidgetTest extends AppTestCase {

  @Test
  public void configuresWidgetForTheOnlyNovelWithTotalDisplay() {
    // With only one novel, the configure activity skips the picker and goes straight to the
    // display dialog.
    long novelId = insertNovel("Moby", 1200);
    int widgetId = newWidget();
    Activity act = configure(widgetId);

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Moby", text(dialog.findViewById(R.id.widget_title)));
    // The novel's starting 1200 words count toward the total but not toward today, so the daily
    // view reads 0 of the 1000 goal.
    assertEquals("0/1000", text(dialog.findViewById(R.id.widget_words)));   // daily first
    dialog.findViewById(R.id.widget_radio_total).performClick();
    assertEquals("1200/50000", text(dialog.findViewById(R.id.widget_words)));
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    // Runs the work posted by the button click, which saves the row, draws the widget and finishes
    // the activity.
    ShadowLooper.idleMainLooper();

    assertTrue(act.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    assertEquals(widgetId, shadowOf(act).getResultIntent()
        .getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    // Option 1 is stored because the total radio was chosen; the daily test below stores 0.
    assertEquals(novelId + "/1", query("select novel_id || '/' || widget_options from widgets where _id=" + widgetId));
    View widget = widgetView(widgetId);
    assertEquals("Moby", text(widget.findViewById(R.id.widget_title)));
    assertEquals("1200/50000", text(widget.findViewById(R.id.widget_words)));
  }

  @Test
  public void picksOneOfSeveralNovelsWithDailyDisplay() {
    insertNovel("Moby", 0);
    long second = insertNovel("Emma", 0);
    int widgetId = newWidget();
    Activity act = configure(widgetId);

    RecyclerView list = act.findViewById(R.id.recycler);
    assertEquals(2, list.getAdapter().getItemCount());
    View emma = null;
    // Looks the row up by its title among the rendered children rather than by adapter position,
    // so the order of the two novels is not assumed.
    for (int i = 0; i < list.getChildCount(); i++) {
      if ("Emma".equals(text(list.getChildAt(i).findViewById(R.id.novel_title)))) {
        emma = list.getChildAt(i);
      }
    }
    emma.performClick();
    ShadowLooper.idleMainLooper();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("Emma", text(dialog.findViewById(R.id.widget_title)));
    // Switching to total and back to daily checks that the last choice wins, which is why the row
    // ends in "/0".
    dialog.findViewById(R.id.widget_radio_total).performClick();
    dialog.findViewById(R.id.widget_radio_daily).performClick();
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    assertEquals(second + "/0", query("select novel_id || '/' || widget_options from widgets where _id=" + widgetId));
    assertEquals("0/1000", text(widgetView(widgetId).findViewById(R.id.widget_words)));
  }

  @Test
  public void configureCancelsWithoutWidgetIdOrNovels() {
    // The intent carries no EXTRA_APPWIDGET_ID, so the activity cancels before showing anything.
    Activity act = Robolectric.buildActivity(WidgetConfigureAct.class,
        new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
    assertTrue(act.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());

    // A valid widget id with no novels also cancels, this time with a toast and no dialog.
    act = configure(newWidget());
    assertTrue(act.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    assertEquals(context().getString(R.string.widget_no_novels), ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void widgetShowsTodaysProgressAndOpensTimerEntryAndApp() {
    long novelId = insertNovel("Moby", 1200);
    int widgetId = newWidget();
    // Writes the row directly, so the provider draws from the stored option without the configure
    // activity running.
    storeWidget(widgetId, novelId, 0);

    // A 350-word entry dated now makes today's progress 350 of the 1000 daily goal, filling the
    // bar to 350 out of a maximum of 1000.
    new EntryRepository(context()).addEntry(
        new EntryRepository.NewEntry(new DateTime(), 350, 1, null, null, novelId));

    View widget = widgetView(widgetId);
    assertEquals("Moby", text(widget.findViewById(R.id.widget_title)));
    assertEquals("350/1000", text(widget.findViewById(R.id.widget_words)));
    ProgressBar bar = widget.findViewById(R.id.widget_progress);
    assertEquals(1000, bar.getMax());
    assertEquals(350, bar.getProgress());

    // Each of the three buttons starts its own activity; the timer and entry intents both carry
    // the novel id so they open on this novel.
    widget.findViewById(R.id.widget_timer).performClick();
    Intent timer = startedActivity(TimerActivity.class);
    assertEquals("com.valrotix.writeometer.action.START_TIMER", timer.getAction());
    assertEquals(novelId, timer.getLongExtra("com.valrotix.writeometer.novelId", -1));

    widget.findViewById(R.id.widget_entry).performClick();
    Intent entry = startedActivity(AddEntryActivity.class);
    assertEquals("com.valrotix.writeometer.action.ADD_ENTRY", entry.getAction());
    assertEquals(novelId, entry.getLongExtra("com.valrotix.writeometer.novelId", -1));

    assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_launcher).getVisibility());
    widget.findViewById(R.id.widget_launcher).performClick();
    Intent app = startedActivity(DrawerActivity.class);
    assertEquals(Intent.ACTION_MAIN, app.getAction());
    assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
  }

  /** Sets the widget's minimum width, as the launcher does when the user resizes it. */
  private void resize(int widgetId, int minWidth) {
    Bundle options = new Bundle();
    options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
    AppWidgetManager.getInstance(context()).updateAppWidgetOptions(widgetId, options);
    // Delivers the options-changed broadcast to the provider directly, with the same bundle that
    // was stored for the widget.
    provider(widgetId).onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
  }

  @Test
  public void providerRedrawsOnUpdateAndHidesLauncherWhenNarrow() {
    long novelId = insertNovel("Moby", 1200);
    int widgetId = newWidget();
    // This second widget has no stored row; it is sent in the same update, and the test only needs
    // the known widget to be drawn.
    int unknownId = newWidget();
    storeWidget(widgetId, novelId, 1);

    provider(widgetId).onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widgetId, unknownId}));
    assertEquals("1200/50000", text(widgetView(widgetId).findViewById(R.id.widget_words)));

    // A minimum width of 200 hides the launcher button and 201 shows it, so the cut-off lies
    // between these two widths.
    resize(widgetId, 200);
    assertEquals(View.GONE, widgetView(widgetId).findViewById(R.id.widget_launcher).getVisibility());

    resize(widgetId, 201);
    assertEquals(View.VISIBLE, widgetView(widgetId).findViewById(R.id.widget_launcher).getVisibility());
  }

  @Test
  public void removingWidgetsDeletesTheirRows() {
    long novelId = insertNovel("Moby", 0);
    int first = newWidget();
    int second = newWidget();
    storeWidget(first, novelId, 0);
    storeWidget(second, novelId, 1);

    // A delete removes only that widget's row; group_concat over what is left yields just the
    // second id.
    provider(first).onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
    assertEquals(String.valueOf(second), query("select group_concat(_id) from widgets"));

    // Disabling, which comes once the last widget is gone, clears every remaining row.
    provider(second).onReceive(context(), new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    assertEquals("0", query("select count(*) from widgets"));
  }

  @Test
  public void configDialogKeepsChoiceAcrossRecreation() {
    long novelId = insertNovel("Moby", 1200);
    int widgetId = newWidget();
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    org.robolectric.android.controller.ActivityController<WidgetConfigureAct> controller =
        Robolectric.buildActivity(WidgetConfigureAct.class, intent).setup();
    ShadowLooper.idleMainLooper();
    ShadowDialog.getLatestDialog().findViewById(R.id.widget_radio_total).performClick();

    // Recreating the activity, as on a configuration change, must keep the total choice made
    // before it, so the dialog still shows 1200/50000.
    controller.recreate();
    ShadowLooper.idleMainLooper();
    Dialog dialog = ShadowDialog.getLatestDialog();
    assertEquals("1200/50000", text(dialog.findViewById(R.id.widget_words)));
    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();

    assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
    assertEquals(novelId + "/1", query("select novel_id || '/' || widget_options from widgets where _id=" + widgetId));
  }

  // ---- helpers

  private int newWidget() {
    // Returns a new widget id bound to the provider class and the widget layout.
    return shadowOf(AppWidgetManager.getInstance(context()))
        .createWidget(WomWidgetProvider.class, R.layout.appwidget);
  }

  /**
   * Options follow the tests' convention: 0 for the daily display, 1 for the total.
   */
  private void storeWidget(int widgetId, long novelId, int options) {
    NovelDatabaseHelper.getInstance(context()).getWritableDatabase().execSQL(
        "insert into widgets(_id, novel_id, widget_options) values (?, ?, ?)",
        new Object[] {widgetId, novelId, options});
  }

  private WomWidgetProvider provider(int widgetId) {
    // The cast holds because every widget here is created with WomWidgetProvider.
    return (WomWidgetProvider) shadowOf(AppWidgetManager.getInstance(context()))
        .getAppWidgetProviderFor(widgetId);
  }

  private View widgetView(int widgetId) {
    return shadowOf(AppWidgetManager.getInstance(context())).getViewFor(widgetId);
  }

  private Activity configure(int widgetId) {
    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    Activity act = Robolectric.buildActivity(WidgetConfigureAct.class, intent).setup().get();
    // The novel picker loads off the main thread, so this polls up to 50 times with 20 ms sleeps,
    // about one second. It stops when the list is gone (dialog shown or activity finished) or has
    // rows.
    for (int i = 0; i < 50; i++) {   // the novel picker loads on an AsyncTask thread
      ShadowLooper.idleMainLooper();
      RecyclerView list = act.findViewById(R.id.recycler);
      if (list == null || list.getChildCount() > 0) break;
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    return act;
  }

  private static Intent startedActivity(Class<?> type) {
    ShadowLooper.idleMainLooper();
    Intent intent;
    // Drains the queue of started activities, discarding non-matching intents on the way, and
    // fails if the wanted class never appears.
    while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
      if (intent.getComponent().getClassName().equals(type.getName())) {
        return intent;
      }
    }
    throw new AssertionError("not started: " + type.getName());
  }

  private static String text(View view) {
    return ((TextView) view).getText().toString();
  }

  private String query(String sql) {
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(sql, null);
    try {
      // Fails the test if the query returns no row; otherwise returns the first column of the
      // first row as a string.
      assertTrue(c.moveToFirst());
      return c.getString(0);
    } finally {
      c.close();
    }
  }
}
