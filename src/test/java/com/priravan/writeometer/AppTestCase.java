package com.priravan.writeometer;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.FileProvider;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashMap;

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
