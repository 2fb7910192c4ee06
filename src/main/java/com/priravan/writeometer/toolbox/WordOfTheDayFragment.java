/*
 * Shows a word of the day for one date and lets the user page back to FIRST_WOD_DATE or forward to
 * today. Each date is fetched on a background WordLoadTask and drawn by showWord. showWord sets
 * currentDate and wordOfTheDay, picks an entry animation from the direction of travel, and fills
 * the definitions and examples cards through a ResultsRenderer. State moves through the
 * instance-state bundle (date in onCreate, word in onActivityCreated) and the preferences cache
 * read by loadCachedWord. It also moves through needsRefresh, which onStart checks to decide
 * whether to fetch today.
 */
package com.priravan.writeometer.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.NetworkUtils;
import com.wordnik.client.common.ApiException;
import com.wordnik.client.common.JsonUtil;
import com.wordnik.client.model.SimpleDefinition;
import com.wordnik.client.model.SimpleExample;
import com.wordnik.client.model.WordOfTheDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Shows one word of the day with its definitions and examples, and steps back or forward one date
 * at a time. Only the word fetched for new LocalDate() is written to the "ToolboxData" preferences.
 */
public class WordOfTheDayFragment extends BaseFragment {
    private static final String TAG = "WordOfTheDayFragment";

    // earliest date that can be navigated to
    private static final LocalDate FIRST_WOD_DATE =
            LocalDate.parse("2009-08-10");

    /**
     * Used for the saved-state date, the cached date and the date string sent to getWordOfTheDay,
     * so all three round-trip through parseLocalDate.
     */
    private static final DateTimeFormatter isoDateFormatter =
            DateTimeFormat.forPattern("yyyy-MM-dd");

    /**
     * A locale-dependent medium-length style, used only for the visible date label.
     */
    private static final DateTimeFormatter displayDateFormatter =
            DateTimeFormat.mediumDate();

    @Bind(R.id.progress_bar) View mProgressBar;
    @Bind(R.id.slide_in_content) View mSlideInContent;
    @Bind(R.id.navigation_next) TextView mTvNext;
    @Bind(R.id.navigation_date) TextView mTvDate;
    @Bind(R.id.wod_definition_linear_layout) LinearLayout mDefinitionsLayout;
    @Bind(R.id.wod_examples_linear_layout) LinearLayout mExamplesLayout;
    @Bind(R.id.wod_definitions_card) CardView mDefinitionsCard;
    @Bind(R.id.wod_examples_card) CardView mExamplesCard;

    /**
     * A single mapper from JsonUtil serializes the word for both the bundle and the preferences
     * cache.
     */
    private final ObjectMapper jsonMapper;

    /**
     * Starts true, so a fragment with no usable saved or cached word fetches today in onStart. It
     * is cleared when a word is restored, found cached for today, or loaded.
     */
    private boolean needsRefresh = true;
    private ResultsRenderer viewBuilder;
    private SharedPreferences prefs;
    private WordOfTheDay wordOfTheDay;
    /**
     * The date last passed to showWord (set even when that call draws nothing), or the one
     * restored in onCreate. The navigation buttons step from it.
     */
    private LocalDate currentDate;

    public WordOfTheDayFragment() {
        jsonMapper = JsonUtil.getJsonMapper();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here because it needs the attached activity's inflater.
        viewBuilder = new ResultsRenderer(getActivity().getLayoutInflater());

        prefs = getActivity().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);
        // Only the date is restored here. The word itself is read back from the same bundle in
        // onActivityCreated.
        if (savedInstanceState != null) {
            String savedDate = savedInstanceState.getString("wod_date");
            if (savedDate != null) {
                currentDate = isoDateFormatter.parseLocalDate(savedDate);
            }
        }
    }

    /**
     * Stores the date, the word as JSON and two visibilities so the screen can be rebuilt without
     * another fetch. The view fields can be null here because ButterKnife.unbind in onDestroyView clears them.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (currentDate != null) {
            outState.putString("wod_date", isoDateFormatter.print(currentDate));
        }

        if (wordOfTheDay != null) {
            outState.putString("word_of_the_day", toJson(wordOfTheDay));
        }

        if (mTvNext != null) {
            outState.putInt("nextVisibility", mTvNext.getVisibility());
        }

        if (mSlideInContent != null) {
            outState.putInt("contentVisibility", mSlideInContent.getVisibility());
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.toolbox_word_of_the_day, container, false);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            // Restores the two visibilities saved in onSaveInstanceState. INVISIBLE and GONE are
            // the fallbacks when a key is missing.
            mTvNext.setVisibility(savedInstanceState.getInt("nextVisibility", View.INVISIBLE));
            mSlideInContent.setVisibility(savedInstanceState.getInt("contentVisibility", View.GONE));
        }
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // After this, the view fields stay null until the next onCreateView.
        ButterKnife.unbind(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            String wodJson = savedInstanceState.getString("word_of_the_day", null);
            // fromJson returns null for both a missing key and a parse failure, and either case
            // leads to a fetch of today in onStart.
            wordOfTheDay = fromJson(wodJson);
            // only refresh if the savedInstanceState doesn't have the word set
            needsRefresh = wordOfTheDay == null;

            // The shown date comes from the word's own publish date, not the saved wod_date.
            // showWord overwrites currentDate with it, or with null when there is no word.
            LocalDate publishDate = parsePublishDate(wordOfTheDay);
            showWord(wordOfTheDay, publishDate);
        } else {
            // A fresh start with no bundle falls back to the preferences cache.
            loadCachedWord();
        }
    }

    private void loadCachedWord() {
        // Reads the two keys that cacheWord writes. Both must be present to show anything;
        // otherwise today is fetched.
        String savedDate = prefs.getString("wod_date", null);
        LocalDate publishDate = null;
        if (savedDate != null) {
            publishDate = isoDateFormatter.parseLocalDate(savedDate);
        }

        String savedWord = prefs.getString("wod_text", null);
        if (publishDate != null && savedWord != null) {
            WordOfTheDay wod = fromJson(savedWord);
            showWord(wod, publishDate);

            // showWord has just set currentDate to the cached date. So this refetches unless the
            // JSON parsed and that date equals new LocalDate().
            needsRefresh = wod == null ||
                    !new LocalDate().equals(currentDate);
        } else {
            needsRefresh = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Hidden on every start. A WordLoadTask shows it in onPreExecute and hides it again in
        // onPostExecute.
        mProgressBar.setVisibility(View.GONE);

        if (needsRefresh) {
            // Always requests new LocalDate(), whatever date was shown before.
            fetchToday();
        }
    }

    void fetchToday() {
        fetchWordForDate(new LocalDate());
    }

    @OnClick(R.id.navigation_previous)
    void showPreviousDay() {
        // With no word shown yet, the step back starts from new LocalDate().
        final LocalDate shownDate = (currentDate != null) ? currentDate : new LocalDate();

        // there is no word of the day before that day
        boolean shouldFetch = shownDate.isAfter(FIRST_WOD_DATE);
        // If the shown date is one day after FIRST_WOD_DATE, FIRST_WOD_DATE is fetched; if it
        // equals FIRST_WOD_DATE, nothing is fetched. The event is tracked either way.
        if (shouldFetch) {
            fetchWordForDate(shownDate.minusDays(1));
        }

        trackEvent(new HitBuilders.EventBuilder("toolbox", "previous wod"));
    }

    @OnClick(R.id.navigation_next)
    void showNextDay() {
        // there is no word of the day after today
        boolean shouldFetch = currentDate != null &&
                currentDate.isBefore(new LocalDate());
        // With no date shown, or with today already shown, nothing is fetched, but the event below
        // is still tracked. Otherwise the day after currentDate is requested.
        if (shouldFetch) {
            fetchWordForDate(currentDate.plusDays(1));
        }

        trackEvent(new HitBuilders.EventBuilder("toolbox", "next wod"));
    }

    private void fetchWordForDate(LocalDate targetDate) {
        // Only checks for a network up front. A request that fails is reported later from
        // onPostExecute.
        boolean hasConnection = NetworkUtils.isNetworkAvailable(getActivity());
        if (hasConnection) {
            new WordLoadTask(targetDate).execute();
        } else {
            showRetrySnackbar(R.string.error_network, targetDate);
        }
    }

    private void showRetrySnackbar(int message, final LocalDate targetDate) {
        // The retry action repeats the same target date and, like every fetch, checks the network
        // again first.
        Snackbar.make(mSlideInContent, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        fetchWordForDate(targetDate);
                    }})
                .show();
    }

    private void showWord(WordOfTheDay wordOfTheDay, LocalDate publishDate) {
        // Captured before being overwritten so the animation choice can compare the old and new
        // dates.
        final LocalDate previousDate = this.currentDate;
        this.currentDate = publishDate;
        this.wordOfTheDay = wordOfTheDay;

        // A null word or date leaves the screen unchanged, but currentDate and wordOfTheDay have
        // already been replaced above.
        if (wordOfTheDay == null ||
                publishDate == null) {
            return;
        }

        // lets animate!
        EntryAnimation entryAnimation;
        // A later date slides in from the right and an earlier one from the left. The first word
        // shown, or a redraw of the same date, fades in.
        if (previousDate == null || previousDate.equals(publishDate)) {
            entryAnimation = EntryAnimation.FADE_IN;
        } else if (previousDate.isBefore(publishDate)) {
            entryAnimation = EntryAnimation.FROM_RIGHT;
        } else {
            entryAnimation = EntryAnimation.FROM_LEFT;
        }

        updateNextButton(publishDate);

        String dateString = displayDateFormatter.print(this.currentDate);
        mTvDate.setText(dateString);

        showDefinitions(wordOfTheDay);
        showExamples(wordOfTheDay);

        mSlideInContent.setVisibility(View.VISIBLE);
        mSlideInContent.startAnimation(entryAnimation.getAnimation());
    }

    private void updateNextButton(LocalDate targetDate) {
        boolean isBeforeToday = targetDate.isBefore(new LocalDate());

        // INVISIBLE hides the button on today or later while keeping its place in the layout.
        mTvNext.setVisibility(isBeforeToday ? View.VISIBLE : View.INVISIBLE);
    }

    private void showDefinitions(WordOfTheDay wordOfTheDay) {
        boolean hasDefinitions = wordOfTheDay != null
                && wordOfTheDay.getDefinitions() != null
                && wordOfTheDay.getDefinitions().size() != 0;
        if (hasDefinitions) {
            mDefinitionsCard.setVisibility(View.VISIBLE);
        } else {
            mDefinitionsCard.setVisibility(View.GONE);
            return;
        }

        // Cleared before each redraw, so switching days replaces the rows instead of adding to
        // them.
        mDefinitionsLayout.removeAllViews();
        List<SimpleDefinition> definitions = wordOfTheDay.getDefinitions();

        viewBuilder.addWordHeader(wordOfTheDay.getWord(), mDefinitionsLayout);
        // Numbers run on across groups, and groups come out in unspecified HashMap order. For
        // example, two nouns and one verb give 1 and 2 under the first heading and 3 under the
        // second, if nouns come first.
        int numbering = 1;

        Map<String, List<SimpleDefinition>> groupedDefinitions = groupByPartOfSpeech(definitions);
        for (Map.Entry<String, List<SimpleDefinition>> entry : groupedDefinitions.entrySet()) {
            String key = entry.getKey();
            viewBuilder.addPartOfSpeech(key, mDefinitionsLayout);

            for (SimpleDefinition current : entry.getValue()) {
                String definition = current.getText();
                // Definitions without text are skipped and take no number.
                if (definition != null) {
                    viewBuilder.addDefinition(definition, numbering++, mDefinitionsLayout);
                }
            }
        }

        String note = wordOfTheDay.getNote();
        // The note is passed on even when null; addNote decides what to draw then.
        viewBuilder.addNote(note, mDefinitionsLayout);
    }

    private Map<String, List<SimpleDefinition>> groupByPartOfSpeech(List<SimpleDefinition> definitions) {
        Map<String, List<SimpleDefinition>> groups = new HashMap<>();
        for (SimpleDefinition d : definitions) {
            String partOfSpeech = d.getPartOfSpeech();
            // A null part of speech is a valid HashMap key, so such definitions form their own
            // group.
            List<SimpleDefinition> definitionList = groups.get(partOfSpeech);
            if (definitionList == null) {
                definitionList = new ArrayList<>();
                groups.put(partOfSpeech, definitionList);
            }

            definitionList.add(d);
        }

        return groups;
    }

    private void showExamples(WordOfTheDay wordOfTheDay) {
        boolean hasExamples = wordOfTheDay != null
                && wordOfTheDay.getExamples() != null
                && wordOfTheDay.getExamples().size() >= 1;
        if (hasExamples) {
            mExamplesCard.setVisibility(View.VISIBLE);
        } else {
            mExamplesCard.setVisibility(View.GONE);
            return;
        }

        mExamplesLayout.removeAllViews();

        viewBuilder.addExamplesHeader(mExamplesLayout);

        final List<SimpleExample> examples = wordOfTheDay.getExamples();
        final int numExamples = examples.size();
        // Unlike definitions, examples are neither grouped nor numbered and keep the list's order.
        for (int i = 0; i < numExamples; ++i) {
            SimpleExample currentExample = examples.get(i);
            viewBuilder.addExample(wordOfTheDay.getWord(),
                    currentExample.getText(),
                    currentExample.getTitle(),
                    mExamplesLayout,
                    this);
        }

        viewBuilder.addExamplesFooter(mExamplesLayout);
    }

    //****************************************************
    // Utility Methods
    //****************************************************
    @Nullable private String toJson(WordOfTheDay wordOfTheDay) {
        if (wordOfTheDay == null) {
            return null;
        }

        // A serialization failure is logged and becomes null. onSaveInstanceState then stores a
        // null string, and cacheWord writes nothing.
        String wodJson = null;
        try {
            wodJson = jsonMapper.writeValueAsString(wordOfTheDay);
        } catch (JsonProcessingException e) {
            Logger.error(TAG, "wod json", e);
        }

        return wodJson;
    }

    @Nullable private WordOfTheDay fromJson(@Nullable String wordOfTheDayJson) {
        if (wordOfTheDayJson == null) {
            return null;
        }

        WordOfTheDay wordOfTheDay = null;
        try {
            // Any IOException, including malformed JSON, is logged and yields null instead of
            // propagating.
            wordOfTheDay = jsonMapper.readValue(wordOfTheDayJson, WordOfTheDay.class);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "wod from json", e);
        }

        return wordOfTheDay;
    }

    @Nullable private LocalDate parsePublishDate(@Nullable WordOfTheDay wordOfTheDay) {
        if (wordOfTheDay == null) {
            return null;
        }

        // Keeps only the calendar date of the word's publish date, read from its fields in the
        // default time zone.
        return LocalDate.fromDateFields(wordOfTheDay.getPublishDate());
    }

    @OnClick(R.id.wordnik_badge) void onWordnikBadgeClicked() {
        // Passes null when no word is loaded; openWordnikPage decides how to handle that.
        openWordnikPage(wordOfTheDay != null ? wordOfTheDay.getWord() : null);
    }

    //****************************************************
    // AsyncTask
    //****************************************************
    private class WordLoadTask extends AsyncTask<Void, Void, WordOfTheDay> {
        /**
         * The requested date. It is used for the API call, for caching when it is today, for the
         * retry action, and as the shown date, since showWord receives it instead of the word's
         * publish date.
         */
        private final LocalDate date;

        private WordLoadTask(LocalDate date) {
            this.date = date;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override protected WordOfTheDay doInBackground(Void... voids) {
            Logger.debug(TAG, "Retrieving Wod for: " + date);

            final String dateString = isoDateFormatter.print(date);
            WordOfTheDay wordOfTheDay = null;
            try {
                // An ApiException is logged and becomes null, which onPostExecute reports with the
                // connectivity message and a retry action.
                wordOfTheDay = getWordsApi().getWordOfTheDay(dateString);
            } catch (ApiException e) {
                Logger.error(TAG, "WoD task", e);
            }
            return wordOfTheDay;
        }

        @Override protected void onPostExecute(WordOfTheDay wordOfTheDay) {
            // When isReadyForData() is false, the result is dropped and the progress bar is left
            // visible.
            if (!isReadyForData()) {
                return;
            }

            mProgressBar.setVisibility(View.GONE);
            if (wordOfTheDay == null) {
                showRetrySnackbar(R.string.toolbox_error_connectivity, date);
            } else if (TextUtils.isEmpty(wordOfTheDay.getWord())) {
                // A result whose word text is null or empty counts as a failure, with its own
                // message and a retry action.
                showRetrySnackbar(R.string.toolbox_error_null_word, date);
            } else {
                // Only the word for new LocalDate() is cached. loadCachedWord checks for this same date
                // before skipping a refetch.
                if (date.equals(new LocalDate())) {
                    cacheWord(wordOfTheDay);
                }
                // A shown word, of any day, is kept when the screen starts again.
                needsRefresh = false;
                // Passing the requested date keeps currentDate equal to the requested day, so the
                // next and previous steps start from it.
                showWord(wordOfTheDay, date);
            }
        }

        private void cacheWord(WordOfTheDay wordOfTheDay) {
            String jsonText = toJson(wordOfTheDay);
            if (jsonText != null) {
                // The date and the JSON go in one apply, so the two keys that loadCachedWord reads
                // are written together. A failed serialization leaves the old cache in place.
                prefs.edit()
                        .putString("wod_date", isoDateFormatter.print(date))
                        .putString("wod_text", jsonText)
                        .apply();
            }
        }


    }
}
