/*
 * A thesaurus screen that fetches words related to a typed word from the Wordnik API and shows
 * them in a card, grouped by relationship type. attemptThesaurusSearch checks the word, posts it
 * as a WordSelectedEvent and starts ThesaurusSearchTask. The task calls the API off the main
 * thread and passes the list to handleResults on the main thread. Successful results are saved as
 * JSON in the ToolboxData preferences and restored in onActivityCreated, so the last search
 * reappears when the screen is recreated. Between onStart and onStop the fragment also receives
 * WordSelectedEvent posts and copies their word into the search field.
 */
package com.priravan.writeometer.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.SpannableStringBuilder;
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
import com.wordnik.client.common.ApiException;
import com.wordnik.client.common.ApiInvoker;
import com.wordnik.client.common.JsonUtil;
import com.wordnik.client.model.Related;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThesaurusFragment extends BaseFragment {
    private static final String TAG = "ThesaurusFragment";
    /**
     * Relationship types that renderResults skips, along with entries whose type is null.
     */
    private static final List<String> ignoredRelationships = Arrays.asList("verb-form", "variant", "rhyme", "unknown", "equivalent", "form");

    private ResultsRenderer renderer;
    private SharedPreferences prefs;

    @Bind(R.id.search)
    EditText mTvSearch;
    @Bind(R.id.progress_bar)
    View mProgressBar;
    @Bind(R.id.scroll_view)
    NestedScrollView mScrollView;
    @Bind(R.id.thesaurus_linear_layout)
    LinearLayout mThesaurusLinearLayout;
    @Bind(R.id.thesaurus_card)
    CardView mThesaurusCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The renderer builds the card's rows with the activity's inflater and is reused for every
        // render.
        renderer = new ResultsRenderer(getActivity().getLayoutInflater());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.toolbox_thesaurus, container, false);
        ButterKnife.bind(this, v);

        mTvSearch.setHint(getString(R.string.toolbox_search_hint_thesaurus));
        // The keyboard's search action runs the same search as the button.
        mTvSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    attemptThesaurusSearch();
                    return true;
                }
                return false;
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The preferences must be open before the saved results are loaded here, and before
        // saveResults or the badge handler use them.
        prefs = getActivity().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);
        // Shows the last saved search, or hides the card when nothing usable was saved.
        renderResults(loadSavedResults());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registration here is paired with the unregister in onStop(), so events arrive only between
        // those two calls.
        EventBus.getDefault().register(this);
        // The cast requires the value returned by getParentFragment() to be a ToolboxFragment.
        setSearchText(((ToolboxFragment) getParentFragment()).getSearchWord());

        // Resets the progress indicator each time the fragment starts.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWordSelected(WordSelectedEvent event) {
        // The event is delivered on the main thread, so the field can be updated directly.
        setSearchText(event.word);
    }

    protected void setSearchText(String searchWord) {
        mTvSearch.setText(searchWord);
    }

    @OnClick(R.id.search_btn)
    void attemptThesaurusSearch() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTvSearch.getWindowToken(), 0);

        mTvSearch.clearFocus();

        // The text is trimmed, so input of only whitespace is ignored without any message.
        String word = mTvSearch.getText().toString().trim();

        if (word.length() > 0) {
            if (isInvalidWord(word)) {
                showErrorSnackbar(R.string.toolbox_invalid_word);
            } else {
                // The event is posted before the network check, and this fragment's own subscriber
                // also receives it and writes the trimmed word back into the field.
                EventBus.getDefault().post(new WordSelectedEvent(word, false));

                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // Each run of whitespace becomes %20, so "ice  cream" becomes ice%20cream. The
                    // task keeps this encoded form, and it is also the word that is later saved
                    // and shown in the header.
                    word = word.replaceAll("\\s+", "%20");
                    new ThesaurusSearchTask(word).execute();
                    trackEvent(new HitBuilders.EventBuilder("toolbox", "search thesaurus"));
                } else {
                    showErrorSnackbar(R.string.error_network);
                }
            }
        }
    }

    /**
     * Rebuilds the card from scratch: a word header, then a title and a comma-separated list for
     * each kept relationship that has words, then a footer. Results that are missing, or that have
     * no word or no related list, hide the card instead.
     */
    private void renderResults(ThesaurusResult results) {
        if (results != null && results.hasResults()) {
            mThesaurusCard.setVisibility(View.VISIBLE);
            mThesaurusLinearLayout.removeAllViews();

            renderer.addWordHeader(results.getWord(), mThesaurusLinearLayout);

            if (results.getRelated() == null) return;

            for (Related result : results.getRelated()) {
                String type = result.getRelationshipType();
                if (type == null || ignoredRelationships.contains(type)) {
                    continue;
                }
                List<String> words = result.getWords();
                if (words != null && !words.isEmpty()) {
                    renderer.addRelationshipTitle(type, mThesaurusLinearLayout);
                    renderer.addWords(joinWords(words), mThesaurusLinearLayout);
                }
            }
            renderer.addFooter(mThesaurusLinearLayout);
        } else {
            mThesaurusCard.setVisibility(View.GONE);
        }
    }

    /**
     * Joins the words with a comma and space and skips null entries, so [big, large] gives "big,
     * large".
     */
    private SpannableStringBuilder joinWords(List<String> list) {
        SpannableStringBuilder str = new SpannableStringBuilder();

        if (list == null) return str;

        int size = list.size();
        for (int i = 0; i < list.size(); i++) {
            String s = list.get(i);
            if (s == null) continue;
            str.append(s);
            str.append(i == size - 1 ? "" : ", ");
        }
        return str;
    }

    private void showErrorSnackbar(int message) {
        // Every error snackbar offers a retry that runs the whole search again with the field's
        // current text.
        Snackbar.make(mScrollView, message, Snackbar.LENGTH_LONG)
                .setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        attemptThesaurusSearch();
                    }
                }).show();
    }

    private void saveResults(ThesaurusResult results) {
        // Only results with both a word and a related list are stored, and the word is saved next
        // to them so loadSavedResults can rebuild the pair.
        if (results.hasResults()) {
            prefs.edit()
                    .putString("thesaurus_results", results.toJson())
                    .putString("thesaurus_word", results.getWord())
                    .apply();
        }
    }

    /**
     * Returns null unless both keys exist. The parsed list can still be null after a failed parse,
     * and hasResults then treats the result as having no results.
     */
    private ThesaurusResult loadSavedResults() {
        String word = prefs.getString("thesaurus_word", null);
        String json = prefs.getString("thesaurus_results", null);

        if (word != null && json != null) {
            return ThesaurusResult.create(word, parseRelated(json));
        } else {
            return null;
        }
    }

    private List<Related> parseRelated(String value) {
        if (value == null) return null;

        List<Related> results = null;
        try {
            // The API client's deserializer output is cast without a check, and a parse failure is
            // logged and gives null.
            results = (List<Related>) ApiInvoker.deserialize(value, "List", Related.class);
        } catch (ApiException e) {
            e.printStackTrace();
        }
        return results;
    }

    @OnClick(R.id.wordnik_badge)
    protected void onWordnikBadgeClicked() {
        // Uses the word from the last saved search, not the field's current text, so it is null
        // before any search has been saved.
        String word = prefs.getString("thesaurus_word", null);
        openWordnikPage(word);
    }

    abstract static class ThesaurusResult {
        /**
         * Always returns a ThesaurusResultImpl, which supplies the two accessors.
         */
        public static ThesaurusResult create(String word, List<Related> related) {
            return new ThesaurusResultImpl(word, related);
        }

        public abstract String getWord();

        public abstract List<Related> getRelated();

        /**
         * Serializes only the related list with the API client's JSON mapper, and returns null
         * when there is no list or serialization fails.
         */
        private String toJson() {
            if (getRelated() != null) {
                try {
                    return JsonUtil.getJsonMapper().writeValueAsString(getRelated());
                } catch (JsonProcessingException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }

        public boolean hasResults() {
            return getWord() != null && getRelated() != null;
        }
    }

    /**
     * Runs the API request on a background thread, while onPreExecute and onPostExecute run on the
     * main thread, so views are changed only there.
     */
    class ThesaurusSearchTask extends AsyncTask<Void, Void, List<Related>> {
        private final String word;

        ThesaurusSearchTask(String word) {
            this.word = word;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Related> doInBackground(Void... params) {
            return fetchRelated(params);
        }

        @Override
        protected void onPostExecute(List<Related> results) {
            handleResults(results);
        }

        protected List<Related> fetchRelated(Void... params) {
            try {
                // An API failure is logged and becomes null, which handleResults reports as a
                // connectivity error; an empty list is reported as an unknown word instead.
                return getWordApi().getRelatedWords(word, "null", "true", 20);
            } catch (ApiException e) {
                Logger.error(TAG, "thesaurus", e);
                return null;
            }
        }

        protected void handleResults(List<Related> results) {
            // Skips all view work when the fragment is not ready for data, because the task can
            // finish after the view has gone.
            if (!isReadyForData()) return;

            mProgressBar.setVisibility(View.GONE);
            scrollToTop();

            if (results == null) {
                showErrorSnackbar(R.string.toolbox_error_connectivity);
            } else if (results.size() == 0) {
                showErrorSnackbar(R.string.toolbox_error_null_word);
            } else {
                ThesaurusResult result = ThesaurusResult.create(word, results);
                saveResults(result);
                renderResults(result);
            }
        }

        private void scrollToTop() {
            // Posting delays the scroll until after the current message, so it runs after
            // renderResults has added the new rows.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }
    }
}
