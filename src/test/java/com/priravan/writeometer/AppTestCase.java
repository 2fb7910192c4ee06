package com.priravan.writeometer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.priravan.writeometer.alarm.Alarm;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests. Robolectric makes a new WomApp for every test but keeps static
 * state, so the default EventBus (installed by WomApp.onCreate) and the database singleton are
 * cleared after each test, as are the design library's shown snackbar (a leftover one would queue
 * the next forever), FileProvider's roots (each test has its own cache dir) and ButterKnife's click
 * guard, which a test may end with.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
  protected Context context() {
    return RuntimeEnvironment.getApplication();
  }

  protected SharedPreferences userdata() {
    return context().getSharedPreferences("Userdata", Context.MODE_PRIVATE);
  }

  /** Inserts a novel with a daily goal of 1,000, a total of 50,000 and a deadline in 30 days. */
  protected long insertNovel(String title) {
    return insertNovel(title, 0);
  }

  /** As {@link #insertNovel(String)}, with words written before and reminders. */
  protected long insertNovel(String title, int startedWords, Alarm... alarms) {
    return insertNovel(title, startedWords, CountUnit.defaultUnit(), alarms);
  }

  /** As {@link #insertNovel(String)}, with words written before, a count unit and reminders. */
  protected long insertNovel(String title, int startedWords, CountUnit unit, Alarm... alarms) {
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle(title)
        .setDailyGoal(1000).setTotalGoal(50000).setDeadline(new LocalDate().plusDays(30)).build();
    return new NovelDao(context()).insertNovel(settings, startedWords, Arrays.asList(alarms), unit);
  }

  /** The next started service of this type, skipping others (null if none). */
  protected Intent nextStarted(Class<?> type) {
    Intent next;
    do {
      next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    } while (next != null && !type.getName().equals(next.getComponent().getClassName()));
    return next;
  }

  /** Lets loaders (AsyncTask) and posted work run for a while. */
  protected static void settleLoaders() {
    for (int i = 0; i < 10; i++) {
      ShadowLooper.idleMainLooper();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    ShadowLooper.idleMainLooper();
  }

  /** Lets loaders (AsyncTask) and posted work finish, until the condition holds or time runs out. */
  protected static void settleLoaders(BooleanSupplier done) {
    for (int i = 0; i < 50; i++) {
      ShadowLooper.idleMainLooper();
      if (done.getAsBoolean() && i > 0) return;
      try {
        Thread.sleep(i < 5 ? 5 : 20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    ShadowLooper.idleMainLooper();
  }

  protected static void waitFor(BooleanSupplier condition) {
    for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** Taps a view. ButterKnife ignores a tap until a posted runnable re-enables taps; a looper reset
   * between tests can drop that runnable, so the flag is set back first. */
  protected static void click(View view) {
    try {
      java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
          .getDeclaredField("enabled");
      enabled.setAccessible(true);
      enabled.setBoolean(null, true);
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    view.performClick();
    ShadowLooper.idleMainLooper();
  }

  @After
  public void resetStatics() throws Exception {
    NovelDatabaseHelper.getInstance(context()).close();
    set(NovelDatabaseHelper.class, "sInstance", null);
    set(EventBus.class, "defaultInstance", null);
    set(DebouncingOnClickListener.class, "enabled", true);
    set(Class.forName("android.support.design.widget.SnackbarManager"), "snackbarManager", null);
    set(FileProvider.class, "sCache", new HashMap<>());
  }

  private static void set(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
