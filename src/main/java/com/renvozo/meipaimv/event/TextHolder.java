/*
 * Wraps a text string; the no-argument constructor leaves it null.
 */
package com.renvozo.meipaimv.event;

public class TextHolder {
    private String text;

    public TextHolder() {
    }

    public TextHolder(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
