package com.priravan.writeometer.novel;

import android.graphics.Color;

import com.priravan.writeometer.R;

/**
 * An image and colours to theme the novel views.
 */
public enum JacketTheme {
  /**
   * NOJACKET carries -1 instead of a drawable, so callers must check for it before loading an
   * image. Stored indexes are 0, then 10 to 15; renumbering breaks saved rows.
   */
  NOJACKET(0, R.string.novel_cover_name_none, -1,
      Color.parseColor("#558b2f"), Color.parseColor("#33691e")),
  RED(10, R.string.novel_cover_name_red, R.drawable.cover_red_messy_desk,
      Color.parseColor("#510C0D"), Color.parseColor("#C81F25")),
  ORANGE(11, R.string.novel_cover_name_orange, R.drawable.cover_orange_flying_books,
      Color.parseColor("#bf360c"), Color.parseColor("#FF4912")),
  YELLOW(12, R.string.novel_cover_name_yellow, R.drawable.cover_yellow_bauhaus,
      Color.parseColor("#af7b00"), Color.parseColor("#FDB302")),
  GREEN(13, R.string.novel_cover_name_Green, R.drawable.cover_green_book_jungle,
      Color.parseColor("#3D6422"), Color.parseColor("#5E9B34")),
  BLUE(14, R.string.novel_cover_name_Blue, R.drawable.cover_blue_messy_desk,
      Color.parseColor("#24555E"), Color.parseColor("#45A4B6")),
  INDIGO(15, R.string.novel_cover_name_Indigo, R.drawable.cover_viridis_willow,
      Color.parseColor("#4a148c"), Color.parseColor("#8B4BE0"));

  // The integer value for the theme, for serialisation.
  // *DO NOT CHANGE.*
  private final int index;

  // The resource for the theme name
  private int nameRes;

  // The resource for the drawable image, if any.
  // *DO NOT CHANGE.*
  private final int drawableRes;

  // Primary background colour
  private int primaryColor;

  // And much more obvious foreground colour
  private int accentColor;

  /**
   * The colours are parsed once when the enum initialises. A malformed hex string would throw
   * there and leave every constant unusable.
   */
  JacketTheme(int index, int nameRes, int drawableRes, int primaryColor, int accentColor) {
    this.index = index;
    this.nameRes = nameRes;
    this.drawableRes = drawableRes;
    this.primaryColor = primaryColor;
    this.accentColor = accentColor;
  }

  /** The serialisation integer for this theme. */
  public int getIndex() {
    return index;
  }

  /** The drawable resource for the cover. */
  public int getDrawableRes() {
    return drawableRes;
  }

  /** The resource for the theme name. */
  public int getNameRes() {
    return nameRes;
  }

  /** The primary background colour. */
  public int getPrimaryColor() {
    return primaryColor;
  }

  /** The foreground colour. */
  public int getAccentColor() {
    return accentColor;
  }

  /**
   * Matching is explicit per constant. A new constant needs its own branch here, or it will be
   * read back as NOJACKET.
   */
  public static JacketTheme fromIndex(int index) {
    if (index == NOJACKET.getIndex()) {
      return NOJACKET;
    }
    if (index == RED.getIndex()) {
      return RED;
    }
    if (index == ORANGE.getIndex()) {
      return ORANGE;
    }
    if (index == YELLOW.getIndex()) {
      return YELLOW;
    }
    if (index == GREEN.getIndex()) {
      return GREEN;
    }
    if (index == BLUE.getIndex()) {
      return BLUE;
    }
    if (index == INDIGO.getIndex()) {
      return INDIGO;
    }
    // Unmatched indexes, including 1 to 9, fall back to no jacket rather than failing.
    return NOJACKET;
  }
}
