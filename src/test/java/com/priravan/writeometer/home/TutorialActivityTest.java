/*
 * Walks TutorialActivity's ViewPager through every page and compares each page's title and message
 * with the tutorialTitles and tutorialMessages arrays, and the CirclePageIndicator's current dot
 * with the page index. It then taps Done, which must set the shwnTtrl flag in userdata, start
 * DrawerActivity and finish the tutorial. Two helpers find the page fragment now shown and read
 * the indicator's private current page by reflection.
 */
package com.priravan.writeometer.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

public class TutorialActivityTest extends AppTestCase {
  @Test
  public void swipeThroughPagesThenDone() throws Exception {
    TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
    String[] titles = activity.getResources().getStringArray(R.array.tutorialTitles);
    String[] messages = activity.getResources().getStringArray(R.array.tutorialMessages);
    ViewPager pager = activity.findViewById(R.id.pager);
    CirclePageIndicator indicator = activity.findViewById(R.id.tutorial_indicator);
    // The adapter count is pinned at 5 while the loop runs over the titles array, so the arrays
    // and the adapter must agree in length.
    assertEquals(5, pager.getAdapter().getCount());

    for (int page = 0; page < titles.length; page++) {
      // Passing false skips the smooth-scroll animation. Idling the looper then lets the pager
      // settle on the new page before it is read.
      pager.setCurrentItem(page, false);
      ShadowLooper.idleMainLooper();
      View shown = visiblePage(activity);
      assertEquals(titles[page], ((TextView) shown.findViewById(R.id.tutorial_title)).getText().toString());
      assertEquals(messages[page], ((TextView) shown.findViewById(R.id.tutorial_message)).getText().toString());
      assertEquals(page, currentDot(indicator));
    }

    shadowOf(activity).clickMenuItem(R.id.action_done);
    // The flag defaults to false when absent, so true here means Done wrote it.
    assertTrue(userdata().getBoolean("shwnTtrl", false));
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(DrawerActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(activity.isFinishing());
  }

  /**
   * The pager can keep neighbouring pages alive as fragments, so the shown page is chosen by its
   * user-visible hint rather than by position. If no fragment has the hint, the test fails with an
   * AssertionError.
   */
  private static View visiblePage(TutorialActivity activity) {
    for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
      if (f.getUserVisibleHint()) return f.getView();
    }
    throw new AssertionError("no visible page");
  }

  /**
   * mCurrentPage is private to the indicator, so reflection reads it. If the field is renamed,
   * this throws NoSuchFieldException.
   */
  private static int currentDot(CirclePageIndicator indicator) throws Exception {
    Field field = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
    field.setAccessible(true);
    return field.getInt(indicator);
  }
}
