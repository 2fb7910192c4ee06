/*
 * Robolectric checks of the drawer activity. They cover the header (novel name, cover, guava
 * count), navigation from each menu item to its screen, back handling, the archived menu item and
 * the status bar colour. Each check inserts novels, builds the activity, waits for the loaders,
 * then asserts. Novel and guava changes reach the activity through EventBus events.
 */
package com.priravan.writeometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.writeometer.alarm.RefreshService;
import com.priravan.writeometer.chart.ChartFragment;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.entry.LogFragment;
import com.priravan.writeometer.gift.GiftsFragment;
import com.priravan.writeometer.home.HomeFragment;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelInfoFragment;
import com.priravan.writeometer.settings.AppPreferencesFragment;
import com.priravan.writeometer.settings.SupportFragment;
import com.priravan.writeometer.timer.TimerFragment;
import com.priravan.writeometer.toolbox.ToolboxFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class DrawerActivityTest extends AppTestCase {
  @Test
  public void drawerItemsOpenTheirScreensAndBackReturnsHome() {
    long id = insertNovel("Moby Dick");
    // Stored before the activity is built, so the header's first load shows 7.
    userdata().edit().putInt("numPomodorosAvailable", 7).apply();
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    TextView name = activity.findViewById(R.id.drawer_name);
    // The header is filled by an asynchronous loader, so this waits until the name is no longer
    // empty.
    settleLoaders(() -> name.getText().length() > 0);

    assertEquals("Moby Dick", name.getText().toString());
    assertEquals("7", ((TextView) activity.findViewById(R.id.guavas_cnt)).getText().toString());
    assertEquals(id, activity.getSelectedNovelId());
    // Starting the activity must start RefreshService as its first service.
    assertEquals(RefreshService.class.getName(),
        shadowOf(activity).getNextStartedService().getComponent().getClassName());
    assertTrue(content(activity) instanceof HomeFragment);

    // items and screens are parallel arrays: item i must open screen i. Home comes last, so the
    // loop ends on the home screen.
    int[] items = {R.id.drawer_novel_info, R.id.drawer_progress, R.id.drawer_entry,
        R.id.drawer_timer, R.id.drawer_toolbox, R.id.drawer_gifts, R.id.drawer_settings,
        R.id.drawer_support, R.id.drawer_home};
    Class<?>[] screens = {NovelInfoFragment.class, ChartFragment.class, LogFragment.class,
        TimerFragment.class, ToolboxFragment.class, GiftsFragment.class,
        AppPreferencesFragment.class, SupportFragment.class, HomeFragment.class};
    NavigationView navigation = activity.findViewById(R.id.drawer_navigation);
    for (int i = 0; i < items.length; i++) {
      // Fires the menu item's action directly, as a tap would, without opening the drawer.
      navigation.getMenu().performIdentifierAction(items[i], 0);
      settleLoaders();
      // The screen's class name is the failure message, so a failure shows which item went wrong.
      assertTrue(screens[i].getSimpleName(), screens[i].isInstance(content(activity)));
      assertTrue(navigation.getMenu().findItem(items[i]).isChecked());
    }

    navigation.getMenu().performIdentifierAction(R.id.drawer_gifts, 0);
    settleLoaders();
    // Back from a non-home screen returns home and keeps the activity; a second back from home
    // finishes it.
    activity.onBackPressed();
    settleLoaders();
    assertTrue(content(activity) instanceof HomeFragment);
    assertFalse(activity.isFinishing());
    activity.onBackPressed();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void headerFollowsSelectedNovelCoverAndGuavaEvents() {
    insertNovel("First");
    long second = insertNovel("Second");
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    TextView name = activity.findViewById(R.id.drawer_name);
    settleLoaders(() -> name.getText().length() > 0);

    // Moves the selection from the first novel to the second; the header must follow.
    activity.selectNovel(second);
    settleLoaders(() -> "Second".contentEquals(name.getText()));
    assertEquals("Second", name.getText().toString());
    assertEquals(second, activity.getNovel().getId());
    ImageView cover = activity.findViewById(R.id.drawer_header_image);
    // Picasso batches its results on a delayed message, so the clock has to move.
    for (int i = 0; i < 50 && cover.getDrawable() == null; i++) {
      // Moves the clock 250 ms on each pass, for at most 50 passes, so up to 12.5 s of simulated
      // time.
      ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
      settleLoaders();
    }
    // On failure, the message shows the view's size.
    assertNotNull(cover.getWidth() + "x" + cover.getHeight(), cover.getDrawable());

    // An archived selection falls back to the first active novel.
    dao().setArchived(second, true);
    // Changing the database alone does not refresh the header; the update event makes the activity
    // reload and fall back to "First".
    org.greenrobot.eventbus.EventBus.getDefault().post(new NovelDao.NovelUpdateEvent(second));
    settleLoaders(() -> "First".contentEquals(name.getText()));
    assertEquals("First", name.getText().toString());

    // The new count shows only after the guava event below makes the activity read it again.
    userdata().edit().putInt("numPomodorosAvailable", 3).apply();
    org.greenrobot.eventbus.EventBus.getDefault().post(new DrawerActivity.GuavasUpdatedEvent());
    settleLoaders();
    assertEquals("3", ((TextView) activity.findViewById(R.id.guavas_cnt)).getText().toString());
  }

  @Test
  public void archivedMenuAndStatusBarFollowState() {
    insertNovel("Kept");
    long old = insertNovel("Old");
    DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    settleLoaders();
    // With no archived novel, the archived menu item stays hidden.
    assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menuArchived).isVisible());

    dao().setArchived(old, true);
    // The options menu is only rebuilt after invalidation, so this is needed before its visibility
    // changes.
    activity.supportInvalidateOptionsMenu();
    settleLoaders();
    assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menuArchived).isVisible());

    android.support.v4.widget.DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
    NavigationView navigation = activity.findViewById(R.id.drawer_navigation);
    navigation.getMenu().performIdentifierAction(R.id.drawer_gifts, 0);
    settleLoaders();
    // The gifts screen sets its own dark colour; moving to support sets primary_dark back.
    assertEquals(activity.getResources().getColor(R.color.gifts_dark),
        ((android.graphics.drawable.ColorDrawable) drawer.getStatusBarBackgroundDrawable()).getColor());
    navigation.getMenu().performIdentifierAction(R.id.drawer_support, 0);
    settleLoaders();
    assertEquals(activity.getResources().getColor(R.color.primary_dark),
        ((android.graphics.drawable.ColorDrawable) drawer.getStatusBarBackgroundDrawable()).getColor());
  }

  private static Fragment content(DrawerActivity activity) {
    return activity.getSupportFragmentManager().findFragmentById(R.id.drawer_content);
  }

  /**
   * Goes through the database helper singleton, which AppTestCase closes and clears after each
   * test.
   */
  private NovelDao dao() {
    return new NovelDao(NovelDatabaseHelper.getInstance(context()));
  }
}
