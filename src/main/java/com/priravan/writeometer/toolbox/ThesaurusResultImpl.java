/*
 * Pairs a looked-up word with its related-word groups as an immutable ThesaurusResult, with
 * value-based toString, equals and hashCode.
 */
package com.priravan.writeometer.toolbox;

import com.wordnik.client.model.Related;

import java.util.List;

final class ThesaurusResultImpl extends ThesaurusFragment.ThesaurusResult {
    private final String word;
    private final List<Related> relations;

    ThesaurusResultImpl(String word, List<Related> relations) {
        this.word = word;
        this.relations = relations;
    }

    @Override public String getWord() {
        return word;
    }

    @Override public List<Related> getRelated() {
        return relations;
    }

    @Override
    public String toString() {
        return "ThesaurusResult{" +
                "word=" + word +
                ", relations=" + relations +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Matches any ThesaurusResult, not only this class, by comparing word and relations
        // null-safely through the other object's getters. A different subclass with equal values
        // therefore compares equal.
        if (o instanceof ThesaurusFragment.ThesaurusResult) {
            ThesaurusFragment.ThesaurusResult that = (ThesaurusFragment.ThesaurusResult) o;
            return ((this.word == null) ? (that.getWord() == null) : this.word.equals(that.getWord()))
                    && ((this.relations == null) ? (that.getRelated() == null) : this.relations.equals(that.getRelated()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes in word, then relations, by multiplying by 1000003 and xoring, and int overflow
        // wraps. A null field adds 0, so the hash stays consistent with equals.
        int h = 1;
        h *= 1000003;
        h ^= (word == null) ? 0 : word.hashCode();
        h *= 1000003;
        h ^= (relations == null) ? 0 : relations.hashCode();
        return h;
    }
}
