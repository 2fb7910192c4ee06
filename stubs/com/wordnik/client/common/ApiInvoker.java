// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.common;

import com.fasterxml.jackson.databind.ObjectMapper;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.POS;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;
import net.sf.extjwnl.dictionary.Dictionary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads JSON back into model objects, and gives the API classes their WordNet dictionary and the
 * parts of a WordNet gloss ("definition; \"example\"; \"example\"").
 */
public class ApiInvoker {
    private static final Pattern QUOTED = Pattern.compile("\"([^\"]+)\"");
    private static Dictionary dictionary;

    public static Object deserialize(String json, String containerType, Class cls) throws ApiException {
        ObjectMapper mapper = JsonUtil.getJsonMapper();
        try {
            if ("List".equals(containerType)) {
                return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class, cls));
            }
            return mapper.readValue(json, cls);
        } catch (IOException e) {
            throw new ApiException("cannot read " + cls.getSimpleName(), e);
        }
    }

    public static synchronized Dictionary getDictionary() throws ApiException {
        if (dictionary == null) {
            try {
                dictionary = Dictionary.getDefaultResourceInstance();
            } catch (JWNLException e) {
                throw new ApiException("cannot open WordNet", e);
            }
        }
        return dictionary;
    }

    /** The WordNet entries for a word as the client sends it (spaces as %20), "null" meaning any part of speech. */
    public static List<IndexWord> lookup(String word, String partOfSpeech, boolean canonical) throws ApiException {
        String lemma = word.replace("%20", " ").trim();
        List<IndexWord> result = new ArrayList<>();
        try {
            for (POS pos : POS.getAllPOS()) {
                if (partOfSpeech == null || "null".equals(partOfSpeech) || pos.getLabel().equals(partOfSpeech)) {
                    IndexWord indexWord = canonical ? getDictionary().lookupIndexWord(pos, lemma)
                            : getDictionary().getIndexWord(pos, lemma);
                    // the morphology may answer a phrase with one of its words ("ice" for "ice cream")
                    if (indexWord != null && indexWord.getLemma().split(" ").length == lemma.split(" +").length) {
                        result.add(indexWord);
                    }
                }
            }
        } catch (JWNLException e) {
            throw new ApiException("lookup of " + lemma, e);
        }
        return result;
    }

    /** The word as the sense writes it (e.g. "Caesar"), as index lemmas are lower case. */
    public static String spelling(Synset sense, String lemma) {
        for (Word word : sense.getWords()) {
            if (word.getLemma().equalsIgnoreCase(lemma)) return word.getLemma();
        }
        return lemma;
    }

    public static String definitionOf(String gloss) {
        int quote = gloss.indexOf('"');
        String definition = quote < 0 ? gloss : gloss.substring(0, quote);
        return definition.replaceAll("[;\\s]+$", "");
    }

    public static List<String> examplesOf(String gloss) {
        List<String> examples = new ArrayList<>();
        Matcher matcher = QUOTED.matcher(gloss);
        while (matcher.find()) examples.add(matcher.group(1));
        return examples;
    }

    public static String attribution() throws ApiException {
        Dictionary.Version version = getDictionary().getVersion();
        return "from WordNet " + version.getNumber() + ", " + version.getPublisher();
    }
}
