/*
 * Drives the gifts screen inside DrawerActivity, reached from the drawer menu or through the
 * SHOW_GIFTS action with a Timer.giftId extra. Tests start from three example gifts and read state
 * back from several places: the shown card text, the guava counters in the content and drawer
 * header, toasts, the latest AlertDialog, the gifts table and the userdata preferences. Helpers
 * keep one activity and its controller in fields. Clicks, dialog lookups and list reads idle the
 * main looper or wait in settle() so loaders and click handlers have run.
 */
package com.priravan.writeometer.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class GiftsFragmentTest extends AppTestCase {
  /**
   * Replaced by openGifts and after recreation; every helper reads views from it.
   */
  private DrawerActivity activity;
  private org.robolectric.android.controller.ActivityController<DrawerActivity> controller;

  /**
   * Each test needs a novel and shwnTtrl set to true before DrawerActivity is built.
   */
  @Before
  public void addNovel() {
    insertNovel("Moby");
    userdata().edit().putBoolean("shwnTtrl", true).apply();
  }

  @Test
  public void drawerShowsGiftsAndBalance() {
    userdata().edit().putInt("numPomodorosAvailable", 3).apply();
    // The bought gift's card shows "Bought today" in place of its cost.
    giftsRepo().recordPurchase(idOf("A piece of chocolate"));
    openGiftsFromDrawer();

    assertEquals("3", guavasText());
    assertEquals(3, recycler().getAdapter().getItemCount());
    // screenText joins shown texts with newlines, so "name\ncost" means the two labels are
    // adjacent in that order.
    String screen = screenText();
    assertTrue(screen, screen.contains("A cup of coffee\n1 guava"));
    assertTrue(screen, screen.contains("An episode of a TV series\n2 guavas"));
    assertTrue(screen, screen.contains("A piece of chocolate\nBought today"));
  }

  @Test
  public void addsGiftFromMenu() {
    openGiftsFromDrawer();
    shadowOf(activity).clickMenuItem(R.id.menuGiftAdd);
    AlertDialog dialog = latestDialog();
    ((TextView) dialog.findViewById(R.id.giftAddName)).setText("  Cake ");
    // From the starting cost of 1, two plus taps give 3; the name is stored trimmed to "Cake".
    tap(dialog.findViewById(R.id.giftPlus));
    tap(dialog.findViewById(R.id.giftPlus));
    click(dialog, AlertDialog.BUTTON_POSITIVE);

    assertEquals(3, costOf("Cake"));
    assertTrue(screenText().contains("Cake\n3 guavas"));
    assertEquals(4, recycler().getAdapter().getItemCount());
  }

  @Test
  public void addDialogChecksNameAndCost() {
    openGiftsFromDrawer();
    shadowOf(activity).clickMenuItem(R.id.menuGiftAdd);
    AlertDialog dialog = latestDialog();
    TextView cost = (TextView) dialog.findViewById(R.id.giftAddCost);
    assertEquals("1", cost.getText().toString());
    // Minus at 1 leaves 1, the lower bound.
    tap(dialog.findViewById(R.id.giftMinus));      // held at 1
    assertEquals("1", cost.getText().toString());
    ((TextView) dialog.findViewById(R.id.giftAddName)).setText("   ");
    // A blank name is refused with the gift_name_error toast and no row is added.
    click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(context().getString(R.string.gift_name_error), ShadowToast.getTextOfLatestToast());
    assertEquals(3, countGifts());

    shadowOf(activity).clickMenuItem(R.id.menuGiftAdd);
    dialog = latestDialog();
    ((TextView) dialog.findViewById(R.id.giftAddName)).setText("Nap");
    ((TextView) dialog.findViewById(R.id.giftAddCost)).setText("");   // unparseable -> 1
    // An empty cost field doesn't parse, and the gift is stored at cost 1.
    click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(1, costOf("Nap"));
  }

  @Test
  public void editsGiftFromCardMenu() {
    openGiftsFromDrawer();
    int position = positionOf("An episode of a TV series");
    // Edit preloads name and cost 2; renaming and one minus tap rewrite the same row as "A film"
    // at cost 1.
    pickCardMenu(position, "Edit");
    AlertDialog dialog = latestDialog();
    TextView name = (TextView) dialog.findViewById(R.id.giftAddName);
    assertEquals("An episode of a TV series", name.getText().toString());
    assertEquals("2", ((TextView) dialog.findViewById(R.id.giftAddCost)).getText().toString());
    name.setText("A film");
    tap(dialog.findViewById(R.id.giftMinus));
    click(dialog, AlertDialog.BUTTON_POSITIVE);

    assertEquals(1, costOf("A film"));
    // -1 means no undeleted gift keeps the old name.
    assertEquals(-1, costOf("An episode of a TV series"));
    assertTrue(screenText().contains("A film\n1 guava"));
  }

  @Test
  public void editDialogHoldsCostAtNinetyNine() {
    long id = idOf("A cup of coffee");
    // Cost 99, set through the repository, is the edit dialog's upper bound; one plus tap leaves
    // 99.
    giftsRepo().update(id, "Holiday", 99);
    openGiftsFromDrawer();
    pickCardMenu(positionOf("Holiday"), "Edit");
    AlertDialog dialog = latestDialog();
    tap(dialog.findViewById(R.id.giftPlus));
    assertEquals("99", ((TextView) dialog.findViewById(R.id.giftAddCost)).getText().toString());
  }

  @Test
  public void deletesGiftAfterConfirm() {
    openGiftsFromDrawer();
    long id = idOf("A cup of coffee");
    pickCardMenu(positionOf("A cup of coffee"), "Delete");
    click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

    // Delete sets deleted=1 and keeps the row; the list drops to 2 cards.
    assertEquals(1, intQuery("select deleted from gifts where _id=" + id));
    assertEquals(2, recycler().getAdapter().getItemCount());
    assertFalse(screenText().contains("A cup of coffee"));
  }

  @Test
  public void buysGiftByTappingCard() {
    userdata().edit().putInt("numPomodorosAvailable", 3).apply();
    openGiftsFromDrawer();
    long id = idOf("An episode of a TV series");
    // Confirming the buy costs 2: the balance goes 3 - 2 = 1 in preferences, the content counter
    // and the drawer header, and num_buys becomes 1.
    card(positionOf("An episode of a TV series")).performClick();
    click(latestDialog(), AlertDialog.BUTTON_POSITIVE);

    assertEquals(context().getString(R.string.gift_enjoy), ShadowToast.getTextOfLatestToast());
    assertEquals(1, userdata().getInt("numPomodorosAvailable", -1));
    assertEquals("1", guavasText());
    assertEquals("1", headerGuavas());
    assertEquals(1, intQuery("select num_buys from gifts where _id=" + id));
    assertTrue(screenText().contains("An episode of a TV series\nBought today"));
  }

  @Test
  public void buyRefusesBoughtOrUnaffordableGifts() {
    userdata().edit().putInt("numPomodorosAvailable", 1).apply();
    giftsRepo().recordPurchase(idOf("A cup of coffee"));
    openGiftsFromDrawer();
    // Clears the dialog record so the null check below sees only dialogs from the taps that
    // follow.
    ShadowAlertDialog.reset();

    // A gift already bought and one costing 2 against a balance of 1 are both refused with toasts
    // and open no dialog.
    card(positionOf("A cup of coffee")).performClick();
    assertEquals(context().getString(R.string.gift_already_bought), ShadowToast.getTextOfLatestToast());
    card(positionOf("An episode of a TV series")).performClick();
    assertEquals(context().getString(R.string.gift_poor_user), ShadowToast.getTextOfLatestToast());
    assertNull(ShadowAlertDialog.getLatestAlertDialog());

    card(positionOf("A piece of chocolate")).performClick();   // balance equal to cost is enough
    click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    assertEquals(0, userdata().getInt("numPomodorosAvailable", -1));
  }

  @Test
  public void timerGiftOpensBuyDialogWhenAffordable() {
    userdata().edit().putInt("numPomodorosAvailable", 2).apply();
    long id = idOf("An episode of a TV series");
    // An affordable, unbought gift id opens its buy dialog straight away; confirming leaves 2 - 2
    // = 0.
    openGifts(showGifts(id));

    assertEquals("2", guavasText());
    AlertDialog dialog = latestDialog();
    assertEquals("An episode of a TV series",
        ((TextView) dialog.findViewById(R.id.giftBuyName)).getText().toString());
    click(dialog, AlertDialog.BUTTON_POSITIVE);
    assertEquals(0, userdata().getInt("numPomodorosAvailable", -1));
    assertEquals(1, intQuery("select num_buys from gifts where _id=" + id));
  }

  @Test
  public void timerGiftOpensNothingWhenPoorBoughtOrUnknown() {
    userdata().edit().putInt("numPomodorosAvailable", 1).apply();
    // No dialog in three cases: cost above the balance, a gift already bought, an id with no row.
    // finish() closes each activity before the next is built.
    openGifts(showGifts(idOf("An episode of a TV series")));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    activity.finish();

    giftsRepo().recordPurchase(idOf("A cup of coffee"));
    openGifts(showGifts(idOf("A cup of coffee")));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    activity.finish();

    openGifts(showGifts(999));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals(3, recycler().getAdapter().getItemCount());
  }

  @Test
  public void timerGiftDialogIsNotReopenedAfterRecreation() {
    userdata().edit().putInt("numPomodorosAvailable", 2).apply();
    openGifts(showGifts(idOf("A cup of coffee")));
    click(latestDialog(), AlertDialog.BUTTON_NEGATIVE);
    ShadowAlertDialog.reset();

    // After cancelling, recreation must not reopen the buy dialog even though the intent still
    // carries the gift id.
    controller.recreate();
    activity = controller.get();
    settle();
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertEquals("2", guavasText());
    assertEquals(3, recycler().getAdapter().getItemCount());
  }

  // ---- helpers

  private Intent showGifts(long giftId) {
    return new Intent(context(), DrawerActivity.class)
        .setAction("com.valrotix.writeometer.action.SHOW_GIFTS")
        .putExtra("Timer.giftId", giftId);
  }

  /**
   * Opens DrawerActivity on its default screen, switches to gifts through the navigation menu item
   * and waits for the list.
   */
  private void openGiftsFromDrawer() {
    openGifts(new Intent(context(), DrawerActivity.class));
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.drawer_navigation);
    nav.getMenu().performIdentifierAction(R.id.drawer_gifts, 0);
    settle();
  }

  private void openGifts(Intent intent) {
    // Reset before building so getLatestAlertDialog later reports only this activity's dialogs.
    ShadowAlertDialog.reset();
    controller = Robolectric.buildActivity(DrawerActivity.class, intent).setup();
    activity = controller.get();
    settle();
  }

  /** Lets the loaders (AsyncTask threads) deliver and the views lay out. */
  private void settle() {
    // Up to 50 rounds: returns once the adapter has items and each has a child view; otherwise
    // sleeps 20 ms and advances the main looper by 20 ms. An empty list never returns early and
    // runs every round, about a second, without failing.
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper();
      RecyclerView r = activity.findViewById(R.id.recycler);
      if (r != null && r.getAdapter() != null && r.getAdapter().getItemCount() > 0
          && r.getChildCount() == r.getAdapter().getItemCount()) {
        return;
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
    }
  }

  /**
   * Settles first, so callers see delivered data.
   */
  private RecyclerView recycler() {
    settle();
    return activity.findViewById(R.id.recycler);
  }

  private View card(int position) {
    // Throws NullPointerException when no view holder is bound at that position.
    return recycler().findViewHolderForAdapterPosition(position).itemView;
  }

  /**
   * Matches the giftName text exactly; when nothing matches it fails, quoting the whole screen
   * text.
   */
  private int positionOf(String name) {
    RecyclerView r = recycler();
    for (int i = 0; i < r.getAdapter().getItemCount(); i++) {
      if (name.equals(((TextView) card(i).findViewById(R.id.giftName)).getText().toString())) {
        return i;
      }
    }
    throw new AssertionError("no card " + name + " in " + screenText());
  }

  /**
   * Opens the card's overflow menu, finds the ListView in the latest popup window and clicks the
   * item whose title equals the text, failing if none does.
   */
  private void pickCardMenu(int position, String title) {
    card(position).findViewById(R.id.giftMore).performClick();
    ShadowLooper.idleMainLooper();
    PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    ListView list = findList(popup.getContentView());
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      if (title.equals(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()))) {
        list.performItemClick(null, i, list.getAdapter().getItemId(i));
        ShadowLooper.idleMainLooper();
        return;
      }
    }
    throw new AssertionError("no menu item " + title);
  }

  /**
   * Depth-first search returning the first ListView in the tree, or null.
   */
  private static ListView findList(View view) {
    if (view instanceof ListView) return (ListView) view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        ListView found = findList(((ViewGroup) view).getChildAt(i));
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Reads the counter in the first drawer header view; guavasText reads the same id inside the
   * content, so the two are checked separately.
   */
  private String headerGuavas() {
    android.support.design.widget.NavigationView nav = activity.findViewById(R.id.drawer_navigation);
    return ((TextView) nav.getHeaderView(0).findViewById(R.id.guavas_cnt)).getText().toString();
  }

  private String guavasText() {
    View content = activity.findViewById(R.id.drawer_content);
    return ((TextView) content.findViewById(R.id.guavas_cnt)).getText().toString();
  }

  private String screenText() {
    StringBuilder text = new StringBuilder();
    collectText(recycler(), text);
    return text.toString();
  }

  private static void collectText(View view, StringBuilder text) {
    // Only shown TextViews are collected, so hidden labels never reach screenText.
    if (view instanceof TextView && view.isShown()) {
      text.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectText(((ViewGroup) view).getChildAt(i), text);
      }
    }
  }

  /** ButterKnife's debouncing listeners take the next click only after the main looper ran. */
  private static void tap(View view) {
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Fails unless a dialog exists and is showing after the looper runs.
   */
  private static AlertDialog latestDialog() {
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog != null && dialog.isShowing());
    return dialog;
  }

  /**
   * Settles after the click so list reloads caused by the answer are on screen before the next
   * check.
   */
  private void click(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    settle();
  }

  private GiftRepository giftsRepo() {
    return new GiftRepository(context());
  }

  private long idOf(String name) {
    // Exact-name lookup that includes deleted rows; with duplicate names the first row returned
    // wins.
    return intQuery("select _id from gifts where gift_name='" + name + "'");
  }

  private int costOf(String name) {
    // ifnull turns a missing or deleted gift into -1.
    return intQuery("select ifnull((select cost from gifts where deleted=0 and gift_name='" + name
        + "'), -1)");
  }

  private int countGifts() {
    // Deleted rows are counted too.
    return intQuery("select count(*) from gifts");
  }

  private int intQuery(String sql) {
    Cursor c = NovelDatabaseHelper.getInstance(context()).getReadableDatabase().rawQuery(sql, null);
    try {
      // Fails when the query returns no row; the cursor is closed either way.
      assertTrue(c.moveToFirst());
      return c.getInt(0);
    } finally {
      c.close();
    }
  }
}
