/*
 * Checks the home list of novel cards in DrawerActivity and the archive list in
 * ArchivedNovelsActivity against data written straight to the database. addTwoNovels seeds two
 * novels and keeps their ids in fields. openHome, or a direct build, sets the activity that the
 * card helpers read. Cards are reached through the RecyclerView after a forced measure and layout.
 * Popup menus are reached through window root views found by reflection. Outcomes are checked as
 * fragments shown in the drawer, started intents with a novel-id extra, toasts, snackbar text and
 * raw column values.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.EntryRepository;
import com.priravan.writeometer.entry.AddEntryActivity;
import com.priravan.writeometer.entry.LogFragment;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.JacketTheme;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelInfoFragment;
import com.priravan.writeometer.novel.NovelSettings;
import com.priravan.writeometer.timer.TimerFragment;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class HomeFragmentTest extends AppTestCase {
  /**
   * Screen whose recycler and windows the helpers read; set by openHome or by the archive test.
   */
  private Activity activity;
  /**
   * Ids returned by insertNovel in addTwoNovels.
   */
  private long alpha, beta;

  @Test
  public void homeCardsShowProgressUnitTodayLastModifiedRemindersAndCover() {
    addTwoNovels();
    DrawerActivity drawer = openHome();

    View a = card(0), b = card(1);
    assertEquals("Alpha", text(a, R.id.novel_title));
    // 1200 started plus 300 today gives 1,500 of 50,000. The today bar shows only the 300 against
    // the 1000 daily goal.
    assertEquals("1,500 / 50,000", text(a, R.id.words_value));
    assertEquals("words", text(a, R.id.words_unit));
    ProgressBar today = a.findViewById(R.id.progress_today_bar);
    assertEquals(1000, today.getMax());
    assertEquals(300, today.getProgress());
    ProgressBar overall = a.findViewById(R.id.progress_overall_bar);
    assertEquals(50000, overall.getMax());
    assertEquals(1500, overall.getProgress());
    // Alpha's latest entry is added at the current time, hence "just now".
    assertEquals("Last modified just now", text(a, R.id.last_modified));
    int accent = ContextCompat.getColor(context(), R.color.color_accent);
    int gray = ContextCompat.getColor(context(), R.color.gray_lighter);
    // Alarm days 1 | 4 light Monday and Wednesday in the accent colour and leave Tuesday
    // gray_lighter.
    assertEquals(accent, ((TextView) a.findViewById(R.id.homeMonday)).getCurrentTextColor());
    assertEquals(gray, ((TextView) a.findViewById(R.id.homeTuesday)).getCurrentTextColor());
    assertEquals(accent, ((TextView) a.findViewById(R.id.homeWednesday)).getCurrentTextColor());
    assertNotNull(a.findViewById(R.id.cover_art));

    assertEquals("Beta", text(b, R.id.novel_title));
    assertEquals("0 / 1", text(b, R.id.words_value));
    assertEquals("character", text(b, R.id.words_unit));
    assertEquals("Last modified 3 days ago", text(b, R.id.last_modified));
    // Beta has no reminders, and its day labels use Color.GRAY rather than either colour above.
    assertEquals(Color.GRAY, ((TextView) b.findViewById(R.id.homeMonday)).getCurrentTextColor());
    assertNull(b.findViewById(R.id.cover_art)); // the layout without a cover
  }

  @Test
  public void cardControlsOpenInfoTimerLogSettingsAndPopupItems() {
    addTwoNovels();
    DrawerActivity drawer = openHome();

    // Each card control also sets the drawer's selected novel to that card's novel. Waiting for
    // two cards after back makes sure the list is shown again before the next lookup.
    click(card(1).findViewById(R.id.ic_log));
    waitFor(() -> content(drawer) instanceof LogFragment);
    assertEquals(beta, drawer.getSelectedNovelId());
    drawer.onBackPressed();
    waitFor(() -> cards() == 2);
    click(card(0).findViewById(R.id.ic_timer));
    waitFor(() -> content(drawer) instanceof TimerFragment);
    assertEquals(alpha, drawer.getSelectedNovelId());
    drawer.onBackPressed();
    waitFor(() -> cards() == 2);
    click(card(1));
    waitFor(() -> content(drawer) instanceof NovelInfoFragment);
    assertEquals(beta, drawer.getSelectedNovelId());
    drawer.onBackPressed();
    waitFor(() -> cards() == 2);

    // The alarms icon and the settings item both open AddNovelActivity for the card's own novel.
    click(card(0).findViewById(R.id.ic_alarms));
    assertStarted(AddNovelActivity.class, alpha);
    click(card(1).findViewById(R.id.home_item_overflow));
    clickPopupItem(R.id.menuAddEntry);
    assertStarted(AddEntryActivity.class, beta);
    click(card(1).findViewById(R.id.home_item_overflow));
    clickPopupItem(R.id.menuNovelPref);
    assertStarted(AddNovelActivity.class, beta);
  }

  @Test
  public void archiveFromThePopupThenUndo() {
    addTwoNovels();
    DrawerActivity drawer = openHome();
    // Alpha must be selected first, so archiving it is seen to move the selection.
    waitFor(() -> drawer.getSelectedNovelId() == alpha);

    click(card(0).findViewById(R.id.home_item_overflow));
    clickPopupItem(R.id.menuArchive);
    assertEquals(1, archived(alpha));
    assertNotEquals(alpha, drawer.getSelectedNovelId()); // cleared; the drawer picks an active one
    TextView message = activity.findViewById(R.id.snackbar_text);
    assertEquals("Alpha archived", message.getText().toString());
    // Idling lets the list refresh after the snackbar appears.
    ShadowLooper.idleMainLooper();
    waitFor(() -> cards() == 1);

    // Undo restores Alpha, reselects it and puts its card back first.
    click(activity.findViewById(R.id.snackbar_action));
    assertEquals(0, archived(alpha));
    assertEquals("Alpha restored", ShadowToast.getTextOfLatestToast());
    assertEquals(alpha, drawer.getSelectedNovelId());
    waitFor(() -> cards() == 2);
    assertEquals("Alpha", text(card(0), R.id.novel_title));
  }

  @Test
  public void archivedScreenShowsInfoRestoresAndSoftDeletes() {
    addTwoNovels();
    NovelDao dao = new NovelDao(context());
    dao.setArchived(alpha, true);
    dao.setArchived(beta, true);
    // A widgets row linked to Beta lets the delete below be checked for removing it.
    ContentValues widget = new ContentValues();
    widget.put("_id", 42);
    widget.put("novel_id", beta);
    widget.put("widget_options", 0);
    db().insert("widgets", null, widget);

    ArchivedNovelsActivity archive = Robolectric.buildActivity(ArchivedNovelsActivity.class).setup().get();
    activity = archive;
    waitFor(() -> cards() == 2);
    // In the archive, tapping a card opens its popup rather than the info screen.
    click(card(1));
    clickPopupItem(R.id.menuNovelInfo);
    waitFor(() -> archive.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
        instanceof NovelInfoFragment);
    // The info view fills in after the fragment appears, so the title is waited for.
    waitFor(() -> "Beta".equals(((TextView) archive.findViewById(R.id.info_title)).getText().toString()));
    archive.onBackPressed();
    waitFor(() -> cards() == 2);

    click(card(0));
    clickPopupItem(R.id.menuRestore);
    assertEquals("Novel restored", ShadowToast.getTextOfLatestToast());
    assertEquals(0, archived(alpha));
    waitFor(() -> cards() == 1);

    // With Alpha restored only Beta is left, so it is now card 0.
    click(card(0));
    clickPopupItem(R.id.menuNovelDelete);
    assertEquals("Novel deleted", ShadowToast.getTextOfLatestToast());
    String[] id = {String.valueOf(beta)};
    // The delete keeps the novel row with archived set to 2, removes its widgets and live alarms,
    // and leaves no entries other than type 2.
    assertEquals(2, archived(beta));
    assertEquals(0, DatabaseUtils.longForQuery(db(), "SELECT count(*) FROM widgets WHERE novel_id=?", id));
    assertEquals(0, DatabaseUtils.longForQuery(db(),
        "SELECT count(*) FROM alarms WHERE novel_id=? AND deleted=0", id));
    assertEquals(0, DatabaseUtils.longForQuery(db(),
        "SELECT count(*) FROM entries WHERE novel_id=? AND entry_type!=2", id));
    // With no archived novel left, the archive screen finishes.
    waitFor(archive::isFinishing);
  }

  /** Alpha: red cover, words, reminders Mon+Wed, 1,200 started + 300 today. Beta: no cover, characters, last entry 3 days ago. */
  private void addTwoNovels() {
    NovelDao dao = new NovelDao(context());
    LocalDate deadline = new LocalDate().plusDays(30);
    alpha = dao.insertNovel(NovelSettings.defaultBuilder().setTitle("Alpha").setDailyGoal(1000)
        .setTotalGoal(50000).setDeadline(deadline).setCover(JacketTheme.RED).build(), 1200,
        Arrays.asList(new Alarm(true, new LocalTime(9, 0), 1 | 4, -1, -1)), CountUnit.WORDS);
    beta = dao.insertNovel(NovelSettings.defaultBuilder().setTitle("Beta").setDailyGoal(1)
        .setTotalGoal(1).setDeadline(deadline).build(), 0,
        Collections.<Alarm>emptyList(), CountUnit.CHARACTERS);
    // Beta's entries are moved three days back, so its card reads "3 days ago".
    ContentValues old = new ContentValues();
    old.put("timestamp", NovelDatabaseHelper.DATE_TIME_FORMAT.print(new DateTime().minusDays(3)));
    db().update("entries", old, "novel_id=?", new String[] {String.valueOf(beta)});
    // A 300 entry for Alpha at the current time brings its total to 1,500 and today's progress to
    // 300.
    new EntryRepository(context()).addEntry(
        new EntryRepository.NewEntry(new DateTime(), 300, 1, 20, null, alpha));
  }

  private DrawerActivity openHome() {
    DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    activity = drawer;
    waitFor(() -> cards() == 2);
    return drawer;
  }

  private RecyclerView recycler() {
    return activity.findViewById(R.id.recycler);
  }

  private int cards() {
    // Returns -1 while the recycler or adapter is missing, so waitFor conditions stay false
    // instead of throwing.
    RecyclerView recycler = recycler();
    return recycler == null || recycler.getAdapter() == null ? -1 : recycler.getAdapter().getItemCount();
  }

  /** The card on screen; the list is laid out first, as a drawn frame would. */
  private View card(int position) {
    RecyclerView recycler = recycler();
    // A RecyclerView has view holders only for children it has laid out. Without this pass,
    // findViewHolderForAdapterPosition can return null.
    int width = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
    int height = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY);
    recycler.measure(width, height);
    recycler.layout(0, 0, 1080, 1920);
    return recycler.findViewHolderForAdapterPosition(position).itemView;
  }

  private static String text(View card, int id) {
    return ((TextView) card.findViewById(id)).getText().toString();
  }

  private static Fragment content(DrawerActivity drawer) {
    return drawer.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
  }

  private long archived(long id) {
    // Reads the raw archived column: 0 active, 1 archived, 2 after a delete, as the tests assert.
    return DatabaseUtils.longForQuery(db(), "SELECT archived FROM novels WHERE global_id=?",
        new String[] {String.valueOf(id)});
  }

  private android.database.sqlite.SQLiteDatabase db() {
    return NovelDatabaseHelper.getInstance(context()).getWritableDatabase();
  }

  private void assertStarted(Class<?> type, long novelId) {
    // getNextStartedActivity consumes the queue, so consecutive calls check the starts in order.
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(type.getName(), next.getComponent().getClassName());
    assertEquals(novelId, next.getLongExtra("com.valrotix.writeometer.novelId", -1));
  }

  /** Clicks an item of the popup menu that is showing, as a tap on its row would. */
  private void clickPopupItem(int itemId) {
    // Idling first lets the popup opened by the preceding click attach its window.
    ShadowLooper.idleMainLooper();
    List<View> roots = rootViews();
    // Walks the newest windows first, so the popup on top is searched before older screens.
    for (int r = roots.size() - 1; r >= 0; r--) {
      for (ListView list : lists(roots.get(r), new ArrayList<>())) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
          Object item = list.getAdapter().getItem(i);
          if (item instanceof MenuItem && ((MenuItem) item).getItemId() == itemId) {
            // Clicks with the adapter's own id for that position, as a real row tap would.
            list.performItemClick(null, i, list.getAdapter().getItemId(i));
            ShadowLooper.idleMainLooper();
            return;
          }
        }
      }
    }
    throw new AssertionError("no popup item " + itemId);
  }

  @SuppressWarnings("unchecked")
  private static List<View> rootViews() {
    try {
      // WindowManagerGlobal is loaded by name, and its private mViews list, one root view per
      // attached window, is read.
      Class<?> global = Class.forName("android.view.WindowManagerGlobal");
      Object instance = global.getMethod("getInstance").invoke(null);
      java.lang.reflect.Field views = global.getDeclaredField("mViews");
      views.setAccessible(true);
      // Copied, so windows added or removed by the click do not change the list being walked.
      return new ArrayList<>((List<View>) views.get(instance));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  private static List<ListView> lists(View view, List<ListView> found) {
    // Depth-first search that collects only ListViews with an adapter. It keeps descending into
    // matching lists too.
    if (view instanceof ListView && ((ListView) view).getAdapter() != null) found.add((ListView) view);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) lists(group.getChildAt(i), found);
    }
    return found;
  }
}
