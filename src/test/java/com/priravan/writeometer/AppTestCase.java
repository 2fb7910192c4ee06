package com.priravan.writeometer;

import android.content.Context;
import android.content.SharedPreferences;

import com.priravan.writeometer.data.NovelDatabaseHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Base of the Robolectric tests. Robolectric makes a new WomApp for every test but keeps static
 * state, so the default EventBus (installed by WomApp.onCreate) and the database singleton are
 * cleared after each test.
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
    clear(NovelDatabaseHelper.class, "sInstance");
    clear(EventBus.class, "defaultInstance");
  }

  private static void clear(Class<?> type, String name) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, null);
  }
}
