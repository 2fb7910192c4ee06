package com.priravan.writeometer.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;
import com.priravan.writeometer.data.NovelDatabaseHelper;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.novel.NovelDao;
import com.priravan.writeometer.novel.NovelSettings;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;

public class ToolboxFragmentTest extends AppTestCase {
  private final PausedExecutorService background = new PausedExecutorService();
  private DrawerActivity activity;

  @Before
  public void runTasksOnDemand() {
    ShadowPausedAsyncTask.overrideExecutor(background);
  }

  @Test
  public void dictionaryLooksUpAWordAndShowsDefinitionsAndExamples() {
    Fragment dictionary = openToolboxPage(DictionaryFragment.class);
    search(dictionary, "  ice   cream ");

    View card = dictionary.getView().findViewById(R.id.dictionary_definitions_card);
    assertEquals(View.VISIBLE, card.getVisibility());
    String shown = textOf(card);
    assertTrue(shown, shown.contains("ice cream"));
    assertTrue(shown, shown.contains("1. frozen dessert"));
    assertEquals(View.VISIBLE, dictionary.getView().findViewById(R.id.dictionary_examples_card).getVisibility());
    assertEquals("ice cream", toolboxData().getString("dictionary_word", null));
  }

  // ---------------------------------------------------------------------------------------------

  private <T extends Fragment> T openToolboxPage(Class<T> page) {
    NovelSettings settings = NovelSettings.defaultBuilder().setTitle("Moby")
        .setWordGoal(1000).setDayGoal(50000).setStartDate(new LocalDate().plusDays(30)).build();
    new NovelDao(NovelDatabaseHelper.getInstance(context()))
        .insertNovel(settings, 0, Collections.emptyList(), CountUnit.defaultUnit());
    activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
    settle();
    NavigationView navigation = (NavigationView) activity.findViewById(R.id.drawer_navigation);
    navigation.getMenu().performIdentifierAction(R.id.drawer_toolbox, 0);
    settle();
    return findPage(page);
  }

  private <T extends Fragment> T findPage(Class<T> page) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      if (fragment instanceof ToolboxFragment) {
        for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
          if (page.isInstance(child)) return page.cast(child);
        }
      }
    }
    throw new AssertionError("no page " + page.getSimpleName());
  }

  private void search(Fragment page, String word) {
    ((EditText) page.getView().findViewById(R.id.search)).setText(word);
    page.getView().findViewById(R.id.search_btn).performClick();
    settle();
  }

  private void settle() {
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      background.runAll();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private SharedPreferences toolboxData() {
    return context().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);
  }

  private void goOffline() {
    ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    shadowOf(cm).setActiveNetworkInfo(null);
  }

  /** The texts of all TextViews under the view, one a line. */
  private static String textOf(View view) {
    StringBuilder text = new StringBuilder();
    collect(view, text);
    return text.toString();
  }

  private static void collect(View view, StringBuilder text) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }
  }

  private String snackbar() {
    View bar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
    return bar == null ? null : ((TextView) bar).getText().toString();
  }
}
