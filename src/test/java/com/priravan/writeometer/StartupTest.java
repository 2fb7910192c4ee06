package com.priravan.writeometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.priravan.writeometer.home.TutorialActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartupTest extends AppTestCase {
  @Test
  public void firstRunOpensTutorialThenDrawer() {
    WriteOMeter launcher = Robolectric.buildActivity(WriteOMeter.class).setup().get();
    Intent next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launcher.isFinishing());

    userdata().edit().putBoolean("shwnTtrl", true).apply();
    launcher = Robolectric.buildActivity(WriteOMeter.class).setup().get();
    next = shadowOf(launcher).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("1.0", userdata().getString("lastVersion", null));
  }
}
