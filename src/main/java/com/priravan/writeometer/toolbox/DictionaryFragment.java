/*
 * Looks up a typed word on the Wordnik API and shows its definitions, grouped by part of speech,
 * and its usage examples in two cards. A search can start from the search button, the keyboard's
 * search action or a snackbar retry. attemptWordSearch checks the text, broadcasts it on the
 * EventBus and runs WordSearchTask. The task's result is wrapped in SearchResults, saved to shared
 * preferences as JSON and drawn through ResultsRenderer. onActivityCreated reloads the last saved
 * result so the cards come back after a restart, and between onResume and onPause the fragment
 * copies words selected elsewhere into its search box.
 */
package com.priravan.writeometer.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.NetworkUtils;
import com.wordnik.client.common.ApiInvoker;
import com.wordnik.client.common.JsonUtil;
import com.wordnik.client.model.Definition;
import com.wordnik.client.model.Example;
import com.wordnik.client.model.ExampleSearchResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DictionaryFragment extends BaseFragment  {

    private final static String TAG = "DictionaryFragment";
    /**
     * Assigned only in onActivityCreated, so saving, loading and the badge handler all depend on
     * that callback having run first.
     */
    private SharedPreferences prefs;
    /**
     * Created in onCreate, before any view exists; it appends rows to whichever layout it is
     * passed.
     */
    private ResultsRenderer renderer;

    @Bind(R.id.scroll_view)
    NestedScrollView mScrollView;
    @Bind(R.id.progress_bar)
    View mProgressBar;
    @Bind(R.id.search)
    EditText mTvSearch;
    @Bind(R.id.dictionary_definition_linear_layout)
    LinearLayout mDefinitionsLayout;
    @Bind(R.id.dictionary_examples_linear_layout)
    LinearLayout mExamplesLayout;
    @Bind(R.id.dictionary_definitions_card)
    CardView mDefinitionsCard;
    @Bind(R.id.dictionary_examples_card)
    CardView mExamplesCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        renderer = new ResultsRenderer(getActivity().getLayoutInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.toolbox_dictionary,
                container, false);
        // Must run before mTvSearch is used below; it fills every @Bind field and hooks up both
        // @OnClick methods.
        ButterKnife.bind(this, view);

        mTvSearch.setHint(getString(R.string.toolbox_search_hint_dictionary));

        mTvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes only the search action; any other editor action falls
                // through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    attemptWordSearch();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        prefs = getActivity().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);

        // On the first run nothing has been saved, so this is null and both show methods hide
        // their cards.
        final SearchResults searchResults = loadSavedResults();
        showDefinitions(searchResults);
        showExamples(searchResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields, which is why showResults checks isReadyForData() before it
        // touches any view.
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
        // The fragment must be a child of ToolboxFragment; otherwise the cast or the call fails.
        setSearchText(((ToolboxFragment)getParentFragment()).getSearchWord());

        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister for events
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread because it writes to the EditText. attemptWordSearch posts this same
     * event while the fragment is registered, so the fragment also gets its own search word back.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSelected(final WordSelectedEvent event) {
        setSearchText(event.word);
    }

    private void setSearchText(String word) {
        mTvSearch.setText(word);
    }

    @OnClick(R.id.search_btn)
    void attemptWordSearch() {
        if (!isReadyForData()) return;

        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).
                hideSoftInputFromWindow(mTvSearch.getWindowToken(), 0);

        // Unfocus the text box
        mTvSearch.clearFocus();

        // After trimming, text made only of whitespace becomes empty and the method does nothing,
        // without even a snackbar.
        final String value = mTvSearch.getText().toString().trim();

        if (value.length() > 0) {
            if (isInvalidWord(value)) {
                showSnackbar(R.string.toolbox_invalid_word);
            } else {
                // Broadcast the search term on the event bus
                EventBus.getDefault().post(new WordSelectedEvent(value, false));

                // The word was broadcast above before this check, so other listeners still receive
                // it when there is no network.
                if (!NetworkUtils.isNetworkAvailable(getActivity())) {
                    showSnackbar(R.string.error_network);
                    return;
                }

                // Only whitespace is encoded: "ice  cream" becomes "ice%20cream", since each run
                // of spaces or tabs collapses into one %20.
                final String encodedWord = value.replaceAll("\\s+", "%20");
                // A new task is created for every search because an AsyncTask instance can be
                // executed only once.
                new WordSearchTask(encodedWord).execute();
                trackEvent(new HitBuilders.EventBuilder("toolbox", "search dictionary"));
            }
        }
    }

    /**
     * The same Retry action serves the invalid-word, network and lookup errors, and it reruns
     * attemptWordSearch with whatever text is in the box at that moment.
     */
    private void showSnackbar(final int message) {
        Snackbar.make(mScrollView, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        attemptWordSearch();
                    }
                }).show();
    }

    private void showDefinitions(final SearchResults searchResults) {
        // A null, failed or empty result hides the card; hasDefinitions alone would cover all
        // three cases.
        if (searchResults == null || !searchResults.hasDefinitionResponse() || !searchResults.hasDefinitions()) {
            mDefinitionsCard.setVisibility(View.GONE);
            return;
        }

        mDefinitionsCard.setVisibility(View.VISIBLE);
        // Removes the previous search's rows before new ones are appended.
        mDefinitionsLayout.removeAllViews();

        final List<Definition> definitions = searchResults.getDefinitions();
        renderer.addWordHeader(searchResults.getWord(), mDefinitionsLayout);

        // Numbering runs across all groups, so two nouns and one verb are numbered 1 and 2, then
        // 3. Definitions with null text are skipped and don't use up a number.
        int index = 1;
        for (Map.Entry<String, List<Definition>> entry : groupByPartOfSpeech(definitions).entrySet()) {
            renderer.addPartOfSpeech(entry.getKey(), mDefinitionsLayout);
            for (Definition definition : entry.getValue()) {
                if (definition.getText() != null) {
                    renderer.addDefinition(definition.getText(), index, mDefinitionsLayout);
                    index++;
                }
            }
        }

        // hasDefinitions() guarantees at least one entry
        renderer.addText(definitions.get(0).getAttributionText(), mDefinitionsLayout);
    }

    /**
     * Order within each group follows the input list, but the order of the groups follows HashMap
     * iteration, not the order of the API response. A null part of speech becomes its own group,
     * since HashMap accepts a null key.
     */
    private Map<String, List<Definition>> groupByPartOfSpeech(List<Definition> definitions) {
        final Map<String, List<Definition>> result = new HashMap<>();
        for (Definition definition : definitions) {
            final String partOfSpeech = definition.getPartOfSpeech();
            List<Definition> definitionsForPart = result.get(partOfSpeech);
            if (definitionsForPart == null) {
                definitionsForPart = new ArrayList<>();
                result.put(partOfSpeech, definitionsForPart);
            }
            definitionsForPart.add(definition);
        }
        return result;
    }

    private void showExamples(final SearchResults searchResults) {
        // Without definitions, the examples card is hidden even when examples exist; with
        // definitions but no examples, a placeholder text is shown instead.
        if (searchResults == null || !searchResults.hasDefinitions()) {
            mExamplesCard.setVisibility(View.GONE);
            return;
        }

        if (!searchResults.hasExamples() || searchResults.getExampleResults() == null) {
            showNoExamples();
            return;
        }

        mExamplesCard.setVisibility(View.VISIBLE);
        mExamplesLayout.removeAllViews();
        renderer.addExamplesHeader(mExamplesLayout);

        final List<Example> examples = searchResults.getExampleResults().getExamples();
        for (int i = 0, count = examples.size(); i < count; i++) {
            final Example example = examples.get(i);
            renderer.addExample(searchResults.getWord(), example.getText(), example.getTitle(), mExamplesLayout, this);
        }

        renderer.addExamplesFooter(mExamplesLayout);
    }

    private void showNoExamples() {
        mExamplesCard.setVisibility(View.VISIBLE);
        mExamplesLayout.removeAllViews();
        renderer.addText(getString(R.string.toolbox_no_examples), mExamplesLayout);
    }

    @OnClick(R.id.wordnik_badge)
    protected void onWordnikBadgeClicked() {
        // Opens the word saved by the last successful search, not the text currently in the box;
        // before any search it passes null.
        openWordnikPage(prefs.getString("dictionary_word", null));
    }

    //------------------------------------------------------------------------------------------------
    // Async tasks
    //------------------------------------------------------------------------------------------------
    /** Fetches definitions and examples for a word in the background */
    class WordSearchTask extends AsyncTask<Void, Void, Pair<List<Definition>, ExampleSearchResults>> {

        /**
         * Already space-encoded by attemptWordSearch.
         */
        private final String word;

        WordSearchTask(final String word) {
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Pair<List<Definition>, ExampleSearchResults> doInBackground(Void... params) {
            // Both start as null so that a failure leaves them null. If getExamples throws after
            // getDefinitions succeeded, the definitions are kept and only the examples are
            // missing. Null definitions later trigger the connectivity message.
            List<Definition> definitions = null;
            ExampleSearchResults examples = null;

            try {
                definitions = getWordApi().getDefinitions(word,
                        "null",
                        "null",
                        20, "null", "true", "null");
                examples = getWordApi().getExamples(word,
                        "false",
                        "false",
                        0,
                        5);
            } catch (com.wordnik.client.common.ApiException ex) {
                Logger.error(TAG, "dictionary", ex);
            }
            return new Pair<>(definitions, examples);
        }

        @Override
        protected void onPostExecute(final Pair<List<Definition>, ExampleSearchResults> result) {
            showResults(result);
        }

        protected void showResults(final Pair<List<Definition>, ExampleSearchResults> result) {
            // Stops before any view is touched when isReadyForData() is false, which leaves the
            // spinner as it was.
            if (!isReadyForData()) return;

            mProgressBar.setVisibility(View.GONE);
            scrollToTop();

            // A null list means the request failed, and an empty list means the word has no
            // entries. Only a non-empty result is saved and shown, so a failed search leaves the
            // previous results on screen.
            final SearchResults searchResults = SearchResults.of(result.first, result.second);
            if (!searchResults.hasDefinitionResponse()) {
                showSnackbar(R.string.toolbox_error_connectivity);
                return;
            } else if (!searchResults.hasDefinitions()) {
                showSnackbar(R.string.toolbox_error_null_word);
                return;
            }
            saveResults(searchResults);
            showDefinitions(searchResults);
            showExamples(searchResults);
        }

        private void scrollToTop() {
            // Scroll to the top of the scroll view
            mScrollView.post(new Runnable() {
                                 @Override
                                 public void run() {
                                     mScrollView.scrollTo(0, 0);
                                 }
                             }
            );
        }
    }

    /**
     * When the examples JSON is null, SharedPreferences treats putString as removing the key, so
     * stale examples are never paired with new definitions. apply writes in the background.
     */
    private void saveResults(final SearchResults searchResults) {
        if (searchResults.hasDefinitionResponse()) {
            prefs.edit()
                    .putString("dictionary_definition", searchResults.toDefinitionsJson())
                    .putString("dictionary_examples", searchResults.toExamplesJson())
                    .putString("dictionary_word", searchResults.getWord())
                    .apply();
        }
    }

    private SearchResults loadSavedResults() {
        final String definitionJson = prefs.getString("dictionary_definition", null);
        final String examplesJson = prefs.getString("dictionary_examples", null);

        // Saved definitions are required; missing examples simply load as null.
        if (definitionJson == null) return null;
        return SearchResults.of(parseDefinitions(definitionJson), parseExamples(examplesJson));
    }

    @SuppressWarnings("unchecked")
    private List<Definition> parseDefinitions(final String definitionJson) {
        if (definitionJson == null) return null;

        List<Definition> result = null;
        try {
            result = (List<Definition>) ApiInvoker.deserialize(definitionJson, "List", Definition.class);
        } catch (com.wordnik.client.common.ApiException e) {
            e.printStackTrace();
        }
        return result;
    }

    private ExampleSearchResults parseExamples(final String examplesJson) {
        if (examplesJson == null) return null;

        ExampleSearchResults result = null;
        try {
            // The empty container string asks for a single object instead of a list.
            result = (ExampleSearchResults) ApiInvoker.deserialize(examplesJson, "", ExampleSearchResults.class);
        } catch (com.wordnik.client.common.ApiException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds a nullable definitions list and nullable example results. The derived checks tell a
     * failed call (null list) apart from a word with no entries (empty list).
     */
    static abstract class SearchResults {

        public static SearchResults of(@Nullable List<Definition> definitions, @Nullable ExampleSearchResults examples) {
            return new DictionaryResult(definitions, examples);
        }

        /**
         * Also true for an empty list; only a null list counts as a failed response.
         */
        public boolean hasDefinitionResponse() {
            return getDefinitions() != null;
        }

        public boolean hasDefinitions() {
            return getDefinitions() != null && getDefinitions().size() > 0;
        }

        public boolean hasExamples() {
            return getExampleResults() != null && getExampleResults().getExamples() != null && !getExampleResults().getExamples().isEmpty();
        }

        @Nullable // Null if the search failed
        public abstract List<Definition> getDefinitions();

        @Nullable // Null if the search failed
        public abstract ExampleSearchResults getExampleResults();

        /**
         * Takes the word from the first definition and returns null when the list is null or
         * empty.
         */
        public String getWord() {
            if (getDefinitions() == null || getDefinitions().size() <= 0) return null;
            return getDefinitions().get(0).getWord();
        }

        /**
         * If serialization fails, this returns null; saveResults then stores nothing under the
         * definitions key, and the next load finds no saved result.
         */
        private String toDefinitionsJson() {
            if (getDefinitions() == null) return null;

            String result = null;
            try {
                result = JsonUtil.getJsonMapper().writeValueAsString(getDefinitions());
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return result;
        }

        private String toExamplesJson() {
            if (getExampleResults() == null) return null;

            String result = null;
            try {
                result =JsonUtil.getJsonMapper().writeValueAsString(getExampleResults());
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
