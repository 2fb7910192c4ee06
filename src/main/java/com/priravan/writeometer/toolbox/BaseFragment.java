package com.priravan.writeometer.toolbox;

import android.content.Intent;
import android.net.Uri;

import com.priravan.writeometer.TrackedFragment;
import com.wordnik.client.api.WordApi;
import com.wordnik.client.api.WordsApi;

/**
 * A toolbox page that looks words up: the dictionary client's API objects, the word page on the
 * web, and the event that carries a chosen word between the pages.
 */
public abstract class BaseFragment extends TrackedFragment {

    public static class WordSelectedEvent {
        public final String word;
        public final boolean openDictionary;

        WordSelectedEvent(String word, boolean openDictionary) {
            this.word = word;
            this.openDictionary = openDictionary;
        }
    }

    /** Letters, with spaces, hyphens, apostrophes and dots inside phrases like "jack-o'-lantern". */
    boolean isInvalidWord(String word) {
        return !word.matches("[\\p{L}][\\p{L} .'-]*");
    }

    /** Opens the word's page on wordnik.com, or the site itself for a null word. */
    void openWordnikPage(String word) {
        String url = word == null ? "https://www.wordnik.com" : "https://www.wordnik.com/words/" + Uri.encode(word);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    WordApi getWordApi() {
        return new WordApi();
    }

    WordsApi getWordsApi() {
        return new WordsApi();
    }
}
