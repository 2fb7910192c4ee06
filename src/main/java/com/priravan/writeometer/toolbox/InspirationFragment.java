/*
 * Shows a "word salad" of random words fetched through the Wordnik client, each drawn in its own
 * random typeface and size and turned into a link. A button click checks the network, turns the
 * two spinner positions into fetch parameters in startWordSalad and runs WordFetchTask. The task's
 * result is cached in shared preferences as a JSON string array and rendered by displayWords,
 * which rebuilds the typeface arrays for every word. On a fresh start, onActivityCreated renders
 * the cached list, while spinner positions and typeface arrays travel through the saved-instance
 * bundle. Network failures and empty results end in a snackbar whose action retries the fetch.
 */
package com.priravan.writeometer.toolbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.analytics.HitBuilders;
import com.priravan.writeometer.R;
import com.priravan.writeometer.ui.Animations;
import com.priravan.writeometer.typography.FontManager;
import com.priravan.writeometer.typography.Logger;
import com.priravan.writeometer.typography.NetworkUtils;
import com.wordnik.client.common.ApiException;
import com.wordnik.client.common.JsonUtil;
import com.wordnik.client.model.WordObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class InspirationFragment extends BaseFragment {

	private static final String logTag = InspirationFragment.class.getSimpleName();

	@Bind(R.id.words) TextView mTvWords;
    @Bind(R.id.get_words_button) Button mButtonGetWords;
    @Bind(R.id.progress_bar) View mProgressBar;
    @Bind(R.id.spinnerSaladType) Spinner mSpinnerSaladType;
    @Bind(R.id.spinnerSaladSize) Spinner mSpinnerSaladSize;
    @Bind(R.id.scroll_view) NestedScrollView mScrollView;

    private final Random random = new Random();
    /**
     * These are parallel arrays indexed by word position; displayWords reads index i for the i-th
     * word, and generateTypefaces rebuilds them to the list's length just before that.
     */
    private int[] typefaceIds, typefaceSizes;
    /**
     * The size position defaults to 1, which startWordSalad maps to 7 words.
     */
    private int saladTypePos = 0, saladSizePos = 1;
    /**
     * This is assigned in onActivityCreated; loadSavedWords and showWords read it, so they must
     * run after that point.
     */
    private SharedPreferences preferences;

    /**
     * Restores the spinner positions and typeface arrays. The keys must match the ones written in
     * onSaveInstanceState(Bundle).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            saladTypePos = savedInstanceState.getInt("mSaladTypePos");
            saladSizePos = savedInstanceState.getInt("mSaladSizePos");
            typefaceIds = savedInstanceState.getIntArray("saladTypefaceIds");
            typefaceSizes = savedInstanceState.getIntArray("saladTypefaceSizes");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Before onCreateView binds the spinners, the fields keep their restored or default
        // positions, and those values are saved instead.
        if (mSpinnerSaladType != null && mSpinnerSaladSize != null) {
            saladTypePos = mSpinnerSaladType.getSelectedItemPosition();
            saladSizePos = mSpinnerSaladSize.getSelectedItemPosition();
        }

        outState.putInt("mSaladSizePos", saladSizePos);
        outState.putInt("mSaladTypePos", saladTypePos);
        // These arrays are null when no words have been displayed yet, so onCreate may restore
        // null; displayWords regenerates them before reading either way.
        outState.putIntArray("saladTypefaceIds", typefaceIds);
        outState.putIntArray("saladTypefaceSizes", typefaceSizes);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.toolbox_inspiration, container, false);
		ButterKnife.bind(this, rootView);

        // Enable link clicking.
        mTvWords.setMovementMethod(LinkMovementMethod.getInstance());


        // The order of wordSaladTypes must match cases 0 to 6 in startWordSalad, because any other
        // position throws an AssertionError there.
        final ArrayAdapter<CharSequence> typeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.wordSaladTypes,
                android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSaladType.setAdapter(typeAdapter);
        // This reapplies the position restored in onCreate, so a recreated fragment keeps the
        // user's choices.
        mSpinnerSaladType.setSelection(saladTypePos);

        final ArrayAdapter<CharSequence> sizeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.wordSaladSizes,
                android.R.layout.simple_spinner_item);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerSaladSize.setAdapter(sizeAdapter);
        mSpinnerSaladSize.setSelection(saladSizePos);

		return rootView;
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = getActivity().getSharedPreferences("ToolboxData", Context.MODE_PRIVATE);

        // The cache is redrawn only on a fresh creation. An empty list, from a missing key or
        // unparseable JSON, leaves the TextView as inflated.
        if (savedInstanceState == null) {
            ArrayList<String> cached = loadSavedWords();
            if (!cached.isEmpty()) {
                displayWords(cached);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The progress bar is hidden each time the fragment starts. Only
        // WordFetchTask.onPreExecute shows it, and showWords hides it again.
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * Parses the "word_salad" entry as a JSON array of strings, the format written last in
     * showWords. A missing key gives an empty list. A parse error is logged and returns the
     * strings read before it, which is none when the stored value is not an array.
     */
    protected ArrayList<String> loadSavedWords() {
        final String json = preferences.getString("word_salad", null);
        final ArrayList<String> cached = new ArrayList<String>();

        if (json != null) {
            try {
                JSONArray savedWords = new JSONArray(json);
                for (int i = 0; i < savedWords.length(); i++) {
                    cached.add(savedWords.getString(i));
                }
            } catch (JSONException e) {
                Logger.error(logTag, "inspiration json", e);
            }
        }

        return cached;
    }

    @OnClick(R.id.get_words_button)
    void getInspirationWords() {
        // Without a network the fetch is skipped, and the snackbar's retry action calls back into
        // this method, so the check is repeated.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            startWordSalad();
        } else {
            showRetrySnackbar(R.string.error_network);
        }
    }

    private void startWordSalad() {

        final String partOfSpeech, excludePartOfSpeech,
                name; // Analytics only.

        final int minCount;
        final int sizeLimit;

        int currentItem = mSpinnerSaladType.getSelectedItemPosition();

        // Maps the type spinner position to a part-of-speech filter, an optional exclusion, a
        // minimum count and an analytics label. For example, position 2 asks for adjectives with
        // minCount 5.
        switch (currentItem) {
            case 0: { // Classic
                partOfSpeech = null;
                excludePartOfSpeech = null;
                name = "Classic";
                minCount = 15;
                break;
            }
            case 1: { // Exotic
                partOfSpeech = null;
                excludePartOfSpeech = "proper-noun";
                name = "Exotic";
                minCount = 5;
                break;
            }
            case 2: { // Delicious!
                partOfSpeech = "adjective";
                excludePartOfSpeech = null;
                name = "Delicious";
                minCount = 5;
                break;
            }
            case 3: { // Dynamic
                partOfSpeech = "verb";
                excludePartOfSpeech = null;
                name = "Dynamic";
                minCount = 5;
                break;
            }
            case 4: { // Zestily
                partOfSpeech = "adverb";
                excludePartOfSpeech = null;
                name = "Zestily";
                minCount = 5;
                break;
            }
            case 5: { // Caesar's
                partOfSpeech = "proper-noun";
                excludePartOfSpeech = null;
                name = "Caesars";
                minCount = 1;
                break;
            }
            case 6: { // Mmm!
                partOfSpeech = "interjection";
                excludePartOfSpeech = null;
                name = "Mmm!";
                minCount = 0;
                break;
            }

            // Unknown position.
            default: {
                // This is also reached when getSelectedItemPosition returns -1 because nothing is
                // selected.
                throw new AssertionError("type "+currentItem);
            }
        }

        // ----- ----- ----- ----- ----- ----- ----- -----

        final int [] sizeArray = {3, 7, 12};
        currentItem = mSpinnerSaladSize.getSelectedItemPosition();
        if (currentItem >= sizeArray.length || currentItem < 0) {
            Logger.warn(logTag, "Spinner couldn't find any size with position "+currentItem);
            sizeLimit = 7;
        } else {
            sizeLimit = sizeArray[currentItem];
        }

        Logger.debug(logTag, "Spinners gave:" + partOfSpeech + "," + excludePartOfSpeech + "," + minCount + "," + sizeLimit);
        // minCount is the least corpus and dictionary count of a word; sizeLimit caps the number of
        // results.
        new WordFetchTask(partOfSpeech, excludePartOfSpeech, minCount, sizeLimit).execute();

        trackEvent(new HitBuilders.EventBuilder("toolbox", "inspire").setLabel(name));
    }


    /**
     * The snackbar attaches to the scroll view, and its Retry action goes through
     * getInspirationWords so the network check runs again.
     */
    private void showRetrySnackbar(int errorTextId) {
        Snackbar.make(mScrollView,
                errorTextId,
                Snackbar.LENGTH_LONG
        ).setAction(R.string.retry, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Try again.
                getInspirationWords();
            }
        }).show();
    }

    private void displayWords(List<String> list) {

        final SpannableStringBuilder text = new SpannableStringBuilder();
        // A null or empty list returns without touching the TextView, so the previous words stay
        // shown.
        if (list != null && list.size() > 0) {

            // One typeface id and size is generated per word before the loop indexes them, so
            // arrays restored from a bundle are replaced rather than reused.
            generateTypefaces(list.size());

            // Get the primary text colour from the theme.
            final Resources.Theme theme = getActivity().getTheme();
            int[] attrs = new int[]{android.R.attr.textColorPrimary};
            TypedArray ta = theme.obtainStyledAttributes(attrs);
            // Falls back to gray when the theme lacks textColorPrimary; this one colour is passed
            // to every link span.
            int linkColor = ta.getColor(0, Color.GRAY);
            ta.recycle();


            // Add each word to the TextView.
            for (int i = 0; i < list.size(); i++) {

                final String word = list.get(i);
                final Typeface face = FontManager.typefaceById(getActivity(), typefaceIds[i]);
                final int faceSize = typefaceSizes[i];

                // Each word's spans cover exactly its own characters, so the two separator spaces
                // after it carry no typeface or link. For "cat" then "dog", "cat" spans 0 to 3,
                // the spaces fill 3 to 5, and "dog" spans 5 to 8.
                int start = text.length(); // For applying spans below.
                text.append(word);

                text.setSpan(new TypefaceSizeSpan(faceSize, true, face),
                        start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.setSpan(new WordLinkSpan(word, linkColor),
                        start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                text.append("  ");
            }

            mTvWords.setText(text);
        }
    }

    private void generateTypefaces(int count) {

        typefaceIds = new int[count];
        typefaceSizes = new int[count];

        FontManager.FontStyle latest = null, sample;

        // Pick a random typeface for each word,
        // avoiding repetition.
        for (int i = 0; i < count; i++) {
            do {
                sample = FontManager.randomStyle(getActivity());
            } while (sample == latest); // Must differ from the previous one.
            latest = sample;

            typefaceIds[i] = sample.getId();

            // Randomly adjust the font size
            // between 50% and 200%
            float size = 0.01f * (50 + random.nextInt(150));
            size *= 32; // Base font size.

            typefaceSizes[i] = Math.round( sample.scaleSize(size) );
        }

    }

    @OnClick(R.id.wordnik_badge)
    void onWordnikBadgeClicked() {
        openWordnikPage(null);
    }

    /**
     * Runs the random-words request off the main thread. onPreExecute and onPostExecute run on the
     * main thread, so only they touch views.
     */
    class WordFetchTask extends AsyncTask<Void, Void, List<WordObject>> {

        private final String includePartOfSpeech, excludePartOfSpeech;
        private final int minCount, resultLimit;

        WordFetchTask(String partOfSpeech, String excludePartOfSpeech,
                      int minCount, int maxWordCount) {
            this.includePartOfSpeech = partOfSpeech;
            this.excludePartOfSpeech = excludePartOfSpeech;
            this.minCount = minCount;
            this.resultLimit = maxWordCount;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<WordObject> doInBackground(Void... params) {
            // The list stays null when the API call throws ApiException, and showWords treats null
            // like an empty result by showing the connectivity snackbar.
            List<WordObject> resultList = null;
            try {
                // resultLimit is the size chosen in startWordSalad, for example 12 for the third
                // size position.
                resultList = getWordsApi()
                        .getRandomWords(includePartOfSpeech,
                                excludePartOfSpeech,
                                null,
                                null,
                                "false",
                                minCount,
                                -1,
                                minCount,
                                -1,
                                3,
                                -1,
                                resultLimit
                        );

            } catch (ApiException e) {
                Logger.error(logTag, "inspiration", e);
            }

            return resultList;
        }

        @Override
        protected void onPostExecute(List<WordObject> result) {
            showWords(result);
        }

        protected void showWords(List<WordObject> result) {

            // Everything below touches views and preferences, so it runs only after the isReadyForData() check
            // passes.
            if (!isReadyForData()) return;

            scrollToTop();
            mProgressBar.setVisibility(View.GONE);

            if (result != null && !result.isEmpty()) {
                // After a successful fetch the button switches to the "more" text; a failed one
                // resets it to the initial text.
                mButtonGetWords.setText(R.string.toolbox_salad_btn_more);

                // Cache the WordObjects as JSON,
                // then store the plain words under the same key.
                try {
                    String json = JsonUtil.getJsonMapper().writeValueAsString(result);
                    preferences.edit().putString("word_salad", json).apply();
                } catch (JsonProcessingException e) {
                    Logger.error(logTag, "inspiration json", e);
                }

                JSONArray array = new JSONArray();
                List<String> plainWords = new ArrayList<String>();
                for (WordObject word : result) {
                    array.put(word.getWord());
                    plainWords.add(word.getWord());
                }
                // This second write replaces the WordObject JSON stored just above, so the
                // preferences end up holding only the plain string array that loadSavedWords
                // parses.
                preferences.edit().putString("word_salad", array.toString()).apply();

                displayWords(plainWords);

                mTvWords.startAnimation(Animations.fadeIn(1000L, 0L));
            }
            else {
                showRetrySnackbar(R.string.toolbox_error_connectivity);
                mButtonGetWords.setText(R.string.toolbox_salad_btn_inspire);
            }
        }

        private void scrollToTop() {
            // Scroll to the top.
            (new Handler()).post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.scrollTo(0, 0);
                }
            });
        }
    }

}
