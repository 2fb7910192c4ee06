/*
 * Drives the drawer's toolbox screen: the dictionary, word-of-the-day, thesaurus and word-salad
 * pages in its tabs, plus the wordnik badge. AsyncTasks are sent to a paused executor, and settle
 * alternately advances the main looper and drains that executor, so background lookups and their
 * UI callbacks finish before each assertion. Results and caches are checked in the "ToolboxData"
 * preferences and again after leaving and returning or recreating the activity. goOffline removes
 * the active network, and errors are read from the newest snackbar in the window.
 */
package com.priravan.writeometer.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Spinner;
import android.support.design.widget.NavigationView;
import android.support.design.widget.SnackbarContentLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priravan.writeometer.AppTestCase;
import com.priravan.writeometer.DrawerActivity;
import com.priravan.writeometer.R;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class ToolboxFragmentTest extends AppTestCase {
  /**
   * Queued tasks run only when settle calls runAll, so no lookup finishes behind the test's back.
   */
  private final PausedExecutorService background = new PausedExecutorService();
  /**
   * Set by openToolboxPage. activity is replaced after recreate, so views and pages must be looked
   * up again from it afterwards.
   */
  private ActivityController<DrawerActivity> controller;
  private DrawerActivity activity;

  @Before
  public void runTasksOnDemand() {
    // Must run before each test so that every AsyncTask the pages start lands on the paused
    // executor.
    ShadowPausedAsyncTask.overrideExecutor(background);
  }


  @Test
  public void dictionaryLooksUpAWordAndShowsDefinitionsAndExamples() {
    Fragment dictionary = openToolboxPage(DictionaryFragment.class);
    // The input has padding and a doubled inner space. The stored word below is "ice cream", so
    // the page trims the input and collapses the gap before the lookup.
    search(dictionary, "  ice   cream ");

    View card = dictionary.getView().findViewById(R.id.dictionary_definitions_card);
    assertNull(snackbar());
    assertEquals(View.VISIBLE, card.getVisibility());
    String shown = textOf(card);
    assertTrue(shown, shown.contains("ice cream"));
    assertTrue(shown, shown.contains("1. frozen dessert"));
    assertEquals(View.VISIBLE, dictionary.getView().findViewById(R.id.dictionary_examples_card).getVisibility());
    assertEquals("ice cream", toolboxData().getString("dictionary_word", null));

    // Leaving and coming back rebuilds the page, which must restore the word from preferences.
    navigate(R.id.drawer_home); // the last result is shown again on return
    navigate(R.id.drawer_toolbox);
    shown = textOf(findPage(DictionaryFragment.class).getView().findViewById(R.id.dictionary_definitions_card));
    assertTrue(shown, shown.contains("1. frozen dessert"));
  }


  @Test
  public void dictionaryIgnoresEmptyInputAndReportsBadWordsUnknownWordsAndNoNetwork() {
    Fragment dictionary = openToolboxPage(DictionaryFragment.class);
    // Blank input starts no lookup and shows no message.
    search(dictionary, "   ");
    assertNull(snackbar());

    // Digits are refused as not a single word, even though a phrase with one space, such as "ice
    // cream", is accepted above.
    search(dictionary, "r2d2");
    assertEquals("Please enter a single word", snackbar());

    search(dictionary, "xyzzyq");
    assertEquals("No results for this word", snackbar());
    assertEquals(View.GONE, dictionary.getView().findViewById(R.id.dictionary_definitions_card).getVisibility());
    // A failed lookup saves nothing, so no word is stored here.
    assertNull(toolboxData().getString("dictionary_word", null));

    goOffline();
    search(dictionary, "quill");
    assertEquals("No network connection", snackbar());
  }

  @Test
  public void wordOfTheDayShowsTodaysWordAndBrowsesBackAndForward() {
    Fragment wod = openToolboxPage(WordOfTheDayFragment.class);
    View view = wod.getView();
    LocalDate today = new LocalDate();
    // The date label is compared in the default locale's medium date format, with padding trimmed.
    assertEquals(DateTimeFormat.mediumDate().print(today), textOf(view.findViewById(R.id.navigation_date)).trim());
    // On today the next arrow is INVISIBLE rather than GONE, so the layout keeps its place.
    assertEquals(View.INVISIBLE, view.findViewById(R.id.navigation_next).getVisibility());
    assertEquals(View.VISIBLE, view.findViewById(R.id.wod_definitions_card).getVisibility());
    String todaysWord = wodWord(view);
    // wod_date holds LocalDate.toString, the ISO year-month-day form, and wod_text holds the JSON
    // the word was shown from.
    assertEquals(today.toString(), toolboxData().getString("wod_date", null));
    assertTrue(toolboxData().getString("wod_text", "").contains(todaysWord));

    view.findViewById(R.id.navigation_previous).performClick();
    settle();
    assertEquals(DateTimeFormat.mediumDate().print(today.minusDays(1)), textOf(view.findViewById(R.id.navigation_date)).trim());
    assertEquals(View.VISIBLE, view.findViewById(R.id.navigation_next).getVisibility());
    // Browsing back shows yesterday but leaves the cache pointing at today.
    assertEquals(today.toString(), toolboxData().getString("wod_date", null)); // only today's word is cached

    view.findViewById(R.id.navigation_next).performClick();
    settle();
    assertEquals(DateTimeFormat.mediumDate().print(today), textOf(view.findViewById(R.id.navigation_date)).trim());
    assertEquals(todaysWord, wodWord(view));
    assertEquals(View.INVISIBLE, view.findViewById(R.id.navigation_next).getVisibility());
  }

  @Test
  public void wordOfTheDayCachedForTodayShowsOfflineAndBrowsingOfflineSaysSo() {
    // Seeds a cache dated today, so the page can show it with no network and no error.
    toolboxData().edit().putString("wod_date", new LocalDate().toString())
        .putString("wod_text", "{\"word\":\"quill\",\"note\":\"Mightier than the sword.\","
            + "\"definitions\":[{\"text\":\"a pen made from a bird's feather\",\"partOfSpeech\":\"noun\"}]}")
        .apply();
    goOffline();
    Fragment wod = openToolboxPage(WordOfTheDayFragment.class);
    View view = wod.getView();
    assertEquals("quill", wodWord(view));
    String shown = textOf(view.findViewById(R.id.wod_definitions_card));
    assertTrue(shown, shown.contains("1. a pen made from a bird's feather"));
    assertTrue(shown, shown.contains("Mightier than the sword."));
    assertNull(snackbar());

    // Going back offline needs a fetch, so it fails with a snackbar and the label stays on today.
    view.findViewById(R.id.navigation_previous).performClick();
    settle();
    assertEquals("No network connection", snackbar());
    assertEquals(DateTimeFormat.mediumDate().print(new LocalDate()), textOf(view.findViewById(R.id.navigation_date)).trim());
  }

  @Test
  public void wordOfTheDayKeepsTheBrowsedDateWhenTheScreenIsRecreated() {
    View view = openToolboxPage(WordOfTheDayFragment.class).getView();
    view.findViewById(R.id.navigation_previous).performClick();
    settle();
    String word = wodWord(view);

    // A stop and restart of the same activity keeps the browsed day without a new lookup.
    controller.pause().stop().restart().resume(); // leaving and coming back keeps the day
    settle();
    assertEquals(DateTimeFormat.mediumDate().print(new LocalDate().minusDays(1)), textOf(view.findViewById(R.id.navigation_date)).trim());

    goOffline(); // a fetch now would fail
    // recreate builds a new activity and a new page, so both are fetched again. Offline, the same
    // word and a visible next arrow show that the day and word were restored from saved state, not
    // fetched.
    activity = controller.recreate().get();
    settle();
    view = findPage(WordOfTheDayFragment.class).getView();
    assertEquals(DateTimeFormat.mediumDate().print(new LocalDate().minusDays(1)), textOf(view.findViewById(R.id.navigation_date)).trim());
    assertEquals(word, wodWord(view));
    assertEquals(View.VISIBLE, view.findViewById(R.id.navigation_next).getVisibility());
    assertNull(snackbar());
  }

  @Test
  public void wordOfTheDayCachedOnAnEarlierDayIsFetchedAgain() {
    // A cache from an earlier day is stale: a new word is fetched for today and wod_date moves to
    // today.
    String yesterday = new LocalDate().minusDays(1).toString();
    toolboxData().edit().putString("wod_date", yesterday)
        .putString("wod_text", "{\"word\":\"quill\",\"definitions\":[{\"text\":\"a pen\",\"partOfSpeech\":\"noun\"}]}")
        .apply();
    View view = openToolboxPage(WordOfTheDayFragment.class).getView();
    assertEquals(DateTimeFormat.mediumDate().print(new LocalDate()), textOf(view.findViewById(R.id.navigation_date)).trim());
    assertFalse("quill".equals(wodWord(view)));
    assertEquals(new LocalDate().toString(), toolboxData().getString("wod_date", null));
  }

  @Test
  public void thesaurusListsRelatedWordsAndTappingOneLooksItUp() {
    openToolboxPage(DictionaryFragment.class);
    // Tab index 2 holds the thesaurus; tapping a word later switches the pager to item 1, the
    // dictionary.
    selectTab(2);
    Fragment thesaurus = findPage(ThesaurusFragment.class);
    search(thesaurus, "happy");

    View card = thesaurus.getView().findViewById(R.id.thesaurus_card);
    String shown = textOf(card);
    assertTrue(shown, shown.contains("antonym"));
    assertTrue(shown, shown.contains("unhappy"));
    assertEquals("happy", toolboxData().getString("thesaurus_word", null));

    navigate(R.id.drawer_home); // the last result is shown again on return
    navigate(R.id.drawer_toolbox);
    selectTab(2);
    thesaurus = findPage(ThesaurusFragment.class);
    card = thesaurus.getView().findViewById(R.id.thesaurus_card);
    assertTrue(textOf(card).contains("unhappy"));

    // Tapping a related word switches to the dictionary page with that word in its search field.
    tapWord(card, "unhappy");
    assertEquals(1, pager().getCurrentItem());
    assertEquals("unhappy", ((EditText) findPage(DictionaryFragment.class).getView().findViewById(R.id.search)).getText().toString());
  }

  @Test
  public void thesaurusReportsBadWordsUnknownWordsAndNoNetwork() {
    openToolboxPage(DictionaryFragment.class);
    selectTab(2);
    Fragment thesaurus = findPage(ThesaurusFragment.class);
    search(thesaurus, "two words!");
    assertEquals("Please enter a single word", snackbar());
    search(thesaurus, "xyzzyq");
    assertEquals("No results for this word", snackbar());
    assertEquals(View.GONE, thesaurus.getView().findViewById(R.id.thesaurus_card).getVisibility());
    goOffline();
    search(thesaurus, "happy");
    assertEquals("No network connection", snackbar());
  }

  @Test
  public void wordSaladGivesTheChosenNumberOfWordsAndTappingOneLooksItUp() throws Exception {
    openToolboxPage(DictionaryFragment.class);
    selectTab(3);
    View salad = findPage(InspirationFragment.class).getView();
    ((Spinner) salad.findViewById(R.id.spinnerSaladType)).setSelection(2); // Delicious (adjectives)
    ((Spinner) salad.findViewById(R.id.spinnerSaladSize)).setSelection(0); // 3 words
    salad.findViewById(R.id.get_words_button).performClick();
    settle();

    // The salad is stored as a JSON array of words; with the 3-word size chosen it holds exactly
    // three.
    JSONArray saved = new JSONArray(toolboxData().getString("word_salad", "[]"));
    assertEquals(3, saved.length());
    TextView words = (TextView) salad.findViewById(R.id.words);
    // Each word is a separate ClickableSpan, so every word can be tapped.
    assertEquals(3, ((Spanned) words.getText()).getSpans(0, words.length(), ClickableSpan.class).length);
    assertEquals("More words", ((TextView) salad.findViewById(R.id.get_words_button)).getText().toString());

    // The middle word is used, so the tap cannot succeed just by matching the first span.
    String word = saved.getString(1);
    tapWord(salad, word);
    assertEquals(1, pager().getCurrentItem());
    assertEquals(word, ((EditText) findPage(DictionaryFragment.class).getView().findViewById(R.id.search)).getText().toString());
  }

  @Test
  public void wordSaladShowsTheLastWordsAgainAndSaysWhenOffline() {
    toolboxData().edit().putString("word_salad", "[\"quill\",\"inkwell\"]").apply();
    goOffline();
    openToolboxPage(DictionaryFragment.class);
    selectTab(3);
    View salad = findPage(InspirationFragment.class).getView();
    TextView words = (TextView) salad.findViewById(R.id.words);
    // Saved words appear at once, even offline, separated by two spaces.
    assertEquals("quill  inkwell", words.getText().toString().trim());

    salad.findViewById(R.id.get_words_button).performClick();
    settle();
    assertEquals("No network connection", snackbar());
    // A failed refresh keeps the old words on screen.
    assertEquals("quill  inkwell", words.getText().toString().trim());
  }

  @Test
  public void wordnikBadgeOpensTheSiteOrTheLastWordsPage() {
    Fragment dictionary = openToolboxPage(DictionaryFragment.class);
    dictionary.getView().findViewById(R.id.wordnik_badge).performClick();
    settle();
    Intent view = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    // Before any search, the badge opens the site root.
    assertEquals("https://www.wordnik.com", view.getDataString());

    search(dictionary, "ice cream");
    dictionary.getView().findViewById(R.id.wordnik_badge).performClick();
    // After a search it opens that word's page, with the space percent-encoded: "ice cream"
    // becomes "ice%20cream".
    assertEquals("https://www.wordnik.com/words/ice%20cream", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  // ---------------------------------------------------------------------------------------------

  private <T extends Fragment> T openToolboxPage(Class<T> page) {
    // A novel must exist before the activity is built.
    insertNovel("Moby");
    controller = Robolectric.buildActivity(DrawerActivity.class).setup();
    activity = controller.get();
    settle();
    navigate(R.id.drawer_toolbox);
    // Drains every activity start made while opening, so later getNextStartedActivity calls see
    // only intents the test itself caused.
    while (shadowOf(activity).getNextStartedActivity() != null) { }
    return findPage(page);
  }

  private void navigate(int drawerItem) {
    NavigationView navigation = (NavigationView) activity.findViewById(R.id.drawer_navigation);
    // performIdentifierAction runs the drawer's item handler as if the user had picked the item.
    navigation.getMenu().performIdentifierAction(drawerItem, 0);
    settle();
  }

  private <T extends Fragment> T findPage(Class<T> page) {
    for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
      // Only the ToolboxFragment's child fragments are searched, and the first instance of the
      // requested class is returned.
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
    // Five rounds let a chain in which a callback starts another background task, or a task posts
    // to the UI, run to its end. Each round moves the clock 100 ms, and the final idle runs
    // whatever is already due without moving it.
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      background.runAll();
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private SharedPreferences toolboxData() {
    return context().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);
  }

  private void goOffline() {
    ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network info, the pages treat the device as offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
  }

  /** The texts of all TextViews under the view, one a line. */
  private static String textOf(View view) {
    StringBuilder text = new StringBuilder();
    collect(view, text);
    return text.toString();
  }

  private static void collect(View view, StringBuilder text) {
    // Hidden or gone subtrees add nothing, so text in a collapsed card never leaks into the
    // result.
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
    }
  }

  private void selectTab(int index) {
    ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(index).select();
    settle();
  }

  private ViewPager pager() {
    return (ViewPager) activity.findViewById(R.id.view_pager);
  }

  private static String wodWord(View wod) {
    // Assumes the first child of this layout is the TextView showing the word; any other view
    // there makes the cast fail.
    return ((TextView) ((ViewGroup) wod.findViewById(R.id.wod_definition_linear_layout)).getChildAt(0)).getText().toString();
  }

  /** Taps the link over the word in whichever text view under root carries it. */
  private void tapWord(View root, String word) {
    TextView view = findLink(root, word);
    assertNotNull("no link " + word, view);
    Spanned text = (Spanned) view.getText();
    // Every span covering exactly this word is clicked, not just the first one.
    for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
      if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) {
        span.onClick(view);
      }
    }
    settle();
  }

  private static TextView findLink(View view, String word) {
    if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
      Spanned text = (Spanned) ((TextView) view).getText();
      for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
        // Depth-first, the first TextView holding a span that covers exactly the word wins; null
        // means no view carries such a link.
        if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(word)) return (TextView) view;
      }
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        TextView found = findLink(((ViewGroup) view).getChildAt(i), word);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** The text of the newest snackbar, or null if none was shown. */
  private String snackbar() {
    List<String> texts = new ArrayList<>();
    collectSnackbars(activity.getWindow().getDecorView(), texts);
    // As in the notepad test, the last snackbar in depth-first order is taken as the newest.
    return texts.isEmpty() ? null : texts.get(texts.size() - 1);
  }

  private static void collectSnackbars(View view, List<String> texts) {
    if (view instanceof SnackbarContentLayout) texts.add(((SnackbarContentLayout) view).getMessageView().getText().toString());
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectSnackbars(((ViewGroup) view).getChildAt(i), texts);
    }
  }
}
