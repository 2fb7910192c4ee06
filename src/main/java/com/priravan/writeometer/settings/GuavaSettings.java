/*
 * Reads the guava mode, pomodoro length and guava word size from shared preferences and turns work
 * into a whole number of guavas. Session mode counts completed pomodoros in the elapsed minutes;
 * word-count mode divides the count by the guava size, converted to characters when counting
 * characters.
 */
package com.priravan.writeometer.settings;

import android.content.SharedPreferences;

import com.priravan.writeometer.novel.CountUnit;

public class GuavaSettings {
  public enum GuavaMode {
    SESSION, WORD_COUNT;

    /**
     * Any string other than "words", including "session", maps to SESSION.
     */
    public static GuavaMode fromPreference(String key) {
      switch (key) {
        case "session":
          return SESSION;

        case "words":
          return WORD_COUNT;
      }

      return SESSION;
    }
  }

  private final SharedPreferences prefs;

  public GuavaSettings(SharedPreferences preferences) {
    prefs = preferences;
  }

  public GuavaMode getGuavaMode() {
    String guavaMode = prefs.getString("guava_mode", "session");

    return GuavaMode.fromPreference(guavaMode); // Defaults to sessions calculation
  }

  /**
   * Session mode uses minutes per pomodoro, for example 100 minutes at 25 gives 4. Word mode
   * divides the count by the guava size.
   */
  public int calculateGuavas(CountUnit type, int count, int minutes) {
    GuavaMode guavaMode = getGuavaMode();
    int guavas;

    switch (guavaMode) {
      case SESSION:
        guavas = sessionsFor(minutes);
        break;

      case WORD_COUNT:
        guavas = guavasForCount(type, count);
        break;

      default:
        throw new AssertionError();
    }

    return guavas;
  }

  public int sessionsFor(int minutes) {
    // Integer division drops partial sessions: 49 minutes at 25 gives 1.
    return minutes / getPomodoroDuration();
  }

  public int getPomodoroDuration() {
    return prefs.getInt("pomodoroDuration", 25);
  }

  public int getGuavaWords() {
    String words = prefs.getString("guava_words", "500");
    return Integer.parseInt(words);
  }

  public int guavasForCount(CountUnit type, int currentCount) {
    int guavaWords = getGuavaWords();

    if (type == CountUnit.CHARACTERS) {
      // Word mode converts the guava size with CountUnit.WORDS.toCharacters() so a character count
      // is compared against characters.
      guavaWords = CountUnit.WORDS.toCharacters(guavaWords);
    }

    // For example 1250 words at 500 gives 2; Math.max lifts a negative count to 0.
    return Math.max(0, currentCount / guavaWords);
  }
}
