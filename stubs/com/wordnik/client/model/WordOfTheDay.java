// Stands in for the online dictionary client (com.wordnik.client): answers come from the WordNet
// data of extjwnl, not from a server.
package com.wordnik.client.model;

import java.util.Date;
import java.util.List;

/**
 * Holds only these five fields, whereas the client's model also carries others, such as an id and
 * content provider.
 */
public class WordOfTheDay {
    private String word;
    private String note;
    private List<SimpleDefinition> definitions;
    private List<SimpleExample> examples;
    private Date publishDate;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<SimpleDefinition> getDefinitions() {
        return definitions;
    }

    public void setDefinitions(List<SimpleDefinition> definitions) {
        this.definitions = definitions;
    }

    public List<SimpleExample> getExamples() {
        return examples;
    }

    public void setExamples(List<SimpleExample> examples) {
        this.examples = examples;
    }

    public Date getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(Date publishDate) {
        this.publishDate = publishDate;
    }
}
