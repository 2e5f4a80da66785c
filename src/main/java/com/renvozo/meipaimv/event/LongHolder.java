/*
 * Immutable holder for one long id set in the constructor.
 */
package com.renvozo.meipaimv.event;

/**
 * 长整型数据持有类。
 */
public final class LongHolder {
    private final long id;

    public LongHolder(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
