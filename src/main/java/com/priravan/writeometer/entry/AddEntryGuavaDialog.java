/*
 * A dialog with a stepper for the number of guavas, kept between 0 and 9. It also shows a
 * suggested count, worked out from the session's word count or duration depending on the guava
 * mode stored in the "Userdata" preferences. newInstance packs the starting count, count unit,
 * word count and duration into the arguments. onCreate loads the settings and rebuilds the count
 * unit, onCreateView binds the views, and onViewCreated restores the count and fills in the
 * message. The chosen count and whether the explanation is visible are saved across recreation. On
 * done, the count is handed to the host activity through GuavaListener.
 */
package com.priravan.writeometer.entry;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.priravan.writeometer.R;
import com.priravan.writeometer.novel.CountUnit;
import com.priravan.writeometer.settings.GuavaSettings;

/**
 * A dialog that has a guava counter to allow the user to decide how many guavas they feel they
 * deserve for their session.
 */
public class AddEntryGuavaDialog extends DialogFragment {
    /**
     * numGuavasKey is used in both the arguments bundle and the saved state. hasExplanationKey is
     * used only in the saved state.
     */
    private static String numGuavasKey = "num_guavas";
    private static String hasExplanationKey = "has_explanation";
    private static String wordCountKey = "word_count";
    private static String durationKey = "duration";
    private static String countTypeKey = "count_type";

    // Model: explanatory message
    private CountUnit countType;
    /**
     * Built in onCreate from the "Userdata" preferences. goalMode is read only once at that point,
     * so a preference change made while the dialog is open takes effect only when the dialog is
     * recreated.
     */
    private GuavaSettings goalSettings;
    private GuavaSettings.GuavaMode goalMode;

    // State
    private int guavaCount;

    // Bound views
    @Bind(R.id.entry_guavas_value) EditText mGuavasEditText;
    @Bind(R.id.entry_guavas_message_container) View mMessageContainer;
    @Bind(R.id.entry_guavas_message) TextView mMessageTv;
    @Bind(R.id.entry_guavas_explanation) TextView mExplanationTv;
    @Bind(R.id.entry_guavas_why_btn) View mExplanationBtn;

    /**
     * The count unit is stored as its index and turned back into a CountUnit in onCreate. A
     * negative word count or duration later makes updateMessage hide the suggestion for that mode.
     */
    public static AddEntryGuavaDialog newInstance(int guavaCount, CountUnit countType,
                                                  int wordCount, int durationMinutes) {
        AddEntryGuavaDialog dialog = new AddEntryGuavaDialog();

        Bundle args = new Bundle();
        args.putInt(numGuavasKey, guavaCount);
        args.putInt(countTypeKey, countType.getIndex());
        args.putInt(wordCountKey, wordCount);
        args.putInt(durationKey, durationMinutes);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences userPrefs = getContext().getSharedPreferences("Userdata", Context.MODE_PRIVATE);

        // Get the configuration settings and prepare the explanatory message

        this.goalSettings = new GuavaSettings(userPrefs);
        this.goalMode = this.goalSettings.getGuavaMode();

        // This must be set before onViewCreated, because buildWordCountMessage needs it to pick
        // the unit's plural term.
        this.countType = CountUnit.fromIndex(getArguments().getInt(countTypeKey));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.entry_add_guavas_dialog, container);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Fill in the message; check if it was already visible
        if (savedInstanceState != null) {
            // After recreation, the saved count replaces the argument value, so stepper changes
            // survive rotation. If the explanation was visible when state was saved, it is rebuilt
            // and shown again.
            guavaCount = savedInstanceState.getInt(numGuavasKey);

            if (savedInstanceState.getBoolean(hasExplanationKey)) {
                showExplanation();
            }
        } else  {
            // On a first show, the starting count comes from the arguments and defaults to 0 if it
            // is absent.
            guavaCount = getArguments().getInt(numGuavasKey, 0);
        }

        mGuavasEditText.setText(String.valueOf(guavaCount));
        getDialog().setTitle(getString(R.string.entry_choose_guavas_dialog_title));

        // The suggestion is never saved; it is rebuilt from the original arguments every time the
        // view is created.
        updateMessage(getArguments().getInt(wordCountKey), getArguments().getInt(durationKey));
    }

    /**
     * Picks the message builder from goalMode and feeds it the value that mode depends on. A
     * negative input hides both the message container and the why button, while a valid input only
     * sets the text and leaves visibility as the layout defines it. Any mode other than these two
     * throws AssertionError.
     */
    private void updateMessage(int wordCount, int durationMinutes) {
        if (this.goalMode == GuavaSettings.GuavaMode.WORD_COUNT) {
            if (wordCount < 0) {
                // The word count is invalid
                mMessageContainer.setVisibility(View.GONE);
                mExplanationBtn.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder messageBuilder = buildWordCountMessage(wordCount);
                mMessageTv.setText(messageBuilder);
            }

        } else if (this.goalMode == GuavaSettings.GuavaMode.SESSION) {
            if (durationMinutes < 0) {
                mMessageContainer.setVisibility(View.GONE);
                mExplanationBtn.setVisibility(View.GONE);
            } else {
                SpannableStringBuilder messageBuilder = buildDurationMessage(durationMinutes);
                mMessageTv.setText(messageBuilder);
            }

        } else {
            throw new AssertionError();
        }
    }

    /**
     * The count term uses the count unit's plural resource, with wordCount choosing the plural
     * form and also filling the number. The suggestion comes from goalSettings.guavasForCount for
     * that unit.
     */
    private SpannableStringBuilder buildWordCountMessage(int wordCount) {
        // FIXME Do not hardcode max guavas
        String countTerm = getResources().getQuantityString(countType.getSingularRes(),
                wordCount, wordCount);
        int autoGuavas = this.goalSettings.guavasForCount(countType, wordCount);
        // The suggestion is capped at 9, the same ceiling addGuavas enforces. A result of 12 guavas
        // is shown as 9.
        if (autoGuavas > 9) {
            autoGuavas = 9;
        }
        String autoCountTerms = getResources().getQuantityString(R.plurals.guava,
                autoGuavas, autoGuavas);

        String messageTemplate = getResources().getString(R.string.entry_compute_deserved_guavas_from_wordcount);
        // The template receives the count term first and the guava term second. The bold span
        // starts at message length minus guava term length minus 2, so a 50-character message with
        // an 8-character guava term is bold from index 40 to 50.
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(
                String.format(messageTemplate, countTerm, autoCountTerms));

        // Bold the trailing guava count
        messageBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                messageBuilder.length() - autoCountTerms.length() - 2,
                messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return messageBuilder;
    }

    /**
     * Mirrors buildWordCountMessage, but uses the minute plural for the duration and
     * goalSettings.sessionsFor for the suggested guavas.
     */
    private SpannableStringBuilder buildDurationMessage(int durationMinutes) {
        String durationTerm = getResources().getQuantityString(R.plurals.minute,
                durationMinutes, durationMinutes);

        // FIXME Do not hardcode max guavas!
        int autoGuavas = this.goalSettings.sessionsFor(durationMinutes);
        // Capped to match addGuavas's ceiling; for example, sessionsFor returning 11 is shown as
        // 9.
        if (autoGuavas > 9) {
            autoGuavas = 9;
        }

        String autoCountTerms = getResources().getQuantityString(R.plurals.guava,
                autoGuavas, autoGuavas);

        String messageTemplate = getResources().getString(R.string.entry_compute_deserved_guavas_from_minutes);
        SpannableStringBuilder messageBuilder = new SpannableStringBuilder(
                String.format(messageTemplate, durationTerm, autoCountTerms));

        // Bold the trailing guava count
        messageBuilder.setSpan(new StyleSpan(Typeface.BOLD),
                messageBuilder.length() - autoCountTerms.length() - 2,
                messageBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return messageBuilder;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt(numGuavasKey, guavaCount);

        // Visibility is the only record of whether the why button was pressed; onViewCreated reads
        // this flag back and calls showExplanation again.
        boolean hasExplanation = mExplanationTv.getVisibility() == View.VISIBLE;
        outState.putBoolean(hasExplanationKey, hasExplanation);
    }

    // =============================================================================================
    // Event handlers
    // =============================================================================================

    @OnClick(R.id.entry_guavas_subtract) public void subtractGuavas() {
        // The count never goes below 0 through this button; a press at 0 does nothing.
        if (guavaCount > 0) {
            guavaCount--;
            mGuavasEditText.setText(String.valueOf(guavaCount));
        }
    }

    @OnClick(R.id.entry_guavas_add) public void addGuavas() {
        // The count never goes above 9 through this button, the same ceiling applied to the
        // suggested count.
        if (guavaCount < 9) {
            guavaCount++;
            mGuavasEditText.setText(String.valueOf(guavaCount));
        }
    }

    /**
     * The explanation is made visible before its text is set, then faded to full opacity over 500
     * ms. The same method runs on restore, so the text is rebuilt from the current settings.
     */
    @OnClick(R.id.entry_guavas_why_btn) public void showExplanation() {
        mExplanationTv.setVisibility(View.VISIBLE);

        // Prepare the explanation text and animate it to view
        String explanation = buildExplanation();
        mExplanationTv.setText(explanation);
        mExplanationTv.animate().alpha(1).setDuration(500);
    }

    private String buildExplanation() {
        if (this.goalMode == GuavaSettings.GuavaMode.WORD_COUNT) {
            // Word mode shows the words needed per guava together with their character equivalent
            // from CountUnit.WORDS.toCharacters, both formatted into the preference summary
            // string.
            int wordsToGuava = goalSettings.getGuavaWords();
            int charsToGuava = CountUnit.WORDS.toCharacters(wordsToGuava);
            return getString(R.string.entry_deserved_explanation_by_words)
                    + String.format(getResources().getString(R.string.pref_guava_words_summary),
                    wordsToGuava,
                    charsToGuava);

        } else if (this.goalMode == GuavaSettings.GuavaMode.SESSION) {
            // Session mode shows the pomodoro length, using the minute plural form for that
            // number.
            int pomodoroMinutes = this.goalSettings.getPomodoroDuration();
            return getString(R.string.entry_deserved_explanation_by_duration)
                    + getResources().getQuantityString(R.plurals.minute, pomodoroMinutes, pomodoroMinutes);
        } else {
            throw new AssertionError();
        }
    }

    @OnClick(R.id.entry_guavas_done_btn) public void onDoneClick() {
        // Whatever getActivity() returns must implement GuavaListener, or this cast throws
        // ClassCastException.
        GuavaListener listener = (GuavaListener) getActivity();
        listener.onGuavasSelected(guavaCount);
        // dismissAllowingStateLoss still closes the dialog if the host's state has already been
        // saved, for example when done is tapped just as the activity stops.
        dismissAllowingStateLoss();
    }

    // =============================================================================================
    // GuavaListener
    // =============================================================================================

    public interface GuavaListener {
        /**
         * Called once per done click with the final stepper value, which is between 0 and 9 unless
         * the starting argument was outside that range.
         */
        void onGuavasSelected(int numGuavas);
    }
}
