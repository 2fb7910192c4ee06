/*
 * Keeps two EditText fields consistent through an offset read from an EntryRepository built on the
 * word count field's context. offset starts at 0, so computeOffset or updateTotal must run for the
 * entry's date before totals mean anything. Each watcher acts only while its own field has focus,
 * so its setText on the other field does not set off the other watcher in turn. getValidWordCount
 * and the two error methods check the fields before saving and report problems with a Snackbar.
 */
package com.priravan.writeometer.entry;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.priravan.writeometer.R;

/**
 * Keeps a day's word count field and its total field in step. The rule is total = offset + word
 * count, where offset comes from getWordCountBefore for the date and novelId.
 */
public class EntryWordCountWatcher {
    private long novelId;
    private EditText wordCountEdit, totalEdit;
    private EntryRepository repository;
    private Context context;
    private int offset;

    public EntryWordCountWatcher(long novelId, EditText wordCount, EditText total) {
        this.novelId = novelId;
        wordCountEdit = wordCount;
        totalEdit = total;

        this.context = wordCount.getContext();
        this.repository = new EntryRepository(context);
    }

    /**
     * Refreshes only offset; unlike updateTotal, neither field is rewritten.
     */
    public void computeOffset(org.joda.time.DateTime date) {
        offset = this.repository.getWordCountBefore(date, novelId);
    }

    /**
     * Recomputes offset for the date and writes offset plus the current word count into the total
     * field. An empty or non-numeric word count counts as 0, so offset 1200 and word count 300
     * give 1500.
     */
    public void updateTotal(org.joda.time.DateTime date) {
        offset = this.repository.getWordCountBefore(date, novelId);
        int current = getWordCount();
        int total = offset + current;
        setTotal(total);
    }

    /**
     * Watch the word count field for updates that may require updates of the total.
     */
    public void watchWordCount() {
        wordCountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made by code while the user is typing in the total field return here,
                // which stops the two watchers from triggering each other.
                if (!wordCountEdit.isFocused()) {
                    return;
                }

                if (s.length() > 0) {
                    try {
                        int newWords = Integer.parseInt(s.toString());

                        // The setText that clamps the value re-enters this method with 50000,
                        // which passes the check, so the recursion stops after one step.
                        if (newWords > 50000) {
                            newWords = 50000;
                            wordCountEdit.setText(String.valueOf(newWords));
                        }

                        int total = addOffset(newWords);

                        // A negative total means the entered count is below -offset. For example,
                        // offset 100 and -150 give -50, so the total becomes 0 and the word count
                        // is replaced with 0 - offset, which is -100.
                        if (total < 0) {
                            total = 0;
                            newWords = subtractOffset(0);

                            wordCountEdit.setText(String.valueOf(newWords));
                        }

                        totalEdit.setText(String.valueOf(total));
                    } catch (NumberFormatException e) {
                        // Text that does not parse, such as a lone minus sign or a number beyond
                        // int range, clears the total.
                        totalEdit.setText("");
                    }
                } else { // default to the previous entries so far if the word count is empty
                    totalEdit.setText(String.valueOf(offset));
                }
            }
        });
    }

    /**
     * Watch the total field for updates to reflect in the word count field.
     */
    public void watchTotal() {
        totalEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (!totalEdit.isFocused()) {
                    return;
                }

                if (s.length() > 0) {
                    try {
                        int totalWords = Integer.parseInt(s.toString());
                        // The word count is the total minus offset; offset 1200 and total 1500
                        // give 300.
                        int wordCount = subtractOffset(totalWords);

                        // Clamping also rewrites the total to offset + 50000. That setText
                        // re-enters this watcher, where the recomputed count is exactly 50000 and
                        // is not clamped again.
                        if (wordCount > 50000) {
                            wordCount = 50000;
                            totalWords = addOffset(wordCount);
                            totalEdit.setText(String.valueOf(totalWords));
                        }

                        wordCountEdit.setText(String.valueOf(wordCount));
                    } catch (NumberFormatException e) {
                        wordCountEdit.setText("");
                    }
                } else {
                    // Clearing the total clears the word count. The other watcher instead falls
                    // back to showing offset.
                    wordCountEdit.setText("");
                }
            }
        });
    }

    /**
     * Empty or non-numeric text reads as 0, so callers get a number without validation.
     */
    public int getWordCount() {
        int value;
        try {
            value = Integer.parseInt(wordCountEdit.getText().toString());
        } catch(NumberFormatException e) {
            value = 0;
        }

        return value;
    }

    /**
     * Adds the current offset to the given value.
     * @param value The number to add the offset to.
     * @return The resulting value.
     */
    private int addOffset(int value) {
        return offset + value;
    }

    /**
     * Subtracts the current offset from the given value.
     * @param value The number to subtract the offset from.
     * @return The resulting value.
     */
    private int subtractOffset(int value) {
        return value - offset;
    }

    public void setWordCount(int count) {
        wordCountEdit.setText(String.valueOf(count));
    }

    public void setTotal(int count) {
        totalEdit.setText(String.valueOf(count));
    }

    public EntryRepository getRepository() {
        return repository;
    }

    /**
     * Returns null after showing an error when the total is negative or either field fails to
     * parse. Both parses share one try, so an unparsable total also shows the word count error
     * rather than the total error.
     */
    @Nullable
    public Integer getValidWordCount() {
        try {
            int words = Integer.parseInt(wordCountEdit.getText().toString());
            int total = Integer.parseInt(totalEdit.getText().toString());

            if (total < 0) {
                showTotalError();
                return null;
            } else {
                return words;
            }

        } catch (NumberFormatException e) {
            showWordCountError();
        }

        return null;
    }

    void showWordCountError() {
        Snackbar.make(wordCountEdit, context.getString(R.string.entryWcToast), Snackbar.LENGTH_SHORT).show();
        wordCountEdit.requestFocus();
    }

    void showTotalError() {
        Snackbar.make(totalEdit, context.getString(R.string.entryTotalToast), Snackbar.LENGTH_SHORT).show();
        totalEdit.requestFocus();
    }
}
