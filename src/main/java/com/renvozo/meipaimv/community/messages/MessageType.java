package com.renvozo.meipaimv.community.messages;

/**
 * Kinds of message in a message list. The string value is the type the server puts on each
 * message.
 */
public enum MessageType {
    SYSTEM_NOTICE("system_notice"),
    ASSISTANT_NOTICE("assistant_notice"),
    FOLLOW("follow"),
    LIKE("like"),
    LIKE_REPOST("like_repost"),
    COMMENT("comment"),
    COMMENT_REPOST("comment_repost"),
    REPOST("repost"),
    MEDIA_RECOMMENDED("media_recommended");

    private final String value;

    MessageType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
