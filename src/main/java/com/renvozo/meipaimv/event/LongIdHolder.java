/*
 * Holds a public boxed id; the constructor replaces the DEFAULT_ID start value with its argument,
 * even a null one.
 */
package com.renvozo.meipaimv.event;

/**
 * 长整型ID数据持有类。
 */
public class LongIdHolder {
    public static final Long DEFAULT_ID = -10L;
    public Long id = DEFAULT_ID;

    public LongIdHolder(Long id) {
        this.id = id;
    }
}
