/*
 * Message kinds, each paired with the lowercase string the fragments send as the API query type.
 */
package com.renvozo.meipaimv.community.messages;

public enum  MessageCategory {
    AT("at"), COMMENT("comment"), LIKE("like"), FOLLOW("follow");

    private String value;

    MessageCategory(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
