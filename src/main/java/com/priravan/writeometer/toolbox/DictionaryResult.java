/*
 * Holds a dictionary lookup's definitions and example search results as an immutable pair, read
 * back through the SearchResults getters. It has value-based toString, equals and hashCode, and
 * either field may be null.
 */
package com.priravan.writeometer.toolbox;

import com.wordnik.client.model.Definition;
import com.wordnik.client.model.ExampleSearchResults;

import java.util.List;

final class DictionaryResult extends DictionaryFragment.SearchResults {
    private final List<Definition> definitions;
    private final ExampleSearchResults examples;

    DictionaryResult(List<Definition> definitions, ExampleSearchResults examples) {
        this.definitions = definitions;
        this.examples = examples;
    }

    @Override public List<Definition> getDefinitions() {
        return definitions;
    }

    @Override public ExampleSearchResults getExampleResults() {
        return examples;
    }

    @Override
    public String toString() {
        return "DictionaryResult{" +
                "definitions=" + definitions +
                ", examples=" + examples +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any SearchResults is accepted, not only this class, so another subclass holding equal
        // values compares equal. Each field is compared null-safely through the other object's
        // getters.
        if (o instanceof DictionaryFragment.SearchResults) {
            DictionaryFragment.SearchResults that = (DictionaryFragment.SearchResults) o;
            return ((this.definitions == null) ? (that.getDefinitions() == null) : this.definitions.equals(that.getDefinitions()))
                    && ((this.examples == null) ? (that.getExampleResults() == null) : this.examples.equals(that.getExampleResults()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and xors in each field in turn, and int overflow wraps. With both
        // fields null the result is 1000003 squared wrapped to -721379959.
        int h = 1;
        h *= 1000003;
        h ^= (definitions == null) ? 0 : definitions.hashCode();
        h *= 1000003;
        h ^= (examples == null) ? 0 : examples.hashCode();
        return h;
    }
}
