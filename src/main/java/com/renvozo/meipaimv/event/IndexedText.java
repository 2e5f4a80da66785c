/*
 * Mutable pair of an int index and a text, both held in public fields.
 */
package com.renvozo.meipaimv.event;

public class IndexedText {

    public int index;
    public String text;

    public IndexedText(int index, String text) {
        this.index = index;
        this.text = text;
    }
}
