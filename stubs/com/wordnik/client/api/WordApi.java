// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.api;

import com.wordnik.client.common.ApiException;
import com.wordnik.client.common.ApiInvoker;
import com.wordnik.client.model.Definition;
import com.wordnik.client.model.Example;
import com.wordnik.client.model.ExampleSearchResults;
import com.wordnik.client.model.Related;

import net.sf.extjwnl.JWNLException;
import net.sf.extjwnl.data.IndexWord;
import net.sf.extjwnl.data.Pointer;
import net.sf.extjwnl.data.PointerType;
import net.sf.extjwnl.data.Synset;
import net.sf.extjwnl.data.Word;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Definitions, examples and related words of one word, from its WordNet senses. */
public class WordApi {

    /** One definition per sense, in WordNet's sense order; sourceDictionaries, includeRelated and includeTags do not apply. */
    public List<Definition> getDefinitions(String word, String partOfSpeech, String sourceDictionaries, Integer limit,
                                           String includeRelated, String useCanonical, String includeTags) throws ApiException {
        List<Definition> result = new ArrayList<>();
        for (IndexWord indexWord : ApiInvoker.lookup(word, partOfSpeech, "true".equals(useCanonical))) {
            for (Synset sense : indexWord.getSenses()) {
                if (limit != null && result.size() >= limit) return result;
                Definition definition = new Definition();
                definition.setWord(ApiInvoker.spelling(sense, indexWord.getLemma()));
                definition.setText(ApiInvoker.definitionOf(sense.getGloss()));
                definition.setPartOfSpeech(indexWord.getPOS().getLabel());
                definition.setAttributionText(ApiInvoker.attribution());
                result.add(definition);
            }
        }
        return result;
    }

    /** The example sentences of the word's senses, each titled with the meaning it shows. */
    public ExampleSearchResults getExamples(String word, String includeDuplicates, String useCanonical, Integer skip,
                                            Integer limit) throws ApiException {
        List<IndexWord> indexWords = ApiInvoker.lookup(word, null, "true".equals(useCanonical));
        if (indexWords.isEmpty()) indexWords = ApiInvoker.lookup(word, null, true);
        List<Example> examples = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        int toSkip = skip == null ? 0 : skip;
        for (IndexWord indexWord : indexWords) {
            for (Synset sense : indexWord.getSenses()) {
                for (String text : ApiInvoker.examplesOf(sense.getGloss())) {
                    if (!seen.add(text) && !"true".equals(includeDuplicates)) continue;
                    if (toSkip-- > 0) continue;
                    if (limit != null && examples.size() >= limit) break;
                    Example example = new Example();
                    example.setText(text);
                    // The title here is the gloss definition of the sense, whereas in the online
                    // service an example's title names the text the sentence was quoted from.
                    example.setTitle(ApiInvoker.definitionOf(sense.getGloss()));
                    examples.add(example);
                }
            }
        }
        ExampleSearchResults results = new ExampleSearchResults();
        results.setExamples(examples);
        return results;
    }

    /**
     * Synonyms (the other words of each sense, and similar adjectives), antonyms, hypernyms and
     * hyponyms; relationshipTypes is a comma list of these names or "null" for all.
     */
    public List<Related> getRelatedWords(String word, String relationshipTypes, String useCanonical,
                                         Integer limitPerRelationshipType) throws ApiException {
        Map<String, Set<String>> related = new LinkedHashMap<>();
        // Only these four relationship types exist here, whereas the online service also offers
        // others, such as rhyme and same-context. A request naming only such a type matches no
        // entry and returns an empty list.
        for (String type : new String[]{"synonym", "antonym", "hypernym", "hyponym"}) {
            related.put(type, new LinkedHashSet<String>());
        }
        try {
            for (IndexWord indexWord : ApiInvoker.lookup(word, null, "true".equals(useCanonical))) {
                String lemma = indexWord.getLemma();
                for (Synset sense : indexWord.getSenses()) {
                    addWords(related.get("synonym"), sense, lemma);
                    for (Word member : sense.getWords()) {
                        if (!member.getLemma().equalsIgnoreCase(lemma)) continue;
                        for (Pointer pointer : member.getPointers()) {
                            if (pointer.getType() == PointerType.ANTONYM) {
                                related.get("antonym").add(((Word) pointer.getTarget()).getLemma());
                            }
                        }
                    }
                    for (Pointer pointer : sense.getPointers()) {
                        if (pointer.getSource() != sense) continue;
                        PointerType type = pointer.getType();
                        if (type == PointerType.SIMILAR_TO) {
                            addWords(related.get("synonym"), pointer.getTargetSynset(), lemma);
                        } else if (type == PointerType.HYPERNYM || type == PointerType.INSTANCE_HYPERNYM) {
                            addWords(related.get("hypernym"), pointer.getTargetSynset(), lemma);
                        } else if (type == PointerType.HYPONYM || type == PointerType.INSTANCES_HYPONYM) {
                            addWords(related.get("hyponym"), pointer.getTargetSynset(), lemma);
                        }
                    }
                }
            }
        } catch (JWNLException e) {
            throw new ApiException("related words of " + word, e);
        }

        List<Related> result = new ArrayList<>();
        for (Map.Entry<String, Set<String>> entry : related.entrySet()) {
            boolean wanted = relationshipTypes == null || "null".equals(relationshipTypes)
                    || (("," + relationshipTypes.replace(" ", "") + ",").contains("," + entry.getKey() + ","));
            if (!wanted || entry.getValue().isEmpty()) continue;
            List<String> words = new ArrayList<>(entry.getValue());
            if (limitPerRelationshipType != null && words.size() > limitPerRelationshipType) {
                words = words.subList(0, limitPerRelationshipType);
            }
            Related relation = new Related();
            relation.setRelationshipType(entry.getKey());
            relation.setWords(new ArrayList<>(words));
            result.add(relation);
        }
        return result;
    }

    private static void addWords(Set<String> words, Synset synset, String except) {
        for (Word word : synset.getWords()) {
            if (!word.getLemma().equalsIgnoreCase(except)) words.add(word.getLemma());
        }
    }
}
