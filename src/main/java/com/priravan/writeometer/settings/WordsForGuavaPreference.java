/*
 * Edit-text preference for the guava size that accepts only whole numbers from 1 to 50,000. Its
 * summary shows that word count and the matching character count. Rejected input, logged when it
 * is not numeric, leaves the stored value as before.
 */
package com.priravan.writeometer.settings;

import android.content.Context;
import android.support.v7.preference.EditTextPreference;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.typography.Logger;

public class WordsForGuavaPreference extends EditTextPreference {
  private static final String TAG = WordsForGuavaPreference.class.getSimpleName();

  public WordsForGuavaPreference(Context context, AttributeSet attrs, int defStyleAttr,
      int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
  }

  public WordsForGuavaPreference(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public WordsForGuavaPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WordsForGuavaPreference(Context context) {
    super(context);
  }

  @Override
  public void setText(String text) {
    // For example "0", "50001" or "abc" are rejected and the old value stays.
    if (isValidWordCount(text)) {
      String oldText = getText();

      super.setText(text);

      // Notifies only on a real change, so the summary is redrawn with the new count.
      if (!TextUtils.equals(text, oldText)) {
        notifyChanged();
      }
    }
  }

  private boolean isValidWordCount(String text) {
    try {
      // A null text also throws NumberFormatException and is rejected.
      int count = Integer.parseInt(text);
      return count > 0 && count <= 50_000;

    } catch (NumberFormatException e) {
      Logger.error(TAG, "Parsing word count", e);
    }

    return false;
  }

  @Override
  public CharSequence getSummary() {
    int wordCount;

    try {
      wordCount = Integer.parseInt(getText());

    } catch (NumberFormatException e) {
      // An unparsable stored text, including none at all, is summarised as 400 words.
      wordCount = 400;
    }

    int characterCount = CountUnit.WORDS.toCharacters(wordCount);

    return getContext().getString(R.string.pref_guava_words_summary, wordCount, characterCount);
  }
}
