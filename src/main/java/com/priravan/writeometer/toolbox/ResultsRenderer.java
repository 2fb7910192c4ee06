/*
 * Each add method inflates a row without attaching it, sets its text and appends it to the given
 * LinearLayout, so rows appear in the order the methods are called. Example rows get bold and
 * italic spans. Word lists become links that call back into the dictionary lookup.
 */
package com.priravan.writeometer.toolbox;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priravan.writeometer.R;

/**
 * Adds the rows of a dictionary, thesaurus or word-of-the-day card to the card's LinearLayout.
 */
public class ResultsRenderer {
    private final LayoutInflater inflater;

    public ResultsRenderer(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void addWordHeader(String word, LinearLayout layout) {
        addRow(R.layout.toolbox_result_header, word, layout);
    }

    /** Nothing is added for a null part of speech. */
    public void addPartOfSpeech(String partOfSpeech, LinearLayout layout) {
        if (partOfSpeech != null) addRow(R.layout.toolbox_result_part_of_speech, partOfSpeech, layout);
    }

    public void addDefinition(String text, int number, LinearLayout layout) {
        // Number 3 with "a large whale" shows as "3. a large whale".
        addRow(R.layout.toolbox_result_text, number + ". " + text, layout);
    }

    public void addText(String text, LinearLayout layout) {
        addRow(R.layout.toolbox_result_text, text, layout);
    }

    /** Nothing is added for a null note. */
    public void addNote(String note, LinearLayout layout) {
        if (note != null) addRow(R.layout.toolbox_result_text, note, layout);
    }

    public void addExamplesHeader(LinearLayout layout) {
        // Inflating against the layout without attaching it applies the parent's layout params;
        // addView then attaches it exactly once.
        layout.addView(inflater.inflate(R.layout.toolbox_result_examples_header, layout, false));
    }

    /** The example, and under it in smaller italics its title; the word is set in bold. */
    public void addExample(String word, String text, String title, LinearLayout layout, BaseFragment host) {
        final SpannableStringBuilder example = new SpannableStringBuilder(text);
        // The search ignores case and finds only the first match. A null word, a null text or no
        // match gives -1, and then nothing is bolded.
        int start = word == null || text == null ? -1 : text.toLowerCase().indexOf(word.toLowerCase());
        if (start >= 0) {
            example.setSpan(new StyleSpan(Typeface.BOLD), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (title != null) {
            // append returns the builder, so its length after the newline is where the title
            // starts. For "Call me Ishmael." (16 chars), titleStart is 17.
            int titleStart = example.append('\n').length();
            example.append(title);
            example.setSpan(new StyleSpan(Typeface.ITALIC), titleStart, example.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Both spans cover only the title, which shows in italics at 0.8 times the text size.
            example.setSpan(new RelativeSizeSpan(0.8f), titleStart, example.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        addRow(R.layout.toolbox_result_text, example, layout);
    }

    public void addExamplesFooter(LinearLayout layout) {
        addFooter(layout);
    }

    public void addRelationshipTitle(String type, LinearLayout layout) {
        addRow(R.layout.toolbox_result_part_of_speech, type, layout);
    }

    /** Each comma-separated word becomes a link that looks it up in the dictionary. */
    public void addWords(CharSequence words, LinearLayout layout) {
        // The row is added first so its text colour can be read for the link spans; the plain text
        // is then replaced by the spanned copy.
        final TextView view = addRow(R.layout.toolbox_result_text, words, layout);
        final SpannableStringBuilder text = new SpannableStringBuilder(words);
        int start = 0;
        for (String word : words.toString().split(", ")) {
            text.setSpan(new WordLinkSpan(word, view.getCurrentTextColor()), start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Moves past the word and the two-character ", " separator. For "big, large", "big"
            // spans 0–3, then start becomes 5 and "large" spans 5–10.
            start += word.length() + 2;
        }
        view.setText(text);
        // Without LinkMovementMethod, taps on the TextView never reach the link spans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void addFooter(LinearLayout layout) {
        layout.addView(inflater.inflate(R.layout.toolbox_result_footer, layout, false));
    }

    private TextView addRow(int layoutRes, CharSequence text, LinearLayout layout) {
        final TextView view = (TextView) inflater.inflate(layoutRes, layout, false);
        view.setText(text);
        layout.addView(view);
        return view;
    }
}
