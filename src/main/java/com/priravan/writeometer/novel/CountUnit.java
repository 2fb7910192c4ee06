package com.priravan.writeometer.novel;

import com.priravan.writeometer.R;

/**
 * The unit of space (words or characters) to use when counting. The
 * unit relationship doesn't have to be strictly 1:x.
 */
public enum CountUnit {
  /**
   * Stored values are 0 for WORDS and 1 for CHARACTERS. fromIndex maps them back, so constants may
   * be reordered, but renumbering breaks rows already saved.
   */
  WORDS(0, R.string.count_words, R.string.count_words_short,
      R.plurals.word, R.plurals.words, R.string.count_written_words) {
    // Example: a 1,000-word goal becomes 6,000 characters.
    @Override
    public int toCharacters(int value) {
      // Roughly 5 characters per word plus 1 for the next space.
      return value * 6;
    }
  },
  CHARACTERS(1, R.string.count_characters, R.string.count_characters_short,
      R.plurals.character, R.plurals.characters, R.string.count_written_characters) {
    @Override
    public int toCharacters(int value) {
      return value;
    }
  };

  public static CountUnit defaultUnit() {
    return WORDS;
  }

  CountUnit(
      int index,
      int titleRes,
      int shortTitleRes,
      int singularRes,
      int pluralRes,
      int descriptionRes) {

    this.index = index;
    this.titleRes = titleRes;
    this.shortTitleRes = shortTitleRes;
    this.singularRes = singularRes;
    this.pluralRes = pluralRes;
    this.descriptionRes = descriptionRes;
  }

  // The index of the unit, for serialisation.
  // *DO NOT CHANGE.*
  private final int index;

  // The resource for the title
  private final int titleRes;

  // The resource for the short title
  private final int shortTitleRes;

  // The resource for the singular form
  private final int singularRes;

  // The resource for the plural form
  private final int pluralRes;

  // The resource for a description
  private final int descriptionRes;

  public int getTitleRes() {
    return titleRes;
  }

  public int getShortTitleRes() {
    return shortTitleRes;
  }

  public int getSingularRes() {
    return singularRes;
  }

  public int getPluralRes() {
    return pluralRes;
  }

  /** How many characters to expect for this number of units. */
  public int toCharacters(int value) {
    // Every constant overrides this, so the base body is reached only by a constant added without
    // its own override.
    throw new AbstractMethodError();
  }

  public int getDescriptionRes() {
    return descriptionRes;
  }

  /** The int index, for serialisation. */
  public int getIndex() {
    return index;
  }

  /** The enum unit from a serialised index number. */
  public static CountUnit fromIndex(int index) {
    if (index == WORDS.getIndex()) {
      return WORDS;
    }
    if (index == CHARACTERS.getIndex()) {
      return CHARACTERS;
    }
    // Any unmatched index falls back to WORDS instead of throwing.
    return defaultUnit();
  }
}
