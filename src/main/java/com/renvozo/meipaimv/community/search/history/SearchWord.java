/*
 * Wraps one search word string, set in the constructor and read through getWord.
 */
package com.renvozo.meipaimv.community.search.history;

public class SearchWord {
    private String word;

    public SearchWord(String word) {
        this.word = word;
    }

    public String getWord() {
        return word;
    }
}
