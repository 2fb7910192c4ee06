// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.api;

import com.wordnik.client.common.ApiException;
import com.wordnik.client.common.ApiInvoker;
import com.wordnik.client.model.SimpleDefinition;
import com.wordnik.client.model.SimpleExample;
import com.wordnik.client.model.WordObject;
import com.wordnik.client.model.WordOfTheDay;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

/** Random words and the word of the day, drawn from WordNet. */
public class WordsApi {
    private static final int TRIES_PER_WORD = 2000;
    /** WordNet has no interjections; these glosses mark the words used as one ("an expression of greeting"). */
    private static final Pattern EXCLAMATION = Pattern.compile("^(\\(used as an interjection\\) )?(an? )?(conventional )?"
            + "(interjection|expression of (greeting|farewell|disappointment|surprise|emphatic agreement|agreement(?! that)))\\b.*");
    private static final POS[] WOD_POS = {POS.NOUN, POS.VERB, POS.ADJECTIVE};

    private static List<String> exclamations;
    private static final Map<POS, Integer> indexSizes = new EnumMap<>(POS.class);

    /**
     * Parts of speech are "noun", "verb", "adjective", "adverb", "proper-noun" (a capitalised noun)
     * and "interjection". The corpus count of a word is the number of times its senses are tagged
     * in WordNet's sense-tagged corpus. WordNet is a single dictionary, so dictionary counts and
     * hasDictionaryDef do not apply, and the words come unsorted. -1 or null leave a bound open.
     */
    public List<WordObject> getRandomWords(String includePartOfSpeech, String excludePartOfSpeech, String sortBy,
                                           String sortOrder, String hasDictionaryDef, Integer minCorpusCount,
                                           Integer maxCorpusCount, Integer minDictionaryCount,
                                           Integer maxDictionaryCount, Integer minLength, Integer maxLength,
                                           Integer limit) throws ApiException {
        Random random = new Random();
        Dictionary dictionary = ApiInvoker.getDictionary();
        int wanted = limit == null || limit < 0 ? 10 : limit;
        Set<String> words = new LinkedHashSet<>();
        try {
            if ("interjection".equals(includePartOfSpeech)) {
                List<String> candidates = new ArrayList<>(exclamations(dictionary));
                Collections.shuffle(candidates, random);
                for (String candidate : candidates) {
                    if (words.size() < wanted && inRange(candidate.length(), minLength, maxLength)) words.add(candidate);
                }
            }
            for (int tries = 0; words.size() < wanted && tries < wanted * TRIES_PER_WORD
                    && !"interjection".equals(includePartOfSpeech); tries++) {
                POS pos = "proper-noun".equals(includePartOfSpeech) ? POS.NOUN
                        : includePartOfSpeech == null ? POS.values()[random.nextInt(POS.values().length)]
                        : POS.getPOSForLabel(includePartOfSpeech);
                IndexWord indexWord = dictionary.getRandomIndexWord(pos);
                String spelling = indexWord.getLemma();
                int corpusCount = 0;
                for (Synset sense : indexWord.getSenses()) {
                    for (Word word : sense.getWords()) {
                        if (!word.getLemma().equalsIgnoreCase(spelling)) continue;
                        corpusCount += word.getUseCount();
                        if (Character.isUpperCase(word.getLemma().charAt(0))) spelling = word.getLemma();
                    }
                }
                boolean proper = Character.isUpperCase(spelling.charAt(0));
                if ("proper-noun".equals(includePartOfSpeech) && !proper) continue;
                if ("proper-noun".equals(excludePartOfSpeech) && proper) continue;
                if (!inRange(spelling.length(), minLength, maxLength)) continue;
                if (!inRange(corpusCount, minCorpusCount, maxCorpusCount)) continue;
                words.add(spelling);
            }
        } catch (JWNLException e) {
            throw new ApiException("random words", e);
        }

        List<WordObject> result = new ArrayList<>();
        for (String word : words) {
            WordObject wordObject = new WordObject();
            wordObject.setWord(word);
            result.add(wordObject);
        }
        return result;
    }

    /**
     * The word for a date ("yyyy-MM-dd"): the date picks a part of speech and a place in WordNet's
     * index, and the first single word from there on whose senses carry an example is the word.
     */
    public WordOfTheDay getWordOfTheDay(String date) throws ApiException {
        Date publishDate;
        try {
            publishDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date);
        } catch (ParseException e) {
            throw new ApiException("not a date: " + date, e);
        }
        Random random = new Random(date.hashCode());
        POS pos = WOD_POS[random.nextInt(WOD_POS.length)];
        Dictionary dictionary = ApiInvoker.getDictionary();
        try {
            int start = random.nextInt(indexSize(dictionary, pos));
            Iterator<IndexWord> iterator = dictionary.getIndexWordIterator(pos);
            for (int i = 0; iterator.hasNext(); i++) {
                IndexWord indexWord = iterator.next();
                if (i < start || !indexWord.getLemma().matches("[a-z]{4,}")) continue;
                List<SimpleDefinition> definitions = new ArrayList<>();
                List<SimpleExample> examples = new ArrayList<>();
                List<String> synonyms = new ArrayList<>();
                for (Synset sense : indexWord.getSenses()) {
                    SimpleDefinition definition = new SimpleDefinition();
                    definition.setText(ApiInvoker.definitionOf(sense.getGloss()));
                    definition.setPartOfSpeech(pos.getLabel());
                    definitions.add(definition);
                    for (String text : ApiInvoker.examplesOf(sense.getGloss())) {
                        SimpleExample example = new SimpleExample();
                        example.setText(text);
                        example.setTitle(definition.getText());
                        examples.add(example);
                    }
                    for (Word word : sense.getWords()) {
                        if (!word.getLemma().equals(indexWord.getLemma()) && !synonyms.contains(word.getLemma())) {
                            synonyms.add(word.getLemma());
                        }
                    }
                }
                if (examples.isEmpty() || !ApiInvoker.spelling(indexWord.getSenses().get(0), indexWord.getLemma()).equals(indexWord.getLemma())) continue;
                WordOfTheDay wordOfTheDay = new WordOfTheDay();
                wordOfTheDay.setWord(indexWord.getLemma());
                wordOfTheDay.setDefinitions(definitions);
                wordOfTheDay.setExamples(examples);
                // The note here just lists the other words of the senses, whereas the online
                // service's note is written text about the word.
                wordOfTheDay.setNote(synonyms.isEmpty() ? null : "Similar words: " + join(synonyms) + ".");
                wordOfTheDay.setPublishDate(publishDate);
                return wordOfTheDay;
            }
        } catch (JWNLException e) {
            throw new ApiException("word of the day " + date, e);
        }
        throw new ApiException("no word of the day for " + date, null);
    }

    private static boolean inRange(int value, Integer min, Integer max) {
        return (min == null || min < 0 || value >= min) && (max == null || max < 0 || value <= max);
    }

    private static String join(List<String> words) {
        StringBuilder text = new StringBuilder();
        for (String word : words) text.append(text.length() == 0 ? "" : ", ").append(word);
        return text.toString();
    }

    private static synchronized int indexSize(Dictionary dictionary, POS pos) throws JWNLException {
        Integer size = indexSizes.get(pos);
        if (size == null) {
            size = 0;
            for (Iterator<IndexWord> iterator = dictionary.getIndexWordIterator(pos); iterator.hasNext(); iterator.next()) size++;
            indexSizes.put(pos, size);
        }
        return size;
    }

    private static synchronized List<String> exclamations(Dictionary dictionary) throws JWNLException {
        if (exclamations == null) {
            Set<String> found = new LinkedHashSet<>();
            for (POS pos : new POS[]{POS.NOUN, POS.ADVERB}) {
                for (Iterator<Synset> iterator = dictionary.getSynsetIterator(pos); iterator.hasNext(); ) {
                    Synset synset = iterator.next();
                    if (EXCLAMATION.matcher(synset.getGloss()).matches()) found.add(synset.getWords().get(0).getLemma());
                }
            }
            exclamations = new ArrayList<>(found);
        }
        return exclamations;
    }
}
