/*
 * Holds one private long that is exposed read-only through getValue.
 */
package com.renvozo.meipaimv.event;

/**
 * Long型的数据持有类，以事件总线方式传递Long类型的数据。
 */
public class LongValueHolder {
    private long value;

    public long getValue() {
        return value;
    }
}
